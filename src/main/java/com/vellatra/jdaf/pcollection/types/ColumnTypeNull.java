/*
 * Describes a column that carries no value at all. Its flags report it as neither getable,
 * definable nor setable. Although it has setStatementObject and getResultSetObject, it implements
 * neither ColumnTypeGetable nor ColumnTypeSetable.
 */
package com.vellatra.jdaf.pcollection.types;

import com.vellatra.jdaf.pcollection.Column;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * ColumnTypeNull: column type for columns holding only null.
 *
 */
public class ColumnTypeNull extends ColumnType {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    static ColumnTypeNull instance = null;

    public static ColumnType getInstance() {
        if (instance == null) {
            instance = new ColumnTypeNull();
        }
        return instance;
    }

    @Override
    public int getIndex() {
        return ColumnTypes.NULL;
    }

    @Override
    public String getName() {
        return "Null";
    }

    @Override
    public boolean isGetable() {
        return false;
    }

    @Override
    public boolean isDefineable() {
        return false;
    }

    @Override
    public boolean isSetable() {
        return false;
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
    public int getJDBCSize(int precision) {
        return 0;
    }


    public void setStatementObject(int idx, PreparedStatement stmt, Object o) throws SQLException {
        // Always binds SQL NULL, ignoring o.
        stmt.setObject(idx, null);
    }

    public Object getResultSetObject(int idx, ResultSet rs, Column col) throws SQLException {
        // Reads nothing from the result set and always yields null.
        return null;
    }
}
