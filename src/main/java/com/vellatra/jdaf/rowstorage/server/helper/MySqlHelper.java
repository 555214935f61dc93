package com.vellatra.jdaf.rowstorage.server.helper;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.rowstorage.server.PConnection;

import java.sql.Connection;

/**
 * Implementation of the MySQL driver.
 */
public class MySqlHelper implements DatabaseHelperInterface {
	
	/**
	 * Driver class named as a string, so the MySQL jar is needed only at runtime.
	 */
	private final static String DRIVERCLASS = "com.mysql.jdbc.Driver";
	/**
	 * Host, port and database follow the double slash in the URL.
	 */
	private final static String CONNECTPREFIX = "jdbc:mysql://";

	/**
	 * Build the ColumnMetadata array for a table.
	 * This is a dummy, always returns null.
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
	 * No initialization for MySQL.
	 */
	public void prepareConnection(Connection con) throws Exception { }	
}
