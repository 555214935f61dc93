/*
 * Receives the parser's traversal as a stream of callbacks, with the start/end pairs nested
 * exactly like the parser's recursive rule calls. When the parser throws, the stream stops at that
 * point without the outstanding end calls.
 */
package com.vellatra.jdaf.expression;

/**
 * Interface for a parse builder. The parser calls the start/end methods around each
 * grammar construct and passes every terminal symbol to terminalSymbol.
 **/
interface ParseBuilderInterface {

    /**
     * Called once per parse before the first symbol is read; endParse follows only when the whole
     * input was consumed without error.
     */
    public void startParse() throws ExprException;

    public void endParse() throws ExprException;

    public void predicateStart() throws ExprException;

    public void predicateEnd() throws ExprException;

    public void conjunctionStart() throws ExprException;

    public void conjunctionEnd() throws ExprException;

    public void negPredicateStart() throws ExprException;

    public void negPredicateEnd() throws ExprException;

    public void simplePredicateStart() throws ExprException;

    public void simplePredicateEnd() throws ExprException;

    public void relPredicateStart() throws ExprException;

    public void relPredicateEnd() throws ExprException;

    public void exprStart() throws ExprException;

    public void exprEnd() throws ExprException;

    public void simpleExprStart() throws ExprException;

    public void simpleExprEnd() throws ExprException;

    public void guardedExprStart() throws ExprException;

    public void guardedExprEnd() throws ExprException;

    public void termStart() throws ExprException;

    public void termEnd() throws ExprException;

    public void unaryMinusStart() throws ExprException;

    public void unaryMinusEnd() throws ExprException;

    public void factorStart() throws ExprException;

    public void factorEnd() throws ExprException;

    public void valueStart() throws ExprException;

    public void valueEnd() throws ExprException;

    public void functionStart() throws ExprException;

    public void functionEnd() throws ExprException;

    public void parmlistStart() throws ExprException;

    public void parmlistEnd() throws ExprException;

    /**
     * Parentheses, commas and guard keywords arrive here as well as operands and operators; a
     * minus opening a factor is delivered as a newly made UNARY_MINUS symbol in place of the
     * lexer's symbol.
     */
    public void terminalSymbol(Symbol s) throws ExprException;

}
