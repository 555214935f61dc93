/*
 * Evaluates the built-in operators of the expression language by reading operand values through
 * ValueSymbol methods against the supplied ValueInterface and storing the result in the caller's
 * Literal instead of returning it. Arithmetic operators read both sides as doubles, logical ones
 * as booleans, and ADD chooses between a numeric sum and string concatenation from the operand
 * types. A zero divisor or any user-defined operator id ends evaluation with an ExprException.
 */
package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.global.DoubleFormat;

/* **
 * Contains the evaluation functions for the built-in operators in the JDAF expression
 * language, i.e. the operators ADD, SUBTRACT, MULTIPLY, DIVIDE, MINUS, AND, OR and NOT.
 * User-defined operators are not supported by this evaluator.
 * */
public class OperatorEvaluator implements OperatorEvaluatorInterface  {

   /**
	* @see com.vellatra.jdaf.expression.OperatorEvaluatorInterface#operatorBinaryADD(ValueSymbol, ValueSymbol, ValueInterface, Literal)
	*/
	public void operatorBinaryADD(ValueSymbol a, ValueSymbol b, ValueInterface values, Literal resultLiteral) throws ExprException {
		// Branches are tested in order, so both-string wins over both-numeric when an operand
		// reports both kinds. Mixed string and number concatenate with the number formatted by
		// DoubleFormat; for example "a" plus 2 gives "a" followed by DoubleFormat's text for 2.0.
		// Any other combination, such as two booleans, falls back to concatenating the string
		// values.
		if(a.isString(values) && b.isString(values))
			resultLiteral.set( a.getStringValue(values)+b.getStringValue(values) );
		else if(a.isNumeric(values) && b.isNumeric(values))
			resultLiteral.set( a.getDoubleValue(values)+b.getDoubleValue(values) );
		else if(a.isString(values) && b.isNumeric(values))
			resultLiteral.set( a.getStringValue(values)+ DoubleFormat.format( b.getDoubleValue(values) ) );
		else if(a.isNumeric(values) && b.isString(values))
			resultLiteral.set( DoubleFormat.format( a.getDoubleValue(values) ) +b.getStringValue(values) );
	   else
		resultLiteral.set( a.getStringValue(values)+ b.getStringValue(values) );
	}

   /**
	* @see com.vellatra.jdaf.expression.OperatorEvaluatorInterface#operatorBinarySUBTRACT(ValueSymbol, ValueSymbol, ValueInterface, Literal)
	*/
	public void operatorBinarySUBTRACT(ValueSymbol a, ValueSymbol b, ValueInterface values, Literal resultLiteral) throws ExprException {
		// Both operands are read as doubles whatever type they report, and the double difference
		// is stored.
		resultLiteral.set( a.getDoubleValue(values)-b.getDoubleValue(values) );
	}

   /**
	* @see com.vellatra.jdaf.expression.OperatorEvaluatorInterface#operatorBinaryMULTIPLY(ValueSymbol, ValueSymbol, ValueInterface, Literal)
	*/
	public void operatorBinaryMULTIPLY(ValueSymbol a, ValueSymbol b, ValueInterface values, Literal resultLiteral) throws ExprException {
		resultLiteral.set( a.getDoubleValue(values)*b.getDoubleValue(values) );
	}

   /**
	* @see com.vellatra.jdaf.expression.OperatorEvaluatorInterface#operatorBinaryDIVIDE(ValueSymbol, ValueSymbol, ValueInterface, Literal)
	*/
	public void operatorBinaryDIVIDE(ValueSymbol a, ValueSymbol b, ValueInterface values, Literal resultLiteral) throws ExprException {
		// The divisor is read first and compared with 0; since -0.0 == 0 in Java, a negative zero
		// is rejected as well.
		double val = b.getDoubleValue(values);
		// The message shows both operands as Java doubles, so 6 divided by 0 gives "Division by
		// zero error: 6.0/0.0", and nothing is written to resultLiteral.
		if(val==0) throw new ExprException(ExprException.EVALUATION_ERROR, "Division by zero error: "+a.getDoubleValue(values)+"/"+val);
		resultLiteral.set(a.getDoubleValue(values)/b.getDoubleValue(values));
	}

   /**
	* @see com.vellatra.jdaf.expression.OperatorEvaluatorInterface#operatorUnaryMINUS(ValueSymbol, ValueInterface, Literal)
	*/
	public void operatorUnaryMINUS(ValueSymbol a, ValueInterface values, Literal resultLiteral) throws ExprException {
		// The operand is read as a double before negating, so 2.5 yields -2.5.
		resultLiteral.set(-a.getDoubleValue(values));
	}

   /**
	* @see com.vellatra.jdaf.expression.OperatorEvaluatorInterface#operatorBinaryAND(ValueSymbol, ValueSymbol, ValueInterface, Literal)
	*/
	public void operatorBinaryAND(ValueSymbol a, ValueSymbol b, ValueInterface values, Literal resultLiteral) throws ExprException {
		// Java's && short-circuits, so b's boolean value is not read when a is false.
		resultLiteral.set(a.getBooleanValue(values)&&b.getBooleanValue(values));
	}

   /**
	* @see com.vellatra.jdaf.expression.OperatorEvaluatorInterface#operatorBinaryOR(ValueSymbol, ValueSymbol, ValueInterface, Literal)
	*/
	public void operatorBinaryOR(ValueSymbol a, ValueSymbol b, ValueInterface values, Literal resultLiteral) throws ExprException {
		// b is only read when a is false, because || short-circuits.
		resultLiteral.set(a.getBooleanValue(values)||b.getBooleanValue(values));
	}

   /**
	* @see com.vellatra.jdaf.expression.OperatorEvaluatorInterface#operatorUnaryNOT(ValueSymbol, ValueInterface, Literal)
	*/
	public void operatorUnaryNOT(ValueSymbol a, ValueInterface values, Literal resultLiteral) throws ExprException {
		resultLiteral.set(!a.getBooleanValue(values));
	}

   /**
	* @see com.vellatra.jdaf.expression.OperatorEvaluatorInterface#operatorUnaryUSERDEFINED(int, ValueSymbol, ValueInterface, Literal)
	*/
	public void operatorUnaryUSERDEFINED(int operatorId, ValueSymbol a, ValueInterface values, Literal resultLiteral) throws ExprException {
		// No user-defined operators exist here, so every id is rejected with an ExprException
		// naming that id; the binary variant behaves the same way.
		throw new ExprException( "No userdefined binary operator defined for id "+operatorId );
	}

   /**
	* @see com.vellatra.jdaf.expression.OperatorEvaluatorInterface#operatorBinaryUSERDEFINED(int, ValueSymbol, ValueSymbol, ValueInterface, Literal)
	*/
	public void operatorBinaryUSERDEFINED(int operatorId, ValueSymbol a, ValueSymbol b, ValueInterface values, Literal resultLiteral) throws ExprException {
		throw new ExprException( "No userdefined binary operator defined for id "+operatorId );
	}

}
