package com.vellatra.jdaf.xml;

/**
 * Hook handed in by DocumentCache's callers: replaces the parameters in a line it reads.
 */
public interface TextReplacerInterface {
  /**
   * The returned line is used in place of the one read.
   */
  String replace(String line);
}
