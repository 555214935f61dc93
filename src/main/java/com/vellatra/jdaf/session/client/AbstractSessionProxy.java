/*
 * Connects to a server and forwards requests to it, with subclasses supplying the transport
 * through the abstract do* hooks. connect tries each connect string in turn, each on its own
 * ConnectThread, and waits up to waitInSec seconds per attempt. It stops at the first string for
 * which isConnected reports true. The prepare, validate and execute wrappers first check the
 * connection, then call the matching hook, and disconnect when a KilledException arrives.
 * Diagnostic output is written only when the jdaf.verbose or jdaf.debug flags in jdafParam, or
 * forceDebug, are set.
 */
package com.vellatra.jdaf.session.client;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.log.pub.LogInterface;
import com.vellatra.jdaf.log.pub.LogUtil;
import com.vellatra.jdaf.log.server.JdafLogger;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.request.pub.KilledException;
import com.vellatra.jdaf.request.pub.Request;
import com.vellatra.jdaf.request.pub.SimpleRequest;
import com.vellatra.jdaf.session.pub.SessionInterface;

/*******************************************************************************
 * Abstract session  proxy class 
 */

public abstract class AbstractSessionProxy implements SessionInterface {
  private static final JdafLogger logger    = new JdafLogger(
                                                AbstractSessionProxy.class,
                                                "");

  /**
   * Seconds to wait for each connection attempt; the constructor replaces this 930 default when
   * jdaf.ses.connecttimeout is zero or more.
   */
  protected int                   waitInSec = 930;
  /**
   * Turns on debug output regardless of jdaf.debug, and through isDebug also makes isVerbose true.
   */
  protected boolean               forceDebug = false;
  /**
   * Holds the simple class name once the constructor has run and prefixes println output, whereas
   * getClassName returns the fully qualified name.
   */
  protected String                className  = "";
  protected String[]              connectString = null;
  protected String                username = "";
  protected String                password = "";
  protected LogInterface          log        = null;

  protected String                msgLabel   = "";
  protected JDAFParam             jdafParam  = null;

  abstract protected void doConnect(String connectStr) throws Exception;

  abstract protected void doDisconnect() throws Exception;

  abstract protected boolean isConnected() throws Exception;

  abstract protected Request doPrepareRequest(Request req) throws Exception;

  abstract protected Request doExecuteRequest(Request req) throws Exception;

  abstract protected Request doValidateRequest(Request req) throws Exception;




  public AbstractSessionProxy(JDAFParam jdafParam, String[] connectString, String user, String pwd) {
    this.jdafParam = jdafParam;
    this.connectString = connectString;
    this.username = user;
    this.password = pwd;
    className = getClass().getName();
    // Scans backwards for the last dot, so "a.b.FooProxy" becomes "FooProxy"; a name with no dot
    // is left unchanged.
    for (int i = className.length() - 1; i > 0; i--) {
      if (className.charAt(i) == '.') {
        className = className.substring(i + 1);
        break;
      }
    }
    // The timeout is read once here, so connect uses the value present when the proxy was built.
    getConnectionTimeout();
  }

  


  public String connect() throws Exception {
    long start = System.currentTimeMillis();
    ConnectThread ct = null;

    // A null or empty list becomes one "default" entry, so exactly one attempt is made.
    if (this.connectString == null || this.connectString.length == 0) {
      this.connectString = new String[1];
      this.connectString[0] = "default";
    }

    int connectionId = -1;
    
    // isConnected is checked before every attempt, so the loop stops after the first success; an
    // already connected proxy tries nothing and connectionId stays -1.
    for (int i = 0; !isConnected() && i < connectString.length; i++) {
      msgLabel = "Connection " + i + ": ";
      
      
      // Null entries are skipped, because the facade pads its array to four slots with nulls.
      if(connectString[i] != null) {
        connectionId = i;
        
        log(0, getClassName() + ".connect", "Trying connection " + (connectionId) + ": " + connectString[i],
            "Connection timeout is " + waitInSec + " sec.",
            System.currentTimeMillis() - start, null);
        
        // Running the attempt on its own thread lets join bound the wait, for example 930 s gives
        // join(930000); a waitInSec of 0 gives join(0), which waits until the thread ends.
        ct = new ConnectThread(connectString[i], msgLabel);
        ct.setDaemon(false);
        ct.start();
        ct.join(waitInSec * 1000);

        // On timeout the thread is interrupted and given one second before the next string is
        // tried; run checks the interrupt flag after doConnect, so a late connection skips its
        // ping.
        if (!isConnected() && ct.isAlive()) {
          if (isVerbose())
            println (msgLabel + "Timeout");
          ct.interrupt();
          Thread.sleep(1000);
        }
      }
    }

    // Only the last attempt's thread is inspected, so failures from earlier strings are not
    // reported here.
    if (ct != null && ct.getException() != null && isVerbose())
      println(ct.getException().toString());

    if (!isConnected()) {
      // No connection attempt was made when all connect strings are null
      Exception e = ct != null ? ct.getException() : null;
      log(0, (getClassName() + ".connect"), "No connection", "",
          System.currentTimeMillis() - start, e);
      if (e == null) {
        throw new Exception("No connection");
      } else {
        throw new Exception("No connection. Details : " + e.toString());
      }
    }

    // connectionId stays -1 when the proxy was already connected and no string was tried
    String usedConnectString = connectionId >= 0 ? connectString[connectionId] : null;
    log(0, getClassName() + ".connect", "Connection done using connection " + (connectionId) + ": " + usedConnectString,
        "", System.currentTimeMillis() - start, null);
    
    return usedConnectString;
  }

  public void disconnect() throws Exception {
    doDisconnect();
  }

