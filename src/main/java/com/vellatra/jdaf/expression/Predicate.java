package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.pcollection.Row;

/**
 * A boolean expression. The literal texts "true" and "false" (any case) are found once in the
 * constructor and answered without evaluating.
 */
public class Predicate extends Expression
{
  protected boolean tautologi = false;
  protected boolean contradiction = false;

  public Predicate(String expression)
         throws ExprException
  {
    // The 1 passed to Expression is taken as-is; its meaning is defined there.
    super(expression, PRED);
    tautologi = expression.equalsIgnoreCase("true");
    contradiction = expression.equalsIgnoreCase("false");
  }

  public Predicate(String expression, FunctionManager funcMan)
         throws ExprException
  {
    super(expression, PRED, funcMan);
    tautologi = expression.equalsIgnoreCase("true");
    contradiction = expression.equalsIgnoreCase("false");
  }

  public synchronized boolean evaluate(ValueInterface value)
  throws ExprException
  {
    if (tautologi)
      return true;
    else
    if (contradiction)
      return false;
    else
    {
      ValueSymbol s = evaluateExpr(value);
      return s.getBooleanValue((ValueInterface)null);
    }
  }

  public synchronized boolean evaluate()
  throws ExprException
  {
    if (tautologi)
      return true;
    else
    if (contradiction)
      return false;
    else
    {
      ValueSymbol s = evaluateExpr();
      return s.getBooleanValue((ValueInterface)null);
    }
  }

  /**
   * Unlike the other overloads this one never checks tautologi or contradiction and always
   * evaluates.
   */
  public synchronized boolean evaluate(Row row)
  throws ExprException
  {
    ValueSymbol s = evaluateExpr(row);
    return s.getBooleanValue((ValueInterface)null);
  }

  /**
   * Evaluate this 3 valued predicate with a row from the table.
   * The result can be TRUE, FALSE or NULL, i.e. null (or UNKNOWN).
   */
  public synchronized Boolean evaluateWithNull(Row row)
  throws ExprException
  {
    ValueSymbol s = evaluateExpr(row);
    // Null or SQL-style unknown results map to a null Boolean; the row is wrapped as a
    // ValueInterface to read the result's value.
    return s != null && !s.isNull(new RowAdapter(row)) ? Boolean.valueOf(s.getBooleanValue(new RowAdapter(row))) : null;
  }

  /**
   * Evaluate the three valued predicate based on the
   * given external values, i.e. in this object a lookup on variable names 
   * should result in the value of the actual variable name. 
   * If no variables exists in the expression then the values in the 
   * ValueInterface will not be used.
   * The result can be TRUE, FALSE or NULL, i.e. null (or UNKNOWN).
   *
   * @param value The object containing the values of the variables in the expression
   */
  public synchronized Boolean evaluateWithNull(ValueInterface value)
  throws ExprException
  {
    if (tautologi)
      return true;
    else
    if (contradiction)
      return false;
    else
    {
      ValueSymbol s = evaluateExpr(value);
      return s != null && !s.isNull(value) ? Boolean.valueOf(s.getBooleanValue(value)) : null;
    }
  }

  /**
   * Evaluate the predicate which does not have any external
   * values to be referenced.
   * The result can be TRUE, FALSE or NULL, i.e. null (or UNKNOWN).
   */
  public synchronized Boolean evaluateWithNull()
  throws ExprException
  {
    if (tautologi)
      return Boolean.TRUE;
    else
    if (contradiction)
      return Boolean.FALSE;
    else
    {
      ValueSymbol s = evaluateExpr();
      if (s == null)
        return null;
      else
      if (s instanceof Literal)
        return ((Literal)s).isNull() ? null : Boolean.valueOf(((Literal)s).getBooleanValue());
      else
        return new Boolean(s.getBooleanValue((ValueInterface)null));
    }
  }

  @Override
  public boolean isPredicate()
  {
    return true;
  }

  public boolean isTautologi()
  {
    return tautologi;
  }

  public boolean isContradiction()
  {
    return contradiction;
  }

}
