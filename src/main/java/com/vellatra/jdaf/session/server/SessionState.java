package com.vellatra.jdaf.session.server;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;
import com.vellatra.jdaf.request.pub.KilledException;
import com.vellatra.jdaf.request.pub.StoppedException;
import com.vellatra.jdaf.request.server.RequestManager;
import com.vellatra.jdaf.session.pub.SessionConst;

import java.io.Serializable;

/**
 * Description:  Stores information about a session (reqMan, lastRequestTime, error etc.). 
 */
public class SessionState implements Serializable
{
// Fields (info)
    private static final String LAST_REQUEST         = "last_request";
    private static final String CALL_COUNT           = "call_count";
    private static final String LAST_ERROR           = "last_error";
    private static final String LAST_CALL            = "last_call";
    private static final String SEC_SINCE_LAST_CALL  = "sec_since_last_call";
    private static final String STATE                = "state";
    private static final String ID                   = "id";

// Fields (state)
    public static final String  KILLED    = "KILLED";
    public static final String  STOPPED   = "STOPPED";
    public static final String  IDLE      = "IDLE";
    public static final String  BUSY      = "BUSY";
    public static final String  INIT      = "INIT";

    protected RequestManager reqMan            = null;
    protected long    callId             = 0;
    protected int     sessionId          = -1;
    protected long    callCount          = 0;
    /**
     * States are 0 init, 1 idle, 2 busy, 3 stopped and 4 killed, as mapped in
     * getSessionStateString.
     */
    protected int     sessionState       = SessionConst.SESS_STATE_INITIALISING; // init
    protected String  lastError          = null;
    protected String  lastRequest        = null;
    protected long    lastRequestTime    = 0;
    protected RowMetadata infoRowMeta    = null;
    protected CommandParser commandParser = null;
    protected long    magicNumber        = 0;
    protected boolean isRemoved          = false;



// Methods
    /**
     * Constructor: Creates the request manager, the info row metadata and the command parser.
     */
    public SessionState() throws Exception
    {
        lastRequestTime = System.currentTimeMillis();

        this.reqMan       = JDAFFactory.getInstance().createRequestManager();
        this.infoRowMeta  = createInfoRowMeta();

        this.commandParser = JDAFFactory.getInstance().createCommandParser();

    }

    /**
     * Removes the session state when it is garbage collected
     */
    @Override
    protected void finalize() throws Throwable
    {
        // Finalization also calls remove, so a collected state releases its request manager even
        // if nobody removed it. Remove tolerates a second call, because reqMan is nulled after the
        // first.
        remove();
        super.finalize();
    }

    /**
     * Has the session state been removed?
     */
    public boolean isRemoved()
    {
        return isRemoved;
    }

    /**
     * Removes the request manager and marks the session as killed
     */
    public void remove() throws Exception
    {
        isRemoved = true;

        if ( reqMan != null )
        {
            reqMan.remove();
            reqMan = null;
        }

        commandParser = null;
        // Killed is terminal for the normal setter, so a removed state cannot be revived except
        // through setSessionStateForce.
        sessionState  = SessionConst.SESS_STATE_KILLED; // killed
    }

    /**
     * does nothing
     */
    public void reset() throws Exception
    {

    }

    /**
     * Hook called before a call is executed. In this class, it does nothing.
     */
    public void initCall() throws Exception
    {
    }

    /**
     * Getter for property sessionId.
     * @return Value of property sessionId.
     */
    public int getSessionId()
    {
        return sessionId;
    }

    /**
     * Setter for property sessionId.
     * @param sessionId New value of property sessionId.
     */
    public void setSessionId(int sessionId)
    {
        this.sessionId = sessionId;
    }

    /**
     * Getter for property callId.
     * @return Value of property callId.
     */
    public long getCallId()
    {
        return callId;
    }

    /**
     * Setter for property callId.
     * @param callId New value of property callId.
     */
    public void setCallId(long callId)
    {
        this.callId = callId;
    }


    /**
     * Get the time (ms) for when the last command was created
     */
    public long getLastRequestTime()
    {
        return lastRequestTime;
    }


    /**
     * Set the time (ms) for when the last command was created
     */
    public void setLastRequestTime(long lastCmdTime)
    {
        this.lastRequestTime = lastCmdTime;
    }


    /**
     * Get the last command as a string
     */
    public String getLastRequest()
    {
        return lastRequest;
    }


    /**
     * Set the  last command as a string
     */
    public void setLastRequest(String lastRequest)
    {
        this.lastRequest = lastRequest;
    }


    /**
     * Throw exceptions if session is stopped or killed
     */
    public void throwIfStoppedOrKilled() throws Exception
    {
        // Killed is checked before stopped, so a killed session always reports KilledException.
        if ( sessionState == SessionConst.SESS_STATE_KILLED )
        {
            throw new KilledException();
        }

        if ( sessionState == SessionConst.SESS_STATE_STOPPED )
        {
            throw new StoppedException();
        }
    }



