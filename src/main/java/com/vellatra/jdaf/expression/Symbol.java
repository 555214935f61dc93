/*
 * Base token of the expression engine. Each symbol carries a numeric type whose hundreds digit
 * names its category, plus an argument count, a nesting level and an optional short-circuit link.
 * ValueSymbol overrides isValueSymbol so toValueSymbol can downcast, and toFunction works the same
 * way through isFunction.
 */
package com.vellatra.jdaf.expression;

public class Symbol {
    // Type categories

    public static final int FACTOR = 100;
    /**
     * Each symbol type is its category times FACTOR plus a small offset; for example, OR = 501
     * lies in category 5, LOG_OPERATOR.
     */
    public static final int UNDEFINED = 0;
    public static final int PARENTHESIS = 1;
    public static final int COMMA_OPERATOR = 2;
    public static final int USERDEFINED_UNARY_OPERATOR = 3;
    public static final int USERDEFINED_BINARY_OPERATOR = 4;
    public static final int LOG_OPERATOR = 5;
    public static final int REL_OPERATOR = 6;
    public static final int ARIT_OPERATOR = 7;
    public static final int CONDITION = 8;
    public static final int VALUE = 9;
    public static final int FUNCTION = 10;
    public static final int OTHER = 11;

    // symbol types;
    public static final int PAR_START = 1 * FACTOR;
    public static final int LEFT_PAR = 101;
    public static final int RIGHT_PAR = 102;
    public static final int COMMA = 200;
    /**
     * This and the other *_START constants equal their category times FACTOR and mark the lower
     * end of that category's type range. The types themselves start one above it, except COMMA =
     * 200, which has no offset.
     */
    public static final int LOG_OPERATOR_START = 5 * FACTOR;
    public static final int OR = 501;
    public static final int AND = 502;
    public static final int NOT = 503;
    public static final int REL_OPERATOR_START = 6 * FACTOR;
    public static final int EQUAL = 601;
    public static final int NOT_EQUAL = 602;
    public static final int LESS = 603;
    public static final int LESS_OR_EQUAL = 604;
    public static final int GREATER = 605;
    public static final int GREATER_OR_EQUAL = 606;
    public static final int IN = 607;
    public static final int LIKE = 608;
    public static final int ARIT_OPERATOR_START = 7 * FACTOR;
    public static final int ADD = 701;
    public static final int SUBTRACT = 702;
    public static final int MULTIPLY = 703;
    public static final int DIVIDE = 704;
    public static final int UNARY_MINUS = 705;
    public static final int CONDITION_START = 8 * FACTOR;
    public static final int IF = 801;
    public static final int THEN = 802;
    public static final int ELSE = 803;
    public static final int ENDIF = 804;
    public static final int VALUE_START = 9 * FACTOR;
    public static final int LITERAL = 901;
    public static final int VARIABLE = 902;
    public static final int FALSE = 903;
    public static final int TRUE = 904;
    public static final int NULL = 905;
    public static final int FUNCTION_START = 10 * FACTOR;
    public static final int UNKNOWN_FUNCTION = 1001;
    public static final int OTHER_START = 11 * FACTOR;
    public static final int USERDEFINED_UNARY_OPERATOR_START = 3 * FACTOR;
    public static final int USERDEFINED_BINARY_OPERATOR_START = 4 * FACTOR;
    /**
     * The category is left UNDEFINED here and worked out from the type on first request.
     */
    protected int symbolType = UNDEFINED;
    protected int symbolCategory = UNDEFINED;
    protected int numOfArguments = 0;
    protected int level = 0;
    protected Symbol shortCircuitChain = null;

    public Symbol(int symbolType) {
        this.symbolType = symbolType;
    }

    /**
     * Copies type, category and level only; the copy's argument count starts at 0 and its
     * short-circuit link at null.
     */
    public Symbol(Symbol s) {
        symbolType = s.symbolType;
        symbolCategory = s.symbolCategory;
        level = s.level;
    }

    public Symbol copy() {
        return new Symbol(this);
    }

    public int getSymbolType() {
        return symbolType;
    }

    public int getSymbolCategory() {
        // Integer division drops the offset: LESS = 603 gives 603 / 100 = 6, REL_OPERATOR. The
        // result is cached, but a type below 100 yields UNDEFINED again and is recomputed on every
        // call.
        if (symbolCategory == UNDEFINED) {
            symbolCategory = symbolType / FACTOR;
        }
        return symbolCategory;
    }

    public int getNumOfArguments() {
        return numOfArguments;
    }

    public int getLevel() {
        return level;
    }

    public void setNumOfArguments(int num) {
        numOfArguments = num;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isValueSymbol() {
        return false;
    }

    public boolean isFunction() {
        return false;
    }

    /**
     * Returns null rather than throwing when the symbol is not a value.
     */
    public ValueSymbol toValueSymbol() {
        if (isValueSymbol()) {
            return (ValueSymbol) this;
        }
        return null;
    }

    public Function toFunction() {
        if (isFunction()) {
            return (Function) this;
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints only the numeric type code, e.g. "502" for AND.
        return "" + symbolType;
    }

    public Symbol getShortCircuitChain() {
        return shortCircuitChain;
    }

    public void setShortCircuitChain(Symbol shortCircuitChain) {
        this.shortCircuitChain = shortCircuitChain;
    }
}
