/*
 * Turns the lexer's symbol stream into builder callbacks by recursive descent, one method per
 * grammar rule. Precedence runs from OR through AND, NOT and relations down to the additive,
 * multiplicative and unary levels and factors. The methods share a one-symbol lookahead in
 * current, advanced by getNext, and the finished flag that getNext sets once input runs out. Guard
 * keywords get a nesting level stamped on them, functions and IN get their argument counts, and
 * errors become ExprException with the lexer's position.
 */
package com.vellatra.jdaf.expression;

/**
 * Recursive descent parser for expressions and predicates. The symbols are read
 * from the lexer, and the parse builder is called before and after each
 * grammar construct and for every terminal symbol.
 **/
public class Parser {

  protected Lexer lex = null;
  protected ParseBuilderInterface builder = null;
  /**
   * One-symbol lookahead; after input ends it still holds the last symbol, which is why checks
   * test finished before reading it.
   */
  protected Symbol current = null;
  protected boolean finished = false;
  /**
   * Depth of guards currently open, used to give each guard's keywords a shared level number.
   */
  protected int level = 0;

  public Parser(Lexer lex) {
    this.lex = lex;

  }

  /** Parses a predicate */
  public void parsePredicate(ParseBuilderInterface builder) throws ExprException {
    this.builder = builder;

    builder.startParse();

    // Primes the lookahead; an empty predicate is caught by the finished check inside predicate.
    getNext();
    predicate();

    // A symbol left over after a complete predicate means trailing input, for example a closing
    // parenthesis with no opening one.
    if (!finished) {
      throw parseException("Unexpected symbol");
    }

    builder.endParse();
  }

  /** Parses an expression */
  public void parseExpression(ParseBuilderInterface builder) throws ExprException {
    this.builder = builder;

    builder.startParse();

    getNext();

    // Checked here because expr, unlike the other rule methods, reads current without testing
    // finished first.
    if (finished) {
      throw parseException("Empty expression");
    }
    expr();

    if (!finished) {
      throw parseException("Unexpected symbol");
    }

    builder.endParse();
  }

  protected void predicate() throws ExprException {
    builder.predicateStart();

    if (finished) {
      throw parseException("Unexpected end. Predicate expected");
    }

    // 801: 'if'
    if (current.getSymbolType() == Symbol.IF) {
      guardedConjunction();
    } else {
      conjunction();
    }

    // The right operand of OR is parsed by recursion, which consumes any further ORs itself, so
    // this loop runs at most once per call and a OR b OR c nests as a OR (b OR c) in the builder
    // calls.
    while (!finished && current.getSymbolType() == Symbol.OR) {
      builder.terminalSymbol(current);
      getNext();
      predicate();
    }

    builder.predicateEnd();
  }

  protected void conjunction() throws ExprException {
    builder.conjunctionStart();

    if (finished) {
      throw parseException("Unexpected end. Predicate expected");
    }

    negPredicate();

    while (!finished && current.getSymbolType() == Symbol.AND) {
      builder.terminalSymbol(current);
      getNext();
      conjunction();
    }

    builder.conjunctionEnd();
  }

  protected void negPredicate() throws ExprException {
    builder.negPredicateStart();

    if (finished) {
      throw parseException("Unexpected end. Predicate expected");
    }

    // Each NOT is forwarded and then applied to another negPredicate, so not not p yields two NOT
    // symbols.
    if (current.getSymbolType() == Symbol.NOT) {
      builder.terminalSymbol(current);
      getNext();
      negPredicate();
    } else {
      simplePredicate();
    }

    builder.negPredicateEnd();
  }

  protected void simplePredicate() throws ExprException {
    builder.simplePredicateStart();

    if (finished) {
      throw parseException("Unexpected end. Predicate expected");
    }

    // 101: left parenthesis, 102: right parenthesis
    if (current.getSymbolType() == Symbol.LEFT_PAR) {
      builder.terminalSymbol(current);
      getNext();

      predicate();

      // If input ends inside the parentheses, current still holds the last symbol read, so
      // finished is tested before that symbol.
      if (finished || current.getSymbolType() != Symbol.RIGHT_PAR) {
        throw parseException("Right parenteses expected");
      }

      builder.terminalSymbol(current);
      getNext();

    } else {

      // A boolean literal is accepted as a predicate on its own
      boolean isBoolLit = false;
      // Because a boolean literal is taken as a whole predicate here, it never becomes the left
      // side of a relation operator; any other symbol falls through to relPredicate.
      if (current.isValueSymbol()) {
        if (current.toValueSymbol().isLiteral()) {
          isBoolLit = current.toValueSymbol().toLiteral().isBoolean();
        }
      }

      if (isBoolLit) {
        builder.terminalSymbol(current);
        getNext();

      } else {
        relPredicate();
      }
    }

    builder.simplePredicateEnd();
  }

