/*
 * Wraps a single data value together with its ColumnMetadata, and routes nearly all conversion,
 * assignment and JDBC transfer through the ColumnType held in that metadata, so the type decides
 * how values are stored and read back. Setters replace the stored value with what the type's
 * fromObject returns, and the to* readers ask the type to convert it. Two empty states exist: a
 * plain Java null and the shared NullObject sentinel from ColumnTypes, which the null checks and
 * setStatementObject tell apart while equals treats them as matching. The JDBC, referential and
 * custom-object methods cast the type to a capability interface, so they need a type whose
 * matching is* check is true.
 */
package com.vellatra.jdaf.pcollection;

import com.vellatra.jdaf.pcollection.types.ColumnTypeCustomObject;
import com.vellatra.jdaf.pcollection.types.ColumnTypeGetable;
import com.vellatra.jdaf.pcollection.types.ColumnTypeReferential;
import com.vellatra.jdaf.pcollection.types.ColumnTypeSetable;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;
import com.vellatra.jdaf.pcollection.types.PBlob;
import com.vellatra.jdaf.pcollection.types.PClob;
import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Holds a Data Column of a Data Row
 *
 */

public class Column extends PCollection implements Serializable{
    /**
     * Stored value in the form the column type produced; null means no value, while the NullObject
     * sentinel marks an indicated null.
     */
    private Object              data; 
    private ColumnMetadata      colMeta = null;

    /**
     * Shares the given metadata object rather than copying it, so renaming this column renames
     * every column built on the same metadata.
     */
    public Column(ColumnMetadata cm) {
        colMeta = cm;
    }

    /**
     * The value constructors build unnamed metadata of the matching type and then store the value
     * through that type's conversion.
     */
    public Column(boolean b) {
        colMeta = new ColumnMetadata("", ColumnTypes.BOOLEAN);
        set(b);
    }

    public Column(long l) {
        colMeta = new ColumnMetadata("", ColumnTypes.LONG);
        set(l);
    }

    public Column(double d) {
        colMeta = new ColumnMetadata("", ColumnTypes.DOUBLE);
        set(d);
    }

    public Column(String s) {
        colMeta = new ColumnMetadata("", ColumnTypes.STRING);
        set(s);
    }

    public Column(String name, String value) {
        colMeta = new ColumnMetadata(name, ColumnTypes.STRING);
        set(value);
    }

    public boolean isColumn() {return true;}
    public String getName(){return colMeta.getName();}
    /**
     * Trims the name into both the collection name and the metadata name; a null name clears only
     * the collection name and leaves the metadata name, which getName returns, unchanged.
     */
    public void setName(String name){super.setName(name);if(name!=null)getMetadata().setName(name.trim());}

    public ColumnMetadata getMetadata () {
        return colMeta;
    }

    /**
     * A boolean is modelled as a type that is integral but not numeric.
     */
    public boolean isBoolean () {
        return colMeta.getType().isIntegral() && !colMeta.getType().isNumeric();
    }

    public boolean isBinary () {
        return colMeta.getType().isBinary();
    }
    
    public boolean isIntegral () {
        return colMeta.getType().isIntegral();
    }
    
    public boolean isNumeric () {
        return colMeta.getType().isNumeric();
    }
    
    public boolean isAlfanumeric () {
        return colMeta.getType().isAlfanumeric();
    }
    
    public boolean isTimestamp () {
        return colMeta.getType().getIndex() == ColumnTypes.TIMESTAMP;
    }
    public boolean isGeometry () {
        return colMeta.getType().getIndex() == ColumnTypes.GEOMETRY;
    }
    
    public boolean isSetable () {
        return colMeta.getType().isSetable();
    }
    
    public boolean isGetable () {
        return colMeta.getType().isGetable();
    }
    
    public boolean isReferential () {
        return colMeta.getType().isReferential();
    }

    public boolean isCustomObject () {
        return colMeta.getType().isCustomObject();
    }

    public boolean isNull () {
        return data == null;
    }

