/*
 * Holds column values as Integer, converting booleans, longs, doubles and text into them and
 * reading any Number back out as a primitive. fromObject(int, Object) dispatches on the source
 * type index to the typed overloads. The to* methods return false or 0 wherever isNotNull rejects
 * the value. JDBC reads use getInt with wasNull so that SQL NULL stays distinct from 0, and binds
 * pass the Integer straight to setObject.
 */
package com.vellatra.jdaf.pcollection.types;

import com.vellatra.jdaf.pcollection.Column;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * ColumnTypeInt: column type holding {@link Integer} values.
 *
 */
public class ColumnTypeInt extends ColumnType implements ColumnTypeGetable, ColumnTypeSetable {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    static ColumnTypeInt instance = null;

    public static ColumnType getInstance() {
        if (instance == null) {
            instance = new ColumnTypeInt();
        }
        return instance;
    }

    @Override
    public int getIndex() {
        return ColumnTypes.INT;
    }

    @Override
    public String getName() {
        return "Int";
    }

    @Override
    public int getJDBCSize(int precision) {
        // Fixed size, whatever precision is passed.
        return 10;
    }

    @Override
    public boolean isIntegral() {
        return true;
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    @Override
    public boolean isGetable() {
        return true;
    }

    @Override
    public boolean isDefineable() {
        return true;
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
        // Each cast assumes o is of the class named by intype. An INT value is returned as the
        // same object, and unlisted types fall through to the parent.
        switch (intype) {
        case ColumnTypes.INT:
            return o;
        case ColumnTypes.BOOLEAN:
            return fromObject((Boolean) o);
        case ColumnTypes.DOUBLE:
            return fromObject((Double) o);
        case ColumnTypes.LONG:
            return fromObject((Long) o);
        case ColumnTypes.STRING:
            return fromObject((String) o, null);
        }
        return super.fromObject(intype, o);
    }

    @Override
    public Object fromObject(boolean o) {
        // true gives 1 and false gives 0.
        return new Integer((o ? 1 : 0));
    }

    public Object fromObject(Boolean o) {
        return (o == null ? null : new Integer((o.booleanValue() ? 1 : 0)));
    }

    @Override
    public Object fromObject(double o) {
        // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; NaN gives 0, and
        // values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
        return new Integer((int) o);
    }

    @Override
    public Object fromObject(Double o) {
        return (o == null ? null : new Integer(o.intValue()));
    }

    @Override
    public Object fromObject(int o) {
        return new Integer(o);
    }

    @Override
    public Object fromObject(Integer o) {
        return o;
    }

    @Override
    public Object fromObject(long o) {
        // The cast keeps only the low 32 bits, so 4294967297L gives 1.
        return new Integer((int)o);
    }

    @Override
    public Object fromObject(Long o) {
        return (o == null ? null : new Integer(o.intValue()));
    }


    @Override
    public Object fromObject(String o, Object m) {
        if (o == null) {
            return null;
        }
        // Parsing as double accepts decimal text such as "2.5" and keeps every int digit.
        double d = Double.parseDouble(o);
        // Rounds half up, so "2.5" gives 3 and "-2.5" gives -2, unlike the truncating double
        // overloads; non-numeric text throws NumberFormatException.
        int i = (int) Math.round(d);
        return new Integer(i);
    }

    @Override
    public boolean toBoolean(Object o) {
        // Any nonzero number counts as true, so 5 and -1 both give true.
        return (isNotNull(o) ? ((Number) o).intValue() != 0 : false);
    }

    @Override
    public double toDouble(Object o) {
        return (isNotNull(o) ? ((Number) o).doubleValue() : 0);
    }

    @Override
    public int toInt(Object o) {
        return (isNotNull(o) ? ((Number) o).intValue() : 0);
    }

    @Override
    public long toLong(Object o) {
        return (isNotNull(o) ? ((Number) o).longValue() : 0);
    }


    public boolean mapsToJType(int jtype, int precision, int scale) {
        // Precision and scale are ignored; INTEGER and the decimal and floating types match, but
        // BIGINT does not.
        switch (jtype) {
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.INTEGER:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
            return true;
        }
        return false;
    }

    public void setStatementObject(int idx, PreparedStatement stmt, Object o) throws SQLException {
        stmt.setObject(idx, o);
    }

    public Object getResultSetObject(int idx, ResultSet rs, Column col) throws SQLException {
        // getInt returns 0 for SQL NULL, so only wasNull tells a stored 0 apart from a missing
        // value.
        int x = rs.getInt(idx);
        return rs.wasNull() ? null : new Integer(x);
    }
}