    /**
     * Getter for property sessionState.
     * @return Value of property sessionState.
     */
    public int getSessionState()
    {
        return sessionState;
    }


    /**
     * Getter for sessionState string.
     * @return Value of property sessionState.
     */
    public String getSessionStateString()
    {
        switch ( sessionState )
        {
            case SessionConst.SESS_STATE_INITIALISING : return INIT;
            case SessionConst.SESS_STATE_WAITING : return IDLE;
            case SessionConst.SESS_STATE_ACTIVE : return BUSY;
            case SessionConst.SESS_STATE_STOPPED : return STOPPED;
            case SessionConst.SESS_STATE_KILLED : return KILLED;
            default: return null;
        }
    }


    /**
     * Setter for property sessionState.
     * @param sessionState New value of property sessionState.
     */
    public void setSessionState(int sessionState)
    {
        //stopped or killed must not be changed
        if ( this.sessionState != SessionConst.SESS_STATE_KILLED && this.sessionState != SessionConst.SESS_STATE_STOPPED )
        {
            this.sessionState = sessionState;
        }
    }


    /**
     * Setter for property sessionState (no checks)
     * @param sessionState New value of property sessionState.
     */
    public void setSessionStateForce(int sessionState)
    {
        this.sessionState = sessionState;
    }


    /**
     * Increments the call count by one
     */
    public void incCallCount()
    {
        callCount++;
    }

    /**
     * Getter for property callCount.
     * @return Value of property callCount.
     */
    public long getCallCount()
    {
        return callCount;
    }



    /**
     * Getter for property lastError.
     * @return Value of property lastError.
     */
    public String getLastError()
    {
        return lastError;
    }

    /**
     * Setter for property lastError.
     * @param lastError New value of property lastError.
     */
    public void setLastError(String lastError)
    {
        this.lastError = lastError;
    }


    /**
     * Get request manager
     */
    public RequestManager getRequestManager() throws Exception
    {
        return reqMan;
    }


    /**
     * Mark last call time as now
     */
    public void setLastCallTime()
    {
        lastRequestTime = System.currentTimeMillis();
    }


    /**
     * Gets the time in seconds since the last call
     */
    public long secSinceLastCall()
    {
        // A time of zero or less means no call has been recorded, and it reads as 0 seconds rather
        // than time since the epoch.
        if ( lastRequestTime <= 0 )
            return 0;

        long nu = System.currentTimeMillis();
        // Integer division truncates, so 2999 ms gives 2 seconds.
        return ((nu - lastRequestTime) / 1000L);
    }


    /**
     * Returns true if the lastCallTime is more than expirationTime
     */
    public boolean isExpired(long timeOutSecs)
    {
        // With no recorded time the state never expires. The comparison is strict, so with a 1800
        // s timeout a gap of exactly 1 800 000 ms is not yet expired.
        if ( lastRequestTime <= 0 )
            return false;

        long mseconds = System.currentTimeMillis() - lastRequestTime;

        return mseconds > (timeOutSecs *1000);
    }


    public RowMetadata createInfoRowMeta()
    {
        ColumnMetadata[] cols =
                {
                   new ColumnMetadata(ID, ColumnTypes.INT),
                   new ColumnMetadata(STATE, ColumnTypes.STRING),
                   new ColumnMetadata(SEC_SINCE_LAST_CALL, ColumnTypes.LONG),
                   new ColumnMetadata(LAST_REQUEST, ColumnTypes.STRING),
                   new ColumnMetadata(LAST_ERROR, ColumnTypes.STRING),
                   new ColumnMetadata(CALL_COUNT, ColumnTypes.INT),
                };

         return new RowMetadata("User info.", cols);
    }




    public Row getInfoRow(RowMetadata infoRowMeta)
    {
        Row userInfo = null;

        // A null argument falls back to the state's own metadata. A shared metadata lets
        // getSessions put rows of many sessions in one list.
        if ( infoRowMeta == null )
            userInfo = this.infoRowMeta.createRow();
        else
            userInfo = infoRowMeta.createRow();


        // Column names here must match those in createInfoRowMeta.
        userInfo.column(ID).set         (getSessionId());
        userInfo.column(STATE).set      (getSessionStateString());
        userInfo.column(SEC_SINCE_LAST_CALL).set(secSinceLastCall());
        userInfo.column(LAST_ERROR).set (getLastError());
        userInfo.column(CALL_COUNT).set (getCallCount());
        userInfo.column(LAST_REQUEST).set(getLastRequest());

        return userInfo;
    }



    /**
     * set command parser
     */
    public void setCommandParser(CommandParser commandParser)
    {
        this.commandParser = commandParser;
    }


    /**
     * get command parser
     */
    public CommandParser getCommandParser()
    {
        return commandParser;
    }



}
