/*
 * Holds column values as Long, converting ints, booleans, doubles and text into them and reading
 * any Number back out as a primitive. fromObject(int, Object) routes by source type index to the
 * typed overloads. The to* methods give false or 0 wherever isNotNull rejects the value. JDBC
 * reads use getLong with wasNull so that SQL NULL stays distinct from 0, and binds hand the Long
 * to setObject.
 */
package com.vellatra.jdaf.pcollection.types;

import com.vellatra.jdaf.pcollection.Column;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * ColumnTypeLong: column type holding {@link Long} values.
 *
 */
public class ColumnTypeLong extends ColumnType implements ColumnTypeGetable, ColumnTypeSetable {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    static ColumnTypeLong instance = null;

    public static ColumnType getInstance() {
        if (instance == null) {
            instance = new ColumnTypeLong();
        }
        return instance;
    }

    @Override
    public int getIndex() {
        return ColumnTypes.LONG;
    }

    @Override
    public String getName() {
        return "Long";
    }

    @Override
    public int getJDBCSize(int precision) {
        // Fixed size, whatever precision is passed.
        return 20;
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
        // Each cast assumes o is of the class named by intype. A LONG value is returned as the
        // same object, and unlisted types go to the parent's conversion.
        switch (intype) {
        case ColumnTypes.INT:
            return fromObject((Integer) o);
        case ColumnTypes.LONG:
            return o;
        case ColumnTypes.BOOLEAN:
            return fromObject((Boolean) o);
        case ColumnTypes.DOUBLE:
            return fromObject((Double) o);
        case ColumnTypes.STRING:
            return fromObject((String) o, null);
        }
        return super.fromObject(intype, o);
    }

    @Override
    public Object fromObject(boolean o) {
        return new Long((o ? 1 : 0));
    }

    public Object fromObject(Boolean o) {
        return (o == null ? null : new Long((o.booleanValue() ? 1 : 0)));
    }

    @Override
    public Object fromObject(double o) {
        // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; NaN gives 0, and
        // out-of-range values clamp to Long.MAX_VALUE or MIN_VALUE.
        return new Long((long) o);
    }

    @Override
    public Object fromObject(Double o) {
        return (o == null ? null : new Long(o.longValue()));
    }

    @Override
    public Object fromObject(int o) {
        return new Long(o);
    }

    @Override
    public Object fromObject(Integer o) {
        // Widening, so every int value is kept exactly.
        return (o == null ? null : new Long(o.longValue()));
    }

    @Override
    public Object fromObject(long o) {
        return new Long(o);
    }

    @Override
    public Object fromObject(Long o) {
        return (o==null?null:o);
    }

    @Override
    public Object fromObject(String o, Object m) {
        if (o == null) {
            return null;
        }
        double d = Double.parseDouble(o);
        // The text is parsed as a double first, so it rounds half up ("2.5" gives 3) and whole
        // numbers beyond 2^53 lose digits: "9007199254740993" gives 9007199254740992. Non-numeric
        // text throws NumberFormatException.
        long l = Math.round(d);
        return new Long(l);
    }

    @Override
    public boolean toBoolean(Object o) {
        return (isNotNull(o) ? ((Number) o).longValue() != 0 : false);
    }

    @Override
    public double toDouble(Object o) {
        return (isNotNull(o) ? ((Number) o).doubleValue() : 0);
    }

    @Override
    public int toInt(Object o) {
        // intValue keeps only the low 32 bits, so 4294967297L gives 1.
        return (isNotNull(o) ? ((Number) o).intValue() : 0);
    }

    @Override
    public long toLong(Object o) {
        if (!isNotNull(o))
            return 0;
        return ((Number) o).longValue();
    }


    public boolean mapsToJType(int jtype, int precision, int scale) {
        // Precision and scale are ignored; BIGINT and the decimal and floating types match, but
        // INTEGER does not.
        switch (jtype) {
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.BIGINT:
            return true;
        }
        return false;
    }

    public void setStatementObject(int idx, PreparedStatement stmt, Object o) throws SQLException {
        stmt.setObject(idx, o);
    }

    public Object getResultSetObject(int idx, ResultSet rs, Column col) throws SQLException {
        // getLong returns 0 for SQL NULL, so wasNull is what keeps a stored 0 distinct from a
        // missing value.
        long l = rs.getLong(idx);
        return rs.wasNull() ? null : new Long(l);
    }
}
