package com.vellatra.jdaf.session.client;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.request.pub.Request;
import com.vellatra.jdaf.session.server.Session;
import com.vellatra.jdaf.session.server.SessionManager;

/**
 * <p>
 * Session proxy that calls a local server session directly
 */
public class SessionProxyLOCAL extends AbstractSessionProxy {

     /**
      * Holds the server-side session directly; no session id or transport is used.
      */
     private Session session = null;

    /**
     * Default constructor
     *
     * @param jdafParam Local parameters
     *
     * @param connectString Not used
     *
     * @param user Not used
     *
     * @param pwd Not used
     *
     * @throws Exception Illegal argument
     */
    public SessionProxyLOCAL(JDAFParam jdafParam, String[] connectString, String user, String pwd)
    throws Exception {

        // Local call to Session. Do not need parameters => null
        super(jdafParam, null, null, null);
    }


    /**
     * Create new local session
     *
     * @throws Exception
     */
    protected void doConnect(String connectString)
    throws Exception {

        session = SessionManager.getInstance().createSession();
    }

    /**
     * Destroy the local session
     *
     * @throws Exception
     */
    protected void doDisconnect()
    throws Exception {

        // If a clean disconnect fails, the session is removed forcibly so it is not left on the
        // server.
        try {
            if(session != null) {
                session.disconnect();
                session = null;
            }
        } catch (Exception e) {
            if(session != null) {
                session.remove();
                session = null;
            }
        }
    }

    protected boolean isConnected() {
        // Connected only while the server session exists and its state has not been marked
        // removed.
        return session != null && session.getSessionState() != null && !session.getSessionState().isRemoved();
    }

    /**
     * Call request on local session
     *
     * @param reqOut the request must not be null
     *
     * @return Response JDAF data object
     */
    protected Request doPrepareRequest(Request reqOut) throws Exception {
        // Calls the server session in-process, so the request object is shared, not serialised.
        return session.prepareRequest(reqOut);
    }

    /**
     * Call request on local session
     *
     * @param reqOut the request must not be null
     *
     * @return Response JDAF data object
     */
    protected Request doValidateRequest(Request reqOut) throws Exception {
        return session.validateRequest(reqOut);
    }

    /**
     * Call request on local session
     *
     * @param reqOut the request must not be null
     *
     * @return Response JDAF data object
     */
    protected Request doExecuteRequest(Request reqOut) throws Exception {
        return session.executeRequest(reqOut);
    }
}
