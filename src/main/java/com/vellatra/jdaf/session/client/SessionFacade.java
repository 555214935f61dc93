/*
 * Holds one session proxy whose class is chosen at run time by name and built through reflection.
 * connect fills any missing proxy class, connect strings, user and password from jdafParam. It
 * compacts up to four connect strings, optionally rotates them by a random amount for balancing,
 * connects, and then reads session_id from the server. Every request method sets the running flag
 * while forwarding to the proxy and, on failure, may disconnect when disconnect-on-error is
 * enabled. disconnect always clears the facade's state and, when a pool callback was registered,
 * removes the session from that pool. The constructor also records the current day, month and
 * year.
 */
package com.vellatra.jdaf.session.client;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.log.pub.LogInterface;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.request.pub.Request;
import com.vellatra.jdaf.request.pub.SimpleRequest;
import com.vellatra.jdaf.session.pub.SessionConst;
import com.vellatra.jdaf.session.pub.SessionInterface;

import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/*******************************************************************************
 * All the methods to support sessions and requests. 
 */
public class SessionFacade {
  /**
   * Stays -1 unless the server returns a session_id that parses as a long; disconnect does not
   * reset it.
   */
  private long                sessionId   = -1;
  public int                  currentYear = 0;
  public int                  currentMonth = 0;
  public int                  currentDay   = 0;
  /**
   * Day and month are padded to two digits, so day 7 of month 11 gives "0711" followed by the
   * year.
   */
  public String               ddmmyyyy     = null;

  private AbstractSessionProxy      session          = null;
  private Calendar            cal          = null;
  private boolean             connected    = false;
  /**
   * True only while a request is being forwarded; isConnected skips its automatic disconnect while
   * it is set.
   */
  private boolean             running      = false;
  
  private String              remoteConnectString=null;
  private SessionPool         sessionPool  = null;
  private int                 sessionPoolId  = -1;
  private boolean             forceDisconnectOnError = false;
  private JDAFParam           jdafParam  = null;
  private String              serverConfigFilename = null;




  /*****************************************************************************
   *                              Methods
   ****************************************************************************/
  public SessionFacade() {
    this(JDAFParam.getInstance());
  }
  
  public SessionFacade(JDAFParam jdafParam) {
    this.jdafParam = jdafParam;
    
    cal = Calendar.getInstance();
    cal.setTime(new Date(System.currentTimeMillis()));
    currentYear = cal.get(Calendar.YEAR);
    // Calendar.MONTH counts from zero, hence the +1.
    currentMonth = cal.get(Calendar.MONTH) + 1;
    currentDay = cal.get(Calendar.DAY_OF_MONTH);
    ddmmyyyy = leadingZeros(currentDay, 2) + leadingZeros(currentMonth, 2)
        + currentYear;
  }

  /**
   * Pads with zeros on the left, so (7, 2) gives "07"; values already at least size long are
   * returned as is, and -5 stays "-5".
   */
  protected String leadingZeros(int i, int size) {
    String s = i + "";
    while (s.length() < size) {
      s = "0" + s;
    }
  
    return s;
  }

  public synchronized void connect() throws Exception {
    connect(null, null, null, null);
  }
  
  public synchronized void connect(String sessionProxyClass) throws Exception {
    connect(sessionProxyClass, null, null, null);
  }

  /**
   * The single string takes slot 0, and the three null slots are then filled from
   * jdaf.ses.remoteconnect2 to 4.
   */
  public synchronized void connect(String sessionProxyClass, String connectStr) throws Exception {
    String []conStr = new String[4];
    conStr[0] = connectStr; conStr[1] = null; conStr[2] = null; conStr[3] = null;
    connect(sessionProxyClass, conStr, null, null);
  }
  
  public synchronized void connect(String sessionProxyClass, String connectStr[]) throws Exception {
    connect(sessionProxyClass, connectStr, null, null);
  }
  
