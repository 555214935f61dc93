/*
 * Copies a ValueInterface into a Row. createRowMetadata derives one column per named value, and
 * createRow fills a row built from that metadata by looking up each column name again in the
 * source. Both methods test types in the same order (boolean, geometry, numeric, timestamp,
 * string), so each column's type matches the setter used to fill it.
 */
package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;

public class ValueInterfaceUtil {
    public static Row createRow(ValueInterface values) {
        if(values==null)
            return null;
        
        RowMetadata rm=createRowMetadata(values);
        Row r=rm.createRow();
        
        for(int i=0;i<rm.size();i++) {
            String name = rm.column(i).getName();
            int idx=values.getValueIndex(name);
            // Null values are skipped, leaving that column as the newly created row holds it.
            if(!values.isNull(idx)) {
                if(values.isBoolean(idx))
                    r.column(name).set(values.getBooleanValue(idx));
                else if(values.isGeometry(idx))
                    r.column(name).set(values.getGeometryValue(idx));
                else if(values.isNumeric(idx))
                    r.column(name).set(values.getDoubleValue(idx));
                else if(values.isTimestamp(idx))
                    r.column(name).set(values.getTimestampValue(idx));
                else if(values.isString(idx))
                    r.column(name).set(values.getStringValue(idx));
            }
        }
        
        return r;
    }
    
    public static RowMetadata createRowMetadata(ValueInterface values) {
        if(values==null)
            return null;
        
        RowMetadata rm = new RowMetadata(0);
        
        for(int idx:values.getAllIndexes()) {            
            String name = values.getValueName(idx);
            // Nameless indexes and repeated names are skipped, so the first index with a given
            // name wins. A value matching none of the five tests, such as a user-defined object,
            // gets no column. For a RowAdapter over a 2-column row this gives the two columns plus
            // a STRING column pcolid.
            if(name != null) {
                if(!rm.columnExist(name)) {
                    if(values.isBoolean(idx))
                        rm.add(new ColumnMetadata(name,ColumnTypes.BOOLEAN));
                    else if(values.isGeometry(idx))
                        rm.add(new ColumnMetadata(name,ColumnTypes.GEOMETRY));                    
                    else if(values.isNumeric(idx))
                        rm.add(new ColumnMetadata(name,ColumnTypes.DOUBLE));
                    else if(values.isTimestamp(idx))
                        rm.add(new ColumnMetadata(name,ColumnTypes.TIMESTAMP));                                        
                    else if(values.isString(idx))
                        rm.add(new ColumnMetadata(name,ColumnTypes.STRING));
                }
            }
        }          
        return rm;
    }
}
