/*
 * Holds JTS Geometry values in a column and converts them to and from Well-Known Text (WKT). Text
 * enters through fromObject, which parses it with a new WKTReader on each call. Values leave
 * through toString, which writes them with a WKTWriter. Geometry values pass through unchanged.
 * The type plays no part in JDBC traffic: no SQL type maps to it, and its define, bind and fetch
 * methods either do nothing or return null.
 */
package com.vellatra.jdaf.pcollection.types;

import com.vellatra.jdaf.pcollection.Column;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * ColumnTypeGeometry: column type holding JTS {@link Geometry} values.
 *
 */
public class ColumnTypeGeometry extends ColumnType implements ColumnTypeGetable, ColumnTypeSetable {

    /**
     * Single shared instance, created on the first getInstance call and returned on every later
     * one.
     */
    static ColumnTypeGeometry instance = null;

    public static ColumnType getInstance() {
        if (instance == null) {
            instance = new ColumnTypeGeometry();
        }
        return instance;
    }

    @Override
    public int getIndex() {
        return ColumnTypes.GEOMETRY;
    }

    @Override
    public String getName() {
        return "Geometry";
    }

    @Override
    public boolean isBinary() {
        return true;
    }

    @Override
    public boolean isStructured() {
        return true;
    }

    @Override
    public boolean isGetable() {
        return true;
    }

    @Override
    public boolean isDefineable() {
        return false;
    }

    @Override
    public boolean isSetable() {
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
        // A STRING input is parsed as WKT, a GEOMETRY input is returned as the same object, and
        // any other input type goes to the parent's conversion; each cast assumes o really is of
        // the class named by intype.
        switch (intype) {
        case ColumnTypes.STRING:
            return fromObject((String) o, null);
        case ColumnTypes.GEOMETRY:
            return o;
        default:
            return super.fromObject(intype, o);
        }
    }

    @Override
    public Object fromObject(Geometry o) {
        return o;
    }

    @Override
    public Object fromObject(String o, Object m) {
        if (o == null) {
            return null;
        }
        WKTReader reader = new WKTReader();
        try {
            // For example "POINT (1 2)" becomes a Point; text that fails to parse raises an
            // unchecked RuntimeException carrying the parser's message, so callers need not handle
            // ParseException.
            return reader.read(o);
        } catch (ParseException ex) {
            throw new RuntimeException("Error reading WKT: " + ex);
        }
    }

    @Override
    public Geometry toGeometry(Object o) {
        // The null marker object becomes a Java null; anything else must already be a Geometry, or
        // the cast throws ClassCastException.
        if (o instanceof ColumnTypes.NullObject) {
            return null;
        }
        return (Geometry) o;
    }

    @Override
    public String toString(Object o) {
        if (o == null || o instanceof ColumnTypes.NullObject) {
            return null;
        }
        WKTWriter writer = new WKTWriter();
        return writer.write((Geometry) o);
    }

    public boolean mapsToJType(int jtype, int precision, int scale) {
        // Claims no JDBC type, so no database column is matched to this type.
        return false;
    }

    public void defineColumnType(Statement stmt, int pos, int jtype, int maxSize) throws SQLException {
    }

    public void setStatementObject(int idx, PreparedStatement stmt, Object o) throws SQLException {
    }

    public Object getResultSetObject(int idx, ResultSet rs, Column col) throws SQLException {
        /*
         Geometry columns are not read from result sets
        */
        return null;
    }

}