  public synchronized void connect(String sessionProxyClassName, String remoteConnect[], String remoteUser, String remotePwd) throws Exception {
    // The previous session is torn down first, so a failing connect leaves the facade
    // disconnected.
    disconnect();

    // getValue treats both null and empty as missing and falls back to the parameter.
    sessionProxyClassName = getValue(sessionProxyClassName, jdafParam.getLocalStringValue("jdaf.ses.proxyclass"));
  
    // No connect strings given: take them all from the parameters
    if (remoteConnect == null)
      remoteConnect = new String[4];
    // Slots 0 to 3 are filled in place, so a caller's array must have at least four elements and
    // is modified.
    remoteConnect[0] = getValue(remoteConnect[0], jdafParam.getLocalStringValue("jdaf.ses.remoteconnect"));
    remoteConnect[1] = getValue(remoteConnect[1], jdafParam.getLocalStringValue("jdaf.ses.remoteconnect2"));
    remoteConnect[2] = getValue(remoteConnect[2], jdafParam.getLocalStringValue("jdaf.ses.remoteconnect3"));
    remoteConnect[3] = getValue(remoteConnect[3], jdafParam.getLocalStringValue("jdaf.ses.remoteconnect4"));
    
    remoteUser = getValue(remoteUser, jdafParam.getLocalStringValue("jdaf.ses.remoteuser"));
    remotePwd = getValue(remotePwd, jdafParam.getLocalStringValue("jdaf.ses.remotepwd"));
    boolean randomize = jdafParam.getLocalBooleanValue("jdaf.ses.remotebalance");
  
    // Moves non-null strings to the front, so [null,"a",null,"b"] becomes ["a","b",null,null] with
    // count 2; only the first count slots are rotated.
    int count = compress(remoteConnect);
    if(randomize) 
      randomize(remoteConnect, count);
    
   
    remoteConnectString = doConnect(sessionProxyClassName, remoteConnect, remoteUser, remotePwd);

    // Read the session id from the server
    String s = getSingleServerParam("session_id");
    // A value that does not parse is ignored, leaving sessionId as it was.
    if (s != null) {
      try {
        this.sessionId = Long.parseLong(s);
      } catch (Exception ee) {}
    }

    // Set only after both the connection and the session_id query succeed; if either throws,
    // connected stays false even though session may already be set.
    connected = true;
  }
  
 
  public String getRemoteConnectString() {
    return remoteConnectString;
  }
  
  /**
   * Builds "set name value", quoting the value in single quotes when it contains a space; returns
   * an empty string when the parameter is unset.
   */
  private String getSetCmd(String paramName) {
    String s = jdafParam.getLocalStringValue(paramName);
    if(s != null) {
      if(s.indexOf(' ') < 0)
        return "set " + paramName + " " + s;
      else
        return "set " + paramName + " '" + s + "'";
    }
    else return "";
  }
  
  /**
   * Same as connect() but always uses the parameters and leaves sessionId and remoteConnectString
   * untouched.
   */
  public synchronized void passThroughConnect() throws Exception {
    disconnect();
    String remoteConnect[] = new String[4];

    String sessionProxyClassName = jdafParam.getLocalStringValue("jdaf.ses.proxyclass");
    
    remoteConnect[0] = jdafParam.getLocalStringValue("jdaf.ses.remoteconnect");
    remoteConnect[1] = jdafParam.getLocalStringValue("jdaf.ses.remoteconnect2");
    remoteConnect[2] = jdafParam.getLocalStringValue("jdaf.ses.remoteconnect3");
    remoteConnect[3] = jdafParam.getLocalStringValue("jdaf.ses.remoteconnect4");
    
    String remoteUser = jdafParam.getLocalStringValue("jdaf.ses.remoteuser");
    String remotePwd = jdafParam.getLocalStringValue("jdaf.ses.remotepwd");
    boolean randomize = jdafParam.getLocalBooleanValue("jdaf.ses.remotebalance");
    
    int count = compress(remoteConnect);
    if(randomize) 
      randomize(remoteConnect, count);
  
    // The returned connect string is discarded here, so remoteConnectString keeps its previous
    // value.
    doConnect(sessionProxyClassName, remoteConnect, remoteUser, remotePwd);
    connected = true;
  }
  
