package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.expression.functions.FunctionInterface;
import com.vividsolutions.jts.geom.Geometry;

import java.sql.Timestamp;
import java.util.Vector;

/**
 * An expression/predicate in postfix format
 *
 */
public class PostfixExpression
{
  protected FunctionManager funcMan = null;
  protected String expr = "";
  protected Vector postfixExpr = null;
  protected SymbolStack oprStack = null;
  protected SymbolStack stack = null;
  protected Literal[] workLiteral = null;
  protected int workIdx = 0;
  protected OperatorEvaluatorInterface oprEvaluator = null;
  protected ValueSymbol[] inOprStack = null;

   /**
    * If true the value indexes held by the variables are cleared
    * before each evaluation.
    */
   protected static boolean safeMode = false;

  /**
   * If true the expression/predicate will be evaluated using short
   * circuit evaluation (see comment for useShortCircuitEvaluation).
   */
   protected static boolean _shortCircuitEvaluationDefault = false;


  /**
   * If true the expression/predicate will be evaluated using short
   * circuit evaluation, i.e. the first false condition in a logical
   * conjunction between two conditions (one or more AND) or the first
   * true condition in a logical disjunction (one or more OR) will make
   * the evaluation skip the rest of the conditions in the conjunction chain
   * or disjuction chain.
   */
  protected boolean useShortCircuitEvaluation = _shortCircuitEvaluationDefault;

  /**
   * Builds an empty expression; symbols must be added between beginInsert and endInsert before
   * evaluate, which reads postfixExpr unguarded.
   */
  public PostfixExpression(FunctionManager funcMan)
  {
    this.funcMan = funcMan;
    oprEvaluator = new OperatorEvaluator();
  }

  /**
   * Clears the value index held by the variables
   * of the expression
   */
  public synchronized void clearValueIndex()
  {
    Object obj;
    Symbol s;
    ValueSymbol val;

    // Throws if called before beginInsert, since postfixExpr is still null here.
    for (int i = 0; i < postfixExpr.size(); i++)
    {
      obj = postfixExpr.get(i);
      if (obj != null)
      {
        s = (Symbol)obj;
        if (s.isValueSymbol())
        {
          val = s.toValueSymbol();
          if (val.isVariable())
            val.toVariable().clearValueIndex();
        }
      }
    }
  }

  /**
   * With the safe mode on the value indexes held by the variables
   * are cleared before each evaluation.
   *
   * @param safe if true the safe mode is turned on
   */
  public static void setSafeMode(boolean safe)
  {
    safeMode = safe;
  }

  /**
   * Set if short circuit evaluation is performed as default or not.
   * @param useShortCircuitEvaluation  if true uses short circuit evaluation 
   */
  public static void shortCircuitEvaluationDefault(boolean useShortCircuitEvaluation)
  {
    _shortCircuitEvaluationDefault = useShortCircuitEvaluation;
  }


  /**
   * @return Vector of Strings containing the names of all the variables,
   * or the empty Vector if no variable occurs in the expression.
   */
  public synchronized Vector getVariableNames()
  {
    Vector v = new Vector();
    Symbol s;
    ValueSymbol vs;
    Variable var;

    // The null check lets this run before beginInsert and return an empty Vector; names are not
    // deduplicated, so a variable used twice appears twice.
    for (int i = 0; postfixExpr != null && i < postfixExpr.size(); i++)
    {
      s = (Symbol)postfixExpr.get(i);
      if (s.isValueSymbol())
      {
        vs = (ValueSymbol)s;
        if (vs.isVariable())
        {
          var = (Variable)vs;
          v.add(var.getName());
        }
      }
    }
    return v;
  }

  /**
   * Start insertion of symbols
   */
  public void beginInsert()
  throws ExprException
  {
    // Starting a new insert drops any earlier postfix list, so symbols inserted before this call
    // are lost.
    oprStack = new SymbolStack();
    postfixExpr = new Vector(20);
  }

  /**
   * End insertion of symbols
   */
  public void endInsert()
  throws ExprException
  {
    if (oprStack != null)
    {
      // Operators still waiting on the stack go out in pop order, so the most recently pushed one
      // is emitted first.
      while (!oprStack.empty())
         addToPostfixExpr(oprStack.pop());
      oprStack = null;
    }


  }

