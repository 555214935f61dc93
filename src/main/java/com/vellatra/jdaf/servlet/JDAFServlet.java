/*
 * Template base for JDAF servlets. The container's doGet and doPost both go through doGetOrPost.
 * That method runs preHook, borrows a session from the pool returned by getSessionPool, and calls
 * the subclass's four-argument doGet or doPost with that session and an options table. In a
 * finally block it frees the session and runs postHook. Each phase's duration goes into
 * ServletStats, and every Throwable is logged, counted under its class name and rendered with
 * createErrorPage. getSessionPool returns null here, so unless a subclass overrides it, every
 * request that passes preHook fails with a ServletException.
 */
package com.vellatra.jdaf.servlet;

import com.vellatra.jdaf.global.DateUtil;
import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.log.server.ServerLog;
import com.vellatra.jdaf.pcollection.TolerantURLDecoder;
import com.vellatra.jdaf.session.client.SessionFacade;
import com.vellatra.jdaf.session.client.SessionPool;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the base class for a JDAF servlet.
 */
public abstract class JDAFServlet extends AbstractJDAFServlet {

    /**
     * The "a/" to "d/" prefixes make these keys, lowercased by ServletStats, sort in phase order
     * when copied into a TreeMap.
     */
    protected static final String PREPROC  = "a/ Pre-process";  
    protected static final String PROC     = "b/ Process";  
    protected static final String POSTPROC = "c/ Post-process";
    protected static final String TOTALPROC = "d/ Total";

    protected static final String ERRORCONTENTTYPE = "errorcontenttype";

    public void init(ServletConfig config,
                     JDAFParam param,
                     String serverConfigFile) throws ServletException {
        super.init(config, param);          
    } 

    /**
     * Hook for subclasses; returning false ends processing.
     */
    protected boolean preHook(HttpServletRequest  request, 
                         HttpServletResponse response) 
        throws Exception {
        // The default lets every request continue to session allocation.
        return true;
    }

    /**
     * Hook for subclasses, called after processing.
     */
    protected void postHook(HttpServletRequest  request, 
                         HttpServletResponse response) {
    }



    /**
     * The doGet method of the servlet.
     */
    public abstract void doGet(SessionFacade session,
                               HttpServletRequest  request, 
                               HttpServletResponse response,
                               Hashtable options) throws Exception;


    /**
     * The doPost method of the servlet.
     */
    public abstract void doPost(SessionFacade session,
                                HttpServletRequest  request, 
                                HttpServletResponse response,
                                Hashtable options) throws Exception;

    /**
     * The doGet method of the servlet.
     */
    public void doGet(HttpServletRequest  request, 
                      HttpServletResponse response)
        throws ServletException, IOException {
        doGetOrPost(false, request, response);
    }


    /**
     * The doPost method of the servlet.
     */
    public void doPost(HttpServletRequest  request, 
                       HttpServletResponse response)
        throws ServletException, IOException {
        doGetOrPost(true, request, response);
    }


