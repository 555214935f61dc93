/*
 * Collects the parser's terminal symbols into a PostfixExpression and ignores every structural
 * start/end callback, so the expression receives the flat symbol sequence in the order the parser
 * emits it. startParse creates a fresh expression and opens insertion, terminalSymbol inserts each
 * symbol, and endParse closes insertion. getExpr hands out the result afterwards.
 */
package com.vellatra.jdaf.expression;

class PostfixBuilder implements ParseBuilderInterface {

  protected PostfixExpression expr = null;
  /**
   * Passed to each new PostfixExpression this builder creates.
   */
  protected FunctionManager func = null;

  public PostfixBuilder(FunctionManager func) {
    this.func = func;
  }

  public void startParse() throws ExprException {
    // A new expression is made per parse, so one builder can be reused and getExpr returns only
    // the latest parse.
    expr = new PostfixExpression(func);
    expr.beginInsert();
  }

  public void endParse() throws ExprException {
    // Skipped when the parser throws, so after a failed parse getExpr returns an expression whose
    // insertion was never ended.
    expr.endInsert();
  }

  public void predicateStart() throws ExprException {
  }

  public void predicateEnd() throws ExprException {
  }

  public void conjunctionStart() throws ExprException {
  }

  public void conjunctionEnd() throws ExprException {
  }

  public void negPredicateStart() throws ExprException {
  }

  public void negPredicateEnd() throws ExprException {
  }

  public void simplePredicateStart() throws ExprException {
  }

  public void simplePredicateEnd() throws ExprException {
  }

  public void relPredicateStart() throws ExprException {
  }

  public void relPredicateEnd() throws ExprException {
  }

  public void exprStart() throws ExprException {
  }

  public void exprEnd() throws ExprException {
  }

  public void simpleExprStart() throws ExprException {
  }

  public void simpleExprEnd() throws ExprException {
  }

  public void guardedExprStart() throws ExprException {
  }

  public void guardedExprEnd() throws ExprException {
  }

  public void termStart() throws ExprException {
  }

  public void termEnd() throws ExprException {
  }

  public void unaryMinusStart() throws ExprException {
  }

  public void unaryMinusEnd() throws ExprException {
  }

  public void factorStart() throws ExprException {
  }

  public void factorEnd() throws ExprException {
  }

  public void valueStart() throws ExprException {
  }

  public void valueEnd() throws ExprException {
  }

  public void functionStart() throws ExprException {
  }

  public void functionEnd() throws ExprException {
  }

  public void parmlistStart() throws ExprException {
  }

  public void parmlistEnd() throws ExprException {
  }

  public void terminalSymbol(Symbol s) throws ExprException {
    expr.insertSymbol(s);
  }

  public PostfixExpression getExpr() {
    // null until startParse has been called.
    return expr;
  }
}