  /**
   * Converts infix order to postfix with an operator stack (shunting-yard): values go straight to
   * the output, while functions, left parentheses and operators wait on oprStack.
   */
  public void insertSymbol(Symbol symbol)
  throws ExprException
  {
    if (symbol.isValueSymbol())
    {
      addToPostfixExpr(symbol);
    }
    else
    if (symbol.isFunction())
    {
      oprStack.push(symbol);
    }
    else
    {
      switch (symbol.getSymbolCategory())
      {
        case Symbol.PARENTHESIS: // parenthesis
          switch (symbol.getSymbolType())
          {
            case Symbol.LEFT_PAR: // left parenthesis
              oprStack.push(symbol);
              break;
            case Symbol.RIGHT_PAR: // right parenthesis
              // Emits everything down to the matching left parenthesis, then discards that
              // parenthesis.
              while (!oprStack.empty() && oprStack.top().getSymbolType() != Symbol.LEFT_PAR)
                addToPostfixExpr(oprStack.pop());

              // With no matching left parenthesis the stack is empty here, so this pop depends on
              // SymbolStack's behaviour on an empty stack.
              oprStack.pop();
              // A function waits under its argument parenthesis, so it is emitted right after its
              // closing parenthesis, after all its arguments.
              if (!oprStack.empty() && oprStack.top().isFunction())
                addToPostfixExpr(oprStack.pop());
              break;
          }
          break;
        case Symbol.COMMA_OPERATOR:
        case Symbol.USERDEFINED_UNARY_OPERATOR:
        case Symbol.USERDEFINED_BINARY_OPERATOR:
        case Symbol.LOG_OPERATOR:
        case Symbol.REL_OPERATOR:
        case Symbol.ARIT_OPERATOR:
          processOpr(symbol);
          break;
        case Symbol.CONDITION: // conditional symbols
          // A conditional symbol flushes pending operators back to the nearest open parenthesis,
          // so its condition or branch is complete in the output before the symbol itself.
          while (!oprStack.empty() && oprStack.top().getSymbolType() != Symbol.LEFT_PAR)
            addToPostfixExpr(oprStack.pop());
          addToPostfixExpr(symbol);
          break;
      }
    }
  }

  private void addToPostfixExpr(Symbol symbol)
  {
    postfixExpr.add(symbol);
  }

  protected void processOpr(Symbol opr)
  {
    // Symbol type numbers act as precedence: an operator whose type is lower than or equal to the
    // top pops it first, which makes equal operators left associative (a-b-c gives a b - c -).
    while (!oprStack.empty() && opr.getSymbolType() <= oprStack.top().getSymbolType())
      addToPostfixExpr(oprStack.pop());
    oprStack.push(opr);

    // The last output symbol is the left operand of this AND/OR; tagging it lets evaluate skip the
    // right operand once that value decides the result.
    if (opr.getSymbolCategory() == Symbol.LOG_OPERATOR)
    {
      switch (opr.getSymbolType())
      {
        case Symbol.OR: // OR
        case Symbol.AND: // AND
          ((Symbol)postfixExpr.get(postfixExpr.size()-1)).setShortCircuitChain(opr);
          break;
      }
    }
  }

  public synchronized void showExpr()
  throws ExprException
  {
    Symbol s;
    ValueSymbol v;
    Literal l;

    System.out.println("showExpr:");
    for (int i = 0; i < postfixExpr.size(); i++)
    {
      s = (Symbol)postfixExpr.get(i);
      if (s.isValueSymbol())
      {
        v = s.toValueSymbol();
        if (v.isLiteral())
        {
          l = v.toLiteral();
          showLiteralValue(l);
        }
        else
          System.out.println("Variable : " + v.toVariable().getName());
      }
      else
      if (s.isFunction())
      {
        System.out.println("Function: " + s.toFunction().getName() + " " + s.getSymbolType());
      }
      else
        System.out.println("Operator: " + s.getSymbolType());
    }
  }

