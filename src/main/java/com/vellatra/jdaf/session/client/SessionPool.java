package com.vellatra.jdaf.session.client;

import com.vellatra.jdaf.global.JDAFConst;
import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.log.server.JdafLogger;
import com.vellatra.jdaf.session.pub.NoFreeJDAFSessionException;
import com.vellatra.jdaf.session.pub.SessionConst;

/**
 * The SessionPool is used to cache JDAF client sessions. The SessionPool is a singleton object.
 *
 * A session in the pool is used by only one caller at a time. A session is allocated in the pool,
 * used, and then freed again so other callers can use it.
 *
 * The number of JDAF sessions created and the number of JDAF sessions in use can be fetched.
 * <p>
 * Here is a example of SessionPool usage:
 * <p><pre><code>
 *
 *      // SessionPool is a singleton so just get the single instance if it is already created.
 *      SessionPool pool = SessionPool.getInstance();
 *
 *      // Allocate a JDAF session in the SessionPool. Creates a new session if none is available
 *      int sesIdx = pool.allocatePooledSession(); // When the session is not needed, it should
 *                                                 // be freed in the pool.
 *
 *      try {
 *          // Fetch the JDAF session from the pool to use it.
 *          SessionFacade ses = pool.getPooledSession(sesIdx);
 *          ...
 *
 *      } finally {
 *          pool.freePooledSession(sesIdx);
 *      }
 *
 * </pre></code><p>
 */
public class SessionPool {

	private static final JdafLogger logger = new JdafLogger(SessionPool.class);

    // Instance is a Singleton object
    private static SessionPool instance = null;

    // Maximum number of sessions in the pool
	private int maxSessions = 10;

	// The cache of JDAF Sessions
	private CachedSession[] cache = null;

	// The counter for clients
	private long createdSessions = 0;
    private long sessionsInUse   = 0;

	// Reuse sessions when connecting. The correct module will be loaded if it is
	// not already loaded.
	private boolean reuseSessions = true;

	// Use pass-through connect
	private boolean sessionPassThrough = false;

	// Name of configfile for server
	private String handlerConfigFile = null;

    /**
     * Debug print
     * @param msg Message
     */
    private void println(String msg) {
        if(isDebug()) {
        	logger.debug(msg);
        }
    }

	/**
	 * SessionPool constructor. Creates the CachedSession cache.
	 *
     * @param jdafParam The bridge to the local Jdaf Params
	 * @param maxSessions Maximum number of sessions in the pool
	 */
	public SessionPool(JDAFParam jdafParam, int maxSessions) {

        // Set max sessions and create cache
        this.maxSessions = maxSessions;
		// Slots start empty; allocate() fills them lazily, so the pool size is fixed here and
		// never grows. A negative maxSessions makes this throw.
		cache = new CachedSession[maxSessions];
	}

    /**
     * Return the singleton instance of SessionPool. If no instance exists one is created
     * with the size given by jdaf.ses.maxpooled.
     * @return The singleton instance
     */
    public synchronized static SessionPool getInstance() {
        if(instance == null) {
            // The long parameter is narrowed to int, so a configured value above the int range
            // wraps instead of failing.
            instance = new SessionPool(JDAFParam.getInstance(), (int) JDAFParam.getLongValue("jdaf.ses.maxpooled"));
        }
        return instance;
    }

    /**
     * Create a new singleton instance of SessionPool and return it.
     * @param jdafParam The bridge to the local Jdaf Params
     * @param maxSessions Maximum number of sessions in the pool
     * @return The new singleton instance
     */
    public synchronized static SessionPool initInstance(JDAFParam jdafParam, int maxSessions) {
        // Replaces any existing instance; callers holding the old pool keep using it and its
        // sessions are not disconnected here.
        instance = new SessionPool(jdafParam, maxSessions);
        return instance;
    }

    /**
     * Set the singleton instance
     * @param sesPool The instance
     */
    public synchronized static void setInstance(SessionPool sesPool) {
        instance = sesPool;
    }


	/**
	 * Set the server config file name given to new sessions.
	 *
	 * @param fileName Name of the server config file
	 */
	public void setServerConfigFile(String fileName) {
		this.handlerConfigFile = fileName;
	}

