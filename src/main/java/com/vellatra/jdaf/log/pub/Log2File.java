/*
 * Writes each log entry as one semicolon-separated line in a text file, appending to the file and
 * flushing after every entry. startEntry opens the file lazily through checkAndChangeFile; with
 * date naming on, a change of day closes the current file and opens a dated one, numbered when a
 * file of that name already exists. Semicolons inside values become commas, so every entry line
 * keeps the same eleven fields. writeFrom dumps a RowList, such as the one Log2RowList keeps, in
 * the same style, and I/O errors are swallowed throughout.
 */
package com.vellatra.jdaf.log.pub;

import com.vellatra.jdaf.global.DateUtil;
import com.vellatra.jdaf.pcollection.RowList;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Logger: Writes to text-file.
 */
public class Log2File extends AbstractLog
{
    //
    // MEMBERS
    //
    protected BufferedWriter log = null;

    /**
     * Cache for the day part of the file name; oldDayOfMonth stays -1 until getDatePrefix first
     * runs.
     */
    protected String datePrefix = null;
    protected int oldDayOfMonth = -1;
    protected boolean useDateInFilename = false;

    protected String filename = null;
    /**
     * Name of the file currently open, used by clear to truncate it; null until the first file is
     * opened.
     */
    protected String lastFilename = null;
    /**
     * fileNumber 1 means no suffix, higher values add "_n" to the dated name, and MAX_FILES bounds
     * the name search in changeFile.
     */
    protected int fileNumber = 1;
    protected int MAX_FILES = 1000;

    //
    // Constructors
    //
    public Log2File(String fileName) throws IOException
    {
        // No file is opened here; the first entry or writeFrom call opens it.
        this.filename = fileName;
    }

    public Log2File(String fileName, LogInterface next) throws IOException
    {
        super(next);
        this.filename = fileName;
    }

    //
    // METHODS ...
    //

    /////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS...
    /////////////////////////////////////////////////////////////////////////////////////////////

    public String getLastFilename()
    {
        return lastFilename;
    }

    public void useDateInFilename(boolean use)
    {
        // Switching this on after a plain file is open moves the next entry to a dated file,
        // because oldDayOfMonth is still -1 and so counts as a changed day.
        useDateInFilename = use;
    }

    public synchronized void close()
    {
        // The writer stays referenced, so later entries do not reopen a file unless a day change
        // triggers a dated switch, and their write errors are swallowed.
        try {log.close();} catch (Throwable e) {}
    }

    public void writeFrom(Log2RowList logRl)
    {
        writeFrom(logRl.getRowList());
    }

    public synchronized void writeFrom(RowList rl)
    {
        // Opens the file first if no entry has been written yet.
        try {checkAndChangeFile();} catch (Exception e) {}

        try
        {
            for (int i = 0; i < rl.size(); i++)
            {
                // Columns are written by index, separated by ';' with none after the last; a null
                // column leaves its field empty, and each row is flushed as it is written.
                for (int h = 0; h < rl.metadata().size(); h++)
                {
                    if (h != 0) log.write(";");
                    if (!rl.row(i).column(h).isNull())
                        log.write(replaceSemicolon(rl.row(i).column(h).toString()));
                }
                log.newLine();
                log.flush();
            }
        }
        catch (Throwable e) {}
    }

