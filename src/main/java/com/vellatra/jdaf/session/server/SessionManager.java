/*
 * Keeps a process-wide registry of sessions keyed by integer id, plus two mirrored tables linking
 * each worker thread to the session it is serving and each session id back to its thread. The
 * static tables are built once by initialize(), which the constructor and several public methods
 * call, and the single instance comes from getInstance through the factory. A request thread
 * normally obtains a session, calls associateSessionWithThread before its work and
 * deassociateSessionWithThread after, and the latter also samples heap use for the peak figure.
 * Kill and expiry logic works by forcing a session's state to killed, and actual removal happens
 * on a second kill or through removeSession. Per-request counts, errors and elapsed times are
 * gathered in a separate statistics table.
 */
package com.vellatra.jdaf.session.server;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.log.pub.LogUtil;
import com.vellatra.jdaf.log.server.JdafLogger;
import com.vellatra.jdaf.log.server.ServerLog;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.session.pub.SessionConst;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class manages sessions (creates and removes sessions and has knowledge about the sessions).
 */
public class    SessionManager
{
    JdafLogger logger = new JdafLogger(SessionManager.class);
    /**
     * Stored by getInstance only; the constructor does not set it, so a directly constructed
     * manager shares the static tables but is not the one getInstance returns.
     */
    protected static SessionManager instance      = null;
    /**
     * Sets initial table capacities: 200 for both thread tables and 200*2 = 400 for the session
     * table.
     */
    protected static int      MAX_SESSIONS        = 200;
    /**
     * Expiry timeout in seconds (1800 = 30 minutes); isExpired multiplies it by 1000 to compare
     * against milliseconds.
     */
    protected static long     timeToLive          = 1800;

    /**
     * Maps Integer session id to Session; whether it is non-null is what initialize uses to decide
     * that setup already happened.
     */
    private static Hashtable sessionHash = null;
    /**
     * Thread to Integer session id; kept as the inverse of sessionIdThreadHash by associate and
     * deassociate.
     */
    protected static Hashtable threadSessionIdHash  = null;
    protected static Hashtable sessionIdThreadHash  = null;


    //stats
    protected static boolean debug     = false;
    /**
     * Both flags are re-read from parameters on every initialize call, before its early return, so
     * a changed parameter takes effect on the next call that initializes.
     */
    protected static boolean verbose   = false;
    /**
     * Pre-incremented by getNewCallId, so the first call id handed out is 1.
     */
    protected static long    callCount = 0;

    /**
     * Source of session ids; createSessionId returns the value before incrementing, so ids run 0,
     * 1, 2 and are not reused after removal.
     */
    private static int sessionCount = 0;

    /**
     * Per instance, unlike the other statistics, and summed by addProcessTime.
     */
    private long processTime =0;
    /**
     * Highest used-heap value seen at the end of a thread's call, in bytes.
     */
    private static long  peakMemory   = 0;
    /**
     * Keyed by RequestStats.constructKey over the package and command pair, mapping to its
     * accumulated RequestStats.
     */
    private static Hashtable requestStatHash = null;

    public SessionManager()
    {
        initialize();
    }

    public static SessionManager getInstance() throws Exception
    {
        if ( instance == null )
        {
            instance = JDAFFactory.getInstance().createSessionManager();
        }

        return instance;
    }

    public static boolean instanceExists()
    {
        return (instance != null);
    }


    ///////////////////////////////////////////////////////////////////////////////////
    // Utils
    ///////////////////////////////////////////////////////////////////////////////////
    private void println(String msg)
    {
        if ( verbose )
            logger.info(msg);
    }

    private void printlnDebug(String msg)
    {
        if ( debug )
            logger.debug(msg);
    }


    ///////////////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////////////
    private synchronized void initialize()
    {
        verbose = JDAFParam.getBooleanValue("jdaf.verbose");
        debug   = JDAFParam.getBooleanValue("jdaf.debug");

        // The timeout parameter and table setup below therefore run only once per process, however
        // often initialize is called.
        if ( sessionHashExist() )
            return; // Already initialized

        createSessionHash();
        createRequestStatHash();
        
        if ( threadSessionIdHash == null )
            threadSessionIdHash  = new Hashtable(MAX_SESSIONS);

        if ( sessionIdThreadHash == null )
            sessionIdThreadHash = new Hashtable(MAX_SESSIONS);
        
        try
        {
            long l;
            // Read in seconds; zero or a negative value keeps the current timeout, and any
            // Throwable here is logged and leaves it unchanged.
            l = JDAFParam.getLongValue("jdaf.ses.timeout");
            if ( l > 0 )
            {
                timeToLive = l;
                ServerLog.logInfo(this, "initialize", "Timeout " + timeToLive + " sec.", "");
            }

        }
        catch ( Throwable e )
        {
            logger.error(e);
        }








        if (JDAFParam.getBooleanValue("jdaf.verbose") && ! JDAFParam.getBooleanValue("jdaf.ses.is2tier") )
            JDAFParam.showParam();
    }





