/*
 * Declares one callback that receives a Throwable and answers with a boolean.
 */
package com.vellatra.jdaf.log.pub;

public interface ExceptionHandler
{
    public boolean handleException(Throwable e);
}
