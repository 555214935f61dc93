/*
 * Adapts a ColumnArray to a Swing table model, with the grid's x as table column and y as table
 * row. Reads turn each cell into a Boolean, Long, Double or String according to its column type,
 * showing empty cells as false, zero or an empty string, and edits are written back into the
 * existing Column objects. Per-cell editability is kept in a fixed 100 by 100 flag grid, all true
 * at start.
 */
package com.vellatra.jdaf.pcollection;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ColumnArrayTableModel extends AbstractTableModel
{
    ColumnArray ca = null;
    Vector header = null;

    boolean [][] isEditable = null;
    public ColumnArrayTableModel(ColumnArray ca){this.ca=ca; init();}
    public ColumnArrayTableModel(ColumnArray ca, Vector header){this.ca=ca; this.header=header; init();}

    private void init(){
	isEditable = new boolean[100][100];
	for(int r=0; r < 100; r++)
	    {
		for(int c=0; c < 100; c++)
		    {
			isEditable[r][c]=true;
		    }
	    }
    }
    
    public Object getValueAt( int row, int col ){

        // Out-of-range cells give null, as do cells never set in the grid.
        if( row < 0 
            || row >= ca.getYdim()
            || col < 0 
            || col >= ca.getXdim()) {
            return null;
        }

        // The grid is indexed x first, so the table column comes before the row.
        Column c = ca.get(col, row);
        if(c != null) {
            if (c.isBoolean()) {
                if (c.isNull()) {
                    return new Boolean(false);
                } else {
                    return new Boolean(c.toBoolean());
                }
            } else if (c.isIntegral()) {
                if (c.isNull()) {
                    return new Long(0);
                } else {
                    return new Long(c.toLong());
                }
            } else if (c.isNumeric()) {
                if (c.isNull()) {
                    return new Double(0);
                } else {
                    return new Double(c.toDouble());
                }
            } else {
                if (c.isNull()) {
                    return new String("");
                } else {
                    return new String(c.toString());
                }
            }
        } 
	return null;
    }
    

    public void setValueAt( Object value, int row, int col ) {
	if( row < 0 || row >= ca.getYdim() || col < 0 || col >= ca.getXdim() )
	    {
		return;
	    }
	
	// Edits to cells never set in the grid, or with a null value, are dropped without changing
	// anything.
	Column c = ca.get(col, row);
	if(c == null){
	    return;
	}
	if(value == null){
	    System.out.println("value er null r/k : " + row + " " + col);
	    return;
	}

	// A Float is widened and stored through the double setter.
	if(value instanceof Double)
	    {
		c.set(((Double)value).doubleValue());
	    }else			
		if(value instanceof Float)
		    {
			c.set(((Float)value).floatValue());
		    } 
		else
		    if(value instanceof Integer)
			{
			    c.set(((Integer)value).intValue());
			}else
			    if(value instanceof Long)
				{
				    c.set(((Long)value).longValue());
				} 
			    else
				if(value instanceof Boolean)
				    {
					c.set(((Boolean)value).booleanValue());
				    }else
					{
					    c.set(((String)value).toString());								
					}

    }


    public String getColumnName( int idx )
    {
	String h;
	// A non-null entry in the supplied header vector wins over the grid's own x header; a single
	// space is returned when neither has a name.
	if(header != null && idx < header.size() && header.get(idx) != null)
	    {
		h = (String)header.get(idx);
	    }else{
		h = ca.getXHeader(idx);
	    }

	if(h == null)return " ";

	return h;
    }


    public int getRowCount()
    {
	return ca.getYdim();		
    }


    public int getColumnCount()
    {
	return ca.getXdim();
    }

    public boolean isCellEditable(int row, int col)
    {
	// Cells outside the 100 by 100 flag grid are always editable.
	if(row < isEditable.length && col < isEditable[row].length)
	    {
		return isEditable[row][col];
	    }

	return true;
    }

    public void setEditable(int row, int col, boolean value){
	isEditable[row][col]=value;
    }

    public Class getColumnClass(int col){
        // The class is taken from row 0 of the column, with String when that cell is empty or out
        // of range.
        Object o = getValueAt( 0, col);		
        if(o == null){
            return new String().getClass();		    
        }									
        
        if(o instanceof Long){
            return Double.valueOf("0").getClass();								
            }
        return o.getClass();
    }
}
