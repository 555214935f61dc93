package com.vellatra.jdaf.rowstorage.server.helper;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.rowstorage.server.PConnection;

import java.sql.Connection;

/**
 * Implementation of the JDBC-ODBC bridge driver.
 */
public class OdbcHelper implements DatabaseHelperInterface {
	
	/**
	 * Driver class named as a string; it is looked up by name at runtime, so it must be on the
	 * classpath then.
	 */
	private final static String DRIVERCLASS = "sun.jdbc.odbc.JdbcOdbcDriver";
	/**
	 * ODBC data source name follows the prefix.
	 */
	private final static String CONNECTPREFIX = "jdbc:odbc:";

	/**
	 * Build the ColumnMetadata array for a table.
	 * Not supported for ODBC, always returns null.
	 */
	public ColumnMetadata[] getColumnMetadata(PConnection pcon, String schemaName, String tableName) throws Exception {
		return null;
	}
	
	public String getDefaultDriverClass() {
		return DRIVERCLASS;
	}
	
	public String getDefaultConnectPrefix() {
		return CONNECTPREFIX;
	}
	
	/**
	 * Prepares the connection for use.
	 * No initialization for ODBC.
	 */
	public void prepareConnection(Connection con) throws Exception { }	
}