	/**
	 * IF set to true existing sessions will be reused when connecting. The correct
	 * module will be loaded if it is not already loaded.
	 *
	 * @param reuse Reuse existing sessions when connecting
	 */
	public synchronized void setReuseSessions(boolean reuse) {
		this.reuseSessions = reuse;
	}

	/**
	 * If true, sessions connect by SessionFacade.passThroughConnect().
	 *
	 * @see com.vellatra.jdaf.session.client.SessionFacade#passThroughConnect
	 *
	 * @param bPass Use pass-through connect
	 */
	public synchronized void setSessionPassThrough(boolean bPass) {
		sessionPassThrough = bPass;
	}


	/**
	 * Queue a disconnect for all sessions. A session is disconnected when it is freed.
	 */
	public void disconnectAll() {
		println("Disconnecting all sessions");
		// Only flags each session; the disconnect happens in freeSession, so sessions in use keep
		// running until they are freed.
		for (int i=0; cache != null && i < cache.length; i++) {
			if(cache[i] != null) {
				cache[i].setDisconnect();
			}
		}
	}

    /**
    * Allocate a JDAF session in the cache and return the index.
    *
    * @param connectClassIndex One of the connection classes in SessionConst
    * @param connectString Connection string. Format depends on the connect class
    *
    * @return Index of the allocated session in the cache
    *
    * @throws Exception Connect error
    */
    public synchronized int allocatePooledSession(int connectClassIndex, String connectString) throws Exception {

        // Call method with String destination class name
        String connectClassName = SessionConst.CONNECTION_PROXY_CLASS[connectClassIndex];
        // The index is not range checked, so a value outside SessionConst.CONNECTION_PROXY_CLASS
        // throws ArrayIndexOutOfBoundsException.
        return allocatePooledSession(connectClassName, connectString);
    }

    /**
     * Allocate a free JDAF session in the cache and return the index.
     * If no JDAF sessions are free then a new will be created unless the
     * maximum is reached.
     *
     * @return Index of the allocated session in the cache
     *
     * @throws Exception Connect error
     */
     public synchronized int allocatePooledSession() throws Exception {

         // Call method with String destination class name
         return allocatePooledSession(null, null);
     }


	/**
	 * Allocate a JDAF session in the cache.
     *
     * If no JDAF sessions are free, then a new will be created unless the maximum is reached.
	 *
     * If maximum is reached all sessions not in use will be disconnected. If
     * the allocation now succeeds, OK, otherwise a NoFreeJDAFSessionException
     * will be thrown.
	 *
	 * @param connectClassName Name of session class that implements com.vellatra.jdaf.session.client.SessionProxy. If
	 *        this parameter is null the class is not explicit.
	 *
     * @param connectString String to connect to server. Meaning depends
	 *        on connectClass. For the standard connect classes see
     *        SessionFacade
	 *
	 * @return Index of the allocated session in the cache
	 *
	 * @throws Exception NoFreeJDAFSessionException if maximum is reached, or connect error
	 */
	public synchronized int allocatePooledSession(String connectClassName, String connectString)
	throws Exception {
		int index = allocate(connectClassName, connectString);
		if(index < 0) {
			// A second pass is made only after disconnecting idle sessions, because allocate()
			// treats a disconnected slot as free to create in.
			clearSessionsNotInUse();
			index = allocate(connectClassName, connectString);
		}
		if(index < 0) {
			throw new NoFreeJDAFSessionException("No free JDAF session avaiable. Increase jdaf.ses.maxpooled");
		}
		return index;
	}

