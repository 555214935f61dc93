package com.vellatra.jdaf.expression;

import com.vividsolutions.jts.geom.Geometry;

import java.sql.Timestamp;

/** Symbol with exaluation interface to get value from ValueInterface,
 *  for a variable name.
 */
class Variable extends ValueSymbol {
    protected String name ; /* without surrounding [] */
    protected int    variableIdx; /* when evaluating the index to the value object
                                   (called: DataValue here) for the name is defined */

    public Variable(String name) throws ExprException {
        // 902 is the symbol code passed to ValueSymbol for every variable; the copy constructor
        // uses the same value, so keep both in step.
        super(VARIABLE); 
        // The name is stored trimmed, but the empty check below tests the untrimmed argument, so a
        // name of only blanks passes it.
        this.name = name.trim();
        this.variableIdx = -1;
        if (name.length() <= 0) {
            throw this.evaluationException("Error in expression. Length of variablename is 0");
        }
    }
    /**
     * Copies the cached index too, so a copy resolves against the same value layout as its source
     * until clearValueIndex is called.
     */
    public Variable(Variable v) {
        super(VARIABLE); 
        this.name = v.name ;
        this.variableIdx = v.variableIdx;
    }
    @Override public Symbol copy() { return new Variable(this); }
    /** value interfaces */
    @Override public boolean  isNull(ValueInterface value) throws ExprException {
        // Every accessor first resolves the index; the first call against a ValueInterface fixes
        // the index for all later calls.
        this.getIndexForName(value);
        return value.isNull(this.variableIdx);
    }
    @Override public boolean isBoolean(ValueInterface value) throws ExprException {
        this.getIndexForName(value);
        return value.isBoolean(this.variableIdx);
    } 
    @Override public boolean isNumeric(ValueInterface value) throws ExprException {
        this.getIndexForName(value);
        return value.isNumeric(this.variableIdx);
    } 
    @Override public boolean isString(ValueInterface value) throws ExprException {
        this.getIndexForName(value);
        return value.isString(this.variableIdx);
    } 
    @Override public boolean isTimestamp(ValueInterface value) throws ExprException {
        this.getIndexForName(value);
        return value.isTimestamp(this.variableIdx);
    } 
    @Override public boolean isGeometry(ValueInterface value) throws ExprException {
        this.getIndexForName(value);
        return value.isGeometry(this.variableIdx);
    } 
    @Override public boolean isUserDefined(ValueInterface value) throws ExprException {
        this.getIndexForName(value);
        return value.isUserDefined(this.variableIdx);
    } 
    @Override public double getDoubleValue(ValueInterface value) throws ExprException {
        this.getIndexForName(value);
        return value.getDoubleValue(this.variableIdx);
    }
    @Override public String getStringValue(ValueInterface value) throws ExprException {
        this.getIndexForName(value);
        return value.getStringValue(this.variableIdx);
    }
    @Override public boolean getBooleanValue(ValueInterface value) throws ExprException {
        this.getIndexForName(value);
        return value.getBooleanValue(this.variableIdx);
    }
    @Override public Timestamp getTimestampValue(ValueInterface value) throws ExprException {
        this.getIndexForName(value);
        return value.getTimestampValue(this.variableIdx);
    }    
    @Override public Geometry getGeometryValue(ValueInterface value) throws ExprException {
        this.getIndexForName(value);
        return value.getGeometryValue(this.variableIdx);
    }    
    @Override public Object getUserDefinedValue(ValueInterface value) throws ExprException {
        this.getIndexForName(value);
        return value.getUserDefinedValue(this.variableIdx);
    }    
    /**
      *  Get name of the variable
      *  @return Name without surrounding [ ]
      */
    public String getName() {
        return this.name;
    }

    /**
     * Must be called before evaluating against a ValueInterface whose names map to other indexes,
     * since the cached index would otherwise point at the wrong value.
     */
    @Override public void clearValueIndex() {
        this.variableIdx = -1;
    }

    @Override public boolean isVariable() {
      return true;
    }

    /** Get the index of a value Object (called DataValue here), which describes the datatype
      *  and the value of the variable name.<br>
      * Since one instantiated variable may evaluate
      * many Datavalue objects, the index is kept in the variable and used for all consecutive evaluations.<br>
      * If it is the first call, the index belonging to this variablename is searched for.<br>
      * and returned.
      */
    protected void getIndexForName(ValueInterface value) throws ExprException {
        
        // A null ValueInterface is rejected even when an index is already cached.
        if (value == null) {
           throw this.evaluationException("Error in expression. Could not resolve variable " + this.name + ". ValueInterface is null");
        }
        // -1 means unresolved; any index of zero or more is reused without asking the
        // ValueInterface again.
        if (this.variableIdx >= 0) return;
          this.variableIdx = value.getValueIndex(this.name);
          // A negative result from getValueIndex means the name is unknown, and the index stays
          // negative so the next call searches again.
          if (this.variableIdx < 0) {
              throw this.evaluationException("Error in expression. No value for variable name: " + this.name);
          }
    }
    protected ExprException evaluationException(String msg) {
         // Error code 3 marks evaluation errors; AbstractFunction uses the same code.
         return new ExprException(ExprException.EVALUATION_ERROR, msg);
    } 
  

}
