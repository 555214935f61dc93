package com.vellatra.jdaf.pcollection.types;

import com.vellatra.jdaf.pcollection.Column;

import java.io.IOException;
import java.sql.SQLException;

/**
 * ColumnTypeReferential: column type whose data is loaded and stored through a database reference.
 *
 */
public interface ColumnTypeReferential extends ColumnTypeGetable {
    /**
     * Loads the column's data through its locator into memory.
     */
    void getObjectData(Column col) throws SQLException;

    /**
     * Writes in-memory data through the locator; the row must already hold one, as from
     * getDefaultSQLString.
     */
    void setObjectData(Column col) throws SQLException, IOException;

    String getDefaultSQLString();

}
