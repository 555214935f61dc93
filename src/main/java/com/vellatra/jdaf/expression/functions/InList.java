/*
 * Checks, case-insensitively, whether a search string is one of the items of a separated list,
 * with a comma as the default separator and an optional third argument to change it.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;

import java.util.StringTokenizer;

public class InList extends AbstractFunction {

    public InList() {
        super();
    }
    @Override
    public String getName(){
        return "inlist";
    }
    @Override
    public String getReturnType(){
        return "boolean";
    }
   
 

    @Override
    public boolean evaluateBoolean(Object[] parm, ValueInterface v) throws ExprException {
        try {
            String search = (String) parm[0];  
            String list   = (String) parm[1];
            String separator = ",";
            if (parm.length>2) {
               separator = (String) parm[2];
            }
            // The tokenizer starts with whitespace delimiters, but each nextToken(separator) call
            // switches the delimiter set to the separator's characters for this and later calls.
            // For search "b" and list "a, b ,c" the tokens are "a", " b " and "c", and the trimmed
            // " b " matches.
            StringTokenizer token = new StringTokenizer(list);
            String t;
            while ((token.hasMoreTokens())) {
               t = token.nextToken(separator);
               if ((t != null) && (t.trim().equalsIgnoreCase(search))) return true;
            }
            return false;
        } catch (Exception e) {
            // Missing or non-string arguments surface here as an evaluation error.
            throw super.evaluationException("Function InList: 2-3 string arguments expected:" + e.getMessage());
        }
    }
}
