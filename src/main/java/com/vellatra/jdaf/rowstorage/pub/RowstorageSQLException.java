/*
 * Wraps a JDBC SQLException with context about the failed step and the SQL being run. next() and
 * toString() expose the wrapped exception, and the message embeds its error code and SQL state.
 */
package com.vellatra.jdaf.rowstorage.pub;

import java.sql.SQLException;

public class RowstorageSQLException extends PSQLException implements RowstorageException {
     /**
      * Holds the wrapped JDBC exception; it stays null for the message-only constructors, so
      * next() returns null for them.
      */
     SQLException nextException = null;
                              
    public RowstorageSQLException() {
        super();
    }

    public RowstorageSQLException(String message) {
        super(message);
    }

    public RowstorageSQLException(String lastAction, String lastStatement) {
        super("Caught SQLException while '" + lastAction + "'\nLast statement was: " + lastStatement);
    }

    /**
     * For example, a lastAction of "Performing commit" and an error code of 17002 give a
     * three-line message: the action, the statement, then the code and state.
     */
    public RowstorageSQLException(String lastAction, String lastStatement, SQLException e) {
        super("Caught SQLException while '" + lastAction + "'\nLast statement was: " + lastStatement +
              "\nSQL Error code: " + e.getErrorCode() + "\nSQL State: " + e.getSQLState());
        nextException = e;
    }
    
    public RowstorageSQLException(String lastAction, SQLException e) {
        super("Caught SQLException while '" + lastAction + "\nSQL Error code: " + e.getErrorCode() + "\nSQL State: " + e.getSQLState());
        nextException = e;
    }
    
    @Override
    public Exception next() {
        return (nextException);
    }
    
    @Override
    public String toString() {
        // The wrapped exception's text is appended on its own lines only when one was supplied.
        return( super.toString() + (nextException != null ? "\nNext exception:\n" + nextException.toString() : "") );
    }
}