	/**
	 * Reuse a free matching session or create a session in an empty or disconnected slot.
	 *
	 * @return Index of the allocated session in the cache, or -1 if none is available
	 */
	private int allocate(String connectClassName, String connectString)
	throws Exception {
		// Expired idle sessions are dropped first so their slots count as empty in the loop below.
		disconnectExpiredSessions();
	    for (int i=0; i < maxSessions; i++) {
		    // The first empty or free disconnected slot wins, even when a later slot holds a free
		    // matching connected session, so reuse depends on slot order.
		    if(cache[i] == null || (cache[i].isFree() && ! cache[i].isConnected()) ) {
            	println("Creating JDAF session #" + i + " in SessionPool."); // For debug
            	cache[i] = createPooledSession();
                cache[i].useSession(connectClassName, connectString);
                // Passes the slot index to the session so the session can find its own slot again
                // through the pool.
                cache[i].getSession().setSessionPoolCallBack(this, i);
            	return i;

            } else if(reuseSessions &&
                      cache[i].isFree()        &&
                      cache[i].isConnected()   &&
                      cache[i].matches(connectClassName, connectString) ) {
            	println("Reusing JDAF session #" + i + " from SessionPool."); // For debug
                cache[i].useSession(connectClassName, connectString);
			    return i;

		    }
		}
        return -1;
	}

	/**
	 * Return the SessionFacade object from the cache which is specified by the index.
	 *
	 * @see com.vellatra.jdaf.session.client.SessionPool#allocatePooledSession
	 *
	 * @param cacheIdx Index in the cache
	 *
	 * @return The session, or null if there is none
	 */
	public synchronized SessionFacade getPooledSession(int cacheIdx) {
        SessionFacade returnSession = null;
        // Only negative indexes are guarded; an index at or above maxSessions throws
        // ArrayIndexOutOfBoundsException.
        if(cacheIdx >= 0 && cache[cacheIdx] != null) {
            returnSession = cache[cacheIdx].getSession();
        }
		return returnSession;
	}

	/**
	 * Return one of the SessionFacade objects in the cache to the session pool.
	 *
	 * @see com.vellatra.jdaf.session.client.SessionFacade#freeSession
	 *
	 * @param sesIdx Index in the cache
	 */
	public synchronized void freePooledSession(int sesIdx) {
		// Freeing a slot that is already free still lowers sessionsInUse, so each allocate must be
		// matched by exactly one free.
		if(sesIdx >= 0 && cache[sesIdx] != null) {
			cache[sesIdx].freeSession();
		}
	}

	/**
	 * Help method to create a CachedSession.
	 *
	 * @return A CachedSession to cache
	 */
	public CachedSession createPooledSession() {
		CachedSession newSes = new CachedSession();
		// Counts every CachedSession built, including ones that replace an existing object in the
		// same slot, so the count can exceed the live slots.
		createdSessions++; // Increase counter
		return newSes;
	}

	/**
	 * Disconnet all free sessions which were connected longer than jdaf.ses.timeout seconds ago
	 */
	public synchronized void disconnectExpiredSessions() {
		try {
            // A timeout of zero or less turns expiry off, because the loop condition fails before
            // the first slot.
            long timeout = JDAFParam.getInstance().getLocalLongValue("jdaf.ses.timeout");
            for(int i = 0; timeout > 0 && i < maxSessions; i++) {
                if(cache[i] != null && cache[i].isFree() && cache[i].isConnected() ) {
                    long nowMs     = System.currentTimeMillis();
                    // Despite the name this value is in seconds; for example, 125000 ms since
                    // connect gives 125, which expires with a timeout of 120.
                    long elapsedMs = (nowMs - cache[i].getConnectTimestamp())/1000; // To seconds
                    if(elapsedMs > timeout) {
                        println("JDAF session #" + i + " is expired");
                        disconnectAndRemovePooledSession(i);
                   }
               }
            }

		} catch(Exception e) {
			logger.error(e);
		}
	}


	/**
	 * Remove a session from the cache.
	 *
	 * @param index Index of the session
	 */
	public synchronized void removePooledSession(int index) {
        if(cache[index] != null) {
        	println("Removing JDAF session #" + index + " from SessionPool."); // For debug
            createdSessions--; // Decrease counter
            // Freeing a session that is in use keeps sessionsInUse in step before the slot is
            // dropped.
            if(cache[index].isInUse()) {
            	cache[index].freeSession();
            }
            cache[index] = null;
        }
	}

