/*
 * Holds PClob wrappers that carry either a live Oracle CLOB locator or a string.
 * getResultSetObject attaches the fetched locator to the column's existing PClob, or to a new one.
 * getObjectData reads up to MAX_SIZE characters into the string, and setObjectData streams the
 * string into the locator. Both of these clear the locator afterwards, so each works only once per
 * fetch. getDefaultSQLString supplies empty_clob() as the default SQL value.
 */
package com.vellatra.jdaf.pcollection.types;

import com.vellatra.jdaf.pcollection.Column;

import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.sql.CLOB;

/**
 * ColumnTypePClob: column type holding {@link PClob} values backed by an Oracle CLOB.
 *
 */
public class ColumnTypePClob extends ColumnType implements ColumnTypeGetable, ColumnTypeReferential {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    static ColumnTypePClob instance = null;
    static byte[] empty_array = new byte[0];
    /**
     * Upper bound on characters copied out by getObjectData; anything beyond this many characters
     * is not read.
     */
    static int MAX_SIZE = 2000000;

    public static ColumnType getInstance() {
        if (instance == null) {
            instance = new ColumnTypePClob();
        }
        return instance;
    }

    @Override
    public int getIndex() {
        return ColumnTypes.PCLOB;
    }

    @Override
    public String getName() {
        return "PClob";
    }

    @Override
    public boolean isBinary() {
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
        return false;
    }

    @Override
    public boolean isReferential() {
        return true;
    }

    @Override
    public boolean isCustomObject() {
        return false;
    }

    @Override
    public Object fromObject(int intype, Object o) {
        if (intype == ColumnTypes.PCLOB) {
            return o;
        }
        return super.fromObject(intype, o);
    }

    @Override
    public Object fromObject(PClob o) {
        return o;
    }

    @Override
    public Object fromObject(String o, Object target) {
        // Fills a given target in place so the column keeps the same PClob; only without a target
        // is a new PClob made.
        if (target == null) {
            target = new PClob(o);
        } else {
            ((PClob) target).setString(o);
        }
        return target;
    }

    public PClob toPClob(Object o) {
        // Any non-PClob value throws ClassCastException.
        return (PClob) o;
    }

    public String toString(Object o) {
        return o != null ? ((PClob) o).toString() : null;
    }


    public boolean mapsToJType(int jtype, int precision, int scale) {
        switch (jtype) {
        case Types.CLOB:
            return true;
        }
        return false;
    }

    public Object getResultSetObject(int idx, ResultSet rs, Column col) throws SQLException {
        // Requires the driver to return an oracle.sql.CLOB; an existing PClob in the column is
        // reused rather than replaced.
        oracle.sql.CLOB clob = (oracle.sql.CLOB) rs.getObject(idx);
        if (clob != null) {
            PClob pclob = col.toPClob();
            if (pclob == null) {
                return new PClob(clob);
            }
            pclob.setClob(clob);
            return pclob;
        }
        return null;
    }

    public void getObjectData(Column col) throws SQLException {
        PClob pclob = col.toPClob();
        if (pclob != null) {
            oracle.sql.CLOB clob = pclob.getClob();
            if (clob != null) {
                // CLOB offsets start at 1, and the read length is capped at MAX_SIZE, so a
                // 3,000,000-character CLOB yields its first 2,000,000 characters.
                String data = clob.getSubString(1, MAX_SIZE);
                if (data != null) { // Return null, stored as empty_clob()
                    if (data.length() == 0) {
                        data = null;
                    }
                }

                // Unlike the BLOB type, the string is not cleared beforehand, so a PClob with no
                // locator keeps its current text.
                pclob.setString(data);
                pclob.setClob(null);
            }
        }
    }

    public void setObjectData(Column col) throws SQLException, IOException {
        PClob pclob = col.toPClob();
        if (pclob != null) {
            oracle.sql.CLOB clob = pclob.getClob();
            if (clob != null) {
                // Writes through the CLOB's character stream; the stream is closed even when there
                // is no text, and the locator is then dropped.
                Writer out = clob.getCharacterOutputStream();
                String data = pclob.toString();
                if (data != null) {
                    out.write(data);
                }
                out.close();
                pclob.setClob(null);
            }
        }
    }

    public String getDefaultSQLString() {
        return "empty_clob()";
    }
}