  protected void relPredicate() throws ExprException {
    builder.relPredicateStart();

    if (finished) {
      throw parseException("Unexpected end. Predicate expected");
    }

    simpleExpr();

    // Without a relation operator, the simple expression alone stands as the predicate.
    if (!finished &&
        current.getSymbolCategory() == Symbol.REL_OPERATOR) {
      // The operator symbol is saved because getNext moves current; for x IN (1, 2, 3), parmlist
      // returns 3, which is stored on the IN symbol.
      if (current.getSymbolType() == Symbol.IN) {
        // This relation operator takes a parameter list instead of a right-hand expression
        Symbol s = current;
        builder.terminalSymbol(current);

        getNext();

        int numOfParm = parmlist();
        s.setNumOfArguments(numOfParm);
      } else {
        builder.terminalSymbol(current);

        getNext();

        simpleExpr();
      }
    }

    builder.relPredicateEnd();
  }

  protected void expr() throws ExprException {
    builder.exprStart();

    if (current.getSymbolType() == Symbol.IF) {
      guardedExpr();
    } else {
      simpleExpr();
    }

    builder.exprEnd();
  }

  protected void simpleExpr() throws ExprException {
    builder.simpleExprStart();

    if (finished) {
      throw parseException("Unexpected end. Num./string expression expected");
    }

    term();

    // Additive and user-defined binary operators share this level, and the right operand is a full
    // simpleExpr, so a - b - c reaches the builder as a and -, followed by a nested simpleExpr for
    // b - c.
    while (!finished &&
        (current.getSymbolType() == Symbol.ADD ||
         current.getSymbolType() == Symbol.SUBTRACT ||
         current.getSymbolCategory() == Symbol.USERDEFINED_BINARY_OPERATOR)) {
      builder.terminalSymbol(current);
      getNext();
      simpleExpr();
    }

    builder.simpleExprEnd();
  }

  protected void guardedExpr() throws ExprException {
    guard(false);
  }

  protected void guardedConjunction() throws ExprException {
    guard(true);
  }

  // Parses 'if' ... 'then' ... 'else' chains closed by 'endif' (801..804)
  protected void guard(boolean isConjunction) throws ExprException {

    builder.guardedExprStart();

    // level is raised before the guard is read, so a guard nested in this one's predicate gets a
    // higher number; l keeps this guard's own value after the nested guard lowers level again.
    level++;
    int l = level;

    if (finished) {
      throw parseException("Unexpected end. 'if' expected");
    }

    // Chained form: each else followed by another if continues this loop, so if p then 1 else if q
    // then 2 else 3 endif is one guard whose five keywords all get level l and share one endif.
    while (!finished && current.getSymbolType() == Symbol.IF) {

      current.setLevel(l);
      builder.terminalSymbol(current);
      getNext();
      predicate();

      if (finished || current.getSymbolType() != Symbol.THEN) {
        throw parseException("'then' expected");
      }
      current.setLevel(l);

      builder.terminalSymbol(current);
      getNext();

      // A predicate guard's branches are conjunctions and an expression guard's are simple
      // expressions; the part after the last else is a simple expression for both.
      if (isConjunction) {
        conjunction();
      } else {
        simpleExpr();
      }

      if (finished || current.getSymbolType() != Symbol.ELSE) {
        throw parseException("'else' expected");
      }

      current.setLevel(l);
      builder.terminalSymbol(current);
      getNext();
    }

    simpleExpr();
    if (finished || current.getSymbolType() != Symbol.ENDIF) {
      throw parseException("'endif' expected");
    }
    current.setLevel(l);
    builder.terminalSymbol(current);
    getNext();
    level--;
    builder.guardedExprEnd();
  }

