/*
 * Forwards every LogInterface call to a target logger that setLog can swap at runtime, so callers
 * keep one reference while the log setup changes. A null target turns each call into a no-op, and
 * getLog returns whatever target is set.
 */
package com.vellatra.jdaf.log.pub;

/**
 * Log ProxyDevice, for dynamic log-setup.
 */
public class LogProxy implements LogInterface
{
    //
    // MEMBERS
    //
    protected LogInterface log = null;

    //
    // Constructors
    //

    public LogProxy(LogInterface log)
    {
        this.log = log;
    }

    //
    // METHODS ...
    //

    public void setLog(LogInterface log)
    {
        // Passing null silences the proxy until a logger is set again.
        this.log = log;
    }

    public LogInterface getLog()
    {
        return log;
    }

    /////////////////////////////////////////////////////////////////////
    // From LogInterface
    /////////////////////////////////////////////////////////////////////

    public void setThreadId(String threadId)
    {
        if (log != null) log.setThreadId(threadId);
    }

    public void setSessionId(String sessionId)
    {
        if (log != null) log.setSessionId(sessionId);
    }

    public void setSequenceNo(long sequenceNo)
    {
        if (log != null) log.setSequenceNo(sequenceNo);
    }

    public void write(int level, String msg1, String msg2, String msg3)
    {
        if (log != null) log.write(level, msg1, msg2, msg3);
    }

    public void write(int level, String msg1, String msg2, String msg3, Throwable e)
    {
        if (log != null) log.write(level, msg1, msg2, msg3, e);
    }

    public void write(int level, String msg1, String msg2, String msg3, long durationInMilliSec)
    {
        if (log != null) log.write(level, msg1, msg2, msg3, durationInMilliSec);
    }

    public void write(int level, String msg1, String msg2, String msg3, long durationInMilliSec, Throwable e)
    {
        if (log != null) log.write(level, msg1, msg2, msg3, durationInMilliSec, e);
    }

    public void write(int level, String sessionId, long sequenceNo, String threadId, String msg1, String msg2, String msg3, long durationInMilliSec, Throwable e)
    {
        // Goes through this proxy's own setters and six-argument write instead of the target's
        // nine-argument write, so a subclass that overrides those methods also covers this path.
        setSessionId(sessionId);
        setSequenceNo(sequenceNo);
        setThreadId(threadId);
        write(level, msg1, msg2, msg3, durationInMilliSec, e);
    }

    public void clear()
    {
        if (log != null) log.clear();
    }
}
