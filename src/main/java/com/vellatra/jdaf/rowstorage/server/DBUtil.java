/*
 * Turns a database type name and connect string into an open PConnection. A type name selects a
 * helper class, and the helper supplies the default JDBC driver class and URL prefix. The resolved
 * values are then passed to PConnection.connect, which loads the driver and helper reflectively.
 */
package com.vellatra.jdaf.rowstorage.server;

import com.vellatra.jdaf.rowstorage.server.helper.DBFHelper;
import com.vellatra.jdaf.rowstorage.server.helper.DatabaseHelperInterface;
import com.vellatra.jdaf.rowstorage.server.helper.HsqlDbHelper;
import com.vellatra.jdaf.rowstorage.server.helper.MySqlHelper;
import com.vellatra.jdaf.rowstorage.server.helper.OdbcHelper;
import com.vellatra.jdaf.rowstorage.server.helper.OracleHelper;
import com.vellatra.jdaf.rowstorage.server.helper.PostgresHelper;
import com.vellatra.jdaf.rowstorage.server.helper.SqlServerHelper;

public class DBUtil {
	private static final String POSTGRES = "postgres";
	private static final String ODBC="odbc";
	private static final String DBF="dbf";
	
	private static final String SQLSERVER="sqlserver";
	private static final String MYSQL="mysql";
	private static final String ORACLE="oracle";
	private static final String HSQLDB="hsqldb";
	private static final String EMBEDDED="embedded";
	
	
	
		
	/**
	 * Builds an empty PConnection and fills it through reuseConnection; its boolean result is
	 * discarded, so an empty connect string yields an unconnected PConnection.
	 */
	public static PConnection  createConnection( String dbType, String dbConnect, String dbUser, String dbPwd) 
        throws Exception 
    {
		PConnection pc = new PConnection();
		
	    reuseConnection( pc, dbType, dbConnect, dbUser, dbPwd);
		
    return(pc);
    }
	
	/**
	 * Connects an existing PConnection, returning false without touching it when dbConnect is null
	 * or empty. Otherwise it returns true or throws whatever connect throws.
	 */
	public static boolean  reuseConnection( PConnection pc, String dbType, String dbConnect, String dbUser, String dbPwd) 
	        throws Exception 
	    {
		  
		  // An empty connect string means no connection is wanted, so nothing is resolved or
		  // opened.
		  if (dbConnect==null || dbConnect.length()<=0) return(false);

		  String dbDriverClass = null;
		  String dbConnectPrefix = null;
		  String dbHelperClass = null;
		  DatabaseHelperInterface dbHelper = null;
		  
		  //Get definitions of this database, including default driver class, default
		  //connect prefix, and the DatabaseHelper class
		  if (dbType!=null) {
		    // Type names are matched case-insensitively. An unknown or null type leaves both the
		    // helper and the driver class null, so the later connect fails and wraps the failure
		    // as a RowstorageSQLException.
		    if (dbType.equalsIgnoreCase(ORACLE) ){
		      dbHelperClass = OracleHelper.class.getName();
		    }
		    else if (dbType.equalsIgnoreCase(MYSQL) ){
			  dbHelperClass  = MySqlHelper.class.getName();
		    }
		    else if (dbType.equalsIgnoreCase(SQLSERVER) ){
			  dbHelperClass  = SqlServerHelper.class.getName();
		    }
		    else if (dbType.equalsIgnoreCase(DBF) ){
			  dbHelperClass  = DBFHelper.class.getName();
		    }
		    else if (dbType.equalsIgnoreCase(ODBC) ){
			  dbHelperClass  = OdbcHelper.class.getName();
		    }    
		    else if (dbType.equalsIgnoreCase(POSTGRES) ){
		  	  dbHelperClass  = PostgresHelper.class.getName();
		    }
		    
		    else if ( dbType.equalsIgnoreCase(HSQLDB) || dbType.equalsIgnoreCase(EMBEDDED)
			){
			  dbHelperClass  = HsqlDbHelper.class.getName();
		    }    

		  }
		    // The helper is created from its class name so the same name string can also be handed
		    // to PConnection, which instantiates its own copy.
		    if (dbHelperClass!=null) {
		      Class c=Class.forName(dbHelperClass);
			  dbHelper = (DatabaseHelperInterface) c.newInstance();
		    }
		    
		    if (dbHelper!=null) {
		      // Both locals are still unset here, so a helper always provides the driver class and
		      // prefix.
		      if (dbDriverClass==null || dbDriverClass.equals("")) dbDriverClass=dbHelper.getDefaultDriverClass();
		      if (dbConnectPrefix==null || dbConnectPrefix.equals("")) dbConnectPrefix=dbHelper.getDefaultConnectPrefix();
		    }
		    
		  // Nulls become empty strings so the concatenation below and the driver properties never
		  // see null.
		  if (dbConnectPrefix==null) dbConnectPrefix="";
		  if (dbConnect == null) dbConnect="";
		  if (dbUser == null) dbUser="";
		  if (dbPwd == null) dbPwd="";

	      // A string without '@' gets the helper's prefix; with the mysql type, "localhost/db"
	      // becomes that prefix plus "localhost/db". A string containing '@' is used unchanged as
	      // the full URL.
	      if (dbConnect.indexOf('@')<0)
	  	     dbConnect = dbConnectPrefix + dbConnect;
	    
	      pc.connect( dbDriverClass, dbHelperClass, dbConnect, dbUser, dbPwd);
	      return(true);
	    }


	public static void main(String[] args) {
	}

}
