package com.vellatra.jdaf.pcollection;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

/*<html><p>A RowMetadata is like a Java Class a blueprint on individual Rows. It is a list of  ColumnMetadata objects.</p>*/
public class RowMetadata implements Serializable{

  /*<html><code>name</code> is an optional name - maybe the name of a table, api or what ever the structure of the metadata is intended. Useless in most cases.</html>*/
  private String            name    = null;
  /*<html><code>colMeta</code> is the array of ColumnMetadata objects.</html>*/
  private ColumnMetadata[]  colMeta = null;
  /*<html><code>hash</code> is a hashtable mapping columnnames to columnindex to speedup column lookup by name.</html>*/
  private Hashtable hash            = new Hashtable(10);
  /*<html><code>isComplete</code> indicates if the RowMetadata contains all things that is considdered a complete description of a table.<br>
     Some column parts like primarykey, foreign keys and indexes are optional.</html>*/
  private boolean           isComplete = false;
  /*<html category="internal"><code>magicNumber</code> is a temporary unique number of a JVM instance.</html>*/
  private long              magicNumber = 0;
  private static final AtomicLong magicNumbers = new AtomicLong();
  private boolean           ignoreColumnNotExist = false;
  
  /*<html><p>Default constructor creates a metadata object without columns.<br/>
             The metadata array will be of the given size and can be manipulated by set, add or remove.
             The magicnumber is generated new.
             </p>
  */
  public RowMetadata(int size){
    magicNumber = magicNumbers.incrementAndGet();
    name        = "";
    // Slots start null and the hash stays empty until set fills them; size() already counts the
    // empty slots.
    colMeta     = new ColumnMetadata[size];
  }
  
  /*<html><p>Default constructor creates a metadata object without columns.<br/>
          The metadata array will be of the given size and can be manipulated by set, add or remove.
          The magicnumber is generated new.
          </p>
  */
  public RowMetadata(String name, int size){
    magicNumber = magicNumbers.incrementAndGet();
    if (name==null) this.name  = "";
    else            this.name  = name.trim();
    colMeta     = new ColumnMetadata[size];
  }

  /*<html><p>Creates a RowMetadata instance with the given ColumnMetadata objects.<br>
            Copies the reference to the the colmeta array but not copies each ColumnMetadata instance.<br>
            The magicnumber has a new value.
            </p>
  */
  public RowMetadata(String name, ColumnMetadata[] cm){
    this(name, cm, false);
  }

  /*<html><p>Creates a RowMetadata instance with the given ColumnMetadata objects.<br>
            Copies the reference to the the colmeta array but not copies each ColumnMetadata instance.<br>
            The magicnumber has a new value.
            </p>
  */
  public RowMetadata(String name, ColumnMetadata[] cm, boolean isComplete){
    // Builds a zero-length array that is thrown away at once, only to reuse the name trimming and
    // magic number.
    this(name, 0);
    this.isComplete = isComplete;
    colMeta         = cm;
    // buildHash reads getName() on every slot, so every entry of cm must be non-null or this
    // throws.
    buildHash();
  }

  /*<html><p>Creates a RowMetadata instance with the given ColumnMetadata objects of the given RowMetadata object.<br>
            Copies the reference to the the colmeta array but not copies each ColumnMetadata instance.<br>
            The magicnumber has a new value.
            The name is the name of the given object.
            </p>
  */
  public RowMetadata(RowMetadata rm){
    // The constructor builds a hash table of its own from the shared array, so a later set or
    // remove on either object leaves the other's name lookup alone.
    this(rm.name, rm.colMeta);
  }
  
  /*<html><p>Creates a RowMetadata instance with the given ColumnMetadata objects of the given RowMetadata object.<br>
            Copies the reference to the the colmeta array but not copies each ColumnMetadata instance.<br>
            The magicnumber has a new value.
            The name has the given name.
            </p>
  */
  public RowMetadata(String newName, RowMetadata rm){
	this(rm);
    if (newName==null) name = "";
    else               name  = newName.trim();
  }

  
  /*<html><p>Returns the optional name of the rowmetadata, that can be a table name or what actually the row type is.<br/>
             It can also be a api name, if the rowmetadata describes a api.</p>
  */  
  public String getName(){ if (name!=null) return name; return ""; }
  
  public int    size(){ return colMeta.length; }
  
  /**
   * Returns a new array holding the same ColumnMetadata instances, so resizing it leaves this
   * object untouched but renaming a column through it does not.
   */
  public ColumnMetadata[] getColumnMetadata(){
    ColumnMetadata[] cm = new ColumnMetadata[colMeta.length];
    for (int i=0; i<colMeta.length; i++) cm[i] = colMeta[i];
    return cm;
  }
  