  private void showLiteralValue(Literal l)
  throws ExprException
  {
    if (l.isNumeric())
      System.out.println("Litteral : " + l.getDoubleValue());
    else
    if (l.isString())
      System.out.println("Litteral : " + l.getStringValue());
    else
    if (l.isTimestamp())
      System.out.println("Litteral : " + l.getTimestampValue());
    else
    if (l.isBoolean())
      System.out.println("Litteral : " + l.getBooleanValue());
    else
    if (l.isGeometry())
      System.out.println("Litteral : " + l.getGeometryValue());
    else
    if (l.isUserDefined())
      System.out.println("Litteral : " + l.getUserDefinedValue());
    else
      System.out.println("Litteral : " + l.getBooleanValue());
  }

  /**
   * Evaluates with no bound values; a variable left as the result then makes evaluateVariable
   * throw.
   */
  public ValueSymbol evaluate()
  throws ExprException
  {
    return evaluate((ValueInterface)null);
  }

   /**
   * Evaluate the expression with the values in the specified ValueInterface object,
   * i.e. in this object a lookup on variable names should result in the value of
   * the actual variable name. If no variables exists in the expression
   * then the values in the ValueInterface will not be used.
   *
   * @param externalValues The object containing the values of the variables in the expression
   * @return the result of the evaluation which can be a Literal value
   * or a Variable.
   */
  public synchronized ValueSymbol evaluate(ValueInterface externalValues)
  throws ExprException
  {
    Symbol symbol;
    Symbol scOperator;
    Literal result;
    ValueSymbol s;
    int i;
    int opr;
    boolean skipRest;
    boolean done;
    boolean isTrue;
    boolean conditionalTrue = false;

    if (safeMode)
      clearValueIndex();

    // Work literals are handed out in order from index 0 on each run; the array has one slot per
    // postfix symbol, enough for one result per operator or function.
    workIdx = 0;
    if (workLiteral == null)
    {
      // The work array and stack are rebuilt on every call, because both are set to null at the
      // end of evaluate.
      workLiteral = new Literal[postfixExpr.size()];
      stack = new SymbolStack();
    }

    stack.init();

    for (i = 0; i < postfixExpr.size(); i++)
    {
      symbol = (Symbol)postfixExpr.get(i);

      if (symbol.isValueSymbol())
        stack.push(symbol);
      else
      {
        opr = symbol.getSymbolType();
        result = null;
        switch (symbol.getSymbolCategory())
        { case Symbol.USERDEFINED_UNARY_OPERATOR:
          case Symbol.USERDEFINED_BINARY_OPERATOR:
          case Symbol.LOG_OPERATOR:
          case Symbol.ARIT_OPERATOR:
            result = evaluateOpr(symbol, stack, externalValues);
            stack.push(result);
            break;

          case Symbol.REL_OPERATOR: // relational operators
            if (symbol.getSymbolType() == Symbol.IN) // IN
              result = evaluateIn(stack, symbol.getNumOfArguments(), externalValues);
            else
              result = evaluateRelOpr(opr, stack, externalValues);
            stack.push(result);
            break;

          case Symbol.CONDITION: // conditional symbols
            // A true condition already ran its branch; jump ahead to type 804 and step back one so
            // that the loop's i++ lands on the 804 itself.
            if (conditionalTrue)
            {
              while (i < postfixExpr.size() && symbol.getSymbolType() != Symbol.ENDIF)
              {
                i++;
                symbol = (Symbol)postfixExpr.get(i);
              }
              if (symbol.getSymbolType() == Symbol.ENDIF)
                i--;
              conditionalTrue = false;
            }
            else
            {
              if (symbol.getSymbolType() == Symbol.ENDIF)
                ;
              else
              if (symbol.getSymbolType() == Symbol.THEN)
              {
                result = (Literal)stack.pop();
                // A false condition skips forward to the 803 symbol, leaving out the branch for
                // the true case.
                if (result.booleanValue == true)
                {
                  conditionalTrue = true;
                }
                else
                {
                  while ( i < postfixExpr.size() && symbol.getSymbolType() != Symbol.ELSE)
                  {
                    i++;
                    symbol = (Symbol)postfixExpr.get(i);
                  }
                }
              }
            }
            break;

          case Symbol.FUNCTION: // function
            result = evaluateFunction(symbol.toFunction(), stack, externalValues);
            stack.push(result);
            break;
        }
      }

      if (useShortCircuitEvaluation)
      {
        // After each symbol, a tagged operand's value may settle its chain: false for AND (502),
        // true for OR (501).
        scOperator = symbol.getShortCircuitChain();
        if (scOperator != null)
        {
          isTrue = stack.top().toValueSymbol().getBooleanValue(externalValues);
          done = false;
          skipRest = false;

          if ( !isTrue && scOperator.getSymbolType() == Symbol.AND)
            skipRest = true;
          else
          if (isTrue && scOperator.getSymbolType() == Symbol.OR)
            skipRest = true;

          if (skipRest)
          {
            // Skips the rest of the chain up to its operator. When that operator is itself tagged
            // with the same kind of operator, the skip continues into the enclosing chain, so a
            // AND b AND c is skipped as a whole.
            do
            {
              i++;
              // This walk assumes the chain operator is still ahead in the postfix list; it also
              // stops at the last symbol.
              symbol = (Symbol)postfixExpr.get(i);

              if (scOperator == symbol)
              {
                 // We might have entered a new chain
                 if (symbol.getShortCircuitChain() != null
                     && symbol.getShortCircuitChain().getSymbolType() == scOperator.getSymbolType())
                 {
                   scOperator = symbol.getShortCircuitChain();
                 }
              }

              // The operator itself is not evaluated; the deciding operand stays on the stack and
              // takes its place as the result.
              if ( (i == postfixExpr.size() - 1) || (scOperator == symbol))
                done = true;
            } while (!done);
          }
        }
      }
    }
    s = stack.pop().toValueSymbol();

    // Drops the work literals, so the returned Literal is not reused by a later evaluation.
    workLiteral = null;
    if (stack != null)
    {
      stack.clear();
      stack = null;
    }

    // An expression made of a single variable is bound to its external value here.
    if (s.isVariable())
      return evaluateVariable(s, externalValues);
    else
      return s;
  }

