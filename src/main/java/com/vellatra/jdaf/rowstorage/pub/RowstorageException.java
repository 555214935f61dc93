/*
 * Contract for row-storage exceptions: next() exposes any chained underlying exception.
 */
package com.vellatra.jdaf.rowstorage.pub;

public interface RowstorageException {
  public Exception next();
  public String toString();
}
