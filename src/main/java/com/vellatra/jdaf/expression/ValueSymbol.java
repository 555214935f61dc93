/*
 * Abstract value in an expression. Its type tests and typed getters take the ValueInterface that
 * supplies variable values during evaluation. On top of those abstract queries it implements
 * comparison: compareTo(int, ...) maps a relational operator onto the three-way compareTo or onto
 * like, so subclasses only need to answer type and value questions.
 */
package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.global.DoubleFormat;
import com.vividsolutions.jts.geom.Geometry;

import java.sql.Timestamp;

public abstract class ValueSymbol extends Symbol {

    public ValueSymbol(int symbolType) {
        super(symbolType);
    }

    public abstract boolean isNull(ValueInterface value) throws ExprException;

    public abstract boolean isNumeric(ValueInterface value) throws ExprException;

    public abstract boolean isString(ValueInterface value) throws ExprException;

    public abstract boolean isBoolean(ValueInterface value) throws ExprException;

    public abstract boolean isTimestamp(ValueInterface value) throws ExprException;

    public abstract boolean isGeometry(ValueInterface value) throws ExprException;

    public abstract boolean isUserDefined(ValueInterface value) throws ExprException;

    public abstract double getDoubleValue(ValueInterface value) throws ExprException;

    public abstract java.lang.String getStringValue(ValueInterface value) throws ExprException;

    public abstract boolean getBooleanValue(ValueInterface value) throws ExprException;

    public abstract Timestamp getTimestampValue(ValueInterface value) throws ExprException;

    public abstract Geometry getGeometryValue(ValueInterface value) throws ExprException;

    public abstract Object getUserDefinedValue(ValueInterface value) throws ExprException;
    public abstract void clearValueIndex() throws ExprException;

    public boolean isVariable() {
        return false;
    }

    public boolean isLiteral() {
        return false;
    }

    @Override
    public boolean isValueSymbol() {
        return true;
    }

    /**
     * Unlike Symbol.toValueSymbol, this casts without checking, so calling it on a non-Variable
     * throws ClassCastException.
     */
    public Variable toVariable() {
        return (Variable) this;
    }

    public Literal toLiteral() {
        return (Literal) this;
    }

    @Override
    public String toString() {
        try {
            // No ValueInterface is passed, and any ExprException yields an empty string. Numeric
            // is tested first, so a value that is both numeric and string prints as a number.
            if (isNumeric(null)) {
                return super.toString() + ": " + DoubleFormat.format(getDoubleValue(null));
            } else if (isString(null)) {
                return super.toString() + ": " + getStringValue(null);
            } else if (isBoolean(null)) {
                return super.toString() + ": " + getBooleanValue(null);
            } else if (isTimestamp(null)) {
                return super.toString() + ": " + getTimestampValue(null);
            }else if (isGeometry(null)) {
                return super.toString() + ": " + getGeometryValue(null);
            } else {
                return super.toString() + ": " + getStringValue(null);
            }
        } catch (ExprException e) {
            return "";
        }
    }

    public boolean compareTo(int Operator, ValueSymbol s, ValueInterface value) throws ExprException {
        switch (Operator) {
            case Symbol.EQUAL:
                return compareTo(s,value) == 0;
            case Symbol.NOT_EQUAL:
                return compareTo(s,value) != 0;
            case Symbol.LESS:
                return compareTo(s,value) < 0;
            case Symbol.LESS_OR_EQUAL:
                return compareTo(s,value) <= 0;
            case Symbol.GREATER:
                return compareTo(s,value) > 0;
            case Symbol.GREATER_OR_EQUAL:
                return compareTo(s,value) >= 0;
            case Symbol.LIKE:
                return like(s,value);
            // IN and every other operator fall through to false; only the six relational operators
            // and LIKE are evaluated here.
            default:
                return false;
        }
    }

