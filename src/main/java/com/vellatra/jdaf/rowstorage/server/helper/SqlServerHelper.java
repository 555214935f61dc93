package com.vellatra.jdaf.rowstorage.server.helper;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.rowstorage.server.PConnection;

import java.sql.Connection;

/**
 * Implementation of Microsoft SQL Server driver.
 *
 * The SQL Server 2000 driver is used when the "jdaf.patch" parameter
 * contains "mssql2000", otherwise the newer driver is used.
 */
public class SqlServerHelper implements DatabaseHelperInterface {

	/**
	 * Substring searched for, case-insensitively, in the "jdaf.patch" parameter.
	 */
	private final static String MSSQL2000		= "mssql2000";
	private final static String DRIVERCLASS		= "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	private final static String CONNECTPREFIX	= "jdbc:sqlserver://";

	/**
	 * Older driver; selected only when the patch parameter contains MSSQL2000.
	 */
	private final static String DRIVERCLASS_2000	= "com.microsoft.jdbc.sqlserver.SQLServerDriver";
	private final static String CONNECTPREFIX_2000	= "jdbc:microsoft:sqlserver://";

	/**
	 * Build the ColumnMetadata array for a table.
	 * This is a dummy, always returns null.
	 *
	 * @param pcon A PConnection object connected to the database.
	 * @param schemaName The schema in which the table resides.
	 * @param tableName The name of the table we want Metadata from in the database.
	 * @return Always null.
	 */
	public ColumnMetadata[] getColumnMetadata(PConnection pcon, String schemaName, String tableName) throws Exception {

		return null;
	}

	public String getDefaultDriverClass() {

		// Same test as in getDefaultConnectPrefix; both must stay in step or the driver and URL
		// format will not match. E.g. "fix1,MSSQL2000" selects the old pair.
		if (   JDAFParam.getStringValue("jdaf.patch") != null
			&& JDAFParam.getStringValue("jdaf.patch").toLowerCase().indexOf(MSSQL2000) >= 0
		) {
			return DRIVERCLASS_2000;
		}

		return DRIVERCLASS;
	}

	public String getDefaultConnectPrefix() {

		// Must match the test in getDefaultDriverClass so the prefix fits the chosen driver.
		if (   JDAFParam.getStringValue("jdaf.patch") != null
			&& JDAFParam.getStringValue("jdaf.patch").toLowerCase().indexOf(MSSQL2000) >= 0
		) {
			return CONNECTPREFIX_2000;
		}

		return CONNECTPREFIX;
	}

	/**
	 * Prepares the connection for use.
	 * No initialization for Sql Server.
	 */
	public void prepareConnection(Connection con) throws Exception { }
}
