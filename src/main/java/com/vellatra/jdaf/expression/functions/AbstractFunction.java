package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vividsolutions.jts.geom.Geometry;

import java.sql.Timestamp;

/**
 * Base for extension functions: every evaluate method throws, so a subclass overrides only the
 * ones matching its return type, and a call for any other type fails with an ExprException.
 */
public abstract class AbstractFunction implements FunctionInterface {
  
   public AbstractFunction() {
   }
   /**
    *    Evaluate the expression and annotate the result as a double.<br>
    *    The Base class AbstractFunction does not allow this method.
    *    To allow it, the method must be overridden in the extensions class.
    *    @param parm Pointer to an array of Parameter instances.<br>
    *          Use e.g.: String parameter = (String) parm[0]; for a String value.
    *    @param valueInterface Pointer to values connected to the evaluation
    *    @throws ExprException if the function does not support this return type
    */
    @Override
    public double evaluateDouble(Object[] parm, ValueInterface valueInterface)    throws ExprException  { 
       // getName is left to the subclass, so the message names the concrete function.
       throw this.evaluationException("Returntype double not valide for function " + this.getName());
    }
    /**
    *    Evaluate the expression and annotate the result as a String.<br>
    *    The Base class AbstractFunction does not allow this method.
    *    To allow it, the method must be overridden in the extensions class.
    *    @param parm Pointer to an array of Parameter instances.<br>
    *          Use e.g.: String parameter = (String) parm[0]; for a String value.
    *    @param valueInterface Pointer to values connected to the evaluation
    *    @throws ExprException if the function does not support this return type
    */
    @Override
    public String evaluateString(Object[] parm, ValueInterface valueInterface)    throws ExprException  { 
       throw this.evaluationException("Returntype String not valide for function " + this.getName());
    }
     /**
    *    Evaluate the expression and annotate the result as a boolean.<br>
    *    The Base class AbstractFunction does not allow this method.
    *    To allow it, the method must be overridden in the extensions class.
    *    @param parm Pointer to an array of Parameter instances.<br>
    *          Use e.g.: String parameter = (String) parm[0]; for a String value.
    *    @param valueInterface Pointer to values connected to the evaluation
    *    @throws ExprException if the function does not support this return type
    */
    @Override
    public boolean evaluateBoolean(Object[] parm, ValueInterface valueInterface)    throws ExprException  { 
       throw this.evaluationException("Returntype boolean not valide for function " + this.getName());
    }
    /**
    *    Evaluate the expression and annotate the result as a Timestamp.<br>
    *    The Base class AbstractFunction does not allow this method.
    *    To allow it, the method must be overridden in the extensions class.
    *    @param parm Pointer to an array of Parameter instances.<br>
    *          Use e.g.: String parameter = (String) parm[0]; for a String value.
    *    @param valueInterface Pointer to values connected to the evaluation
    *    @throws ExprException if the function does not support this return type
    */
    @Override
    public Timestamp evaluateTimestamp(Object[] parm, ValueInterface valueInterface)    throws ExprException  { 
       throw this.evaluationException("Returntype Timestamp not valide for function " + this.getName());
    }
     /**
    *    Evaluate the expression and annotate the result as a Geometry.<br>
    *    The Base class AbstractFunction does not allow this method.
    *    To allow it, the method must be overridden in the extensions class.
    *    @param parm Pointer to an array of Parameter instances.<br>
    *          Use e.g.: String parameter = (String) parm[0]; for a String value.
    *    @param valueInterface Pointer to values connected to the evaluation
    *    @throws ExprException if the function does not support this return type
    */
    @Override
    public Geometry evaluateGeometry(Object[] parm, ValueInterface valueInterface)    throws ExprException  { 
       throw this.evaluationException("Returntype Geometry not valide for function " + this.getName());
    }
     /**
    *    Evaluate the expression and annotate the result as a userdefined object.<br>
    *    The Base class AbstractFunction does not allow this method.
    *    To allow it, the method must be overridden in the extensions class.
    *    @param parm Pointer to an array of Parameter instances.<br>
    *          Use e.g.: String parameter = (String) parm[0]; for a String value.
    *    @param valueInterface Pointer to values connected to the evaluation
    *    @throws ExprException if the function does not support this return type
    */
    @Override
    public Object evaluateUserdefined(Object[] parm, ValueInterface valueInterface)    throws ExprException  { 
       throw this.evaluationException("Returntype 'userdefined' not valide for function " + this.getName());
    }

   
    /**
     * Code 3 matches the evaluation errors raised by Variable.
     */
    protected ExprException evaluationException(String msg) {
         return new ExprException(ExprException.EVALUATION_ERROR, msg);
    } 

}
