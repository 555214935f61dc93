/*
 * Contract for column types that read and write a row's column value themselves, using a live JDBC
 * connection.
 */
package com.vellatra.jdaf.pcollection.types;

import com.vellatra.jdaf.pcollection.Column;
import com.vellatra.jdaf.pcollection.Row;

import java.sql.Connection;
import java.sql.SQLException;

public interface ColumnTypeCustomObject {

  public Object getObject(Connection conn, Row row, Column column) throws
      SQLException;

  public void setObject(Connection conn, Row row, Column column) throws
      SQLException;
}