  protected Literal evaluateVariable(ValueSymbol s, ValueInterface externalValues)
  throws ExprException
  {
    int idx;

    if (s.isVariable())
    {
      if (externalValues == null)
        throw evaluationException("Not able to bind variable '" + s.toVariable().getName() + "' to any value. No bind-values exist.");

      // A negative index, or a value of none of the listed types, ends in the unbound-variable
      // exception below.
      idx = externalValues.getValueIndex(s.toVariable().getName());
      if (idx >= 0)
      {
        if (externalValues.isNumeric(idx))
          return new Literal(externalValues.getDoubleValue(idx));
        else
        if (externalValues.isString(idx))
          return new Literal(externalValues.getStringValue(idx));
        else
        if (externalValues.isBoolean(idx))
          return new Literal(externalValues.getBooleanValue(idx));
        else
        if (externalValues.isTimestamp(idx))
          return new Literal(externalValues.getTimestampValue(idx));
        else
        if (externalValues.isGeometry(idx))
          return new Literal(externalValues.getGeometryValue(idx));
        else
        if (externalValues.isUserDefined(idx))
          return new Literal(externalValues.getUserDefinedValue(idx));
      }
      throw evaluationException("Not able to bind variable '" + s.toVariable().getName() + "' to any value.");
    }
    else
      return null;
  }

  protected Literal evaluateRelOpr(int opr, SymbolStack stack, ValueInterface externalValues)
  throws ExprException
  {
    // Operands come off the stack in reverse order, so the right operand is popped first.
    ValueSymbol arg2 = stack.pop().toValueSymbol();
    ValueSymbol arg1 = stack.pop().toValueSymbol();
    return getWorkLiteral(arg1.compareTo(opr, arg2, externalValues));
  }

