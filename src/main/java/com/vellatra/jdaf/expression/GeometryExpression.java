/*
 * Parses an expression whose result is a JTS geometry and registers four binary geometry set
 * operations as operator words in the lexer. Construction builds a Lexer, a Parser over it and a
 * GeometryOperatorEvaluator, then hands all three to the inherited parse. Evaluation runs the
 * inherited evaluateExpr and reads the result as a geometry. The evaluate methods are
 * synchronized, so one instance serves one caller at a time.
 */
package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.pcollection.Row;
import com.vividsolutions.jts.geom.Geometry;

public class GeometryExpression extends Expression {

    /**
     * Operator ids are given to the lexer and matched again in the evaluator's switch; names
     * registered on the same id, such as DIF and DIFFERENCE, are synonyms.
     */
    private static final int UNION          = 401;
    private static final int DIFFERENCE     = 402;
    private static final int SYMDIFFERENCE  = 403;
    private static final int INTERSECTION   = 404;
   
    public GeometryExpression(String expression) throws ExprException {
        this(expression,true);
    }
    
    /* 
     * By setting userDefinedOperators to false the geometry operators
     * are not registered, so their names are not treated as operators.
     */
    public GeometryExpression(String expression, boolean userDefinedOperators) throws ExprException {
        // Uses the functionManager field when it is set and a fresh FunctionManager otherwise, so
        // the lexer and the parse share one manager.
        FunctionManager funcMan = functionManager;
        if(funcMan == null) funcMan = new FunctionManager();
        Lexer lexer = new Lexer(expression,funcMan);
        if (userDefinedOperators) {
	        // The lexer trims and upper-cases these names, and it looks words up upper-cased, so
	        // "a union b" also matches.
	        lexer.addUserdefinedOperator("UNION",UNION);
	        lexer.addUserdefinedOperator("DIFFERENCE",DIFFERENCE);
	        lexer.addUserdefinedOperator("DIF",DIFFERENCE);
	        lexer.addUserdefinedOperator("SYMDIFFERENCE",SYMDIFFERENCE);
	        lexer.addUserdefinedOperator("SYMDIF",SYMDIFFERENCE);
	        lexer.addUserdefinedOperator("INTERSECTION",INTERSECTION);
	        lexer.addUserdefinedOperator("INTERSECT",INTERSECTION);
        }
        Parser parser = new Parser(lexer);
        OperatorEvaluatorInterface oprEvaluator = new GeometryOperatorEvaluator();
        super.parse(expression,GEOMETRY,parser,oprEvaluator,funcMan);        
    }
    
    /**
     * This constructor goes straight to the superclass, so none of the geometry operator words are
     * registered.
     */
    public GeometryExpression(String expression, FunctionManager funcMan) throws ExprException {
        super(expression,GEOMETRY,funcMan);        
    }
       
	/**
	 * The result symbol is read with no external values; when the result is a string Literal, it
	 * is parsed as WKT into a geometry.
	 */
	public synchronized Geometry evaluate(ValueInterface value) throws ExprException {
	    ValueSymbol s = evaluateExpr(value);
		return s.getGeometryValue((ValueInterface)null);
	}
	public synchronized Geometry evaluate() throws ExprException {
	    ValueSymbol s = evaluateExpr();
		return s.getGeometryValue((ValueInterface)null);
	}
	public synchronized Geometry evaluate(Row row) throws ExprException {
	    ValueSymbol s = evaluateExpr(row);
		return s.getGeometryValue((ValueInterface)null);
	}

    public boolean isGeometryExpression() {
        return true;
    }
    
	private class GeometryOperatorEvaluator extends OperatorEvaluator {
		/**
		 * Both operands are resolved against externalValues before the JTS operation, and the new
		 * geometry is stored in resultLiteral; an id that is not in the switch leaves
		 * resultLiteral unchanged.
		 */
		public void operatorBinaryUSERDEFINED(int operatorId, ValueSymbol a, ValueSymbol b, ValueInterface externalValues, Literal resultLiteral) throws ExprException {
		    Geometry g1 = null;
		    Geometry g2 = null;
		    Geometry g3 = null;
		    switch(operatorId) {
		        case UNION:	
		            g1 = a.getGeometryValue(externalValues);
		            g2 = b.getGeometryValue(externalValues);
		            g3 = g1.union(g2);
		            resultLiteral.set(g3);
		            break;
		        case DIFFERENCE:	
		            g1 = a.getGeometryValue(externalValues);
		            g2 = b.getGeometryValue(externalValues);
		            g3 = g1.difference(g2);
		            resultLiteral.set(g3);
		            break;
		        case SYMDIFFERENCE:	
		            g1 = a.getGeometryValue(externalValues);
		            g2 = b.getGeometryValue(externalValues);
		            g3 = g1.symDifference(g2);
		            resultLiteral.set(g3);
		            break;
		        case INTERSECTION:	
		            g1 = a.getGeometryValue(externalValues);
		            g2 = b.getGeometryValue(externalValues);
		            g3 = g1.intersection(g2);
		            resultLiteral.set(g3);
		            break;
		    }
		}
	}

}
