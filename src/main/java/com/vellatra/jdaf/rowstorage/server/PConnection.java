/*
 * Wraps one JDBC Connection together with a database-specific helper and tracks the last statement
 * prepared. It also counts prepares, executions and fetched rows. Callers connect first, then
 * prepare statements, bind rows, execute, step through results and commit or roll back.
 * Auto-commit is switched off at connect, so work persists only through commit(). Every JDBC
 * failure is rethrown as a RowstorageSQLException whose message names the step and the last
 * statement text.
 */
package com.vellatra.jdaf.rowstorage.server;

import com.vellatra.jdaf.pcollection.Column;
import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.rowstorage.pub.RowstorageSQLException;
import com.vellatra.jdaf.rowstorage.server.helper.DatabaseHelperInterface;
import com.vellatra.jdaf.rowstorage.server.helper.OracleHelper;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;

public class PConnection implements Serializable {
    private DatabaseHelperInterface dbHelper = null;
    private Connection connection = null;
    private String lastStatement = null;
    /**
     * Set by each prepareStatement call; error messages and getLastPreparedStatement read it.
     */
    private PreparedStatement lastPreparedStatement = null;
    private String connectUrl = null;
    private String schemaName = null;
    private String password = null;
     
    /**
     * Public running totals that are never reset, not even by close().
     */
    public long preparedStatementCount = 0;
    public long executedQueryCount = 0;
    public long executedUpdateCount = 0;
    public long rowsProcessed = 0;
    	
    public PConnection () {
    }
    
    /**
     * Closes the connection when the object is collected, in case close() was never called.
     */
    @Override
    protected void finalize() throws Throwable {
        close();
    	super.finalize();
    }

    /**
     * Returns false both when connect never succeeded and after close(), because close() nulls the
     * field.
     */
    public boolean isConnected() throws Exception {
        if (connection==null) return(false);
        else return(!connection.isClosed());    
    }
	
	public void connect(String connectString, String user, String password) throws RowstorageSQLException {
        
	    String connectUrl="";
	    DatabaseHelperInterface dhi = new OracleHelper();
	    
	    if (connectString.indexOf(":")>=0)
               //assume user knows what it is doing. Perhaps a URL is chosen, which is already complete and in
               //the right format
          connectUrl = dhi.getDefaultConnectPrefix() + connectString;
        else {
                //Insert default format of the Oracle OCI connect string.
          connectUrl = "jdbc:oracle:oci:@" + connectString;
	    }
	    
	    connect(dhi.getDefaultDriverClass(), OracleHelper.class.getName(), connectUrl, user, password);
	}
	
    /**
     * Loads and registers the driver, creates the helper when a class name is given, and opens the
     * connection. It then records the URL, the user and the password, and lets the helper prepare
     * the session.
     */
    public void connect(String driverClass, String helperClass, String connectUrl,
                        String user, String password) throws RowstorageSQLException {
    	
    	try {
    		Class c = Class.forName(driverClass);
    		Driver driver = (Driver) c.newInstance();
    		
    		// The driver instance is registered explicitly so DriverManager can find it by URL
    		// below.
    		DriverManager.registerDriver(driver);
    		
    		if (helperClass!=null) {
        		  c=Class.forName(helperClass);
    			  dbHelper = (DatabaseHelperInterface) c.newInstance();
    		}
 
    		// Connect to data source
    		Properties props = new Properties();
    		props.put("user", user);
    		props.put("password", password);
    	
    		if (c!=null && dbHelper instanceof OracleHelper) {
    			// This extra driver property is set only when the helper is an OracleHelper.
    			props.put("SetBigStringTryClob","true");
    		} 
    		
    		connection = DriverManager.getConnection( connectUrl, props);
    		this.connectUrl = connectUrl;
    		// The login user doubles as the schema name, which getColumnMetadata and the
    		// connection-check messages use.
    		this.schemaName = user;
    		this.password = password;
    		
    		if (dbHelper!=null)
    			dbHelper.prepareConnection(connection);
    		
    	}
    	catch(SQLException e) {
    		// Both catch blocks fold the URL, driver and user into the message; only the
    		// SQLException path keeps the original as next().
    		throw(new RowstorageSQLException("Opening connection to '" + connectUrl + "' using driver '" + driverClass + "' with user '" + user + "'. " + e.getMessage(), null, e));
    	}
    	catch(Exception e) {
    		throw(new RowstorageSQLException("Opening connection to '" + connectUrl + "' using driver '" + driverClass + "' with user '" + user + ". " + e));
    	}
    	
        // With auto-commit off, updates stay pending until commit() or rollback(). A failure to
        // switch it off is only printed, not thrown.
        if (connection!=null)
            try {  connection.setAutoCommit(false); } 
            catch(SQLException e) { e.printStackTrace(); }
            catch(Throwable e) { e.printStackTrace(); }
    }
    
 
    public Connection getConnection() {
        return(connection);
    }
    
    
	public String getSchemaName() {
		return schemaName;
	}

