package com.vellatra.jdaf.rowstorage.server.helper;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.rowstorage.server.PConnection;

import java.sql.Connection;

/**
 * Implementation of the PostgreSQL driver.
 */
public class PostgresHelper implements DatabaseHelperInterface {
	
	/**
	 * Driver class named as a string, so the PostgreSQL jar is needed only at runtime.
	 */
	private final static String DRIVERCLASS = "org.postgresql.Driver";
	/**
	 * Host, port and database follow the double slash.
	 */
	private final static String CONNECTPREFIX = "jdbc:postgresql://";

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
	 * - Turn AutoCommit off.
	 */
	public void prepareConnection(Connection con) throws Exception {
		// Callers must commit explicitly; uncommitted work is lost when the connection closes.
		con.setAutoCommit(false);
	}	
}