  /**
   * Each outer pass bubbles the first entry to the end, a left rotation by one; with ["a","b","c"]
   * and move 2 the result is ["c","a","b"]. A count of 0 makes nextInt throw
   * IllegalArgumentException.
   */
  private void randomize(String[] remoteConnect, int count) {
    
    Random rand = new Random();
    int move =  rand.nextInt(count);
    
    
    for(int h = 0; h < move; h++) {
      for(int i = 0; i < count-1; i++) {
        int pos1 = (i % count);
        int pos2 = ((i+1) % count);
        String temp = remoteConnect[pos1];
        remoteConnect[pos1] = remoteConnect[pos2];
        remoteConnect[pos2] = temp ;
      }

    }
  }

  /**
   * Compacts in place while keeping the original order of the non-null entries, and returns how
   * many there are.
   */
  private int compress(String[] remoteConnect) {
    String tmp[] = new String[remoteConnect.length];
    for(int i = 0; i < remoteConnect.length; i++ ) {
      tmp[i] = remoteConnect[i];
      remoteConnect[i] = null;
    }
    
    int count = 0;
    for(int i = 0; i < tmp.length; i++ ) {
      if(tmp[i] != null) {
        remoteConnect[count] = tmp[i];
        count++;
      }
    }
    return count;
  }

  /**
   * Matches short names case-insensitively; with no break a later match wins, and a name that
   * matches nothing is returned unchanged as a full class name.
   */
  private String expandSessionProxyClassName(String sessionProxyClass) {
    if(sessionProxyClass != null) {
      for(int i=0; i < SessionConst.CONNECTION_PROXY_SHORTNAME.length; i++) {
        if(SessionConst.CONNECTION_PROXY_SHORTNAME[i].equalsIgnoreCase(sessionProxyClass))
            sessionProxyClass = SessionConst.CONNECTION_PROXY_CLASS[i];
      }
    }
    return sessionProxyClass;
  }
  
  @SuppressWarnings("unchecked")
  private String doConnect(String sessionProxyClassName, String remoteConnect[], String remoteUser, String remotePwd) throws Exception {
    sessionProxyClassName = expandSessionProxyClassName(sessionProxyClassName);
    
    // The proxy class must declare a public constructor taking (JDAFParam, String[], String,
    // String), because getConstructor finds only public ones.
    Class[] constructorSignature = new Class[] { JDAFParam.class, String[].class, String.class, String.class };
    Class sessionClass = Class.forName(sessionProxyClassName);
    
    Constructor constructor = sessionClass.getConstructor(constructorSignature);
    Object[] args = { jdafParam, remoteConnect, remoteUser, remotePwd };
    // session is assigned before connect runs, so after a failed connect it is non-null while
    // connected is false, and the next isConnected call disconnects it.
    session = (AbstractSessionProxy)constructor.newInstance(args);
    
    return session.connect();
  }

  private String getSingleServerParam(String param) throws Exception {
    // Sends "getparam <name>" as a command and returns text only when the output is a non-null
    // column; otherwise it returns null.
    PCollection pcol = session.executeRequest(new SimpleRequest("command",
        "getparam " + param)).getOutput();
    if (pcol != null && pcol.isColumn() && !pcol.toColumn().isNull()) {
      return pcol.toColumn().toString();
    } else {
      return null;
    }
  }

  private String syncSingleServerParam(String param) throws Exception {
    String value = getSingleServerParam(param);
    // The server value, or null when absent, overwrites the local parameter of the same name.
    jdafParam.setLocalStringValue(param, value);
    return value;
  }

  /**
   * Joins the two strings with "; ", returning the other one unchanged when either is null or
   * empty.
   */
  private String addString(String s, String newElm) {
    if (s == null || s.length() == 0)
      return newElm;
    if (newElm == null || newElm.length() == 0)
      return s;
        
    return s + "; " + newElm;
  }

  private String getValue(String value, String defaultValue) {
    if (value != null && value.length() != 0)
      return value;
    return defaultValue;
  }