  public boolean columnExist(int idx){
    if (idx<0 || idx>=colMeta.length) return false;
    return colMeta[idx]!=null;
  }

  /*<html><p>Checks if a specific name exists.<br/>
   *         The names are case-insencitive in the rowmetadata. In practice a rowmetadata should <b>NOT</b> have 2 names different only in notation.<br/>
   *</p>
   */
  public boolean columnExist(String name) {
	// Names are stored lower-cased, so lookup ignores case; a null name throws
	// NullPointerException.
	return hash.get(name.toLowerCase())!=null;
  }


  public ColumnMetadata column(int idx){
    if (columnExist(idx)) return colMeta[idx];
    else return null;
  }

  public ColumnMetadata column(String name){
    if (columnExist(name)) {
      Long l = (Long)hash.get(name.toLowerCase());
      return colMeta[l.intValue()];
    }
    else return null;
  }
  
  public int columnIndex(String name) {
      if (columnExist(name)) {
          return ((Long)hash.get(name.toLowerCase())).intValue();
        }
        else return -1;
    }
  
  public String columnName(int idx) {
      if (columnExist(idx)) {
        return colMeta[idx].getName();
       }
       else return null;
   }

  /**
   * Never overwrites: an occupied slot is left as it is and cm is silently dropped.
   */
  public void set(int i, ColumnMetadata cm){
    if (colMeta[i]!=null)  return;
    colMeta[i] = cm;
    hash.put(cm.getName().toLowerCase(), new Long(i));
  }
  
  /**
   * Grows the array by one per call, so adding n columns copies the array n times.
   */
  public void add(ColumnMetadata cm){
    ColumnMetadata[] temp = new ColumnMetadata[colMeta.length+1];
    for (int i=0; i<colMeta.length; i++) temp[i] = colMeta[i];
    colMeta = temp;
    set(temp.length-1, cm);
  }

  public void remove(int columnIndex){
    int h = 0;
    // An index outside 0..length-1 still drops the last slot and keeps every column, because temp
    // is one shorter.
    ColumnMetadata[] temp = new ColumnMetadata[colMeta.length-1];
    for (int i=0; i<colMeta.length; i++){
      if (i!=columnIndex) temp[h++] = colMeta[i];
    }
    colMeta = temp;
    // Removal shifts the later columns down, so the whole name-to-index table is rebuilt.
    buildHash();
  }
  
  public void remove(String columnName) throws Exception {
      int index = columnIndex(columnName);
      if (index>=0) remove(index);
      else throw new Exception("Column name '"+columnName+"' does not exist");
  }

  public void renameColumn(String oldColumnName, String newColumnName) throws Exception {
      ColumnMetadata cm = column(oldColumnName);
      if (cm==null) throw new Exception("Column name '"+oldColumnName+"' does not exist");
      // The column object is renamed in place, so any other metadata sharing it sees the new name,
      // while only this hash is rebuilt.
      cm.setName(newColumnName);
      buildHash();
  }

  private static void addColMeta(Vector v, ColumnMetadata cm){
    boolean exist = false;
    for (int i=0; i<v.size() && !exist; i++){
      ColumnMetadata cm2 = (ColumnMetadata)v.get(i);
      // Case-insensitive match: the first column with a given name wins and later duplicates are
      // dropped.
      exist              = cm.getName().equalsIgnoreCase(cm2.getName());
    }
    if (!exist) v.add(cm);
  }

  /**
   * Keeps rm1's columns first, then rm2's not already present; the name comes from rm1, or from
   * rm2 if rm1 is null; both null gives null.
   */
  public static RowMetadata compose(RowMetadata rm1, RowMetadata rm2){
    Vector v = new Vector();
    for (int i=0; rm1!=null && i<rm1.colMeta.length; i++) addColMeta(v, rm1.colMeta[i]);
    for (int i=0; rm2!=null && i<rm2.colMeta.length; i++) addColMeta(v, rm2.colMeta[i]);
    ColumnMetadata[] newColMeta = new ColumnMetadata[v.size()];
    for (int i=0; i<v.size(); i++) newColMeta[i] = (ColumnMetadata)v.get(i);
    if      (rm1!= null) return new RowMetadata(rm1.getName(), newColMeta);
    else if (rm2!=null)  return new RowMetadata(rm2.getName(), newColMeta);
    return null;
  }

  public RowMetadata copy(){
    return new RowMetadata(this);
  }
  
  /**
   * Does not use this; the result holds rm's columns followed by cm, with rm's name.
   */
  public RowMetadata copy(RowMetadata rm, ColumnMetadata[] cm){
    int h=0;
    ColumnMetadata[] ncm = new ColumnMetadata[rm.colMeta.length + cm.length];
    for (int i=0; i<rm.colMeta.length; i++){ncm[h] = rm.colMeta[i]; h++; }
    for (int i=0; i<cm.length; i++){ncm[h] = cm[i]; h++; }
    return new RowMetadata(rm.getName(), ncm);
  }
  
