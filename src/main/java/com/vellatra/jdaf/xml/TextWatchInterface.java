package com.vellatra.jdaf.xml;

/**
 * Hook handed in by DocumentCache's callers: sees each line read, with its number and file.
 */
public interface TextWatchInterface {
  /**
   * Observes only. It returns nothing and cannot change the line.
   */
  void watch(String line, int lineNumber, String filename);
}
