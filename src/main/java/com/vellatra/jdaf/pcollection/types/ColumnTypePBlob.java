/*
 * Holds PBlob wrappers that carry either a live Oracle BLOB locator or a byte array.
 * getResultSetObject attaches the fetched locator to the column's existing PBlob, or to a new one.
 * getObjectData then copies the bytes out, and setObjectData writes the bytes in. Both of these
 * clear the locator afterwards, so they act only after a fetch has set it. getDefaultSQLString
 * supplies empty_blob() as the column's SQL default value.
 */
package com.vellatra.jdaf.pcollection.types;

import com.vellatra.jdaf.pcollection.Column;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.sql.BLOB;

/**
 * ColumnTypePBlob: column type holding {@link PBlob} values backed by an Oracle BLOB.
 *
 */
public class ColumnTypePBlob extends ColumnType implements ColumnTypeGetable, ColumnTypeReferential {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    static ColumnTypePBlob instance = null;

    public static ColumnType getInstance() {
        if (instance == null) {
            instance = new ColumnTypePBlob();
        }
        return instance;
    }

    @Override
    public int getIndex() {
        return ColumnTypes.PBLOB;
    }

    @Override
    public String getName() {
        return "PBlob";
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
        if (intype == ColumnTypes.PBLOB) {
            return o;
        }
        return super.fromObject(intype, o);
    }

    @Override
    public Object fromObject(PBlob o) {
        return o;
    }

    @Override
    public Object fromObject(byte[] o, Object target) {
        // Fills a given target in place, so a column keeps the same PBlob object; a new PBlob is
        // made only when there is no target.
        if (target == null) {
            target = new PBlob(o);
        } else {
            ((PBlob) target).setBytes(o);
        }
        return target;
    }

    public PBlob toPBlob(Object o) {
        // Any non-PBlob value throws ClassCastException.
        return (PBlob) o;
    }

    public byte[] toBytes(Object o) {
        return o != null ? ((PBlob) o).getBytes() : null;
    }


    public boolean mapsToJType(int jtype, int precision, int scale) {
        switch (jtype) {
        case Types.BLOB:
            return true;
        }
        return false;
    }

    public Object getResultSetObject(int idx, ResultSet rs, Column col) throws SQLException {
        rs.getMetaData();
        // Requires the driver to return an oracle.sql.BLOB; reusing the column's PBlob keeps any
        // object already referencing it current.
        oracle.sql.BLOB blob = (oracle.sql.BLOB) rs.getObject(idx);
        if (blob != null) {
            PBlob pblob = col.toPBlob();
            if (pblob == null) {
                return new PBlob(blob);
            }
            pblob.setBlob(blob);
            return pblob;

        }
        return null;
    }

    public void getObjectData(Column col) throws SQLException {
        PBlob pblob = col.toPBlob();
        if (pblob != null) {
            // Clearing first means an empty BLOB (length 0) leaves the bytes null. A second call
            // after the locator is cleared also ends with null bytes, so this runs once per fetch.
            pblob.setBytes((byte[]) null);
            oracle.sql.BLOB blob = pblob.getBlob();
            if (blob != null) {
                long size = blob.length();
                if (size != 0) {
                    // BLOB offsets start at 1, and the whole length is read in a single array.
                    pblob.setBytes(blob.getBytes(1, (int) size));
                }
                pblob.setBlob(null);
            }
        }
    }

    public void setObjectData(Column col) throws SQLException, IOException {
        PBlob pblob = col.toPBlob();
        if (pblob != null) {
            oracle.sql.BLOB blob = pblob.getBlob();
            if (blob != null) {
                byte[] data = pblob.getBytes();
                if (data != null) {
                    // Writes from offset 1; null bytes write nothing, but the locator is still
                    // dropped.
                    blob.putBytes(1, data);
                }
                pblob.setBlob(null);
            }
        }
    }

    public String getDefaultSQLString() {
        return "empty_blob()";
    }
}
