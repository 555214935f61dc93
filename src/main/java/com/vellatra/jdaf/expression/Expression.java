package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.pcollection.Row;

import java.util.Vector;

/**
 * <code>Expresssion</code> encapsulates a JDAF expression
 * 
 * <pre>
 * Example
 * NumExpression myVariableExpression = new NumExpression(&quot;var1+var2&quot;);
 * </pre>
 * 
 * Using <code>StringExpression</code>, <code>NumExpression</code>, <code>TimestampExpression</code>
 * or <code>GeometryExpression</code> it is possible to create JDAF expressions for parsing and
 * evaluation. A valid expression is an algebraic or logical operation working on variables in the
 * defined <code>ValueInterface</code>.
 * <p>
 * The Expressions will be evaluated separately for each feature using the values in the feature and
 * on interfaces. It is build to minimize the evaluation and maximize the performance.
 * <p>
 * Variables and values are not part of the expression, so parsed expressions can be reused for
 * multiple values.
 * <p>
 * Literals, variables and sub-values are typed (boolean, integer, decimal, string, timestamp and
 * geometry). Type compatibility and seamless conversion (where possible and reasonable) are made
 * accoding to type hierarchy. When operations are executed, each operand will be converted to the
 * common (higher ranked) type.
 * <p>
 * Type hierarchy (and auto conversion):
 * <ul>
 * <li>boolean to integer to decimal to string, and
 * <li>timestamp
 * <li>geometry
 * <li>user defined.
 * </ul>
 * <p>
 * <b>Available operators and functions:</b>
 * <p>
 * <b>Logical operators/predicates</b>
 * <p>
 * =, (equal), <>, !=, ^= (not equal), < and <=, >= and >,
 * <p>
 * AND, OR, NOT
 * <p>
 * <b>Arithmetic operators/math</b>
 * <p>
 * +, -, *, / and ^ (+ also work for string)
 * <p>
 * (), - (unary minus)
 * <p>
 * <b>Common mathematical functions</b>
 * <p>
 * round, floor, ceil, mod, abs, random,
 * <p>
 * power, exp, ln
 * <p>
 * sqrt (square root)
 * <p>
 * cbrt (cube root)
 * </p>
 * <b>Statistic-like functions</b>
 * </p>
 * max, min, and, or, xor, bitand, bitor
 * </p>
 * <b>Cast and convert functions</b>
 * </p>
 * to-string (to_char), to-integer(to_int), to-decimal(to_dec), to-boolean(to_bool)
 * </p>
 * to_date, to_timestamp
 * <p>
 * <b>Character functions/string operators</b>
 * <p>
 * &#124;&#124; (concatenation, + also works)
 * <p>
 * replace, length, substr, left, right, lpad, rpad, upper, lower, trim, ltrim, rtrim
 * </p>
 * <b>Time stamp (smart) functions</b>
 * <p>
 * sysdate, current_timestamp, timestamp_add, today
 * <p>
 * <b>Geometry functions, operators and predicates</b>
 * <p>
 * make_geometry, buffer, area, length, distance, crosses, contains, covers, covered_by
 * <p>
 * touches, overlaps, equals, exact_equals, disjoint, intersects, relate, transform, simplify
 * </p>
 * 
 */
public abstract class Expression
{
	/**
	 * Type codes passed to the constructors. Only PRED gets predicate parsing; all the others are
	 * parsed as general expressions.
	 */
	public static final int PRED = 1; // It is a predicate (logical expression)
	public static final int NUM = 2; // It is an arithmetic expression
	public static final int STRING = 3; // It is a string
	public static final int TIMESTAMP = 4; // It is a time stamp
	public static final int GEOMETRY = 5; // It is a geometry
	public static final int USER = 6; // It is user defined

	private PostfixExpression postfixExpression;
	private String exprString;
	/**
	 * Shared function manager for every expression built without an explicit one. It is static, so
	 * setting it affects all later parses.
	 */
	protected static FunctionManager functionManager = null;

	/**
	 * Construct an Expression
	 * 
	 * @throws ExprException
	 */
	public Expression() throws ExprException
	{
		/* Do nothing */
	}

	/**
	 * Construct & parse an Expression from an expression string
	 * 
	 * @param expression the expression string
	 * @param type type of expresson the expression is expected to have
	 * @throws ExprException any problems parsing the expression
	 */
	public Expression(String expression, int type) throws ExprException
	{
		// Without a shared manager, a fresh FunctionManager is made for this parse only.
		FunctionManager funcMan = functionManager;
		if (funcMan == null)
			funcMan = new FunctionManager();

		Lexer lexer = new Lexer(expression, funcMan);
		Parser parser = new Parser(lexer);
		OperatorEvaluatorInterface oprEvaluator = new OperatorEvaluator();
		parse(expression, type, parser, oprEvaluator, funcMan);
	}

