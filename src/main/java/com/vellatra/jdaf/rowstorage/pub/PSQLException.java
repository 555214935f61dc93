/*
 * Checked base exception for the row-storage layer; it carries only a message and reports no
 * chained exception.
 */
package com.vellatra.jdaf.rowstorage.pub;

public class PSQLException extends Exception implements RowstorageException {
  public PSQLException() {
    super();
  }

  public PSQLException(String message) {
    super(message);
  }

  @Override
  public Exception next() {
    return null;
  }
}
