package com.vellatra.jdaf.pcollection.types;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * ColumnTypeSetable: column type whose values can be bound to a prepared statement.
 *
 */
public interface ColumnTypeSetable {
    /*
     *   T H E  S E T  R E L A T E D  M E T H O D S --------------------------------------------
     */
    void setStatementObject(int idx, PreparedStatement stmt, Object o) throws SQLException;

    /**
     * Binds using a type index rather than a value.
     */
    void setStatementObject(int idx, PreparedStatement stmt, int typeIdx) throws SQLException;
}
