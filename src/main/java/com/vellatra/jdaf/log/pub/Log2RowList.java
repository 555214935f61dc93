/*
 * Keeps log entries in memory as rows of a RowList with eleven named columns, one for each field
 * writeData passes to the hooks. startEntry creates a fresh row and each write hook sets one
 * column by name, so an empty message, a negative duration or a missing exception leaves that
 * column unset. The list can be read with getRowList, replaced with setRowList or reset with
 * clear, and Log2File.writeFrom can write it to a text file.
 */
package com.vellatra.jdaf.log.pub;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;

/**
 * Logger: Writes to a RowList.
 */
public class Log2RowList extends AbstractLog
{
    //
    // MEMBERS
    //
    protected RowList log = null;
    protected Row currentRow = null;

    /**
     * Built once by createRowList and reused for each new list, so every list this logger creates
     * has the same columns.
     */
    protected RowMetadata rm = null;

    private RowList createRowList()
    {
        if (rm == null)
        {
            // Eleven columns. The write hooks look them up by name, not by index.
            rm = new RowMetadata(11);
            // The column indexes set the order in which Log2File.writeFrom writes them: thread_id
            // at 2 comes before session_id and seq_no, unlike the lines Log2File writes itself.
            rm.set(0, new ColumnMetadata("date",       ColumnTypes.STRING));
            rm.set(1, new ColumnMetadata("time",       ColumnTypes.STRING));
            rm.set(3, new ColumnMetadata("session_id", ColumnTypes.STRING));
            rm.set(4, new ColumnMetadata("seq_no",     ColumnTypes.INT));
            rm.set(2, new ColumnMetadata("thread_id",  ColumnTypes.STRING));
            rm.set(5, new ColumnMetadata("msg1",       ColumnTypes.STRING));
            rm.set(6, new ColumnMetadata("msg2",       ColumnTypes.STRING));
            rm.set(7, new ColumnMetadata("msg3",       ColumnTypes.STRING));
            rm.set(8, new ColumnMetadata("duration",   ColumnTypes.DOUBLE));
            rm.set(9, new ColumnMetadata("exception",  ColumnTypes.STRING));
            rm.set(10, new ColumnMetadata("level",      ColumnTypes.INT));
        }
        
        return rm.createRowList("log");
    }

    //
    // Constructors
    //

    public Log2RowList()
    {
        log = createRowList();
    }

    public Log2RowList(LogInterface next)
    {
        super(next);
        log = createRowList();
    }

    //
    // METHODS ...
    //

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS...
    /////////////////////////////////////////////////////////////////////////////////////////////

    public RowList getRowList()
    {
        return log;
    }

    public void setRowList(RowList rl)
    {
        // Later rows are created from the given list and the hooks set their columns by name, so
        // the list needs columns with those names.
        log = rl;
    }

    public void clear()
    {
        // Starts a new empty list with the same columns; a list obtained earlier through
        // getRowList is not emptied by this.
        log = createRowList();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // INTERNAL METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Starts a new row for the log entry.
     */
    protected void startEntry()
    {
        currentRow = log.createRow();
    }


    /**
     * Nothing to finish, because the hooks have already set the row's columns.
     */
    protected void endEntry()
    {
    }

    protected void writeDateTime()
    {
        currentRow.column("date").set(getDate());
        currentRow.column("time").set(getTime());
    }

    protected void writeThreadId(String threadId)
    {
        currentRow.column("thread_id").set(threadId);
    }

    protected void writeSessionId(String sessionId)
    {
        currentRow.column("session_id").set(sessionId);
    }

    protected void writeSequenceNo(long sequenceNo)
    {
        // Unlike Log2File, a negative sequence number is stored as it is.
        currentRow.column("seq_no").set(sequenceNo);
    }

    protected void writeMsg1(String msg)
    {
        // writeData has already turned null into "", so the length check is what leaves an empty
        // message unset; messages are not trimmed here and keep any semicolons.
        if (msg != null && msg.length() > 0)
            currentRow.column("msg1").set(msg);
    }

    protected void writeMsg2(String msg)
    {
        if (msg != null && msg.length() > 0)
            currentRow.column("msg2").set(msg);
    }

    protected void writeMsg3(String msg)
    {
        if (msg != null && msg.length() > 0)
            currentRow.column("msg3").set(msg);
    }

    protected void writeDuration(long duration)
    {
        if (duration >= 0)
          currentRow.column("duration").set(duration/1000.);
    }

    protected void writeThrowable(Throwable e)
    {
        if (e != null)
            currentRow.column("exception").set(removeSpecialAscii(PrintException.getString(e)));
    }

    protected void writeLevel(int level)
    {
        currentRow.column("level").set(level);
    }
}
