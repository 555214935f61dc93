/*
 * Base for chained loggers: each write overload formats one entry through writeData and then
 * passes the same call to the next logger, if one was given, so a chain records every entry in
 * each medium in turn. Session id, sequence number and thread id are held per instance, and their
 * setters propagate down the chain, so context set once applies to the entries that follow.
 * writeData fixes the order of the fields and leaves the medium to subclasses through the abstract
 * start, write and end hooks.
 */
package com.vellatra.jdaf.log.pub;

import java.util.Calendar;
import java.util.Date;

abstract class AbstractLog implements LogInterface
{
    //
    // MEMBERS
    //
    private Date dt = null;
    /**
     * Reused for every entry; freezeDateTime loads it with the current time, and getDate and
     * getTime read their fields from it.
     */
    private Calendar cal = null;

    /**
     * Logger that receives every call after this one; null ends the chain.
     */
    private LogInterface next = null;  // Next logger in line
    /**
     * Context written into every entry until a setter changes it; empty strings and zero until
     * then.
     */
    protected String threadId = "";

    protected String sessionId = "";
    protected long sequenceNo = 0;

    //
    // Constructors
    //
    public AbstractLog()
    {
      cal = Calendar.getInstance();
    }

    public AbstractLog(LogInterface next)
    {
      cal = Calendar.getInstance();
      this.next = next;
    }

    //
    // METHODS ...
    //


    /////////////////////////////////////////////////////////////////////
    // From LogInterface
    /////////////////////////////////////////////////////////////////////

    public void setThreadId(String threadId)
    {
        this.threadId = threadId;
        if (next != null) next.setThreadId(threadId);
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
        if (next != null) next.setSessionId(sessionId);
    }

    public void setSequenceNo(long sequenceNo)
    {
        this.sequenceNo = sequenceNo;
        if (next != null) next.setSequenceNo(sequenceNo);
    }

    public void write(int level, String msg1, String msg2, String msg3)
    {
        // A duration of -1 marks the entry as having none; the subclasses then leave that field
        // empty or unset.
        writeData(level, msg1, msg2, msg3, -1, null);
        if (next != null) next.write(level, msg1, msg2, msg3);
    }

    public void write(int level, String msg1, String msg2, String msg3, Throwable e)
    {
        writeData(level, msg1, msg2, msg3, -1, e);
        if (next != null) next.write(level, msg1, msg2, msg3, e);
    }

    public void write(int level, String msg1, String msg2, String msg3, long durationInMilliSec)
    {
        writeData(level, msg1, msg2, msg3, durationInMilliSec, null);
        if (next != null) next.write(level, msg1, msg2, msg3, durationInMilliSec);
    }

    public void write(int level, String msg1, String msg2, String msg3, long durationInMilliSec, Throwable e)
    {
        writeData(level, msg1, msg2, msg3, durationInMilliSec, e);
        if (next != null) next.write(level, msg1, msg2, msg3, durationInMilliSec, e);
    }

    public void write(int level, String sessionId, long callId, String threadId, String msg1, String msg2, String msg3, long durationInMilliSec, Throwable e)
    {
        // The setters run before the write, so this logger and, through their own forwarding,
        // every next logger already hold the new context when the entry is formatted.
        setSessionId(sessionId);
        setSequenceNo(callId);
        setThreadId(threadId);

        // Also forwards the entry to the next logger
        write(level, msg1, msg2, msg3, durationInMilliSec, e);
    }



    /////////////////////////////////////////////////////////////////////////////
    // Internal METHODS
    /////////////////////////////////////////////////////////////////////////////


    protected void freezeDateTime()
    {
        dt = new Date(System.currentTimeMillis());
        cal.setTime(dt);
    }


    protected String getDate()
    {
        // Calendar months count from 0, hence the +1: a stored month 2 with day 7 comes out as
        // "-03-07" after the year.
        return cal.get(Calendar.YEAR)+"-"+leadingZeros(cal.get(Calendar.MONTH)+1, 2)+"-"+leadingZeros(cal.get(Calendar.DAY_OF_MONTH),2);
    }

    protected String getTime()
    {
        int hour;
        // HOUR runs from 0 to 11 and AM_PM is 1 after noon, so 3 PM gives 3 + 12 = 15 and the
        // result is on the 24-hour clock.
        if (cal.get(Calendar.AM_PM) == 1)
            hour = cal.get(Calendar.HOUR) + 12;
        else
            hour = cal.get(Calendar.HOUR);

        // Milliseconds are padded to three digits, so 5 ms becomes "005".
        return leadingZeros(hour, 2)+":"+leadingZeros(cal.get(Calendar.MINUTE), 2)+":"+leadingZeros(cal.get(Calendar.SECOND), 2)+":"+leadingZeros(cal.get(Calendar.MILLISECOND), 3);
    }

    protected String leadingZeros(int i, int size)
    {
        // Pads with zeros on the left up to size characters and never truncates: (7, 2) gives
        // "07", while (123, 2) stays "123".
        String s = i + "";
        while (s.length() < size)
            s = "0"+s;
        return s;
    }


    /**
     * Formats the log-message and performs the writing to the I/O medium.
     */
    public void writeData(int level, String msg1, String msg2, String msg3, long duration, Throwable e)
    {
        freezeDateTime(); // To be able to write data of one log-entry, within same timeframe

        // startEntry must run first: Log2File opens or switches its file there, and Log2RowList
        // creates the row that the other hooks fill.
        startEntry();

        writeDateTime();
        writeSessionId(sessionId);
        writeSequenceNo(sequenceNo);
        writeThreadId(threadId);
        // Messages are cleaned before the hooks see them, so a null message arrives as an empty
        // string.
        writeMsg1(removeSpecialAscii(msg1));
        writeMsg2(removeSpecialAscii(msg2));
        writeMsg3(removeSpecialAscii(msg3));
        writeDuration(duration);
        writeThrowable(e);
        writeLevel(level);

        endEntry();
    }


    /**
     * Removes special ascii from string, so it doesn't affect layout...
     */
    protected String removeSpecialAscii(String s)
    {
      boolean hascontrol = false;
      if (s == null)
        return "";
      else
      {
        // A first pass only looks for a character below 32, so a string without one is returned
        // unchanged and no copy is made.
        for (int i = 0; i < s.length(); i++)
          if (s.charAt(i) < 32)
          {
            hascontrol = true;
            break;
          }
        if (!hascontrol)
          return s;
        else
        {
          StringBuilder sb = new StringBuilder(s);
          // Newlines become '/' and every other control character, tab and carriage return
          // included, becomes a space, so "a\r\nb\tc" turns into "a /b c" and the entry stays on
          // one line.
          for (int i = 0; i < sb.length(); i++)
            if (sb.charAt(i) < 32)
              if (sb.charAt(i) == '\n')
                sb.setCharAt(i, '/');
              else
                sb.setCharAt(i, ' ');
          return sb.toString();
        }
      }
    }


    /**
     * Subclass hooks, called by writeData once per entry in the order listed there, between
     * startEntry and endEntry.
     */
    abstract protected void startEntry();

    abstract protected void endEntry();

    abstract protected void writeDateTime();

    abstract protected void writeSessionId(String sessionId);

    abstract protected void writeSequenceNo(long sequenceNo);

    abstract protected void writeThreadId(String threadId);

    abstract protected void writeMsg1(String msg);

    abstract protected void writeMsg2(String msg);

    abstract protected void writeMsg3(String msg);

    abstract protected void writeDuration(long duration);

    abstract protected void writeThrowable(Throwable e);

    abstract protected void writeLevel(int level);

}
