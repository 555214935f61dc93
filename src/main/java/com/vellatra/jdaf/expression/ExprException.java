package com.vellatra.jdaf.expression;

/**
 * <code>ExprException</code> encapsulates all exceptions of the <code>expression</code> package
 * 
 */
@SuppressWarnings("serial")
public class ExprException extends Exception
{
	/**
	 * Undefined error
	 */
	public static final int UNDEFINED_ERROR = -1;

	/**
	 * Error during initialisation
	 */
	public static final int INIT_ERROR = 1;

	/**
	 * Error during parsing
	 */
	public static final int PARSE_ERROR = 2;

	/**
	 * Error during evaluation
	 */
	public static final int EVALUATION_ERROR = 3;

	// -------------------------------------------------------------------
	protected int errorType = UNDEFINED_ERROR;
	/**
	 * Null or empty values, and a negative position, are left out of getMessage.
	 */
	protected String expression = null;
	protected String lastString = null;
	protected int lastPosition = -1;

	/**
	 * Construct an ExprException with a message string
	 * 
	 * @param msg a message string
	 */
	public ExprException(String msg)
	{
		super(msg);
	}

	/**
	 * Construct an ExprException with an error type and a message string
	 * 
	 * @param errType the error type
	 * @param msg a message string
	 */
	public ExprException(int errType, String msg)
	{
		super(msg);
		this.errorType = errType;
	}

	/**
	 * Construct an ExprException with an error type, a message string, the failing expression, the
	 * last used symbols, and the position of the last symbol.
	 * 
	 * @param errType error type
	 * @param msg message string
	 * @param expr expression
	 * @param lastStr string of last used symbol
	 * @param lastPos position of last used symbol
	 */
	public ExprException(int errType, String msg, String expr, String lastStr, int lastPos)
	{
		super(msg);
		this.errorType = errType;
		this.expression = expr;
		this.lastString = lastStr;
		this.lastPosition = lastPos;
	}

	/**
	 * Get the error type
	 * 
	 * @return error type
	 */
	public int getErrorType()
	{
		return errorType;
	}

	/**
	 * Get the failing expression
	 * 
	 * @return failing expression
	 */
	public String getExpression()
	{
		return expression;
	}

	/**
	 * Get the last used symbol
	 * 
	 * @return last used symbol
	 */
	public String getLastSymbol()
	{
		return lastString;
	}

	/**
	 * Get the position of the last used symbol
	 * 
	 * @return position of last used symbol
	 */
	public int getLastPos()
	{
		return lastPosition;
	}

	/**
	 * Get the total message string
	 * 
	 * @return message string
	 */
	public String getMessage()
	{
		// Each part present is joined with ". " after any text before it. Example: "Bad token.
		// Expression: a+. Last position 2".
		String s = super.getMessage();
		if (expression != null && expression.length() > 0)
		{
			if (s != null && s.length() > 0)
				s += ". ";
			s += "Expression: " + expression;
		}
		if (lastString != null && lastString.length() > 0)
		{
			if (s != null && s.length() > 0)
				s += ". ";
			s += "Last symbol \"" + lastString + "\"";
		}
		if (lastPosition >= 0)
		{
			if (s != null && s.length() > 0)
				s += ". ";
			s += "Last position " + lastPosition;
		}
		return s;
	}

	/**
	 * Create a string
	 */
	public String toString()
	{
		// super.getClass() still returns the runtime class, so subclasses show their own name.
		String s = super.getClass().getName() + ": ";
		s += getMessage();
		return s;
	}
}