	public String getConnectUrl() {
		return connectUrl;
	}
	
	public String getPassword() {
		return password;
	}
	
	public DatabaseHelperInterface getDbHelper() {
		return dbHelper;
	}

	/**
	 * Returns null instead of throwing when no helper was loaded.
	 */
	public ColumnMetadata[] getColumnMetadata(String tableName) throws Exception {
		if (dbHelper!=null) {
			return( dbHelper.getColumnMetadata(this, schemaName, tableName) );
		}
		else return(null);
	}

	public String getLastStatement() {
		return lastStatement;
	}

	public PreparedStatement getLastPreparedStatement() {
		return lastPreparedStatement;
	}

	/**
	 * Resets the helper, the last-statement data and the schema, but keeps connectUrl, the
	 * password and the counters, so getConnectUrl still works after closing.
	 */
	public void close() throws RowstorageSQLException {
    	try {
            if (connection!=null)
               if (!connection.isClosed())
                connection.close();
            
            connection = null;
            dbHelper = null;
            lastStatement = null;
            lastPreparedStatement = null;
            this.schemaName = null;
    	}
    	catch (SQLException e) {
    		throw(new RowstorageSQLException("Closing connection. " + e.getMessage(), null, e));	
    	}
    }
    
    public PreparedStatement prepareStatement(String cmd) throws RowstorageSQLException {
        
    	checkConnection();
        try {
            // The text is recorded before preparing, so a prepare failure reports the statement
            // that caused it.
            lastStatement = cmd;
            lastPreparedStatement = connection.prepareStatement(cmd);
            preparedStatementCount++;
            return(lastPreparedStatement);
        } catch(SQLException e) {
                throw(new RowstorageSQLException("Preparing statement. " + e.getMessage(), lastStatement, e));
        }
    }

    public PreparedStatement prepareStatement(String cmd, int resultSetType) throws RowstorageSQLException {
        checkConnection();
        try {
            lastStatement = cmd;
            // Result sets from this variant are always read-only, with the caller choosing the
            // scroll type.
            lastPreparedStatement = connection.prepareStatement(cmd, resultSetType, ResultSet.CONCUR_READ_ONLY);
            preparedStatementCount++;
            return(lastPreparedStatement);
        } catch(SQLException e) {
                throw(new RowstorageSQLException("Preparing statement. " + e.getMessage(), lastStatement, e));
        }
    	
    }    
 