    ///////////////////////////////////////////////////////////////////////////////////
    // Public method
    ///////////////////////////////////////////////////////////////////////////////////
    /*****************************************************************
     * Returns the session associated with the current thread
     */
    public synchronized Session getCurrentSession()
    {
        // Returns null when the thread has no association, since -1 never matches a stored id.
        int id = getCurrentSessionId();
        return getSession(id);
    }



    public synchronized SessionState getCurrentSessionState()
    {
        int id = getCurrentSessionId();
        Session session = getSession(id);
        if ( session != null )
            return session.getSessionState();

        return null;
    }


    /*****************************************************************
     * Returns the id of the session associated with the current thread, or -1
     */
    public synchronized int getCurrentSessionId()
    {
        // Keyed by the Thread object itself, so each thread sees only its own association.
        Object object = threadSessionIdHash.get(Thread.currentThread());

        if ( object == null )
            return -1;
        else
            return (Integer)object;
    }



    /*****************************************************************
     * Mark session state as killed, or remove the session if it is already killed
     * @param sesId
     * @throws Exception
     */
    public synchronized void killSession(int sesId) throws Exception
    {
        getCurrentSessionId();

        Session ses = getSession(sesId);

        if ( ses != null )
        {
            SessionState sesState = ses.getSessionState();
            if ( sesState != null )
            {
                // Killing takes two calls: the first forces the state to killed, bypassing
                // setSessionState's refusal to leave stopped, and a second call on an already
                // killed session calls the session's remove. An unknown id or missing state does
                // nothing.
                if ( sesState.getSessionState() != SessionConst.SESS_STATE_KILLED ) // killed
                    sesState.setSessionStateForce(SessionConst.SESS_STATE_KILLED);
                else
                    ses.remove();
            }
        }
    }





    /**
     * Create a new session
     */
    public synchronized Session createSession() throws Exception
    {
        // The concrete state class comes from the factory; its constructor stamps the current time
        // as the last request time, so a new session starts its expiry clock at creation.
        SessionState sesState   = JDAFFactory.getInstance().createSessionState();

        Session ses = new Session();
        ses.setSessionState(sesState);

        boolean isDone = false;

        if ( ! isDone )
        {
            // The session is stored first and the id written into its state afterwards; the state
            // holds -1 until then.
            int id = addSession(ses);
            sesState.setSessionId(id);
        }

        println("New session id " + sesState.getSessionId() + ", Sessionstate class '" + sesState.getClass().getName() + "'");

        return ses;
    }




    /**
     * Associate session with the thread
     * @param sessionId
     * @throws Exception
     */
    public synchronized void associateSessionWithThread(int sessionId) throws Exception
    {
        // Both checks run before any table is touched, so a failed association leaves the thread's
        // earlier mapping in place.
        Session session = getSession(sessionId);
        if ( session == null )
            throw new Exception("SessionManager: No session for session id " + sessionId);

            SessionState sesState = session.getSessionState();

            if ( sesState == null )
                throw new Exception("SessionManager: No sessionstate for session " + sessionId);

        Integer sid = new Integer(sessionId);

        // Only logged; the new mapping below replaces the old one regardless.
        if ( sessionIdThreadHash.containsKey(sid) )
            ServerLog.logInfo(this, "_associateSessionWithThread", "Possible dublicate thread-id in hashtable", "Thread="+LogUtil.currentThreadString());

        // Removing before putting replaces any session this thread was previously bound to.
        threadSessionIdHash.remove(Thread.currentThread());
        threadSessionIdHash.put(Thread.currentThread(), sid);


        if ( sessionIdThreadHash.containsKey(sid) )
            ServerLog.logInfo(this, "_associateSessionWithThread", "Possible dublicate session-id in hashtable", "Session-id="+sid);

        // The last thread to associate with a session wins; the earlier thread's entry in
        // threadSessionIdHash is left as it was.
        sessionIdThreadHash.remove(sid);
        sessionIdThreadHash.put(sid, Thread.currentThread());

        printlnDebug("associateSessionWithThread (sessionid=" + sessionId + "): thread="+LogUtil.currentThreadString());
    }



