package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vividsolutions.jts.geom.Geometry;

import java.sql.Timestamp;

/** 
 * Interface to add new functions to an expression.
 */
public interface FunctionInterface {
  
    /** get the name of the function
     *  @return Name of the function.
    */
    String getName(); 
    
    /** get the return type of the function
     *  @return return type of the function (boolean, double, String, Timestamp, Geometry) or class for userdefined objects.
    */
    String getReturnType(); 
    
    /**
    *    Evaluate the expression and annotate the result as a double.<br>
    *    @param parm Pointer to an array of Parameter instances.<br>
    *          Use e.g.: String parameter = (String) parm[0]; for a String value.
    *    @param v Pointer to values connected to the evaluation
    *    @throws ExprException If runtime issues
    */
    double evaluateDouble(Object[] parm, ValueInterface v)    throws ExprException; 
    /**
    *    Evaluate the expression and annotate the result as a String.<br>
    *    @param parm Pointer to an array of Parameter instances.<br>
    *          Use e.g.: String parameter = (String) parm[0]; for a String value.
    *    @param v Pointer to values connected to the evaluation
    *    @throws ExprException If runtime issues
    */
    String evaluateString(Object[] parm, ValueInterface v)    throws ExprException ; 
    /**
    *    Evaluate the expression and annotate the result as a boolean.<br>
    *    @param parm Pointer to an array of Parameter instances.<br>
    *          Use e.g.: String parameter = (String) parm[0]; for a String value.
    *    @param v Pointer to values connected to the evaluation
    *    @throws ExprException If runtime issues
    */
    boolean evaluateBoolean(Object[] parm, ValueInterface v)    throws ExprException ; 
    /**
    *    Evaluate the expression and annotate the result as a Timestamp.<br>
    *    @param parm Pointer to an array of Parameter instances.<br>
    *          Use e.g.: String parameter = (String) parm[0]; for a String value.
    *    @param v Pointer to values connected to the evaluation
    *    @throws ExprException If runtime issues
    */
    Timestamp evaluateTimestamp(Object[] parm, ValueInterface v)    throws ExprException ; 
   /**
    *    Evaluate the expression and annotate the result as a Geometry.<br>
    *    @param parm Pointer to an array of Parameter instances.<br>
    *          Use e.g.: String parameter = (String) parm[0]; for a String value.
    *    @param v Pointer to values connected to the evaluation
    *    @throws ExprException If runtime issues
    */
    Geometry evaluateGeometry(Object[] parm, ValueInterface v)    throws ExprException ; 
  /**
    *    Evaluate the expression and annotate the result as a userdefined object.<br>
    *    @param parm Pointer to an array of Parameter instances.<br>
    *          Use e.g.: String parameter = (String) parm[0]; for a String value.
    *    @param v Pointer to values connected to the evaluation
    *    @throws ExprException If runtime issues
    */
    Object evaluateUserdefined(Object[] parm, ValueInterface v)    throws ExprException ; 
  
}
