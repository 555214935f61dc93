/*
 * Declares one evaluation callback per built-in operator, plus generic hooks for user-defined
 * unary and binary operators identified by an int id. Each method receives its operands as
 * ValueSymbols resolved through a ValueInterface. It reports its result by setting the passed
 * Literal rather than returning a value, and signals failure with ExprException.
 */
package com.vellatra.jdaf.expression;

public interface OperatorEvaluatorInterface  {


	public void operatorBinaryADD(ValueSymbol a, ValueSymbol b, ValueInterface values, Literal resultLiteral) throws ExprException;

	public void operatorBinarySUBTRACT(ValueSymbol a, ValueSymbol b, ValueInterface values, Literal resultLiteral) throws ExprException;

	public void operatorBinaryMULTIPLY(ValueSymbol a, ValueSymbol b, ValueInterface values, Literal resultLiteral) throws ExprException;

	public void operatorBinaryDIVIDE(ValueSymbol a, ValueSymbol b, ValueInterface values, Literal resultLiteral) throws ExprException;

	public void operatorUnaryMINUS(ValueSymbol a, ValueInterface values, Literal resultLiteral) throws ExprException;

	public void operatorBinaryAND(ValueSymbol a, ValueSymbol b, ValueInterface values, Literal resultLiteral) throws ExprException;

	public void operatorBinaryOR(ValueSymbol a, ValueSymbol b, ValueInterface values, Literal resultLiteral) throws ExprException;

	public void operatorUnaryNOT(ValueSymbol a, ValueInterface values, Literal resultLiteral) throws ExprException;

	/**
	 * User-defined operators share one method per arity and are told apart only by operatorId.
	 */
	public void operatorUnaryUSERDEFINED(int operatorId, ValueSymbol a, ValueInterface values, Literal resultLiteral) throws ExprException;

	public void operatorBinaryUSERDEFINED(int operatorId, ValueSymbol a, ValueSymbol b, ValueInterface values, Literal resultLiteral) throws ExprException;

}