    /**
     * True only for the ColumnTypes null sentinel, not for a plain Java null; isNull covers the
     * plain case.
     */
    public boolean isIndicatedNull () {
        return data instanceof ColumnTypes.NullObject;
    }

    /**
     * Returns a one-element vector every time, holding null when the column is empty.
     */
    public Vector toVector () {
        Vector v = new Vector(1);
        v.add(data);
        return v;
    }

    public Object toObject () {
        return data;
    }

    public Geometry toGeometry () {
        return colMeta.getType().toGeometry(data);
    }
    public PBlob toPBlob () {
        return colMeta.getType().toPBlob(data);
    }
    
    public PClob toPClob () {
        return colMeta.getType().toPClob(data);
    }
    
    public byte[] toBytes () {
        return colMeta.getType().toBytes(data);
    }
    
    public boolean toBoolean () {
        return colMeta.getType().toBoolean(data);
    }
    
    public int toInt() {
        return colMeta.getType().toInt(data);		
    }
    public long toLong() {
        return colMeta.getType().toLong(data);		
    }
    public double toDouble () {
        return colMeta.getType().toDouble(data);		
    }
    public String toString() {
	return colMeta.getType().toString(data);		
    }

    public Timestamp toTimestamp() {
        return colMeta.getType().toTimestamp(data);		
    }

    public void setNull () {
        data = null;
    }

    public void setIndicatedNull () {
        data = ColumnTypes.getInstance().getNull();
    }

    public void set(Geometry g) {
        data = colMeta.getType().fromObject(g);
    }
    public void set(PBlob e) {
        data = colMeta.getType().fromObject(e);
    }
    
    public void set(PClob e) {
        data = colMeta.getType().fromObject(e);
    }
    
    /**
     * The byte and String setters also hand the current value to fromObject, so the conversion
     * receives the previous value too.
     */
    public void set(byte[] b) {
	data = colMeta.getType().fromObject(b, data);
    }
    
    public void set(boolean b) {
	data = colMeta.getType().fromObject(b);		
    }

    public void set(Boolean o) {
	data = colMeta.getType().fromObject(o);
    }

    public void set(int i) {
	data = colMeta.getType().fromObject(i);		
    }
    
    public void set(Integer o) {
	data = colMeta.getType().fromObject(o);		
    }

    public void set(long l) {
	data = colMeta.getType().fromObject(l);		
    }

    public void set(Long o) {
	data = colMeta.getType().fromObject(o);		
    }

    public void set(double d) {
	data = colMeta.getType().fromObject(d);		
    }

    public void set(Double o) {
	data = colMeta.getType().fromObject(o);		
    }

    public void set(String o) {
	data = colMeta.getType().fromObject(o, data);		
    }

    public void set(Timestamp o) {
	data = colMeta.getType().fromObject(o);		
    }

    /**
     * Stores the object as is, without passing it through the column type.
     */
    public void setObject (Object o) {
	data = o;
    }

    /**
     * The type is cast to ColumnTypeGetable, so this needs isGetable to be true.
     */
    public void getResultSetObject(int columnIndex, ResultSet rs) throws SQLException {
        data = ((ColumnTypeGetable) colMeta.getType()).getResultSetObject(columnIndex, rs, this);
    }

    /**
     * Nothing is assigned to data here; any result reaches this column only through the
     * referential type's getObjectData call on it.
     */
    public void getReferentialData() throws SQLException {
        ((ColumnTypeReferential) colMeta.getType()).getObjectData(this);
    }

    public void getCustomObjectData(Connection con, Row row) throws SQLException {
        data = ((ColumnTypeCustomObject) colMeta.getType()).getObject(con, row,this);
    }

    public void setStatementObject (int parameterIndex, PreparedStatement stmt) throws SQLException {
        // An indicated null sends the metadata's JDBC type code in place of a value, while a plain
        // null data is passed on as a null object.
        if (ColumnTypes.getInstance().getNull().equals(toObject())) {
            ((ColumnTypeSetable) colMeta.getType()).setStatementObject(parameterIndex, stmt, colMeta.getJType());
        } else {
            ((ColumnTypeSetable) colMeta.getType()).setStatementObject(parameterIndex, stmt, toObject());
        }
    }
    
