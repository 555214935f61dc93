/*
 * Wraps LogProxy so that each of its calls, setLog and getLog included, holds this proxy's monitor
 * and runs one thread at a time. Only calls made through the proxy are serialized; code that holds
 * the target logger directly does not take this lock.
 */
package com.vellatra.jdaf.log.pub;

/**
 * Log proxy whose calls are all synchronized.
 */
public class LogProxySynchronized extends LogProxy
{
    public LogProxySynchronized(LogInterface log)
    {
        super(log);
    }

    public synchronized void setLog(LogInterface log)
    {
        super.setLog(log);
    }

    public synchronized LogInterface getLog()
    {
        return super.getLog();
    }

    /////////////////////////////////////////////////////////////////////
    // From LogInterface
    /////////////////////////////////////////////////////////////////////

    public synchronized void setThreadId(String threadId)
    {
        super.setThreadId(threadId);
    }

    public synchronized void setSessionId(String sessionId)
    {
        super.setSessionId(sessionId);
    }

    public synchronized void setSequenceNo(long sequenceNo)
    {
        super.setSequenceNo(sequenceNo);
    }

    public synchronized void write(int level, String msg1, String msg2, String msg3)
    {
        super.write(level, msg1, msg2, msg3);
    }

    public synchronized void write(int level, String msg1, String msg2, String msg3, Throwable e)
    {
        super.write(level, msg1, msg2, msg3, e);
    }

    public synchronized void write(int level, String msg1, String msg2, String msg3, long durationInMilliSec)
    {
        super.write(level, msg1, msg2, msg3, durationInMilliSec);
    }

    public synchronized void write(int level, String msg1, String msg2, String msg3, long durationInMilliSec, Throwable e)
    {
        super.write(level, msg1, msg2, msg3, durationInMilliSec, e);
    }

    public synchronized void write(int level, String sessionId, long sequenceNo, String threadId, String msg1, String msg2, String msg3, long durationInMilliSec, Throwable e)
    {
        // The inherited method calls this object's setters and write, which take the same monitor
        // again; Java monitors are reentrant, so setting the context and writing the entry happen
        // as one step that no other call through this proxy can split.
        super.write(level, sessionId, sequenceNo, threadId, msg1, msg2, msg3, durationInMilliSec, e);
    }

    public synchronized void clear()
    {
        super.clear();
    }
}
