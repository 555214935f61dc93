/*
 * Exposes one Row, plus two extra pseudo-variables, through ValueInterface so an expression can
 * read a row's columns by index. getValueIndex turns a name into an index, and the type predicates
 * and typed getters then answer for that index. Real column indexes are answered by the row's
 * Column objects, PCOLID by the row id, and ROWNUM by the row number given to setRow. Every call
 * reads the row held at that moment, so one adapter can be reused across rows by calling setRow
 * before each evaluation.
 */
package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.pcollection.Column;
import com.vellatra.jdaf.pcollection.Row;
import com.vividsolutions.jts.geom.Geometry;

import java.sql.Timestamp;

public class RowAdapter 
        implements ValueInterface {
    
    /**
     * While this is null, names other than the two pseudo-variables resolve to -1 and column
     * queries fall back to their not-found answers.
     */
    protected Row row=null;
    
    /**
     * Pseudo-variable indexes set well above ordinary column positions; the switch statements
     * below test for them before treating an index as a column position.
     */
    public static final int PCOLID=1001;
    public static final int ROWNUM=1002;

    public static final String ROWNUM_NAME="_rownum_";
    public static final String PCOLID_NAME="pcolid";
    
    /**
     * Row number reported as ROWNUM; -1 means unknown, and isNull reports it as null.
     */
    private long rowNum=-1;
    
    public RowAdapter() {
        row=null;
    }
    
    public RowAdapter(Row row) {
        setRow(row);
    }

    public RowAdapter(Row row, long ix) {
        setRow(row, ix);
    }

    /**
     * Replaces only the row; rowNum keeps whatever value was last passed to setRow(Row, long), or
     * -1 if none was.
     */
    public void setRow(Row row) {
        this.row = row;
    }

    public void setRow(Row row, long ix) {
        this.row = row;
        rowNum=ix;
    }
    
    @Override
    public int getValueIndex(String variableName) {
        // The pseudo-variable names are matched case-insensitively and before any column, so a
        // column named PCOLID or _ROWNUM_ can't be reached by name.
        if(variableName.equalsIgnoreCase(PCOLID_NAME))
            return PCOLID;
        if(variableName.equalsIgnoreCase(ROWNUM_NAME))
            return ROWNUM;
        
        if( row!=null) {
            if(row.columnExists(variableName)) {
                return row.getMetadata().columnIndex(variableName);
            }
            else {
                return -1;
            }
        }
        return -1;
    }

    @Override
    public int[] getAllIndexes() {
        // Lists every column position followed by PCOLID; ROWNUM is never listed. For a 3-column
        // row the result is [0, 1, 2, 1001]; with no row it is an empty array.
        int extra=0;
        int size=0;
        if(row!=null) {
            extra++;
            size=row.size();
        }

        int[] ix=null;
        if(extra>0) {
            ix=new int[size+extra];
        }
        else {
            ix=new int[size];
        }
        
        for(int i=0;i<size;i++) {
            ix[i]=i;
        }
        if(extra==1) {
            ix[size]=PCOLID;
        }
        return ix;
    }

    @Override
    public String getValueName(int valueIndex) {
        switch(valueIndex) {
            case PCOLID:
                return PCOLID_NAME;
            case ROWNUM:
                return ROWNUM_NAME;
            default:
                if( row!=null && valueIndex < row.size())
                    return row.column(valueIndex).getName();
                return null;
        }        
    }

    @Override
    public boolean isNull(int valueIndex) {
        switch(valueIndex) {
            case PCOLID:
                return row.getId()==null;
            case ROWNUM:
                // ROWNUM counts as null until a non-negative row number has been set.
                return rowNum<0;                
            default:
                if( row!=null && valueIndex < row.size())
                    return row.column(valueIndex).isNull();
                return  true;
        }
    }

    @Override
    public boolean isNumeric(int valueIndex) {
        // PCOLID is typed as a string and ROWNUM as a number; the same pairing holds in each
        // predicate below, so exactly one type test is true for each pseudo-variable.
        switch(valueIndex) {
            case PCOLID:
                return false;                
            case ROWNUM:
                return true;                
            default:
                if( row!=null && valueIndex < row.size())
                    return row.column(valueIndex).isNumeric();
                return  false;
        }
    }

    @Override
    public boolean isBoolean(int valueIndex) {
        switch(valueIndex) {
            case PCOLID:
                return false;                
            case ROWNUM:
                return false;                
            default:
                if( row!=null && valueIndex < row.size())
                    return row.column(valueIndex).isBoolean();
                return  false;
        }
    }

    @Override
    public boolean isString(int valueIndex) {
        switch(valueIndex) {
            case PCOLID:
                return true;                
            case ROWNUM:
                return false;                
            default:
                if( row!=null && valueIndex < row.size()) {
                    Column c=row.column(valueIndex);
                    return c.isAlfanumeric();
                }
                return  false;
        }
    }

    @Override
    public boolean isTimestamp(int valueIndex) {
        switch(valueIndex) {
            case PCOLID:
                return false;                
            case ROWNUM:
                return false;                
            default:
                if( row!=null && valueIndex < row.size())
                    return row.column(valueIndex).isTimestamp();
                return  false;
        }
    }

    @Override
    public boolean isGeometry(int valueIndex) {
        switch(valueIndex) {
            case PCOLID:
                return false;                
            case ROWNUM:
                return false;                
            default:
                if( row!=null && valueIndex < row.size())
                    return row.column(valueIndex).isGeometry();
                return  false;
        }
    }

    @Override
    public boolean isUserDefined(int valueIndex) {
        switch(valueIndex) {
            case PCOLID:
                return false;                
            case ROWNUM:
                return false;                
            default:
                if( row!=null && valueIndex < row.size())
                    return row.column(valueIndex).isCustomObject();
                return  false;
        }
    }

    @Override
    public String getStringValue(int valueIndex) {
        switch(valueIndex) {
            case PCOLID:
                // A null row id reads as an empty string; otherwise the id is cast to String.
                return row.getId()==null?"":(String)row.getId();                
            default:
                // A null column reads as "" while an index with no column reads as null, so
                // callers can tell the two apart.
                if( row!=null && valueIndex < row.size())
                    if(row.column(valueIndex).isNull())
                        return "";
                    else
                        return row.column(valueIndex).toString();
                return  null;
        }
    }

    @Override
    public double getDoubleValue(int valueIndex) {
        switch(valueIndex) {
            case ROWNUM:
                // The row number is returned as a double, so an unset row number gives -1.
                return rowNum;                
            default:
                // A null column reads as 0, the same as an index with no column.
                if( row!=null && valueIndex < row.size())
                    if(row.column(valueIndex).isNull())
                        return 0;
                    else
                        return row.column(valueIndex).toDouble();
                return  0;
        }
    }

    @Override
    public boolean getBooleanValue(int valueIndex) {
        // This getter and the three below have no PCOLID or ROWNUM case, so those indexes go
        // through the column range check. A null column gives false here and null in the others.
        if( row!=null && valueIndex < row.size()) {
            if(row.column(valueIndex).isNull())
                return false;
            return row.column(valueIndex).toBoolean();
        }
        return  false;
    }

    @Override
    public Timestamp getTimestampValue(int valueIndex) {
        if( row!=null && valueIndex < row.size()) {
            if(row.column(valueIndex).isNull())
                return null;
            return row.column(valueIndex).toTimestamp();
        }
        return  null;
    }

    @Override
    public Geometry getGeometryValue(int valueIndex) {
        if( row!=null && valueIndex < row.size()) {
            if(row.column(valueIndex).isNull())
                return null;
            return row.column(valueIndex).toGeometry();
        }
        return  null;
    }

    @Override
    public Object getUserDefinedValue(int valueIndex) {
        if( row!=null && valueIndex < row.size()) {
            if(row.column(valueIndex).isNull())
                return null;
            return row.column(valueIndex).toObject();
        }
        return  null;
    }
    
    
}
