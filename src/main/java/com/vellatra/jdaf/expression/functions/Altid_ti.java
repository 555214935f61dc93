/*
 * Provides the expression function altid_ti, which ignores its arguments and the value interface
 * and always yields 10.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

/**
 * Extension function altid_ti, which always returns 10.
 */
public class Altid_ti extends AbstractFunction  { 
     
    /**
      *    Creates a new Altid_ti
      */
    public Altid_ti() {
        super();
    }
    @Override
    public String getName(){
        return "altid_ti";
    }
    @Override
    public String getReturnType(){
        return "double";
    }
   
    /**
     * Only the double result is overridden, so asking for any other result type reaches the base
     * class and throws.
     */
    @Override
    public double evaluateDouble(Object[] parm, ValueInterface v)    throws ExprException  { 
      return 10d;
    }
   
     
 }
