package com.vellatra.jdaf.xml;

/**
 * Hook handed in by DocumentCache's callers: decides line by line whether a line is kept; reset before each file.
 */
public interface TextGuardInterface {
  /**
   * Called before each file so that state from one file does not carry into the next.
   */
  void reset();
  /**
   * A false result drops the line.
   */
  boolean use(String line);
}