  /**
   * Checks the connection, delegates to doPrepareRequest, and always logs the duration and any
   * failure under ".prepare".
   */
  public Request prepareRequest(Request req) throws Exception {
    PCollection pc = null;
    long start = System.currentTimeMillis();
    Exception ee = null;

    String reqStr = LogUtil.formatRequest(req).trim();
    try {
      testConnection();

      if (isDebug())
        println("Prepare " + reqStr);
      req = doPrepareRequest(req);

      return req;
    }
    catch (KilledException e) {
      disconnect();
      printServerError("KilledException received. Disconnecting....");
      ee = e;
      throw e;
    }
    catch (Exception e) {
      printServerError(e.toString());
      ee = e;
      throw ee;
    }
    catch (Throwable e) {
      printServerError(e.toString());
      ee = new Exception(e.getMessage());
      ee.setStackTrace(e.getStackTrace());
      throw ee;
    }
    finally {
      // Runs on success and failure alike; req is the hook's returned request on success and the
      // original request otherwise.
      log(0, getClassName() + ".prepare", reqStr, LogUtil.formatReqResult(req,
          pc), System.currentTimeMillis() - start, ee);
    }
  }

  /**
   * Unlike prepare and execute, nothing is logged here, and only a KilledException triggers a
   * disconnect; other errors propagate unchanged.
   */
  public Request validateRequest(Request req) throws Exception {
    String reqStr = LogUtil.formatRequest(req).trim();
    try {
      testConnection();

      if (isDebug())
        println("Validate " + reqStr);
      req = doValidateRequest(req);

      return req;
    }
    catch (KilledException e) {
      disconnect();
      if (isDebug()) 
        println("KilledException received. Disconnecting....");
      throw e;
    }     
  }

  /**
   * Follows the same steps as prepareRequest but calls doExecuteRequest and logs under ".execute".
   */
  public Request executeRequest(Request req) throws Exception {
    long start = System.currentTimeMillis();
    Exception ee = null;

    String reqStr = LogUtil.formatRequest(req).trim();
    try {
      testConnection();

      if (isDebug())
        println("Execute " + reqStr);
      req = doExecuteRequest(req);

      return req;
    }
    catch (KilledException e) {
      disconnect();
      printServerError("KilledException received. Disconnecting....");
      ee = e;
      throw e;
    }
    catch (Exception e) {
      printServerError(e.toString());
      ee = e;
      throw ee;
    }
    catch (Throwable e) {
      printServerError(e.toString());
      ee = new Exception(e.getMessage());
      ee.setStackTrace(e.getStackTrace());
      throw ee;
    }
    finally {
      log(0, getClassName() + ".execute", reqStr, LogUtil.formatReqResult(req,
          null), System.currentTimeMillis() - start, ee);
    }
  }

  public void setLog(LogInterface log) {
    this.log = log;
  }

  protected String getClassName() {
    return this.getClass().getName();
  }

  /**
   * Does nothing until setLog has supplied a LogInterface.
   */
  protected void log(int level, String msg1, String msg2, String msg3, long duration, Exception e) {
    if (log != null) {
      log.write(level, msg1, msg2, msg3, duration, e);
    }
  }

  protected void getConnectionTimeout() {
    // Read through the static JDAFParam accessor rather than the jdafParam instance; a negative
    // result keeps the current timeout.
    long w = JDAFParam.getLongValue("jdaf.ses.connecttimeout");
    if(w >= 0)
      this.waitInSec = (int) w;
  }

  /**
   * Writes only when verbose or debug is on, both to the class logger and to the optional log with
   * a duration of -1.
   */
  protected void println(String s) {
    if (this.isVerbose() || this.isDebug()) {
      logger.debug("[" + className + "] " + s);
      log(0, className, s, null, -1, null);
    }
  }

  protected boolean isVerbose() {
    return jdafParam.getLocalBooleanValue("jdaf.verbose") || isDebug();
  }

  protected boolean isDebug() {
    return forceDebug || jdafParam.getLocalBooleanValue("jdaf.debug");
  }

  protected void printLine() {
    println("--------------------------------------------------------");
  }

  protected void printServerError(String s) {
    if (this.isVerbose()) {
      println("Exception received from server");
      println(s);
    }
  }

  protected void testConnection() throws Exception {
    if (!isConnected())
      throw new Exception("Not connected to a server");
  }

  // *******************************************
  // ***** Inner class: Used for connecting
  // *******************************************

  protected class ConnectThread extends Thread {
    String    connectStr = null;
    /**
     * Set by run when doConnect or the ping fails, and read by connect once join returns.
     */
    Exception ex         = null;
    String    msgLabel = null;

    ConnectThread(String connectStr, String msgLabel) {
      this.connectStr = connectStr;
      this.msgLabel = msgLabel;
    }

    public Exception getException() {
      return ex;
    }

    public void run() {
      try {
        // The ping calls doExecuteRequest directly, bypassing testConnection and logging; a
        // failing ping is also recorded in ex even if the connection itself succeeded.
        doConnect(connectStr);

        // If connected we test it while we are still in the thread. If the
        // thread had been terminated nothing would happen
        if (isConnected() && !Thread.currentThread().isInterrupted()) {
          if (isVerbose())
            println(msgLabel + "Connection created");

          // Pinging
          doExecuteRequest(new SimpleRequest("command", "ping"));

          if (isVerbose())
            println(msgLabel + "Ping done");
        }
      }
      catch (Exception e) {
        if (isVerbose()) 
          println(msgLabel + "Connect thread error");
        e.printStackTrace();
        ex = e;
      }
    }
  }
  
  /**
   * True when jdaf.ses.is2tier is set in the local parameters.
   */
  protected boolean is2Tier() {
    return jdafParam.getLocalBooleanValue("jdaf.ses.is2tier");
  }

}