	/**
	 * Disconnect a session and remove it from the cache.
	 *
	 * @param index Index of the session
	 */
	public synchronized void disconnectAndRemovePooledSession(int index) {
        if(cache[index] != null) {
            println("Disconecting JDAF session #" + index + " in SessionPool."); // For debug

            try { cache[index].getSession().disconnect(); } catch(Exception e) {println(e.getMessage());/* Do nothing */ };
            // Checks that the slot still holds a session, since getSession() may be null.
            if(getPooledSession(index) != null) {
                removePooledSession(index);
            }
        }
	}

	/**
	 * The number of sessions allocated
	 *
	 * @return Number sessions allocated
	 */
	public long getCreatedSessionCount() {
		return createdSessions;
	}

	/**
	 * Number of sessions in use at the moment.
	 *
	 * @return Number of sessions in use.
	 */
	public long getSessionInUseCount() {
		return sessionsInUse;
	}

    /**
     * Disconnect all sessions in the cache which are not in use
     *
     * @throws Exception on disconnect error
     */
    private void clearSessionsNotInUse() throws Exception {
        for (int i=0; i < maxSessions; i++) {
            // Sessions stay in their slots after disconnect; allocate() then rebuilds them because
            // isConnected() is false.
            if(cache[i] != null && ! cache[i].isInUse()) {
            	println("Disconnecting and removing JDAF session #" + i + " in SessionPool."); // For debug
                try { cache[i].getSession().disconnect(); } catch(Exception e) {println(e.getMessage());/* Do nothing */ };
            }
        }
    }

    /**
     * Inner class to encapsulate SessionFacade and datamembers like
     * time stamp and allocation flag.
     *
     */
    private class CachedSession {

    	/**
    	 * The proxy class used at the last connect
    	 *
    	 * @see SessionFacade
    	 * @see SessionProxy#connect
    	 */
    	private String proxyClass = "";

    	/**
    	 * The connect string used at the last connect. May be null.
    	 *
    	 * @see SessionFacade
    	 * @see SessionProxy#connect
    	 */
    	private String connectString = "";

        // The JDAF Session
        private SessionFacade ses = null;

        // The allocation flag
        private boolean inUse = false;

        // The time of connection to the server
        private long connectTimestamp = 0;

        // Disconnect is queued
        private boolean disconnect = false;

        /**
         * Return the cached JDAF session
         * @return The session, may be null
         */
        public SessionFacade getSession() {
            return this.ses;
        }

        /**
         * Get connected state
         * @return True if the session exists and is connected
         * @throws Exception
         */
        public boolean isConnected() throws Exception {
            return ses != null ? ses.isConnected() : false;
        }

        /**
         * True if in use/allocated
         * @return In use flag
         */
        public boolean isInUse() {
            return this.inUse;
        }

        /**
         * True if session is not in use
         * @return Free flag
         */
        public boolean isFree() {
            return ! this.inUse;
        }

        /**
         * Timestamp of connext session to server
         * @return connectTimestamp
         */
        public long getConnectTimestamp() {
            return this.connectTimestamp;
        }

        /**
         * Use this session and connect if not already connected.
         *
    	 * @param connectClassName Name of session class that implements com.vellatra.jdaf.session.client.SessionProxy. If
    	 *        this parameter is null the class is not explicit.
    	 *
         * @param connectString String to connect to server. Meaning depends
    	 *        on connectClass. For the standard connect classes see
         *        SessionFacade
         * @throws Exception If the session is not free or connect fails
         */
        public synchronized void useSession(String connectClassName, String connectString)
        throws Exception {
            // Also guards against double allocation of one slot; the in-use counter only changes
            // after a successful connect.
            if(!isFree()) {
                throw new Exception("CachedSession not free");
            }
            if(!isConnected()) {
                this.connect(connectClassName, connectString);
            }
            this.inUse = true;
            // This increments the outer pool counter, but the lock taken here is the
            // CachedSession, not the pool.
            sessionsInUse++;
        }

        /**
         * Free a Session which has been in use.
         */
        public synchronized void freeSession() {
            this.inUse = false;
            sessionsInUse--;
            checkDisconnect();
        }