    public void updateReferentialData() throws SQLException, IOException {
        ((ColumnTypeReferential) colMeta.getType()).setObjectData(this);
    }

    public void updateCustomObject(Connection con, Row row) throws SQLException {
        ((ColumnTypeCustomObject) colMeta.getType()).setObject(con, row, this);
    }

    /**
     * Null sorts before any value and two nulls are equal; then numeric, boolean (false before
     * true) and alphanumeric pairs are compared by kind, and only after that does it fall back to
     * Comparable data or a string comparison.
     */
    public int compare(Column c) {
	
	if(c==this) return 0;
	
	if (isNull()) {
	    if (!c.isNull()) { // other is not null, lesser than
		return -1;
	    } else {
		return 0;
	    }
	}
	
	if (c.isNull()) {
	    return 1;
	}
	
	if (isNumeric() && c.isNumeric()) {
	    // When both are integral the longs are compared directly, so 9007199254740993 and
	    // 9007199254740992 still differ, which they would not after conversion to double.
	    if (isIntegral() && 
		c.isIntegral()) {
			long l1 = toLong();
			long l2 = c.toLong();
			if (l1 < l2) {
			    return -1;
			} else
			    if(l1 > l2){
				return +1;
			}
			return 0;
	    }
	    double d1 = toDouble();
	    double d2 = c.toDouble();
	    
	    if (d1 < d2) {
		return -1;
	    } else
		if(d1 > d2){
		    return +1;
		}
	    return 0;
	}
	
	if (isBoolean() && c.isBoolean()) {
	    boolean b1 = toBoolean();
	    boolean b2 = c.toBoolean();
	    
	    if (b1 == b2) {
		return 0;
	    } else
		if(!b1 && b2){
		    return -1;
		}
	    return +1;
	}
	
	
	if (isAlfanumeric() && c.isAlfanumeric()) {
	    
	    String s1 = toString();
	    String s2 = c.toString();
	    // Reference equality is only a shortcut; equal but distinct strings go through the
	    // Scandinavian collator.
	    if (s1 == s2) {
		return 0;
	    }
		return PUtillities.getScandinavianCollator().compare(s1, s2);
	}
	
	// Other kinds use this value's compareTo when it is Comparable, else the other's with the sign
	// reversed, so the result keeps this column's point of view.
	if (data instanceof Comparable) {
	    return ((Comparable) data).compareTo(c.data);
	}
	    
	if (c.data instanceof Comparable) {
	    return -((Comparable) c.data).compareTo(data);
	}
	return PUtillities.compare(toString(), c.toString());
    }


    /**
     * Shallow copy: the metadata and the value object are shared with the original.
     */
    public PCollection copy() {
        Column c = new Column(colMeta);
        c.data = data;
        return c;
    }

    /**
     * Does nothing when either column has the NULL type; otherwise converts the other value,
     * tagged with its type index, into this column's type.
     */
    public void copyValue(Column col) {
        if (colMeta.getType().getIndex() != ColumnTypes.NULL 
            && col.colMeta.getType().getIndex() != ColumnTypes.NULL) {
            data = colMeta.getType().fromObject(col.colMeta.getType().getIndex(), col.data);
        }
    }

    /**
     * Columns of different type index are never equal; a plain null and the indicated-null
     * sentinel count as equal to each other, in either order.
     */
    public boolean equals(Object o) {
        if(!(o instanceof Column))
            {
                return false;
            }
        
        Column c = (Column) o;
        
        if (colMeta.getType().getIndex() != c.colMeta.getType().getIndex()) {
            return false;
        }
        
        if (data == null) {
            return c.data == null || ColumnTypes.getInstance().getNull().equals(c.data);
        }
        if (c.data == null) {
            return ColumnTypes.getInstance().getNull().equals(data);
        }
        return data.equals(c.data);
        
    }

}
