/*
 * Abstract base for date-time column types that hold values as java.sql.Timestamp. Strings are
 * parsed in JDBC escape format and longs taken as epoch milliseconds. Writes can use a calendar
 * with a fixed GMT offset read from parameters. That calendar is built lazily and shared as static
 * state by all subclasses. Reads go through getTimestamp, printing column metadata before
 * rethrowing on failure.
 */
package com.vellatra.jdaf.pcollection.types;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.pcollection.Column;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public abstract class ColumnTypeDate extends ColumnType implements ColumnTypeGetable, ColumnTypeSetable {
    private static boolean initialized = false;        // Flag om calendarobjekter er initialiseret.
    private static TimeZone localTimeZone = null;        // Det lokale tidszone-objekt.
    private static Calendar updateCalendar = null;         // Calendar til brug ved update/insert af datoer i databasen.

    /**
     * Builds the calendars on first call. When jdaf.db.usecal is false this returns null even
     * after initialization.
     */
    public Calendar getUpdateCalendar() {
        if(!initialized)
            initCalendars();
        return updateCalendar;
    } // getUpdateCalendar()

    /**
     * Returns the JVM default zone as captured at first initialization; later changes to the
     * default are not seen here.
     */
    public TimeZone getLocalTimeZone() {
        if(!initialized)
            initCalendars();
        return localTimeZone;
    } // getLocalTimeZone()

    /**
     * The update calendar is built only when parameter jdaf.db.usecal is true. Its hour offset comes
     * from parameter jdaf.db.calgmt; e.g. 2 gives a zone of 7200000 ms named "GMT+2". For -1 the
     * name becomes "GMT--1", since hours keeps its sign.
     */
    private void initCalendars() {
        long hours = JDAFParam.getLongValue("jdaf.db.calgmt");
        localTimeZone = TimeZone.getDefault();
        // The offset is hours * 3600000 ms cast to int. The locale affects only calendar fields
        // such as the first day of the week, not the zone.
        if(JDAFParam.getBooleanValue("jdaf.db.usecal"))
            updateCalendar = new GregorianCalendar(new SimpleTimeZone((int) (hours * 3600000), "GMT" + (hours >= 0 ? "+" : "-") + hours), new Locale("DK", "DK"));
        // This is set last, so if reading a parameter throws, initialized stays false and the next
        // call retries.
        initialized = true;
    } // initCalendars()

    public boolean isGetable() {
        return true;
    }

    public boolean isDefineable() {
        return true;
    }

    public boolean isSetable() {
        return true;
    }

    public boolean isReferential() {
        return false;
    }

    public boolean isCustomObject() {
        return false;
    }

    // FROM...
    public Object fromObject(int intype, Object value) {
        switch(intype) {
            case ColumnTypes.STRING:
                return fromObject( (String) value, null);
            case ColumnTypes.TIMESTAMP:
                return value;
            default:
                return super.fromObject(intype, value);
        }
    }

    public Object fromObject(long val) {
        return new Timestamp(val);
    }

    /**
     * Timestamp.valueOf needs both date and time in JDBC escape format. A date-only or malformed
     * string throws IllegalArgumentException. mask is ignored.
     */
    public Object fromObject(String val, Object mask) {
        return val == null ? null : Timestamp.valueOf(val);
    }

    public Object fromObject(Timestamp val) {
        return val;
    }

    // TO...
    public long toLong(Object value) {
        // Returns epoch milliseconds. Null or NullObject give 0, and a non-Timestamp value throws
        // ClassCastException.
        return isNotNull(value) ? ( (java.sql.Timestamp) value).getTime() : 0;
    }

    public String toString(Object value) {
        return isNotNull(value) ? value.toString() : null;
    }

    public Timestamp toTimestamp(Object value) {
        return isNotNull(value) ? (Timestamp) value : null;
    }

    public boolean mapsToJType(int jtype, int csize, int cscale) {
        switch(jtype) {
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return true;
            default:
                return false;
        }
    }

    /**
     * Timestamps are written in the configured database offset zone when jdaf.db.usecal is true,
     * else in the JVM default zone.
     */
    public void setStatementObject(int idx, PreparedStatement stmt, Object value) throws SQLException {
        // cal is null when jdaf.db.usecal is false, which selects the plain setTimestamp branch.
        Calendar cal = getUpdateCalendar();
        if(cal != null)
            stmt.setTimestamp(idx, (Timestamp) value, cal);
        else
            stmt.setTimestamp(idx, (Timestamp) value);
    } // setStatementObject()

    /**
     * col is not used.
     */
    public Object getResultSetObject(int idx, ResultSet rs, Column col) throws SQLException {
        Timestamp t = null;
        try {
            t = rs.getTimestamp(idx);
        } catch(SQLException ex) {
            // The metadata is printed to standard output, and the same exception is then rethrown,
            // so callers still receive it.
            ResultSetMetaData rm = rs.getMetaData();
            System.out.println("Exception getting timestamp. Resultset index was: " + idx + "\nColumnname: " + rm.getColumnName(idx) + "\nValue class: " +
                               rm.getColumnClassName(idx) + "\nJDBC type: " + rm.getColumnType(idx) + "\nDBMS type: " + rm.getColumnTypeName(idx));
            throw ex;
        } // try...catch

        // Both branches return t unchanged, so SQL NULL gives null.
        if(t == null)
            return null;
        else
            return t;
    } // getResultSetObject()

} // class ColumnTypeDate
