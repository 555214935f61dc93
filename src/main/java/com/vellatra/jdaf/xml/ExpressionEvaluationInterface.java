package com.vellatra.jdaf.xml;

import com.vellatra.jdaf.expression.Predicate;

/**
 * Hook handed in by DocumentCache's callers: evaluates an element's ignore predicate.
 */
public interface ExpressionEvaluationInterface {
  /**
   * Any exception from the evaluation passes to the caller.
   */
  boolean evaluate(Predicate predicate) throws Exception;
}
