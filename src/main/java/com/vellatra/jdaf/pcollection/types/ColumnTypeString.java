/*
 * Holds column values as String and converts the other column types to text and back.
 * fromObject(int, Object) dispatches on the source type index: numbers and booleans go through
 * toString, timestamps through Timestamp.toString, and geometries through a WKTWriter. The to*
 * methods parse the text with the standard valueOf parsers, so badly formed text throws.
 * toGeometry reads WKT into a geometry with SRID 0. JDBC reads use getString, and binds pass the
 * string to setObject.
 */
package com.vellatra.jdaf.pcollection.types;

import com.vellatra.jdaf.pcollection.Column;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * ColumnTypeString: column type holding {@link String} values.
 *
 */
public class ColumnTypeString extends ColumnType implements ColumnTypeGetable, ColumnTypeSetable {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    static ColumnTypeString instance = null;

    public static ColumnType getInstance() {
        if (instance == null) {
            instance = new ColumnTypeString();
        }
        return instance;
    }

    @Override
    public int getIndex() {
        return ColumnTypes.STRING;
    }

    @Override
    public String getName() {
        return "String";
    }

    @Override
    public boolean isGetable() {
        return true;
    }

    @Override
    public boolean isSetable() {
        return true;
    }

    @Override
    public boolean isDefineable() {
        return true;
    }

    @Override
    public boolean isAlfanumeric() {
        return true;
    }

    @Override
    public boolean isReferential() {
        return false;
    }

    @Override
    public boolean isCustomObject() {
        return false;
    }


    @Override
    public Object fromObject(int intype, Object o) {
        // Each cast assumes o is of the class named by intype. A STRING value is returned as the
        // same object, and unlisted types fall to the parent.
        switch (intype) {
        case ColumnTypes.STRING:
            return o;
        case ColumnTypes.INT:
            return fromObject((Integer) o);
        case ColumnTypes.LONG:
            return fromObject((Long) o);
        case ColumnTypes.BOOLEAN:
            return fromObject((Boolean) o);
        case ColumnTypes.DOUBLE:
            return fromObject((Double) o);
        case ColumnTypes.TIMESTAMP:
            // Timestamp.toString gives the JDBC escape form, e.g. "2001-02-03 04:05:06.0", which
            // toTimestamp can parse back.
            return ((Timestamp) o).toString();
        case ColumnTypes.GEOMETRY:
            return fromObject((Geometry) o);
        }
        return super.fromObject(intype, o);
    }

    @Override
    public Object fromObject(boolean o) {
        return new String(""+o);
    }

    @Override
    public Object fromObject(Boolean o) {
        return o == null ? null : o.toString();
    }

    @Override
    public Object fromObject(int o) {
        return new String(""+o);
    }

    @Override
    public Object fromObject(Integer o) {
        return o == null ? null : o.toString();
    }

    @Override
    public Object fromObject(long o) {
        return new String(""+o);
    }

    @Override
    public Object fromObject(Long o) {
        return o == null ? null : o.toString();
    }

    @Override
    public Object fromObject(double o) {
        // Uses Double's text form, so 1.0 becomes "1.0" and 1e7 becomes "1.0E7".
        return new String(""+o);
    }

    @Override
    public Object fromObject(Double o) {
        return o == null ? null : o.toString();
    }

    @Override
    public Object fromObject(Geometry o) {
        if(o==null) return null;
        WKTWriter writer = new WKTWriter();
        // Null stays null; otherwise the geometry becomes WKT, e.g. a point at 1,2 becomes "POINT
        // (1 2)".
        return writer.write(o);
    }

    @Override
    public Object fromObject(String o, Object m) {
        return o;
    }

    @Override
    public boolean toBoolean(Object o) {
        // Only "true", in any letter case, gives true; null and every other text give false.
        return Boolean.valueOf((String)o);
    }

    @Override
    public double toDouble(Object o) {
        return (isNotNull(o) ? Double.valueOf((String)o).doubleValue() : 0);
    }

    @Override
    public int toInt(Object o) {
        // Integer.valueOf accepts only whole numbers, so "2.5" throws NumberFormatException here,
        // whereas the Int type's text conversion rounds it to 3.
        return (isNotNull(o) ? Integer.valueOf((String)o).intValue() : 0);
    }

    @Override
    public long toLong(Object o) {
        return (isNotNull(o) ? Long.valueOf((String) o).longValue() : 0L);
    }

    @Override
    public String toString(Object o) {
        return (isNotNull(o) ? (String) o : null);
    }

    @Override
    public Timestamp toTimestamp(Object o) {
        // The text must be in JDBC escape form (yyyy-mm-dd hh:mm:ss[.f...]), or valueOf throws
        // IllegalArgumentException.
        return (isNotNull(o) ? Timestamp.valueOf((String) o) : null);
    }

    @Override
    public Geometry toGeometry(Object o) {
        if(o==null) return null;

        PrecisionModel pm = new PrecisionModel();
        // Uses the default floating precision model and SRID 0, so every parsed geometry carries
        // SRID 0.
        GeometryFactory gFact = new GeometryFactory(pm,0);//int SRID
        WKTReader wktReader = new WKTReader(gFact);
        try {
            return wktReader.read((String)o);
        } catch (Exception e) {
            // Any parse failure, including a non-String value, is rethrown unchecked with the
            // original as its cause.
            throw new RuntimeException("Error making wkt geometry. "+e.getMessage(),e);
        }

    }

    public boolean mapsToJType(int jtype, int precision, int scale) {
        // Only the character types match; precision and scale are ignored, and CLOB is not
        // included.
        switch (jtype) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.NCHAR:
        case Types.LONGVARCHAR:
        case Types.NVARCHAR:
            return true;
        }
        return false;
    }

    public void setStatementObject(int idx, PreparedStatement stmt, Object o) throws SQLException {
        stmt.setObject(idx, o);
    }

    public Object getResultSetObject(int idx, ResultSet rs, Column col) throws SQLException {
        // getString already returns null for SQL NULL, so no wasNull check is needed.
        return rs.getString(idx);
    }
}
