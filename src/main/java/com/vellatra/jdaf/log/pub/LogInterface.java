/*
 * Contract for the loggers and proxies: three setters fix the context for the entries that follow,
 * the write overloads record one entry with an optional duration and Throwable, and the
 * nine-argument write sets the context and writes in one call.
 */
package com.vellatra.jdaf.log.pub;

public interface LogInterface
{
    //
    // METHODS
    //
    public void setSessionId(String sessionId);
    public void setSequenceNo(long sequenceNo);
    public void setThreadId(String threadId);

    public void write(int level, String msg1, String msg2, String msg3);
    public void write(int level, String msg1, String msg2, String msg3, long durationInMilliSec);
    public void write(int level, String msg1, String msg2, String msg3, Throwable e);
    public void write(int level, String msg1, String msg2, String msg3, long durationInMilliSec, Throwable e);
    public void write(int level, String sessionId, long callId, String threadId, String msg1, String msg2, String msg3, long durationInMilliSec, Throwable e);
    
    public void clear();
}