  protected void term() throws ExprException {
    builder.termStart();

    if (finished) {
      throw parseException("Unexpected end. Num./string expression expected");
    }

    unaryMinus();

    // Multiply and divide nest to the right like the additive operators, and bind tighter because
    // each of their operands is a unaryMinus.
    while (!finished && (current.getSymbolType() == Symbol.MULTIPLY || current.getSymbolType() == Symbol.DIVIDE)) {
      builder.terminalSymbol(current);
      getNext();
      term();
    }

    builder.termEnd();
  }

  protected void unaryMinus() throws ExprException {
    builder.unaryMinusStart();

    if (finished) {
      throw parseException("Unexpected end. Num./string expression expected");
    }

    // A minus in front of a factor is passed on as a unary minus symbol
    if (current.getSymbolType() == Symbol.SUBTRACT) {
      // The lexer's subtraction symbol is dropped and replaced, so -x reaches the builder as
      // UNARY_MINUS followed by x, and --x as two UNARY_MINUS symbols.
      builder.terminalSymbol(new Symbol(Symbol.UNARY_MINUS));

      getNext();
      unaryMinus();
    } else if (current.getSymbolType() == 3) {

      // A symbol of type 3 is forwarded unchanged and, like a minus, applies to the unaryMinus
      // that follows it.
      builder.terminalSymbol(current);

      getNext();
      unaryMinus();
    } else {

      factor();
    }
    builder.unaryMinusEnd();
  }

  protected void factor() throws ExprException {
    builder.factorStart();

    if (finished) {
      throw parseException("Unexpected end. Num./string expression expected");
    }

    // Functions are tested before plain values, and the parentheses here enclose a simple
    // expression, not a predicate.
    if (current.isFunction()) {
      function();
    } else if (current.getSymbolType() == Symbol.LEFT_PAR) {
      builder.terminalSymbol(current);
      getNext();
      simpleExpr();

      if (finished || current.getSymbolType() != Symbol.RIGHT_PAR) {
        throw parseException("Rightpar. expected");
      }

      builder.terminalSymbol(current);
      getNext();

    } else if (current.isValueSymbol()) {
      value();
    } else {
      throw parseException("Value, function or leftpar. expected");
    }

    builder.factorEnd();
  }

  protected void value() throws ExprException {
    builder.valueStart();

    if (finished) {
      throw parseException("Unexpected end. Value expected");
    }

    if (!current.isValueSymbol()) {
      throw parseException("Value expected");
    }

    builder.terminalSymbol(current);
    getNext();

    builder.valueEnd();
  }

  protected void function() throws ExprException {
    builder.functionStart();

    if (finished) {
      throw parseException("Unexpected end. Function expected");
    }

    // The function symbol is captured before getNext moves current, so the argument count can be
    // stored on it afterwards; max(a, b) gets 2 and f() gets 0.
    Function f = current.toFunction();
    builder.terminalSymbol(current);
    getNext();

    int numOfParm = parmlist();

    f.setNumParm(numOfParm);

    builder.functionEnd();
  }

  protected int parmlist() throws ExprException {
    int numOfParm = 0;
    builder.parmlistStart();
    if (finished) {
      throw parseException("Unexpected end. Leftpar. expected");
    }
    if (current.getSymbolType() != Symbol.LEFT_PAR) {
      throw parseException("Leftpar. expected");
    }

    builder.terminalSymbol(current);
    getNext();

    // Each pass parses and counts one argument; an empty list ends the loop at once.
    while (!finished && current.getSymbolType() != Symbol.RIGHT_PAR) {
      simpleExpr();
      numOfParm++;
      // 200: parameter delimiter
      if (current.getSymbolType() == Symbol.COMMA) {
        builder.terminalSymbol(current);
        getNext();
      }
    }

    if (finished || current.getSymbolType() != Symbol.RIGHT_PAR) {
      throw parseException("Rightpar. expected");
    }

    builder.terminalSymbol(current);
    getNext();

    builder.parmlistEnd();

    return numOfParm;
  }

  protected void getNext() throws ExprException {
    // finished is sticky, and current keeps the last symbol once input is exhausted.
    if (finished || !lex.moreSymbols()) {
      finished = true;
    } else {
      current = lex.nextSymbol();
    }
  }

  protected ExprException parseException(String msg) {
    // Returned rather than thrown, so callers write throw parseException(...); it carries the
    // lexer's expression text and its last string and position.
    return new ExprException(ExprException.PARSE_ERROR, msg, lex.expression(),
                             lex.lastString(), lex.lastPosition());
  }
}
