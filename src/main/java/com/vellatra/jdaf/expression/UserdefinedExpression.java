/*
 * Parses an expression as a USER expression and returns each result as a plain Object taken from
 * the result symbol's user-defined value.
 */
package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.pcollection.Row;

public class UserdefinedExpression extends Expression  {

    public UserdefinedExpression(String expression) throws ExprException {
        super(expression, USER);
    }

    public UserdefinedExpression(String expression,FunctionManager funcMan) throws ExprException {
        super(expression, USER, funcMan);
    }

    public synchronized Object evaluate(ValueInterface value) throws ExprException {
        ValueSymbol s = evaluateExpr(value);
        return s.getUserDefinedValue(null);
    }

    public synchronized Object evaluate() throws ExprException {
        // The cast picks the ValueInterface overload; a bare null would match both it and
        // evaluate(Row) and would not compile.
        return evaluate((ValueInterface) null);
    }

    public synchronized Object evaluate(Row row) throws ExprException {
        ValueSymbol s = evaluateExpr(row);
        return s.getUserDefinedValue(null);
    }

    @Override
    public boolean isUserdefined() {
        return true;
    }
    
}
