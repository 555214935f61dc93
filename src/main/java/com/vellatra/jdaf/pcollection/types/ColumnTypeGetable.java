package com.vellatra.jdaf.pcollection.types;

import com.vellatra.jdaf.pcollection.Column;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * ColumnTypeGetable: column type whose values can be read from a result set.
 *
 */
public interface ColumnTypeGetable {
    /* T H E  G E T  R E L A T E D  M E T H O D S ---------------------------------------- */

    Object getResultSetObject(int idx, ResultSet rs, Column col) throws SQLException;

    /**
     * Called with the column position and JDBC type so the value's type can be declared before
     * fetching.
     */
    void defineColumnType(Statement stmt, int idx, int jtype, int precission) throws SQLException;

}
