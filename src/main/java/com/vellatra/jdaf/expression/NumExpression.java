/*
 * Numeric form of Expression: the inherited evaluateExpr produces a result symbol, and each method
 * reads it as a double. The evaluateWithNull variants return a Double, which is null when the
 * result is missing or null. The evaluate methods return the raw double and rely on the symbol's
 * getter when the result is not numeric.
 */
package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.pcollection.Row;

public class NumExpression extends Expression {

    public NumExpression(String expression) throws ExprException {
        super(expression, NUM);        
    }

    public NumExpression(String expression, FunctionManager funcMan) throws ExprException {
        super(expression, NUM, funcMan);        
    }
       
	public synchronized double evaluate(ValueInterface value) throws ExprException {
	    ValueSymbol s = evaluateExpr(value);
		return s.getDoubleValue((ValueInterface)null);
	}
	public synchronized double evaluate() throws ExprException {
	    ValueSymbol s = evaluateExpr();
		return s.getDoubleValue((ValueInterface)null);
	}
	public synchronized double evaluate(Row row) throws ExprException {
	    ValueSymbol s = evaluateExpr(row);
		return s.getDoubleValue((ValueInterface)null);
	}
	/**
	 * The null check and the read both use the same ValueInterface that the expression was
	 * evaluated with.
	 */
	public synchronized Double evaluateWithNull(ValueInterface value) throws ExprException {
	    ValueSymbol s = evaluateExpr(value);
		return s==null || s.isNull(value) ? null : new Double(s.getDoubleValue(value));
	}
	public synchronized Double evaluateWithNull() throws ExprException {
	    ValueSymbol s = evaluateExpr();
	    if (s == null) { 
	        return null;
        } else if (s instanceof Literal) {
            return ((Literal)s).isNull() ? null : new Double(((Literal)s).getDoubleValue());
        } else {
            // A result that is not a Literal is read with no external values and with no null
            // check.
            return new Double(s.getDoubleValue(null));
	    }
	}
	public synchronized Double evaluateWithNull(Row row) throws ExprException {
	    ValueSymbol s = evaluateExpr(row);
		// The row is wrapped in a RowAdapter so the result can be checked and read against that
		// row's values.
		return s==null || s.isNull(new RowAdapter(row)) ? null : new Double(s.getDoubleValue(new RowAdapter(row)));
	}
  
    public boolean isNumExpression() {
        return true;
    }
}