    /**
     * Binds the row's columns to consecutive parameters starting at index n and returns the next
     * free index, so several rows can fill one statement. A null row binds nothing and returns n
     * unchanged.
     */
    public int bindInputRow(int n, PreparedStatement stmt, Row qrow) throws RowstorageSQLException {
        if (qrow==null) return(n);
        int size = qrow.size();
        Column col;
        for(int i=0; i<size; i++) {
        	col = qrow.column(i);
        	if (col.isSetable()) {
        		// Null and non-settable columns consume no parameter index. Starting at n=1, a row
        		// whose three settable columns have a null middle value binds the first and third
        		// to parameters 1 and 2 and returns 3.
        		if (!col.isNull()) {
        		try {
        			col.setStatementObject(n, stmt);
        			n++;
        			}
        		catch (SQLException e) {
        			throw( new RowstorageSQLException("Binding row-column " + col.getMetadata().getName() + " to parameter # " + n + ". " + e.getMessage(), getLastStatement(), e ) );
        		  }
        		}
        	  }
        }
        
        return(n);
    }

 
    public void setMaxRows(PreparedStatement stmt, int maxRows) throws RowstorageSQLException {
        try {
            stmt.setMaxRows(maxRows);
        } catch(SQLException e) {
            throw(new RowstorageSQLException("Setting max. # of rows to fetch. " + e.getMessage(), lastStatement, e));
        }
        
    }

    
      //********************************************************************* 
     //***                   EXECUTE RESULTQUERY
    //*********************************************************************
    public ResultSet executeQuery(PreparedStatement stmt) throws RowstorageSQLException {
        try {
            // The counter is raised before execution, so failed attempts are counted too.
            executedQueryCount++;
            return(stmt.executeQuery());
        } catch(SQLException e) {
            throw(new RowstorageSQLException("Executing query. " + e.getMessage(), lastStatement, e));
        }
    }
    
      //********************************************************************* 
     //***                   EXECUTE UPDATE QUERY (INSERT, UPDATE, DELETE, ALTER/CREATE TABLE ....)
    //*********************************************************************
    public int executeUpdate(PreparedStatement stmt) throws RowstorageSQLException {
        int numRows=0;
        try {
            executedUpdateCount++;
            numRows = stmt.executeUpdate();
            return(numRows);
        } catch(SQLException e) {
            throw(new RowstorageSQLException("Executing update. " + e.getMessage(), lastStatement, e));
        } 
   }
    
    
    public int getColumnCount(ResultSetMetaData md) throws RowstorageSQLException {
        try {
            return(md.getColumnCount());
        } catch(SQLException e) {  
            throw(new RowstorageSQLException("Getting resultset metadata column count. " + e.getMessage(), lastStatement, e));    
        }
    }

    public boolean resultSetNext(ResultSet rs) throws RowstorageSQLException {
    	try {
    		boolean b = rs.next();
    		
    		// Counts only rows actually reached, not the final false call that ends iteration.
    		if (b) rowsProcessed++;
    			
    		return(b);
    	}
    	catch(SQLException e) {
    		throw(new RowstorageSQLException("Querying for next resultset row. " + e.getMessage(), lastStatement, e));
    	}
    }
        
    public void commit() throws RowstorageSQLException {
        checkConnection();
        try {
            connection.commit();
        } catch(SQLException e) {
            throw(new RowstorageSQLException("Performing commit. " + e.getMessage(), lastStatement, e));
        }
    }

    /**
     * Like commit(), it requires an open connection, because checkConnection throws before any
     * rollback is attempted.
     */
    public void rollback() throws RowstorageSQLException {
        checkConnection();
        try {
            if (connection!=null)
                if (connection.isClosed())
                  ;
            connection.rollback();
        } catch(SQLException e) {
            throw(new RowstorageSQLException("Performing rollback. " + e.getMessage(), lastStatement, e));
        }
    }
    
    public void close(PreparedStatement stmt) throws RowstorageSQLException {
         try {
             stmt.close();
         } catch(SQLException e) {
         throw(new RowstorageSQLException("Closing statement." + e.getMessage(), lastStatement, e));
         }
    }
    
    /**
     * Throws if the connection was never opened or has been closed. The catch also receives the
     * exception thrown just above and rewraps it, so the message then contains the scheme text
     * twice.
     */
    private void checkConnection() throws RowstorageSQLException {
        try {
           if (connection==null || connection.isClosed())
               throw(new RowstorageSQLException("Connection is closed for scheme '" + schemaName+ "'"));
        } catch(Exception e) {
            throw(new RowstorageSQLException("Connection is closed for scheme '" + schemaName + "'. " + e.getMessage()));
        }
    }
    
}