  public boolean isConnected() throws Exception {
    // All three conditions must hold; a stale session found while no request is running is torn
    // down as a side effect.
    boolean isConnected = session != null 
                 && connected 
                 && session.isConnected();
    if(!isConnected && session != null && !running) {
      disconnect();
    }
    return isConnected;
  }

  public boolean isRunning() throws Exception {
    return isConnected() && running;
  }

  public synchronized void disconnect() throws Exception {
    // The finally block clears the state even when the proxy's disconnect throws, and nulling
    // sessionPool makes the pool removal happen only once per registered callback.
    try {
      if (session != null) {
        session.disconnect();
      }
    }
    finally {
      if (sessionPool != null) {
        sessionPool.removePooledSession(sessionPoolId);
      }
      session = null;
      connected = false;
      running = false;
      sessionPool = null;
    }
  }

  public synchronized void setDisconnectOnError(boolean disconnect) {
    forceDisconnectOnError = disconnect;
  }

  public void setSessionPoolCallBack(SessionPool sessionPool, int sessionPoolId) {
    this.sessionPool = sessionPool;
    this.sessionPoolId = sessionPoolId;
  }

  public synchronized void setLog(LogInterface log) {
    // Requires an existing session, since a null session here throws NullPointerException.
    session.setLog(log);
  }

  public SessionInterface getSession() {
    return session;
  }

  public JDAFParam getParams() {
    return jdafParam;
  }

  public void setServerConfigFilename(String filename) {
    this.serverConfigFilename = filename;
  }
  
 
  private boolean isDisconnectOnError() {
    return forceDisconnectOnError || 
           jdafParam.getLocalBooleanValue("jdaf.ses.disconnectonerror");
  }

  private boolean isVerbose() {
    return jdafParam.getLocalBooleanValue("jdaf.verbose");
  }

  /*****************************************************************************
   *                        Request = CREATE/EXECUTE
   ****************************************************************************/

  public synchronized SimpleRequest prepareRequest(String handlerName, String oprName) throws Exception {

    // The prepared request is converted back into a SimpleRequest for callers that built it from a
    // handler name and an operation name.
    return (prepareRequest(new SimpleRequest(handlerName, oprName)).toSimpleRequest());
  }
  
  public synchronized Request prepareRequest(Request req) throws Exception {
    try {
      // Marks a call in flight so that a concurrent isConnected does not disconnect mid-request;
      // the finally block clears the mark even on failure.
      running = true;
      return session.prepareRequest(req);
    }
    catch (Exception e) {
      // Disconnects when setDisconnectOnError(true) was called or jdaf.ses.disconnectonerror is
      // set, then rethrows the original exception.
      if (isDisconnectOnError()) {
        disconnect();
      }
      throw e;
    } finally {
      running = false;
    }
  }

  public synchronized Request validateRequest(Request req) throws Exception {
    try {
      running = true;
      return session.validateRequest(req);
    }
    catch (Exception e) {
      if (isDisconnectOnError()) {
        disconnect();
      }
      throw e;
    } finally {
      running = false;
    }
  }

  public synchronized Request executeRequest(Request req) throws Exception {
    try {
      running = true;
      return session.executeRequest(req);
    }
    catch (Exception e) {
      if (isDisconnectOnError()) {
        disconnect();
      }
      throw e;
    } finally {
      running = false;
    }
  }

  /**
   * Wraps cmd in a request for the "command" handler and returns only its output collection.
   */
  public synchronized PCollection executeCommand(String cmd) throws Exception {
    try {
      running = true;
      return session.executeRequest(new SimpleRequest("command", cmd)).getOutput();
    }
    catch (Exception e) {
      if (isDisconnectOnError()) {
        disconnect();
      }
      throw e;
    } finally {
      running = false;
    }
  }
  
  @SuppressWarnings("unused")
  private boolean is2Tier() {
    // True when jdaf.ses.is2tier is set in the local parameters.
    return jdafParam.getLocalBooleanValue("jdaf.ses.is2tier");
  }

}
