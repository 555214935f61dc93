/*
 * Describes one column: name, JDBC type code, precision, scale, nullability and the ColumnType
 * that handles its values. The constructors either look the ColumnType up by its ColumnTypes
 * index, take one given directly, or let ColumnTypes map it from the JDBC type, precision, scale
 * and type name, with one form reading all of these from a ResultSetMetaData. Fields not set by a
 * constructor keep zero codes, nullable true and the ColumnTypeNull type.
 */
package com.vellatra.jdaf.pcollection;

import com.vellatra.jdaf.pcollection.types.ColumnType;
import com.vellatra.jdaf.pcollection.types.ColumnTypeNull;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Holds meta information of a Data Column
 *
 */
public class ColumnMetadata implements Serializable {
    
    private String      name = null;
    /**
     * JDBC type code as reported by java.sql metadata; zero unless a JDBC-based constructor sets
     * it.
     */
    private int         jtype = 0;
    private int         jsize = 0;
    private int         precision = 0;
    private int         scale = 0;
    private boolean     nullable = true;
    private ColumnType  columnType = ColumnTypeNull.getInstance();	
    
    public ColumnMetadata (String name, int type) {
	this.name = name;
	columnType = ColumnTypes.getInstance().Type(type);						
    }
	
    /**
     * The ColumnType instance is shared with the source, not duplicated.
     */
    public ColumnMetadata (ColumnMetadata cm) {
	name        = cm.name;
	jtype       = cm.jtype;
	precision   = cm.precision;
	scale       = cm.scale;
	nullable    = cm.nullable;
	columnType  = cm.columnType;
    }
    
    public ColumnMetadata (String name, int type, boolean isAutomatic, boolean isDescriptive) {
	this.name = name;
	columnType = ColumnTypes.getInstance().Type(type);			
    }
    
    public ColumnMetadata (String name, int jtype, String typeName, int precision, int scale, boolean nullable) throws SQLException {
	this.jtype = jtype;
	this.name = name;
	this.precision = precision;
	this.scale = scale;
	this.nullable = nullable;
	columnType = ColumnTypes.getInstance().mapJType(jtype, precision, scale, typeName);
    }
    
    /**
     * The type comes from typeIdx; jtype, precision and scale are stored but not used to choose
     * it.
     */
    public ColumnMetadata (String name, int typeIdx, int jtype, String typeName, int precision, int scale, boolean nullable) throws SQLException {
	this.jtype = jtype;
	this.name = name;
	this.precision = precision;
	this.scale = scale;
	this.nullable = nullable;
	columnType = ColumnTypes.getInstance().Type(typeIdx);
    }
    
    public ColumnMetadata (String name, int typeIdx, int precision, int scale) {
	this.name = name;
	this.precision = precision;
	this.scale = scale;
	columnType = ColumnTypes.getInstance().Type(typeIdx);
    }

    /**
     *  Constructor.
     *  @param name : the name of the column.
     *  @param colType : the type of the data in the column.
     *  @param precision : the number of significant digits for numeric types.
     */
     public ColumnMetadata (String name, ColumnType colType, int precision, int scale) {
	this.name = name;
	this.precision = precision;
	this.scale = scale;
	columnType = colType;
    }

    
    /**
     * A precision that throws or reads as zero falls back to the display size, and a failing
     * nullability check leaves the column nullable.
     */
    public ColumnMetadata (int jcol, ResultSetMetaData md) throws SQLException {
        this.name = md.getColumnName(jcol);
        try {
            this.precision = md.getPrecision(jcol);
        } catch (Exception e) {
            this.precision = 0;
        }
        if (this.precision == 0) {
            this.precision = md.getColumnDisplaySize(jcol);
        }

        this.scale = md.getScale(jcol);
        try {
            nullable = md.isNullable(jcol) == md.columnNullable;
        } catch (Exception e) {
        }
        this.jtype = md.getColumnType(jcol);
        // Mapping sees the precision before the doubling below, so a DOUBLE column with precision
        // 5 and scale 5 is mapped with 5 and then stored as 10.
        columnType = ColumnTypes.getInstance().mapJType(this.jtype, this.precision, this.scale, md.getColumnTypeName(jcol));
        // double columns whose precision equals their scale get twice the precision
        if (columnType.getIndex() == ColumnTypes.DOUBLE && (precision == scale)) {
            precision *= 2;
        }
    }
    
    
    /**
     * Ignores this instance and returns a copy of the argument.
     */
    public ColumnMetadata copy(ColumnMetadata cm) {
	return new ColumnMetadata(cm);
    }	
    
    public String getName() {
	return name;
    }
    
    public ColumnType getType() {
	return columnType;
    }
    
    public int getJType() {
	return jtype;
    }
    
    public int getPrecision() {
	return precision;
    }    
    
    public int getScale() {
	return scale;
    }
    
    public boolean getNullable() {
	return nullable;
    }
    
    public boolean isAlfanumeric(){
	return columnType.isAlfanumeric();
    }

    public boolean isBinary(){
	return columnType.isBinary();
    }
    
    public boolean isIntegral(){
	return columnType.isIntegral();
    }
    
    public boolean isNumeric(){
	return columnType.isNumeric();
    }

    public boolean isGetable(){
	return columnType.isGetable();
    }

    public boolean isSetable(){
	return columnType.isSetable();
    }

    public boolean isReferential(){
	return columnType.isReferential();
    }

    public boolean isDefineable(){
	return columnType.isDefineable();
    }

    public boolean isCustomObject(){
	return columnType.isCustomObject();
    }
    
    public void setType(ColumnType ctype, boolean isAutomatic, boolean isDescriptive){
	// Accepts the new type only when it maps to the stored JDBC code, precision and scale,
	// otherwise throws with those values in the message; a column built without a JDBC code is
	// checked with jtype 0.
	if (ctype.mapsToJType(jtype, precision, scale)) {
	    columnType = ctype;
	    return;
	}
	
	throw new RuntimeException(ctype.getName() + " for column " + name + " does not map to JDBC SQL Type " + jtype + ", precision " + precision + ", scale " + scale);
    }
    
    public void setName(String name){
	this.name = name;
    }
}