  protected Literal evaluateOpr(Symbol oprSymbol, SymbolStack stack, ValueInterface externalValues)
  throws ExprException
  {
    ValueSymbol arg1;
    ValueSymbol arg2;
    Literal lit = getWorkLiteral();

    if (oprSymbol.getSymbolCategory() == Symbol.USERDEFINED_UNARY_OPERATOR) // user defined unary operator
      oprEvaluator.operatorUnaryUSERDEFINED(oprSymbol.getSymbolType(), stack.pop().toValueSymbol(), externalValues, lit);
    else
    if (oprSymbol.getSymbolCategory() == Symbol.USERDEFINED_BINARY_OPERATOR) // user defined binary operator
    {
      arg2 = stack.pop().toValueSymbol();
      arg1 = stack.pop().toValueSymbol();
      oprEvaluator.operatorBinaryUSERDEFINED(oprSymbol.getSymbolType(), arg1, arg2, externalValues, lit);
    }
    else
    {
      switch (oprSymbol.getSymbolType())
      {
        case Symbol.NOT: // NOT
          oprEvaluator.operatorUnaryNOT(stack.pop().toValueSymbol(), externalValues, lit);
          break;
        case Symbol.UNARY_MINUS: // unary minus
          oprEvaluator.operatorUnaryMINUS(stack.pop().toValueSymbol(), externalValues, lit);
          break;
        default:
          arg2 = stack.pop().toValueSymbol();
          arg1 = stack.pop().toValueSymbol();

          switch (oprSymbol.getSymbolType())
          {
            case Symbol.OR:
              oprEvaluator.operatorBinaryOR(arg1, arg2, externalValues, lit);
              break;
            case Symbol.AND:
              oprEvaluator.operatorBinaryAND(arg1, arg2, externalValues, lit);
              break;
            case Symbol.ADD:
              oprEvaluator.operatorBinaryADD(arg1, arg2, externalValues, lit);
              break;
            case Symbol.SUBTRACT:
              oprEvaluator.operatorBinarySUBTRACT(arg1, arg2, externalValues, lit);
              break;
            case Symbol.MULTIPLY:
              oprEvaluator.operatorBinaryMULTIPLY(arg1, arg2, externalValues, lit);
              break;
            case Symbol.DIVIDE:
              oprEvaluator.operatorBinaryDIVIDE(arg1, arg2, externalValues, lit);
              break;
          }
          break;
      }
    }
    return lit;
  }

  protected Literal evaluateIn(SymbolStack stack, int numOfArg, ValueInterface externalValues)
  throws ExprException
  {
    ValueSymbol arg1;
    int i;

    // The buffer is reused between IN evaluations and grows only when a larger argument count is
    // seen.
    if (inOprStack == null)
      inOprStack = new ValueSymbol[numOfArg];
    if (inOprStack.length < numOfArg)
      inOprStack = new ValueSymbol[numOfArg];

    // The list values are popped first, and the tested value is the one left beneath them.
    for (i = 0; i < numOfArg; i++)
      inOprStack[i] = stack.pop().toValueSymbol();

    arg1 = stack.pop().toValueSymbol();

    for (i = 0; i < numOfArg; i++)
    {
      // Stops at the first equal list value; relational type 601 is used as equality.
      if (arg1.compareTo(Symbol.EQUAL, inOprStack[i], externalValues)) // equality
        return getWorkLiteral(true);
    }

    return getWorkLiteral(false);
  }

