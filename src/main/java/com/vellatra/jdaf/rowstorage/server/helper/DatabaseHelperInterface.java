/*
 * Per-database contract covering the default JDBC driver class and URL prefix, setup of a new
 * connection, and column metadata for a table, which implementations may return as null.
 */
package com.vellatra.jdaf.rowstorage.server.helper;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.rowstorage.server.PConnection;

import java.sql.Connection;

public interface DatabaseHelperInterface {
	
	public ColumnMetadata[] getColumnMetadata(PConnection pcon, String schemaName, String tableName) throws Exception;
	public String getDefaultDriverClass();
	public String getDefaultConnectPrefix();
	public void prepareConnection(Connection con) throws Exception;	
}