  /**
   * Indexes may repeat or be reordered; one out of range fails the whole copy after the loop
   * counts all errors.
   */
  public RowMetadata copy(int[] colIndexes){
    int errors = 0;
    RowMetadata rm = new RowMetadata(name, colIndexes.length);
    for (int i=0, c=0; i<colIndexes.length; i++){
      int ci = colIndexes[i];
      if (ci>=0 && ci<colMeta.length) rm.colMeta[c++] = colMeta[ci];
      else                            errors++;
    }
    if (errors!=0) throw new IllegalArgumentException("Error copying rowmetadata "+getName()+". "+errors+" columns were not found.");
    rm.buildHash();
    return rm;
  }
  
  public RowMetadata copy(String[] colNames){
	  return copy(buildColumnIndex(colNames)); 
  }
  
  public RowMetadata copy(RowMetadata rm){
	  return copy(buildColumnIndex(rm)); 
  }
  
  public Row createRow(){
    return new Row(this);
  }

  public Row createRow(String name){
  	return new Row(name, this);
  }
  
  public RowList createRowList(){
    return new RowList(this);
  }
  
  public RowList createRowList(String name){
    	return new RowList(name, this);
  }
  
  public int[] buildColumnIndex(RowMetadata rm){
	int errors = 0;  
	int[] index = new int[rm.size()];
    for (int i=0; i<rm.size(); i++) {
    	// Every column of rm must exist here; the index array lines up with rm's column order.
    	index[i] = columnIndex(rm.column(i).getName());
    	if (index[i]<0) errors++;
    }
    if (errors>0) throw new IllegalArgumentException("Error mapping column names from row metadata object. "+errors+" name(s) could not be mapped.");
    return index;
  }
  
  public int[] buildColumnIndex(String[] names){
	int errors = 0;  
	int[] index = new int[names.length];
    for (int i=0; i<names.length; i++){
    	index[i] = columnIndex(names[i]);
    	if (index[i]<0) errors++;
    }
    if (errors>0) throw new IllegalArgumentException("Error mapping column names from array of names. "+errors+" name(s) could not be mapped.");
    return index;
  }
  
  public int[][] buildColumnMap(RowMetadata rm){
    return buildColumnMap(rm, 0, 0);
  }
  
  /**
   * Equal magic numbers are equal; otherwise the columns must match one by one in name (ignoring
   * case, as lookups do) and type.
   */
  public boolean equals(RowMetadata rm){
    if (magicNumber==rm.magicNumber) return true;
    if (colMeta.length!=rm.colMeta.length) return false;
    for (int i=0; i<colMeta.length; i++)
      if (!colMeta[i].getName().equalsIgnoreCase(rm.colMeta[i].getName())
          || colMeta[i].getType().getIndex()!=rm.colMeta[i].getType().getIndex()) return false;
    return true;
  }
  
  /**
   * Recursion gathers matching columns: row 0 holds this object's index, row 1 the index in rm;
   * size counts matches so far and sets the final width. Example: rm has columns a,x,b and this
   * has b,a gives [[1,0],[0,2]].
   */
  private int[][] buildColumnMap(RowMetadata rm, int from, int size){
    // Recursion depth equals rm.size(), so very wide metadata could overflow the stack.
    if (from>=rm.size()) return new int[2][size];
    int to = columnIndex(rm.column(from).getName());
    if (to<0) return buildColumnMap(rm, from+1, size);
    int[][] index = buildColumnMap(rm, from+1, size+1);
    index[0][size] = to;
    index[1][size] = from;
    return index;
  }
  
  private void buildHash(){
    hash.clear();
    for (int i=0; i<colMeta.length; i++){
      hash.put(colMeta[i].getName().toLowerCase(), new Long(i));
    }
  }

  /*<html>Flag telling whether references to columns that do not exist should be ignored.</html>
   */
  public boolean isIgnoreColumnNotExist() {
	  return ignoreColumnNotExist;
  }

  /*<html>Sets whether references to columns that do not exist should be ignored.</html>
   */
  public void setIgnoreColumnNotExist(boolean ignoreColumnNotExist) {
	  this.ignoreColumnNotExist = ignoreColumnNotExist;
  }
  
  /**
   * Only non-null values in updRow are compared; a null in updRow matches anything in oldRow.
   */
  public boolean sqlUpdateEquals(Row oldRow, Row updRow){
	for (int i=0; i<colMeta.length; i++){
		Object d1 = updRow.column(i).toObject();
		if (d1!=null){
			Object d2 = oldRow.column(i).toObject();
			if (d2==null) return false;
			if (!d1.equals(d2)) return false;
		}
	}
	return true;
  }
}
