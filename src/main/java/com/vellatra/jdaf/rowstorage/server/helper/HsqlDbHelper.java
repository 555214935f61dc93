package com.vellatra.jdaf.rowstorage.server.helper;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.rowstorage.server.PConnection;

import java.sql.Connection;

/**
 * Implementation of HSQLDB driver.
 */
public class HsqlDbHelper implements DatabaseHelperInterface {
	
	/**
	 * Driver class is named as a string, so the HSQLDB jar is needed only at runtime.
	 */
	private final static String DRIVERCLASS = "org.hsqldb.jdbcDriver";
	/**
	 * File-based HSQLDB URL; the database path follows the prefix.
	 */
	private final static String CONNECTPREFIX = "jdbc:hsqldb:file:";

	/**
	 * Build the ColumnMetadata array for a table.
	 * Not supported for HSQLDB, always returns null.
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
		// Commits must be issued explicitly after this, otherwise changes made on this connection
		// are never made permanent.
		con.setAutoCommit(false);
	}	
}
