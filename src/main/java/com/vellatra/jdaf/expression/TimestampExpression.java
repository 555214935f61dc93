/*
 * Parses an expression as a TIMESTAMP expression and returns each evaluation result as a
 * java.sql.Timestamp. The single-argument constructor builds its own FunctionManager and passes a
 * Lexer and Parser over it to parse. The other constructor passes the caller's manager to the base
 * constructor.
 */
package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.pcollection.Row;

import java.sql.Timestamp;

public class TimestampExpression extends Expression  {

    public TimestampExpression(String expression) throws ExprException {
        FunctionManager fm = new FunctionManager();
        Lexer lexer = new Lexer(expression,fm);
        Parser parser = new Parser(lexer);
        super.parse(expression,TIMESTAMP,parser,new OperatorEvaluator(),fm);        
    }

    public TimestampExpression(String expression,FunctionManager funcMan) throws ExprException {
        super(expression, TIMESTAMP,funcMan);
    }

    public synchronized Timestamp evaluate(ValueInterface value) throws ExprException {
        ValueSymbol s = evaluateExpr(value);
        // The result is read with no ValueInterface, so the returned symbol must hold its
        // timestamp itself.
        return s.getTimestampValue(null);
    }

    public synchronized Timestamp evaluate() throws ExprException {
        ValueSymbol s = evaluateExpr();
        return s.getTimestampValue(null);
    }

    public synchronized Timestamp evaluate(Row row) throws ExprException {
        ValueSymbol s = evaluateExpr(row);
        return s.getTimestampValue(null);
    }
    
    @Override
    public boolean isTimestampExpression() {
        return true;
    }
    
}