    /**
     * Deassociate session wtih thread
     */
    public synchronized void deassociateSessionWithThread()
    {
        // Guarantees the tables exist even if called before any other setup.
        initialize();

        if ( threadSessionIdHash != null )
        {
            // The id is read before removal so its reverse entry can also be dropped; -1 is only
            // used for the debug message when none exists.
            Integer id = (Integer)threadSessionIdHash.get(Thread.currentThread());

            int idi = -1;
            if ( id != null )
                idi = id.intValue();

            threadSessionIdHash.remove(Thread.currentThread());

            if ( id != null )
                sessionIdThreadHash.remove(id);

            printlnDebug("deassociateSessionWithThread (sessionid=" + idi + "): thread="+LogUtil.currentThreadString());
        }

        // Heap is sampled only here, so peakMem reflects usage at the end of calls, not between
        // them.
        long mem = memUsage();
        if ( mem > peakMemory )
            peakMemory = mem;

    }



    /**
     * Kills all idle or stopped sessions that has not executed an operation for "timeToLive" seconds
     * Note: The current session is skipped, and nothing is done when the current thread has no session.
     */
    public synchronized void killExpiredSessions()
    {
        println("Killing expired sessions...");

        initialize();


        // When this is -1 the loop condition below is false at once and nothing is examined.
        int curSessionId = getCurrentSessionId();

        try
        {
            for (Enumeration en = getSessionIdKeys(); curSessionId >=0 && en.hasMoreElements() ;)
            {
                Object currno = en.nextElement();
                Session    ses     = getSession(currno);

                if ( ses == null ) continue;

                SessionState sesState = ses.getSessionState();

                if ( sesState != null )
                {
                    if ( sesState.getSessionId() != curSessionId )
                    {
                        // Strictly greater: with 1800 seconds, a session idle for 1,800,000 ms is
                        // kept and one idle for 1,800,001 ms is expired; a last request time of
                        // zero or less never expires.
                        if ( sesState.isExpired(timeToLive) ) // Check timeout
                        {
                            int sid = sesState.getSessionState();
                            // Busy or initialising sessions are left alone even past the timeout;
                            // the forced setter is needed because setSessionState cannot change a
                            // stopped session.
                            if ( sid == SessionConst.SESS_STATE_WAITING || sid == SessionConst.SESS_STATE_STOPPED ) // Check state: idle or stopped
                            {
                                int tmpSesId = sesState.getSessionId();

                                ServerLog.logInfo(this, "killExpiredSessions", "Timeout on session " + tmpSesId, "");
                                // Sessions are only marked, not removed from the table, so the
                                // enumeration is not disturbed during the loop.
                                sesState.setSessionStateForce(SessionConst.SESS_STATE_KILLED);
                            }
                        }
                    }
                }
            }
        }
        catch ( Throwable e )
        {
            // A failure ends the sweep; remaining sessions are checked on the next call.
            logger.error(e);
        }
    }




    /**
     * Returns true is there is an active (executing call) session for the specified id.
     */
    public synchronized boolean isSessionActive(int sessionId)
    {
        initialize();

        Integer sid = new Integer(sessionId);
        // True only while some thread is associated with the id; the session's state is not
        // consulted.
        return sessionIdThreadHash.containsKey(sid);
    }


    /**
     * Returns the thread for the specified id. Returns null if there are no such session.
     */
    public synchronized java.lang.Thread  getThread(int sessionId)
    {
        initialize();

        Integer sid = new Integer(sessionId);
        // Also null for a session that exists but is not currently bound to a thread.
        return (Thread)sessionIdThreadHash.get(sid);
    }



    /**
     * Get all sessions in a RowList
     * @return
     */
    public synchronized RowList getSessions()
    {
        // Stays null when there are no sessions or none has a state, so callers get null rather
        // than an empty list.
        RowList sessions = null;

        for (Enumeration en = getSessionIdKeys(); en.hasMoreElements(); )
        {
            try
            {
                Object currno = en.nextElement();
                Session    ses = getSession(currno);

                if (ses == null)
                    continue;

                SessionState sesState = ses.getSessionState();

                if ( sesState == null )
                    continue;

                // The first session's metadata is used for every row, keeping all rows in one
                // shape.
                if ( sessions == null )
                    sessions = sesState.createInfoRowMeta().createRowList();

                if ( sesState != null && sessions != null )
                    sessions.add(sesState.getInfoRow(sessions.getMetadata()));
            }
            catch ( Throwable e )
            {
                // A failing session is logged and skipped; the rest are still listed.
                ServerLog.logError(this, "getSessions", "Error", null, e);
            }
        }

        return sessions;
    }











    ///////////////////////////////////////////////////////////////////////////////////
    // Access session hashtable
    ///////////////////////////////////////////////////////////////////////////////////
    /**
     * Create session hash
     */
    private synchronized void createSessionHash()
    {
        if ( sessionHash == null )
            sessionHash = new Hashtable(MAX_SESSIONS*2);
    }

    /**
     * Is session hash allocated?
     */
    private synchronized boolean sessionHashExist()
    {
        return (sessionHash != null);
    }

