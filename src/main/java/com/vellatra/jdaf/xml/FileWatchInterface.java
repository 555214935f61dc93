package com.vellatra.jdaf.xml;

/**
 * Hook handed in by DocumentCache's callers: told of a file modified or new (1), deleted (2) or not found (3).
 */
public interface FileWatchInterface {
  /**
   * Status is a plain int with no named constants. Only 1, 2 and 3 have a meaning.
   */
  void watch(String filename, int status);
}