        /**
         * Check if disconnect is queued and do it if the session exists;
         */
        private void checkDisconnect() {
            // If disconnect throws, ses is kept and the flag stays set, so the next free or
            // connect tries again.
            if(disconnect && ses != null) {
                try {
                    ses.disconnect();
                    ses = null;
                    disconnect = false;
               } catch (Exception e) {
                   // Ignored, the disconnect stays queued
               }
            }
        }


        /**
         * Connect the JDAF session for the slot, creating the session if needed.
         * If the session is inUse an Exception is thrown.
         *
    	 * @param proxyClassName Name of session class that implements com.vellatra.jdaf.session.client.SessionProxy
    	 *
         * @param connectString String to connect to server. Meaning depends
         *        on proxyClassName.
         *
         * @throws Exception If connect failes
         */
        public void connect(String proxyClassName, String connectString)
        throws Exception {
            if(inUse) {
                throw new Exception("connection in use");
            }
            // Save the connect parameters
            if(! sessionPassThrough) {
	        	this.proxyClass   = proxyClassName;
				this.connectString   = connectString;
            }

            // A queued disconnect is carried out before reconnecting, so the code below builds a
            // fresh SessionFacade.
            checkDisconnect();

            if(ses == null) {
            	println("Connecting session."); // For debug
            	println("SessionProxyClassName = " + this.proxyClass); // For debug
                // Create new session
                if(JDAFParam.getInstance().getLocalStringValue("jdaf.appl.name") == null) {
                    JDAFParam.getInstance().setLocalStringValue("jdaf.appl.name", this.getClass().getName());
                }
                if(JDAFParam.getInstance().getLocalStringValue("jdaf.appl.version") == null) {
                    JDAFParam.getInstance().setLocalStringValue("jdaf.appl.version", JDAFConst.version);
                }
                ses = new SessionFacade(JDAFParam.getInstance());
                // Disconnect-on-error is on only during connect, so a failed connect leaves the
                // session disconnected; it is turned off again after success.
                ses.setDisconnectOnError(true);
            	if(SessionPool.this.handlerConfigFile != null) {
            		ses.setServerConfigFilename(SessionPool.this.handlerConfigFile);
            	}

            } else {
            	println("Reconnecting session."); // For debug
            }
            if(sessionPassThrough) {
            	println("Passthrough connect."); // For debug
                ses.passThroughConnect();
            } else {
            	println("Normal connect."); // For debug
            	ses.connect(proxyClassName, connectString);
            }

            ses.setDisconnectOnError(false);
            // The timestamp is set only after a successful connect and is what
            // disconnectExpiredSessions measures from.
            this.connectTimestamp = System.currentTimeMillis();
        }

        /**
         * Return true if the parameters matches the session properties, ignoring case
         *
    	 * @param proxyClassName Name of session class that implements com.vellatra.jdaf.session.client.SessionProxy
    	 *
         * @param connectString String to connect to server. Meaning depends
         *        on proxyClassName.
         *
         * @return true if match
         */
        public boolean matches(String proxyClassName, String connectString) {
        	if( ! isEqual(this.proxyClass, proxyClassName) )
        			{return false;}

        	if( ! isEqual(this.connectString, connectString) )
    				{return false;}
        	return true;
        }

        /**
         * Null safe equal, ignoring case.
         * @return true if equal
         */
        private boolean isEqual(String first, String second) {
        	if(first == null && second == null) {return true;}
        	if(first == null || second == null) {return false;}
        	return first.equalsIgnoreCase(second);
        }

        /**
         * Set disconnect => Disconnect when freed
         */
        public void setDisconnect() {
            if(this.ses != null) {
                this.disconnect = true;
            }
        }

    } // CachedSession etc.

    /**
     * Maximum number of sessions in the pool
     *
     * @return Maximum number of sessions
     */
    public int getMaxSessions() {
        return maxSessions;
    }

	// The local properties
	protected boolean  isVerbose() { return JDAFParam.getInstance().getLocalBooleanValue("jdaf.verbose");     }
	protected boolean  isDebug()   { return JDAFParam.getInstance().getLocalBooleanValue("jdaf.debug");       }
	private   boolean  is2Tier()   { return JDAFParam.getInstance().getLocalBooleanValue("jdaf.ses.is2tier"); }

}
