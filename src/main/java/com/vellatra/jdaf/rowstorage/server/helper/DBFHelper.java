package com.vellatra.jdaf.rowstorage.server.helper;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.rowstorage.server.PConnection;

import java.sql.Connection;

/**
 * Implementation of dBase Driver.
 */
public class DBFHelper implements DatabaseHelperInterface {
	
	/**
	 * Fully qualified JDBC driver class name returned as the default, loaded by name rather than
	 * imported, so no compile-time dependency on the dBase driver.
	 */
	public final static String DRIVERCLASS = "ORG.as220.tinySQL.dbfFileDriver";
	/**
	 * URL prefix for this driver; the rest of the connection URL is appended after it.
	 */
	public final static String CONNECTPREFIX = "jdbc:dbfFile:";

	/**
	 * Build the ColumnMetadata array for a table.
	 * Not supported for dBase, always returns null.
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
	 * No initialization for dBase.
	 */
	public void prepareConnection(Connection con) throws Exception { }	
}