    /**
     * Create a session id
     */
    private synchronized int createSessionId()
    {
        // Example: with sessionCount at 0 this returns 0 and leaves the counter at 1.
        sessionCount++;
        return (sessionCount-1);
    }


    /**
     * Add session to session hash
     */
    private synchronized int addSession(Session session)
    {
        int newId = createSessionId();

        // The id is negative only after the int counter wraps past Integer.MAX_VALUE; the session
        // is then not stored, though the id is still returned.
        if ( session != null && newId >= 0 )
        {
            sessionHash.put(new Integer(newId), session);
        }

        return newId;
    }


    /**
     * Get a session
     */
    public synchronized Session getSession(int key)
    {
        // Null before initialization or for an unknown id.
        if ( sessionHash != null )
            return (Session)sessionHash.get(new Integer(key));
        else
            return null;
    }


    /**
     * Get a session
     */
    private synchronized Session getSession(Object key)
    {
        // Takes the key object straight from the table's enumeration.
        if ( sessionHash != null )
            return (Session)sessionHash.get(key);
        else
            return null;
    }


    /**
     * Remove a session
     */
    public synchronized void removeSession(int sesId) throws Exception
    {
        if ( sessionHash != null )
        {
            Session session = getSession(sesId);

            if ( session != null )
            {
                // A session that is not active is dropped immediately; an active one stays in the
                // table and is only marked killed, which setSessionState ignores if it is already
                // stopped.
                if ( session.getSessionState().getSessionState() != SessionConst.SESS_STATE_ACTIVE ) // not busy
                {
                    sessionHash.remove(new Integer(sesId));
                }
                else
                {
                    //Mark session as killed
                    SessionState sesState = session.getSessionState();
                    sesState.setSessionState(SessionConst.SESS_STATE_KILLED);
                }
            }
        }
    }


    /**
     * Returns an enumeration of the session ids
     */
    private synchronized Enumeration getSessionIdKeys()
    {
        // Null only before the session table is created.
        if ( sessionHash != null )
            return sessionHash.keys();
        else
            return null;
    }









    ///////////////////////////////////////////////////////////////////////////////////
    // Statistics
    ///////////////////////////////////////////////////////////////////////////////////
    public static long   memUsage()
    {
        // Used heap is total minus free: total 512 MB with 200 MB free gives 312 MB.
        long t = Runtime.getRuntime().totalMemory();
        long f = Runtime.getRuntime().freeMemory();

        return (t-f);
    }

    public static long   totalMem()
    {
        return Runtime.getRuntime().totalMemory();
    }

    public static long   freeMem()
    {
        return Runtime.getRuntime().freeMemory();
    }

    public static long   maxMem()
    {
        return Runtime.getRuntime().maxMemory();
    }

    public static long   peakMem()
    {
        return peakMemory;
    }

    public static long   availableProcessors()
    {
        return Runtime.getRuntime().availableProcessors();
    }


    /**
     * Synchronized on the class, a separate lock from the instance methods.
     */
    public static synchronized long getNewCallId()
    {
        callCount++;
        return callCount;
    }


    public long getProcessTime()
    {
        return processTime;
    }

    public synchronized void addProcessTime(long processTime)
    {
        // Summed without limit and not cleared by resetStats.
        this.processTime = this.processTime + processTime;
    }


    private synchronized void createRequestStatHash()
    {
        if ( requestStatHash == null )
            requestStatHash = new Hashtable();
    }


    public synchronized void resetStats()
    {
        // Clears only request statistics; peak memory, call count and process time keep their
        // values.
        if ( requestStatHash != null )
            requestStatHash.clear();
    }

    public synchronized void updateRequestStat(String package_, String command, double elapsedTime, long count, long errorCount)
    {
        String[] props = { package_, command };
        // Identical package and command pairs map to one key, so their counts and times accumulate
        // in a single entry.
        String key = RequestStats.constructKey(props);

        RequestStats stat = (RequestStats)requestStatHash.get(key);

        if ( stat == null )
        {
            stat = new RequestStats(props);
            requestStatHash.put(key, stat);
        }

        stat.addCount(count);
        stat.addErrorCount(errorCount);
        stat.addElapsedTime(elapsedTime);
    }


    public synchronized RequestStats[] getStats()
    {
        // Order follows the Hashtable and is unspecified; an empty table yields null rather than
        // an empty array.
        Object[] objects = requestStatHash.values().toArray();

        if ( objects != null && objects.length > 0 )
        {
            RequestStats[] stat = new RequestStats[objects.length];

            for ( int i = 0; i < objects.length; i++ )
            {
                stat[i] = (RequestStats)objects[i];
            }

            return stat;
        }

        return null;
    }



}