  protected Literal evaluateFunction(Function f, SymbolStack stack, ValueInterface externalValues)
  throws ExprException
  {
    int funcIdx = f.getFunctionIndex();
    FunctionInterface func = funcMan.getFunction(funcIdx);
    int numParm = f.getNumParm();
    int parmIdx;
    ValueSymbol s;
    Object[] parm = null;

    if (numParm > 0)
      parm = new Object[numParm];

    // The isDefined functions take variable names instead of values
    String fname = f.getName();
    if ( !fname.equalsIgnoreCase("isdefined") 
         && !fname.equalsIgnoreCase("isdefinedandtrue") 
         && !fname.equalsIgnoreCase("isdefinedandfalse")
         && !fname.equalsIgnoreCase("isdefinedandequals") )
    {
      // Pops in reverse so that parm[0] holds the first argument as written.
      for (parmIdx = numParm -1; parmIdx >= 0; parmIdx--)
      {
        s = stack.pop().toValueSymbol();

        if (s.isNull(externalValues))
          parm[parmIdx] = null;
        else
        if (s.isNumeric(externalValues))
          parm[parmIdx] = new Double(s.getDoubleValue(externalValues));
        else
        if (s.isString(externalValues))
          parm[parmIdx] = s.getStringValue(externalValues);
        else
        if (s.isBoolean(externalValues))
          parm[parmIdx] = new Boolean(s.getBooleanValue(externalValues));
        else
        if (s.isTimestamp(externalValues))
          parm[parmIdx] = s.getTimestampValue(externalValues);
        else
        if (s.isGeometry(externalValues))
          parm[parmIdx] = s.getGeometryValue(externalValues);
        else
        if (s.isUserDefined(externalValues))
          parm[parmIdx] = s.getUserDefinedValue(externalValues);
        else
          parm[parmIdx] = s.getStringValue(externalValues);
      }
    }
    else // isDefined
    {
      // The isDefined family takes names, not values; here parameters fill from index 0 while
      // popping, so with two or more they come out in reverse of their written order.
      for (parmIdx = 0; parmIdx < numParm; parmIdx++)
      {
        s = stack.pop().toValueSymbol();

        if (s.isVariable())
          parm[parmIdx] = s.toVariable().getName();
        else
        if (s.isLiteral())
          parm[parmIdx] = s.toLiteral().getStringValue();
        else
          throw new ExprException(ExprException.PARSE_ERROR,"Only variables name with or without quotes are supported when using the functions IsDefined, IsDefinedAndTrue or IsDefinedAndFalse");
      }
    }

    if (f.isNumeric())
      return getWorkLiteral(func.evaluateDouble(parm, externalValues));
    else
    if (f.isString())
      return getWorkLiteral(func.evaluateString(parm, externalValues));
    else
    if (f.isBoolean())
      return getWorkLiteral(func.evaluateBoolean(parm, externalValues));
    else
    if (f.isTimestamp())
      return getWorkLiteral(func.evaluateTimestamp(parm, externalValues));
    else
    if (f.isGeometry())
      return getWorkLiteral(func.evaluateGeometry(parm, externalValues));
    else
    if (f.isUserdefined())
      return getWorkLiteral(func.evaluateUserdefined(parm, externalValues));
    else
      throw evaluationException("Invalid returntype of function: " + f.getName());
  }

  protected Literal evaluateIf(SymbolStack stack, ValueInterface externalValues)
  throws ExprException
  {
    return null;
  }

  protected ExprException evaluationException(String msg)
  {
    return new ExprException(ExprException.EVALUATION_ERROR, msg);
  }

  /**
   * Return an empty Literal. Either a new one or by
   * reusing a previously used.
   */
  protected Literal getWorkLiteral()
  {
    // Reuses a slot left by a previous call to this method, or creates one; there is no bound
    // check, so more results than postfix symbols would overflow the array.
    if (workLiteral[workIdx] == null)
      workLiteral[workIdx] = new Literal();
    workIdx++;
    return workLiteral[workIdx - 1];
  }

  protected Literal getWorkLiteral(boolean value)
  {
    Literal lit = getWorkLiteral();
    lit.set(value);
    return lit;
  }

  protected Literal getWorkLiteral(String value)
  {
    Literal lit = getWorkLiteral();
    lit.set(value);
    return lit;
  }

  protected Literal getWorkLiteral(double value)
  {
    Literal lit = getWorkLiteral();
    lit.set(value);
    return lit;
  }

  protected Literal getWorkLiteral(Timestamp value)
  {
    Literal lit = getWorkLiteral();
    lit.set(value);
    return lit;
  }

  protected Literal getWorkLiteral(Geometry value)
  {
    Literal lit = getWorkLiteral();
    lit.set(value);
    return lit;
  }

  protected Literal getWorkLiteral(Object value)
  {
    Literal lit = getWorkLiteral();
    lit.set(value);
    return lit;
  }

   /**
    * Set the evaluator used for evaluating the operators, such as NOT, AND, OR, ADD etc
    */
  public void setOperatorEvaluator(OperatorEvaluatorInterface oprEvaluator)
  {
    this.oprEvaluator = oprEvaluator;
  }

  /**
   * If true the expression/predicate will be evaluated using short
   * circuit evaluation (see comment for useShortCircuitEvaluation).
   */
  public boolean isShortCircuitEvaluation()
  {
    return useShortCircuitEvaluation;
  }

  /**
   * If true the expression/predicate will be evaluated using short
   * circuit evaluation, i.e. the first false condition in a logical
   * conjunction between two conditions (one or more AND) or the first
   * true condition in a logical disjunction (one or more OR) will make
   * the evaluation skip the rest of the conditions in the conjunction chain
   * or disjuction chain.
   */
  public void useShortCircuitEvaluation(boolean useShortCircuitEvaluation)
  {
    this.useShortCircuitEvaluation = useShortCircuitEvaluation;
  }
}