    /** Compares two value symbols: returns -1 if this is less than s, 0 if equal
     * and 1 if this is greater than s. A null value sorts before any other value.
     */
    public int compareTo(ValueSymbol s, ValueInterface value) throws ExprException {

        boolean aIsNull = isNull(value);
        boolean bIsNull = s.isNull(value);
        if (aIsNull && bIsNull) {
            return 0;
        } else if (aIsNull && !bIsNull) {
            return -1;
        } else if (!aIsNull && bIsNull) {
            return 1;
        } else if (isBoolean(value)) {
            boolean b1 = getBooleanValue(value);
            boolean b2 = s.getBooleanValue(value);
            // false sorts before true.
            if (b1 == b2) {
                return 0;
            } else if (!b1) {
                return -1;
            } else {
                return 1;
            }
        } else if (isString(value)) {
            String s1 = getStringValue(value);
            String s2 = s.getStringValue(value);
            if (s1 == null) {
                s1 = "";
            }
            if (s2 == null) {
                s2 = "";
            }

            // Case-insensitive, so "abc" and "ABC" compare as 0; a null string counts as empty.
            return s1.compareToIgnoreCase(s2);
        } else if (isTimestamp(value)) {
            Timestamp t1 = getTimestampValue(value);
            Timestamp t2 = s.getTimestampValue(value);
            if (t1 == null) {
                // A null timestamp is treated as the earliest possible instant, so it sorts first.
                t1 = new Timestamp(Long.MIN_VALUE);
            }
            if (t2 == null) {
                t2 = new Timestamp(Long.MIN_VALUE);
            }
            return t1.compareTo(t2);
        } else if (isNumeric(value)) {
            double d1 = getDoubleValue(value);
            double d2 = s.getDoubleValue(value);
            // Only the sign of the difference is used. If either value is NaN the difference is
            // NaN, fails both tests, and the values compare as equal.
            double diff = d1 - d2;
            if (diff < 0) {
                return -1;
            } else if (diff > 0) {
                return 1;
            } else {
                return 0;
            }
        } else // User defined objects
        {
            Object o=getUserDefinedValue(value);
            // Non-null user-defined values are compared through Comparable, with s's value as the
            // argument.
            Comparable comp = (Comparable)o;
            return comp.compareTo(s.getUserDefinedValue(value));
        }
    }

    /* Compare for like expressions */
    private boolean like(ValueSymbol s, ValueInterface value) throws ExprException {
        // LIKE needs both sides typed as strings and raises an evaluation error otherwise.
        if (isString(value) == false || s.isString(value) == false) {
            throw new ExprException(ExprException.EVALUATION_ERROR, "String expression expected: ");
        }
        // Case-insensitive; only a leading and a trailing % or * act as wildcards, and the rest is
        // anchored at each end of the value that has no wildcard.
        String s1 = getStringValue(value).toUpperCase();
        String s2 = s.getStringValue(value).toUpperCase();
        // Determine wildcard
        int first = 0;
        int last = 0;
        // first is 1 when the pattern opens with a wildcard, and last is one short of the end when
        // the pattern closes with one. For "%AB%" that gives first = 1, last = 3 and part "AB".
        if (s2.length() > 0) {
            if ((s2.charAt(0) == '%') || (s2.charAt(0) == '*')) {
                first = 1;

            } else {
                first = 0;
            }
            if ((s2.charAt(s2.length() - 1) == '%') || (s2.charAt(s2.length() - 1) == '*')) {
                last = s2.length() - 1;

            } else {
                last = s2.length();
            }
        }
        // An empty pattern, or one made only of wildcards such as "%" (first 1, last 0) or "%%"
        // (first 1, last 1), leaves nothing to match and accepts any value.
        if (first < last) {
            String part = s2.substring(first, last);
            // Wildcards at both ends mean contains, a leading one alone means endsWith, a trailing
            // one alone means startsWith, and none means an exact match. For example, "AB%"
            // matches "ABC" through startsWith.
            if (first == 1 && last < s2.length()) {
                return s1.indexOf(part) >= 0;
            } else if (first == 1) {
                return s1.endsWith(part);
            } else if (last < s2.length()) {
                return s1.startsWith(part);
            } else {
                return s1.equals(part);
            }
        } else {
            return true;
        }

    }
}
