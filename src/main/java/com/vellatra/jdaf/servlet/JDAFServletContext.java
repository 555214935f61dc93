/*
 * Keeps JDAF's shared objects as attributes of the web application's ServletContext. These are the
 * parameters, the stats, the logger and the session pool, so every servlet using the same context
 * sees the same instances. Each getter reads its attribute and creates and stores the object only
 * when it is missing. The constructor makes sure parameters exist before it reads "jdaf.factory"
 * to set the factory class name.
 */
package com.vellatra.jdaf.servlet;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.log.pub.Log2File;
import com.vellatra.jdaf.log.pub.LogInterface;
import com.vellatra.jdaf.log.pub.LogProxySynchronized;
import com.vellatra.jdaf.log.pub.Logger;
import com.vellatra.jdaf.session.client.SessionPool;
import com.vellatra.jdaf.session.server.JDAFFactory;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

public class JDAFServletContext {
    protected static final String PARAMETERS = "jdaf.parameters";
    protected static final String LOG        = "jdaf.log";
    protected static final String STATS      = "jdaf.stats";
    protected static final String SESSIONPOOL = "sessionpool";      

    protected ServletContext context = null;

    /**
     * Parameters must exist before initJDAFFactory reads them; parameters already stored by
     * another servlet are kept rather than replaced.
     */
    public JDAFServletContext(HttpServlet parentServlet) throws Exception {
        context = parentServlet.getServletContext();
        if (getParam() == null) {
            initParam();
        }
        initJDAFFactory();

    }

    public ServletContext getServletContext() {
        return context;
    }

    public JDAFParam getParam() {
        return (JDAFParam)context.getAttribute(PARAMETERS);
    }

    public void setParam(JDAFParam param) {
        context.setAttribute(PARAMETERS, param);
    }

    public ServletStats getStats() throws Exception {
        ServletStats   stats    = (ServletStats)context.getAttribute(STATS);
        if (stats == null) {
            stats = new ServletStats();
            context.setAttribute(STATS, stats);
        }
        return stats;
    }

    public Logger getLog() throws Exception {
        Logger  log    = (Logger)context.getAttribute(LOG);
        if (log == null) {
            // A logger is created and cached only when "jdaf.log.serverlog" is non-empty;
            // otherwise null is returned and nothing is stored, so the next call reads the
            // parameters again.
            String        serverlog = getParam().getLocalStringValue("jdaf.log.serverlog");
            boolean       useDate   = getParam().getLocalBooleanValue("jdaf.log.usedate");
            if (serverlog != null && !serverlog.equals("")) {
                Log2File  fileLog = new Log2File(serverlog);
                fileLog.useDateInFilename(useDate);
                LogInterface logI = new LogProxySynchronized(fileLog);
                log               = new Logger(logI);
                context.setAttribute(LOG, log);
            }
        }
        return log;
    }

    public SessionPool getSessionPool() throws Exception {
        SessionPool sessionPool = (SessionPool)context.getAttribute(SESSIONPOOL);
        if (sessionPool == null) {
            // The pool size comes from "jdaf.ses.maxpooled" cast from long to int, so a value
            // outside the int range wraps.
            sessionPool = 
                new SessionPool(getParam(), 
                                (int)getParam().getLocalLongValue("jdaf.ses.maxpooled"));
            String handlerConfigFile = getHandlerConfigFile();
            if (handlerConfigFile != null) {
                sessionPool.setServerConfigFile(handlerConfigFile);
            }
            context.setAttribute(SESSIONPOOL, sessionPool);
        }
        return sessionPool;
    }

    /**
     * Hook for subclasses: a non-null path is handed to a newly created pool as its server config
     * file.
     */
    protected String getHandlerConfigFile() {
        return null;
    }

    protected void initParam() {
        context.setAttribute(PARAMETERS, new JDAFParam());
    }

    protected void initJDAFFactory() throws Exception {
        JDAFParam param    = getParam();

        if (param != null) {
            String factory = param.getLocalStringValue("jdaf.factory");
            JDAFFactory.setFactoryClassName(factory);
        }
    }
}