	/**
	 * Construct & parse an Expression from an expression string
	 * 
	 * @param expression the expression string
	 * @param type type of expresson the expression is expected to have
	 * @param funcMan function manager to get user defined functions
	 * @throws ExprException any problems parsing the expression
	 */
	public Expression(String expression, int type, FunctionManager funcMan) throws ExprException
	{
		Lexer lexer = new Lexer(expression, funcMan);
		Parser parser = new Parser(lexer);
		OperatorEvaluatorInterface oprEvaluator = new OperatorEvaluator();
		parse(expression, type, parser, oprEvaluator, funcMan);
	}

	/* Parse an Expression */
	protected void parse(String expression, int type, Parser parser,
			OperatorEvaluatorInterface oprEvaluator, FunctionManager functionManager)
			throws ExprException
	{
		// The expression string is stored trimmed, so getExpressionString returns it without outer
		// whitespace.
		this.exprString = expression.trim();
		PostfixBuilder builder = new PostfixBuilder(functionManager);
		// An unknown type code parses nothing; getExpr is still called on the empty builder.
		switch (type)
		{
			case PRED:
				parser.parsePredicate(builder);
				break;
			case NUM:
			case STRING:
			case TIMESTAMP:
			case GEOMETRY:
			case USER:
				parser.parseExpression(builder);
				break;
		}
		this.postfixExpression = builder.getExpr();
		// Parsing is done once here; the postfix form is then reused for each evaluation with
		// different values.
		this.postfixExpression.setOperatorEvaluator(oprEvaluator);
	}

	/**
	 * Evaluate expression with internally stored values
	 * 
	 * @return expression value
	 * @throws ExprException any evaluation or other problems
	 */
	public ValueSymbol evaluateExpr() throws ExprException
	{
		return postfixExpression.evaluate();
	}

	/**
	 * Evaluate expression with external <code>ValueInterface</code>
	 * 
	 * @param externalValues external <code>ValueInterface</code>
	 * @return expression value
	 * @throws ExprException any evaluation or other problems
	 */
	public ValueSymbol evaluateExpr(ValueInterface externalValues) throws ExprException
	{
		return postfixExpression.evaluate(externalValues);
	}

	/**
	 * Evaluate expression with external <code>Row</code>
	 * 
	 * @param row one row of values to use in the parsing.
	 * @return expression value
	 * @throws ExprException any evaluation or other problems
	 */
	protected ValueSymbol evaluateExpr(Row row) throws ExprException
	{
		return postfixExpression.evaluate(new RowAdapter(row));
	}

	/**
	 * Clear the buffered indexes (for use when a new type of values is about to be feed to the
	 * expression)
	 */
	public synchronized void clearValueIndex()
	{
		postfixExpression.clearValueIndex();
	}

	/**
	 * Shows the expression (for testing purpose)
	 */
	public void showExpr()
	{
		try
		{
			postfixExpression.showExpr();
		}
		catch (ExprException e)
		{
		} // Do nothing
	}

	/**
	 * Gets the expression as a string
	 * 
	 * @return expression as a string
	 */
	public String getExpressionString()
	{
		return exprString;
	}

	/**
	 * Gets a <code>Vector</code> of used variable names in the expression
	 * 
	 * @return <code>Vector</code> of variable names.
	 */
	public Vector getVariableNames()
	{
		return postfixExpression.getVariableNames();
	}

	/* For typechecking in Fixed expression */
	// -----------------------------------------------------
	public boolean isNumExpression()
	{
		return false;
	}

	public boolean isStringExpression()
	{
		return false;
	}

	public boolean isPredicate()
	{
		return false;
	}

	public boolean isGeometryExpression()
	{
		return false;
	}

	public boolean isTimestampExpression()
	{
		return false;
	}

	public boolean isUserdefined()
	{
		return false;
	}

	public NumExpression toNumExpression()
	{
		// These casts throw ClassCastException if this is not that subclass; check with the
		// matching isXxx method first.
		return (NumExpression) this;
	}

	public StringExpression toStringExpression()
	{
		return (StringExpression) this;
	}

	public Predicate toPredicate()
	{
		return (Predicate) this;
	}

	public GeometryExpression toGeometryExpression()
	{
		return (GeometryExpression) this;
	}

	public TimestampExpression toTimestampExpression()
	{
		return (TimestampExpression) this;
	}

	public UserdefinedExpression toUserdefinedExpression()
	{
		return (UserdefinedExpression) this;
	}

	public static FunctionManager getFunctionManager()
	{
		return functionManager;
	}

	public static void setFunctionManager(FunctionManager functionManager)
	{
		Expression.functionManager = functionManager;
	}

	/**
	 * @return true if short circuiting of logical expressions (and\or) should be used
	 */
	public boolean isShortCircuitEvaluation()
	{
		// Reports false when nothing has been parsed; the setter below does nothing in that case.
		return postfixExpression != null ? postfixExpression.isShortCircuitEvaluation() : false;
	}

	/**
	 * Set if there should be short circuit evaluation (or not) of logical expressions (and\or)
	 * 
	 * @param useShortCircuitEvaluation true if short circuiting of logical expressions (and\or)
	 *            should be used
	 */
	public void useShortCircuitEvaluation(boolean useShortCircuitEvaluation)
	{
		if (postfixExpression != null)
			postfixExpression.useShortCircuitEvaluation(useShortCircuitEvaluation);
	}
}