    public synchronized void clear()
    {
        // If no file has been opened yet, log is null, the close throws and is swallowed, and
        // nothing is truncated.
        try
        {
            // Reopened without append, so the lines written so far are gone
            log.close();
            log = new BufferedWriter(new FileWriter(lastFilename, false));
        }
        catch (Throwable e) {}
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // INTERNAL METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Makes sure the right log file is open before an entry is written.
     */
    protected void startEntry()
    {
        try {checkAndChangeFile();} catch (Exception e) {}
    }


    protected synchronized void endEntry()
    {
        try
        {
          // The flush pushes each entry to the file at once rather than when the buffer fills.
          log.newLine();
          log.flush();
        }
        catch (Throwable e) {}
    }

    protected synchronized void writeDateTime()
    {
        try
        {
          // Date and time come from the calendar frozen in writeData, so both fields share one
          // instant.
          log.write(getDate()+";"+getTime()+";");
        }
        catch (Throwable e) {}
    }

    protected synchronized void writeThreadId(String threadId)
    {
        try
        {
          if (threadId != null)
            log.write(replaceSemicolon(threadId));
          log.write(";");
        }
        catch (Throwable e) {}
    }

    protected synchronized void writeSessionId(String sessionId)
    {
        try
        {
            // replaceSemicolon turns a null session id into an empty field.
            log.write(replaceSemicolon(sessionId));
            log.write(";");
        }
        catch (Throwable e) {e.printStackTrace();}
    }

    protected synchronized void writeSequenceNo(long sequenceNo)
    {
        try
        {
            // Negative sequence numbers leave the field empty; zero and above are written as they
            // are.
            if (sequenceNo >= 0)
                log.write(sequenceNo+";");
            else
                log.write(";");
        }
        catch (Throwable e) {e.printStackTrace();}
    }

    protected synchronized void writeMsg1(String msg)
    {
        try
        {
          if (msg != null)
          {
            // Control characters were already replaced in writeData; here the message is trimmed
            // and its semicolons replaced, so a message of only whitespace yields an empty field.
            String msg2 = msg.trim();
            msg2 = replaceSemicolon(msg2);

            if (msg2.length() > 0)
              log.write(msg2);
          }
          log.write(";");
        }
        catch (Throwable e) {}
    }

    protected void writeMsg2(String msg)
    {
        // Messages 2 and 3 use the same format as message 1, each adding its own field and
        // separator.
        writeMsg1(msg);
    }

    protected void writeMsg3(String msg)
    {
        writeMsg1(msg);
    }

    protected synchronized void writeDuration(long duration)
    {
        try
        {
          // Milliseconds become seconds as a double: 1500 gives "1.5", 0 gives "0.0", and the -1
          // for no duration gives an empty field.
          if (duration >= 0)
            log.write((duration/1000.)+";");
          else
            log.write(";");
        }
        catch (Throwable e) {}
    }

    protected synchronized void writeThrowable(Throwable e)
    {
        try
        {
          if (e != null)
            log.write(replaceSemicolon(removeSpecialAscii(PrintException.getString(e))));
          log.write(";");
        }
        catch (Throwable e2) {}
    }

    protected synchronized void writeLevel(int level)
    {
        try
        {
          // The level is the last field and gets no trailing separator; endEntry then ends the
          // line.
          log.write(level+"");
        }
        catch (Throwable e) {e.printStackTrace();}
    }

    /**
     * Opens the log file, or switches to a new one when the date has changed.
     */
    protected void checkAndChangeFile() throws Exception
    {
        // && binds tighter than ||, so the file changes when none is open yet, or when date naming
        // is on and the day has changed.
        if (log == null || isDateChanged() && useDateInFilename)
            changeFile();
    }

    protected boolean isDateChanged()
    {
        // Only the day of month is compared, and oldDayOfMonth is updated in getDatePrefix alone,
        // so with date naming off this stays true, which checkAndChangeFile then ignores.
        return DateUtil.getCurrentDayOfMonth() != oldDayOfMonth;
    }

    /**
     * Closes the current log file and opens the next one for appending.
     */
    protected synchronized void changeFile() throws Exception
    {
        if (log != null) log.close();
        String fn = null;
        if (useDateInFilename)
        {
            // Each pass raises fileNumber before getDatePrefix, which resets it to 1 when the day
            // differs, so the names tried are filename+prefix+".log", then
            // filename+prefix+"_2.log" and so on while the name exists; past MAX_FILES the loop
            // stops and the last name, "_1001", is opened even if it exists.
            do
            {
                fileNumber++;
                fn = filename+getDatePrefix()+".log";
            }
            while (fileNumber <= MAX_FILES && new File(fn).exists());
        }
        else
        {
            // Without date naming the given name is used unchanged.
            fn = filename;
        }
        
        lastFilename = fn;
        // Append mode keeps what an existing file already holds.
        log = new BufferedWriter(new FileWriter(fn, true));
    }

    protected String getDatePrefix()
    {
        if (datePrefix == null || DateUtil.getCurrentDayOfMonth() != oldDayOfMonth)  // New date or first time!
        {
            // Restarts the numbering and rebuilds the prefix as year-MM-dd, with month and day
            // padded to two digits, so month 3 becomes "03".
            fileNumber = 1;
            oldDayOfMonth = DateUtil.getCurrentDayOfMonth();
            String month = (DateUtil.getCurrentMonth()+1)+"";
            String day = oldDayOfMonth+"";
            if (month.length() < 2) month = "0"+month;
            if (day.length() < 2) day = "0"+day;
            datePrefix = DateUtil.getCurrentYear()+"-"+month+"-"+day;
        }

        // The first file of a day has no suffix; file number 2 gives prefix+"_2".
        if (fileNumber == 1)
            return datePrefix;
        else
            return datePrefix+"_"+fileNumber;
    }

    protected String replaceSemicolon(String s)
    {
        // Null becomes an empty field and "a;b" becomes "a,b", so a value never adds a field;
        // strings without ';' are returned as they are.
        if (s == null)
            return "";
        else if (s.indexOf(';') < 0)
            return s;
        else
            return s.replace(';', ',');
    }

}