    /**
     * Shared flow for GET and POST: a pre-processing phase with a hook and session allocation,
     * then the subclass call, then cleanup in finally. Each step is timed against startTime.
     */
    private void doGetOrPost(boolean      isPost,
                             HttpServletRequest  request, 
                             HttpServletResponse response)
        throws ServletException, IOException {
        
        long startTime        = System.currentTimeMillis();
        long procStartTime    = 0;
        long postProcStartTime = 0;
        // A value of -1 means no session was allocated, so the finally block frees only a session
        // that was actually obtained.
        int sessionIndex       = -1;
        SessionFacade jdafSession = null;
        ServletContext context = getServletContext();
        SessionPool    sessionPool = null;

        // Only these two request parameters are copied into options, which is passed to the
        // subclass method and to createErrorPage.
        Hashtable options = new Hashtable();
        if(request.getParameter("jdaf.error.xslt") != null) { 
            options.put("jdaf.error.xslt", request.getParameter("jdaf.error.xslt"));
        }
        if(request.getParameter("jdaf.error.contenttype") != null) { 
            options.put("jdaf.error.contenttype", request.getParameter("jdaf.error.contenttype"));
        }

        try {
            try {
                // The return below still passes through the outer finally, so postHook, the stats
                // update and the flush run even when the hook stops the request.
                if (!preHook(request, response)) {
                    // The preHook returned false
                    // so end processing.
                    showElapsed(startTime);
                    return;
                }

                // Pre-processing
                if (context == null) {
                    throw new ServletException("No servlet context");
                }
                sessionPool = getSessionPool();
                if (sessionPool == null) {
                    throw new ServletException("No SessionPool in servlet context");
                }

                // The index taken here must be returned to the pool; that happens in the finally
                // block, whatever the outcome.
                sessionIndex = sessionPool.allocatePooledSession();
                jdafSession = sessionPool.getPooledSession(sessionIndex);

                if (isPost) {
                    if(isVerbose()) {
                        showMessage(DateUtil.getCurrentDate().toString());
                        showMessage("Http post from " 
                                    + getRemoteDescription(request));
                    }
                    ServerLog.logHttpRequest(this,
                                             null,
                                             "Begin http post",
                                             getRemoteDescription(request));
                    // PREPROC covers everything from startTime through session allocation and
                    // logging; with startTime 1000 and procStartTime 1012, 12 ms is recorded.
                    procStartTime = System.currentTimeMillis();
                    getServletStats().updateStats(PREPROC, procStartTime - startTime);
                    doPost(jdafSession, request, response, options);
                    postProcStartTime = System.currentTimeMillis();
                    getServletStats().updateStats(PROC, postProcStartTime - procStartTime);
                    ServerLog.logHttpRequest(this,
                                             null,
                                             "End http post",
                                             null,
                                             System.currentTimeMillis() - startTime);
                } else {
                    if(isVerbose()) {
                        showMessage(DateUtil.getCurrentDate().toString());
                        showMessage("Http get from " 
                                + getRemoteDescription(request));
                    }

                    String s = request.getQueryString();
                    if(s != null) {
			// Decode the query string if necessary
			s = TolerantURLDecoder.decode(request.getQueryString(), "UTF-8");
                    }
                    ServerLog.logHttpRequest(this,
                                             null,
                                             "Begin http get",
                                             getRemoteDescription(request));
                    procStartTime = System.currentTimeMillis();
                    getServletStats().updateStats(PREPROC, procStartTime - startTime);
                    doGet(jdafSession, request, response, options);
                    postProcStartTime = System.currentTimeMillis();
                    getServletStats().updateStats(PROC, postProcStartTime - procStartTime);
                    ServerLog.logHttpRequest(this,
                                             null,
                                             "End http get",
                                             null,
                                             System.currentTimeMillis() - startTime);
                }
            } catch (Throwable e) {
                Throwable err = e;
                if (err == null) {
                    err = new Exception();
                }
                showError(err.getMessage());
                ServerLog.logError(this, 
                                   null,
                                   "Error",
                                   "System error '" + err + "'",
                                   err);
                // The error count is kept per exception class and lowercased by ServletStats, so a
                // NullPointerException is counted under "java.lang.nullpointerexception" with the
                // time since startTime.
                createErrorPage(response, request, err, options);
                ServletStats servletStats = getServletStats();
                if (servletStats != null) {
                    servletStats.updateError(err.getClass().getName(), 
                                             System.currentTimeMillis() - startTime);
                }
                // Reset after an error so that POSTPROC measures only the cleanup in the finally
                // block.
                postProcStartTime = System.currentTimeMillis();
            }

        } finally {
            // free resources, if any, no matter the success
            try {
                // A failure to free the session is logged and also rendered through
                // createErrorPage, after any output the request already produced.
                if (sessionIndex >= 0) {
                    sessionPool.freePooledSession(sessionIndex);
                }
            } catch (Exception e) {
                showError(e.getMessage());
                ServerLog.logError(this, 
                                   null,
                                   "Error",
                                   null,
                                   e);
                createErrorPage(response, request, e, options);
            }

            // hook for possible overriding
            postHook(request, response);

            showElapsed(startTime);
            // Stats failures are swallowed so they cannot replace the response already produced.
            try {
                getServletStats().updateStats(POSTPROC, System.currentTimeMillis() - postProcStartTime);  
                getServletStats().updateStats(TOTALPROC, System.currentTimeMillis() - startTime);  
            } catch (Throwable t) {
                // Swallow any problems.
            }
            try {
                // The final flush pushes out buffered normal or error output; a failure, such as a
                // stream a subclass already closed, is ignored.
                response.getOutputStream().flush();
            } catch (Throwable t) {
                // Swallow any problems.
            }


        }
    }

    /**
     * Subclasses supply the pool; a null result makes doGetOrPost throw before any subclass
     * request code runs.
     */
    public SessionPool getSessionPool() throws Exception {
        // no pool by default; subclasses supply one
        return null;
    }
}
