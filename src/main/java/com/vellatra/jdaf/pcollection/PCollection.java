/*
 * Base of the collection hierarchy, holding a trimmed name, an optional group column and an id.
 * Subclasses answer the is* checks for their own kind, and the to* methods use those checks to
 * cast, passing any mismatch to Throw. getFirstColumnWithName walks columns, rows, row lists and
 * composites depth first and returns the first matching column.
 */
package com.vellatra.jdaf.pcollection;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Root class for all jdaf PCollection types.
 * 
 *
 */

public class PCollection implements Serializable{
	

	protected String collectionName = "";
	protected Column groupColumn	= null;
	protected Object id             = null;


    public void init(){}
	public PCollection(){};
    public PCollection(String name){setName(name);}
	/**
	 * A null name is stored as an empty string, so collectionName is not null after this call.
	 */
	public void setName(String name){
		if(name == null)
		{
			collectionName="";
		}else{
			collectionName=name.trim();
		}
	}                      


	public void setGroupColumn(Column col){groupColumn = col;}

    public void 	setId(Object id){
        this.id = id;
    }
    public String 	getName(){ if(collectionName!=null)return collectionName; return "";}

	public Column  	getGroupColumn(){return groupColumn;}

    public Object getId(){
        return id;
    }

    public boolean isPComposite(){return false;}
	public boolean isRow(){return false;}
	public boolean isRowList(){return false;}
	public boolean isColumn(){return false;}



	public PComposite toPComposite(){
		if(isPComposite())
			return  (PComposite)this;
		// Null is returned only if the Throw call comes back without throwing.
		Throw.notAComposite(this);
		return null;
	}


	public RowList toRowList(){
		if(isRowList())
			return  (RowList)this;
		Throw.notARowList(this);
		return null;
	}


	public Row toRow(){
		if(isRow())
			return (Row)this;
		Throw.notARow(this);
		return null;
	}


	public Column toColumn(){
		if(isColumn())
			return (Column)this;
		Throw.notAColumn(this);
		return null;
	}


	public Vector toVector(){
		return null;
	}


	/**
	 * Builds a header line such as "*** RowList orders 7" followed by a newline for a RowList
	 * named " orders " with id 7; an empty name and a null id are left out.
	 */
	public String toString(){
		String s = "";
		String l = "";
		String name = ""; 

        if( !collectionName.trim().equalsIgnoreCase("")) {
            name = collectionName.trim() + " ";
        } else {
            name = "";
        }
		
        s = getClass().getSimpleName() + " " + name;

        if (getId() != null) {
            s += getId();
        }
		
        return "*** " + s + "\n";
	}


	public void write(PrintStream ps){}

    
    public PCollection copy (){return null;}


	public Column getFirstColumnWithName (String columnName) {
		
		if (isColumn()) {
			Column c = toColumn();
			// Column names match ignoring case.
			if (!c.getName().equalsIgnoreCase(columnName)) {
				return null;
			}
			return c;
		}
		
		if (isRow()) {
			Row r = toRow();
			if (r.metadata().columnExist(columnName)) {
				return r.column(columnName);
			}
			return null;
		}
		
		if (isRowList()) {
			RowList rl = toRowList();
			// Rows and composite children are searched in index order, so the earliest match wins.
			for (int i = 0; i < rl.size(); i++) {
				Column c = rl.row(i).getFirstColumnWithName(columnName);
				if (c != null)  {
					return c;
				}
			}					
		} else {
			if (isPComposite()) {
				PComposite pcomp = toPComposite();
				for (int i = 0; i < pcomp.size(); i++) {
					Column c = pcomp.get(i).getFirstColumnWithName(columnName);
					if (c != null)  {
						return c;
					}
				}					
			}
		}
		return null;
	}
	



}
