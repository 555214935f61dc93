/*
 * Serves one session's client calls (connect, prepare, validate, execute, disconnect), binding its
 * session state to the current thread through SessionManager before checking and using it. Each
 * request call associates the thread, verifies the state, times the work, runs initCall and the
 * RequestManager, then commits or rolls back through overridable hooks. Its finally block writes
 * the optional XML trace, marks the state waiting, detaches the thread and adds the elapsed time
 * to the manager. The XML trace writer and its path are static, shared by all sessions under a
 * lock on the Session class.
 */
package com.vellatra.jdaf.session.server;

import com.vellatra.jdaf.expression.Predicate;
import com.vellatra.jdaf.expression.RowAdapter;
import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.log.pub.LogInterface;
import com.vellatra.jdaf.log.pub.LogUtil;
import com.vellatra.jdaf.log.server.JdafLogger;
import com.vellatra.jdaf.log.server.ServerLog;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.request.pub.CompositeRequest;
import com.vellatra.jdaf.request.pub.Request;
import com.vellatra.jdaf.request.pub.SimpleRequest;
import com.vellatra.jdaf.request.server.RequestManager;
import com.vellatra.jdaf.session.pub.JDAFEnvelope;
import com.vellatra.jdaf.session.pub.SessionConst;
import com.vellatra.jdaf.session.pub.SessionInterface;
import com.vellatra.jdaf.xml.XmlBuilder;
import com.vellatra.jdaf.xml.XmlParser;

import java.io.FileWriter;
import java.rmi.RemoteException;

public class Session implements SessionInterface {
  private static final JdafLogger logger = new JdafLogger(Session.class);

  /**
   * Placeholder that getName returns for a null object.
   */
  private static final String NULL = "<null>";
  private static final String COMMAND = "command";
  private static final String EXECUTE_REQUEST = "executeRequest";
  private static final String VALIDATE_REQUEST = "validateRequest";
  private static final String BEGIN= "Begin";
  private static final String PREPARE_REQUEST="prepareRequest";
  private static final String DATATYPES = "datatypes";
  private static final String LIMITCOLUMNSIZE  = "limitcolumnsize";
  private static final String FAULT = "fault";
  private static final String OUTPUT = "output";
  private static final String INPUT = "input";
  private static final String METADATA = "metadata";

  protected static final String MINOR_REVISION = "";

  protected SessionState sessionState=null;

  /**
   * Per instance, so expired-session cleanup runs on the first initCall of each Session object.
   */
  protected boolean doCleanUp=true;
  protected boolean debug=false;

  /**
   * Shared by every Session: opened, swapped and closed only in initXMLLog and written in
   * write2XMLLog, both under the Session.class lock. activeLogFile holds the path it was opened
   * with.
   */
  protected static FileWriter xmlFileWriter=null;
  protected static String activeLogFile=null;

  private void println(String s){
    if(debug){
      logger.debug("id="+sessionState.getSessionId()+": "+s);
    }
  }

  /**
   * Unlike println, this tolerates a null sessionState, which is the case after remove.
   */
  private void printlnDebug(String method, String s){
    if(debug){
    	if(sessionState==null){
    		logger.debug("id= "+method + ": "+s);
    	}else{
    		logger.debug("id="+sessionState.getSessionId()+" " + method + ": "+s);
    	}
    }
  }

  public Session() throws Exception {
    debug = JDAFParam.getBooleanValue("jdaf.debug");
  }

  /**
   * Runs remove on collection, which unregisters the session unless disconnect already cleared the
   * state.
   */
  protected void finalize() throws Throwable{
	   printlnDebug("finalize", BEGIN);
    this.remove();
    super.finalize();
    printlnDebug("finalize", "End");
  }

  public void setSessionState(SessionState sessionState) {
    this.sessionState = sessionState;
  }

  public SessionState getSessionState() {
    return sessionState;
  }

  /**
   * Ignores the given log; logging goes through ServerLog and the static logger.
   */
  public void setLog(LogInterface log) {
  }

  /**
   * Marks the state active, gives it a fresh call id and counts the call. throwIfStoppedOrKilled
   * runs after these updates, so a stopped or killed session still records the attempt before it
   * may throw.
   */
  private void initCall(String cmd) throws Exception{
    if(sessionState!=null){
      sessionState.setSessionState(SessionConst.SESS_STATE_ACTIVE);
      sessionState.setCallId(SessionManager.getInstance().getNewCallId());
      sessionState.incCallCount();
      sessionState.throwIfStoppedOrKilled();
      sessionState.setLastCallTime();
      sessionState.setLastError(null);
      sessionState.setLastRequest(cmd);
    }

    // Clean up expired sessions
    if(doCleanUp){
      SessionManager.getInstance().killExpiredSessions();
      doCleanUp=false;  // Do this only once
    }
    // If property changed, close old file and open new
    initXMLLog();
    // The transaction hook runs after the XML log is set up and before the state's own per-call
    // init; a failure here reaches the caller's catch, which rolls back.
    this.beginTransaction();
    sessionState.initCall();
  }

  /**
   * Binds the thread first because checkSessionAssociation compares against the thread's current
   * state; once inside try, the association is released in finally. Always returns null.
   */
  public String connect() throws Exception {
    long startTime=System.currentTimeMillis();
    String method="connect";
    printlnDebug(method, BEGIN);
    SessionManager.getInstance().associateSessionWithThread(sessionState.getSessionId());
    ServerLog.logInfo(this, "connect", "Creating session", "thread=" + LogUtil.currentThreadString() + ", session=" + this + ", sessionstate=" + sessionState);
    checkSessionAssociation();

    try{
      sessionState.setLastRequest("connecting");
    }catch(Exception e){
    	printlnDebug(method, e.getMessage());
      throw e;
    }catch(Error e){
    	printlnDebug(method, e.getMessage());
      throw e;
    }finally{
      try{
        SessionManager.getInstance().deassociateSessionWithThread();
      } catch (Exception e){
    	  printlnDebug("Error deassociating session with tread in '" + method + "'", e.getMessage());
      }
      printlnDebug(method, "End");
      SessionManager.getInstance();
      SessionManager.getInstance().addProcessTime(System.currentTimeMillis()-startTime);
    }
    return null;
  }

  public Request prepareRequest(Request req) throws Exception {
    long startTime=System.currentTimeMillis();
    String method=PREPARE_REQUEST;
    printlnDebug(method, BEGIN);
    String reqStr = LogUtil.formatRequest(req).trim();
    try{
      SessionManager.getInstance().associateSessionWithThread(sessionState.getSessionId());
      checkSessionAssociation();
      startTimer();
      initCall("PR "+reqStr);
      ServerLog.logInfo(this, method, "Begin PR "+reqStr, "MemUsage=" + mem());
      // With jdaf.testxml set, req is replaced by its XML round-tripped copy, so later steps work
      // on the parsed object.
      req = testXML(req);
      internalPrepareRequest(req);
      // A request that reports an error or asks for forced rollback is rolled back instead of
      // committed, without throwing.
      if (req.isInError() || req.isForceRollback()) {
        rollbackTransaction();
      } else {
        commitTransaction();
      }
      stopTimer();
      ServerLog.logInfo(this, method, "End   PR "+reqStr, "MemUsage=" + mem(), duration);
      req = testXML(req);
      return req;
    } catch(Exception e){
      stopTimer();
      ServerLog.logError(this, method,"End   PR "+reqStr, "", e);
      rollbackTransaction();
      throw e;
    } catch(Error e){
      stopTimer();
      ServerLog.logError(this, method,"End   PR "+reqStr, "", e);
      rollbackTransaction();
      throw e;
    } finally{
    	// Runs on success and failure alike, so failed calls also reach the XML trace when it is
    	// enabled.
    	logRequestAsXML("prepare-request", req);
      if (sessionState != null) {
        sessionState.setSessionState(SessionConst.SESS_STATE_WAITING);
      }
      try {
        SessionManager.getInstance().deassociateSessionWithThread();
      } catch (Exception e) {
    	  printlnDebug("Error deassociating session with tread in '" + method + "'", e.getMessage());
      }
      printlnDebug(method, "End");
      SessionManager.getInstance().addProcessTime(System.currentTimeMillis()-startTime);
    }
  }

  /**
   * Walks composite requests depth-first, preparing each simple request in order; a composite of
   * [A, [B, C]] prepares A, then B, then C.
   */
  private void internalPrepareRequest(Request req) throws Exception {
    if (req.isSimpleRequest()) {
      reqMan().prepareSimpleRequest(req.toSimpleRequest());
    } else {
      CompositeRequest cr = req.toCompositeRequest();

      for (int i = 0; i < cr.size(); i++) {
        internalPrepareRequest(cr.get(i));
      }
    }
  }

  /**
   * Same call frame as prepareRequest, but hands the whole request to RequestManager.validate and
   * logs the resulting validity.
   */
  public Request validateRequest(Request req) throws Exception {
	String method=VALIDATE_REQUEST;
    long startTime=System.currentTimeMillis();
    printlnDebug(method, BEGIN);
    String reqStr = LogUtil.formatRequest(req).trim();
    try{
      SessionManager.getInstance().associateSessionWithThread(sessionState.getSessionId());
      checkSessionAssociation();
      startTimer();
      initCall("VR "+reqStr);
      ServerLog.logHandlerRequest(this, method ,"Begin   VR "+reqStr, "MemUsage=" + mem());
      req = testXML(req);
      reqMan().validate(req);
      if (req.isInError() || req.isForceRollback()) {
        rollbackTransaction();
      } else {
        commitTransaction();
      }
      stopTimer();
      ServerLog.logHandlerRequest(this, method ,"End   VR "+reqStr + ", Valid=" + req.isValid(), "MemUsage=" + mem(), duration);
      req = testXML(req);
      return req;
    } catch(Exception e){
      stopTimer();
      ServerLog.logError(this, method,"End   VR "+reqStr, "MemUsage=" + mem(), e);
      rollbackTransaction();
      throw e;
    } catch(Error e){
      stopTimer();
      ServerLog.logError(this, method,"End   VR "+reqStr, "MemUsage=" + mem(), e);
      rollbackTransaction();
      throw e;
    } finally{
    	logRequestAsXML("validate-request", req);
      if (sessionState != null) {
        sessionState.setSessionState(SessionConst.SESS_STATE_WAITING);
      }
      try{
        SessionManager.getInstance().deassociateSessionWithThread();
      } catch (Exception e) {
    	  printlnDebug("Error deassociating session with tread in '" + method + "'", e.getMessage());
      }
      printlnDebug(method, "End");
      SessionManager.getInstance().addProcessTime(System.currentTimeMillis()-startTime);
    }
  }

  /**
   * Same call frame as prepareRequest; the request's input is cleared in finally, so the returned
   * request carries its output but no input.
   */
  public Request executeRequest(Request req) throws Exception {
    long startTime=System.currentTimeMillis();
    String method=EXECUTE_REQUEST;
    printlnDebug(method, BEGIN);
    PCollection output = null;
    String reqStr = LogUtil.formatRequest(req).trim();

    try{
      SessionManager.getInstance().associateSessionWithThread(sessionState.getSessionId());
      checkSessionAssociation();
      startTimer();
      initCall("ER "+reqStr);
      ServerLog.logHandlerRequest(this, method ,"Begin ER "+reqStr, "MemUsage=" + mem());
      req = testXML(req);
      // A simple request whose handler is named "command", in any letter case, bypasses the
      // RequestManager; its operation name is parsed as a command and the result is set as output.
      if (req instanceof SimpleRequest &&
          req.toSimpleRequest().getHandlerName().equalsIgnoreCase(COMMAND)){
        SimpleRequest sr = req.toSimpleRequest();
        sr.setOutput(executeCommand(sr.getOperationName()));
      }else{
        reqMan().execute(req, null);
      }
      if (req.isInError() || req.isForceRollback()) {
        rollbackTransaction();
      } else {
        commitTransaction();
      }
      stopTimer();
      ServerLog.logHandlerRequest(this, method ,"End   ER "+reqStr + ", Output row count=" + rowCount(req) +
                                  ", Output structure=" + structure(output), "MemUsage=" + mem(), duration);
      req = testXML(req);
      return req;
    } catch(Exception e){
      stopTimer();
      ServerLog.logError(this, method,"End   ER "+reqStr, "MemUsage=" + mem(), e);
      rollbackTransaction();
      throw e;
    } catch(Error e){
      stopTimer();
      ServerLog.logError(this, method,"End   ER "+reqStr, "MemUsage=" + mem(), e);
      // On an Error the request's input and output are dropped and req is set to null, so the
      // finally block logs a null request, which requestInFilter passes only when no filter is
      // configured.
      try{
        if(req!=null){
          req.clearInput();
          req.clearOutput();
          req = null;
        }
      } catch(Exception e2){
      }
      rollbackTransaction();
      throw e;
    } finally{
    	logRequestAsXML("execute-request", req);
      if (req != null) {
        req.clearInput();
      }
      if (sessionState != null) {
        sessionState.setSessionState(SessionConst.SESS_STATE_WAITING);
      }
      try {
        SessionManager.getInstance().deassociateSessionWithThread();
      } catch (Exception e) {
    	  printlnDebug("Error deassociating session with tread in '" + method + "'", e.getMessage());
      }
      printlnDebug(method, "End");
      SessionManager.getInstance().addProcessTime(System.currentTimeMillis()-startTime);
    }
  }

  /**
   * Uses the command parser of the state bound to the current thread, which
   * checkSessionAssociation has already matched to this session.
   */
  private PCollection executeCommand(String cmd) throws Exception{
    PCollection output = null;

    output = SessionManager.getInstance().getCurrentSessionState().getCommandParser().parse(cmd);

    return output;
  }


  /**
   * Compares by identity, so the thread must be associated with this session's id before any
   * request work.
   */
  protected void checkSessionAssociation() throws Exception {
    if (sessionState != SessionManager.getInstance().getCurrentSessionState()) {
      throw new Exception("Getting wrong sessionstate");
    }
  }

  protected RequestManager reqMan() throws Exception {
    return sessionState.getRequestManager();
  }

  /**
   * Instance fields, so duration keeps the timing of the latest call and is read by the
   * end-of-call log lines.
   */
  protected long start = 0;
  protected long duration = 0;

  protected void startTimer() {
    start = System.currentTimeMillis();
  }

  protected void stopTimer() {
    duration = System.currentTimeMillis() - start;
  }

  protected String getName(Object o) {
    if (o == null) {
      return NULL;
    } else {
      return o.getClass().getName();
    }
  }
  protected void beginTransaction() {
    // Leave this implementation empty. It must be implemented by sub class.
  }

  protected void commitTransaction() throws Exception {
    // Leave this implementation empty. It must be implemented by sub class.
  }

  /**
   * Called on every failing path and for error or forced-rollback requests; does nothing unless
   * overridden.
   */
  protected void rollbackTransaction() {
  }


  /**
   * Any Throwable, including a failed association check, is wrapped in a RemoteException; the
   * thread association is released in finally.
   */
  public void disconnect() throws Exception {
    long startTime=System.currentTimeMillis();
    printlnDebug("disconnect", BEGIN);
    String method="disconnect";
    printlnDebug(method, BEGIN);
    try {
      println("Closing session "+sessionState.getSessionId());

      SessionManager.getInstance().associateSessionWithThread(sessionState.getSessionId());
      checkSessionAssociation();
      ServerLog.logInfo(this, method, "Closing session", "");
      remove();
    } catch (Throwable e) {
    	printlnDebug(method, e.getMessage());
      throw new RemoteException("Error in ejbRemove", e);
    } finally {
      try {
        SessionManager.getInstance().deassociateSessionWithThread();
      } catch (Exception e) {
        printlnDebug("Error deassociating session with tread in '" + method + "'", e.getMessage());
      }
      printlnDebug("disconnect", "End");
      SessionManager.getInstance().addProcessTime(System.currentTimeMillis()-startTime);
    }
  }
  /**
   * Unregisters the session id from SessionManager before removing the state, then clears the
   * field, so repeated calls do nothing.
   */
  public void remove() throws Exception {
    if(this.sessionState!=null){
      SessionManager.getInstance().removeSession(sessionState.getSessionId());
      this.sessionState.remove();
    }
    this.sessionState=null;
  }
  /**
   * Writes only when the trace file is open and both the request filter and the action list admit
   * the call.
   */
  private void logRequestAsXML(String action, Request req) throws Exception{
  	if(xmlFileWriter!=null){
    	if(requestInFilter(req) && actionInParam(action)) {
    		JDAFEnvelope envelope = new JDAFEnvelope();
    		envelope.setAction(action);
    		envelope.setSessionId(SessionManager.getInstance().getCurrentSessionId());
    		envelope.setRequest(req);
    		write2XMLLog(envelope);
    	}
    }
  }

	/**
	 * Admits everything when neither jdaf.log.xmllogfilter nor a parsable
	 * jdaf.log.xmlloginputexprfilter is set; an expression that fails to parse is treated as
	 * absent.
	 */
	private boolean requestInFilter(Request req){
		String filter = JDAFParam.getStringValue("jdaf.log.xmllogfilter");
		Predicate inputExprFilter=null;
		String inputExprFilterStr=JDAFParam.getStringValue("jdaf.log.xmlloginputexprfilter");

		if(inputExprFilterStr != null && !inputExprFilterStr.equals("")){
			try{
				inputExprFilter=new Predicate(inputExprFilterStr);
			}catch(Exception e){
			}
		}
    String s;

    if(filter!=null){
    	filter = filter.toLowerCase();
    }

    if((filter==null || filter.trim().length()==0) && inputExprFilter == null){
    	return true;
    }

    if(req==null){
    	return false;
    }else{
    	if(req.isSimpleRequest()){
    		SimpleRequest sr=req.toSimpleRequest();
    		s = sr.getHandlerName() + "." + sr.getOperationName();
        s = s.toLowerCase();
            // Substring match on the lowercased filter, so filter "orders.find,users.get" admits
            // handler Orders with operation Find. Without a name match the input expression
            // decides, but only for row input, and an evaluation error counts as no match.
            if(filter!=null && filter.indexOf(s) >= 0){
    			return true;
            }else{
            	PCollection input = sr.getInput();
        		if(inputExprFilter != null && input!=null && input.isRow()){
				try{
					return inputExprFilter.evaluate(new RowAdapter(input.toRow()));
				}catch(Exception e){
					return false;
				}
    		}
    	}
    	}else if(req.isCompositeRequest()){
    		// A composite matches when any child matches, searched recursively.
    		CompositeRequest cr=req.toCompositeRequest();
    		for(int i=0; i<cr.size(); i++){
    			if(requestInFilter(cr.get(i))){
    				return true;
    			}
    		}
    	}
    }
    return false;
	}
	/**
	 * An empty or unset jdaf.log.xmllogparam admits every action; otherwise the action name must
	 * occur in it, e.g. "execute-request,input" admits only execute-request calls.
	 */
	private boolean actionInParam(String action){
		String param = JDAFParam.getStringValue("jdaf.log.xmllogparam");


		if(param!=null){
			param = param.toLowerCase();
		}
		if(param==null || param.trim().length()==0){
			return true;
		}

		return param.indexOf(action) >= 0;

	}
	/**
	 * Reads the path outside the lock, then under the Session.class lock closes the current file
	 * when the path is cleared or changed (compared ignoring case), ending it with the closing
	 * root tag.
	 */
	private void initXMLLog() throws Exception{
	  	String log = getXMLLogFile();
	  synchronized(Session.class){

	  // If file is changed, close old xml file and
	  // open new. If log==null, close open file
	  if(log==null || (activeLogFile!=null && !log.equalsIgnoreCase(activeLogFile))){
	    // Close currently open file
	    if(xmlFileWriter!=null){
	    	xmlFileWriter.write("</xmllog>\n");
	    	xmlFileWriter.flush();
	    	xmlFileWriter.close();
	    	xmlFileWriter=null;
	    }
	    activeLogFile=null;
	  }
	  // Opens a file when a path is set and nothing is open; FileWriter(String) replaces any
	  // existing file content, and the root element stays open until the next close.
	  if(log!=null && xmlFileWriter==null){
	    // Open new file
	    xmlFileWriter = new FileWriter(log);
	    activeLogFile=log;
	    xmlFileWriter.write("<?xml version='1.0' encoding='ISO-8859-1'?>\n");
	    xmlFileWriter.write("<xmllog>\n");
	    activeLogFile=log;
	  }
	  }
	}

	/**
	 * Each section is written only if its keyword appears in jdaf.log.xmllogparam, e.g.
	 * "input,output" suppresses metadata, fault and datatypes. Write errors are logged, not
	 * thrown.
	 */
	public synchronized void write2XMLLog(JDAFEnvelope envelope){
	  	try{
		  	// Locks on the class shared with initXMLLog, so the writer cannot be swapped or closed
		  	// while an entry is written.
		  	synchronized(Session.class){
		  		if(xmlFileWriter!=null){
		  			String p = JDAFParam.getStringValue("jdaf.log.xmllogparam");
		  			if(p==null){
		  				p="";
		  			}else{
		  				p=p.toLowerCase();
		  			}
		  			XmlBuilder builder = new XmlBuilder();
		  			builder.setHeader(false, false, null);
		  			builder.setSuppressRowMetadata(p.indexOf(METADATA)<0);
		  			builder.setSuppressInput(p.indexOf(INPUT)<0);
		  			builder.setSuppressOutput(p.indexOf(OUTPUT)<0);
		  			builder.setSuppressFault(p.indexOf(FAULT)<0);
		  			builder.setSuppressDatatypes(p.indexOf(DATATYPES)<0);
		  			builder.setLimitColumnSize(p.indexOf(LIMITCOLUMNSIZE)>=0);
		  			if(envelope.getAction().equalsIgnoreCase("prepare-request")){
		  				builder.setSuppressRowMetadata(false);	// Override - we MUST always log metadata when PR
		  				builder.setSuppressInput(false);		// Override - we MUST always log input when PR
		  			}
		  			builder.buildJDAFEnvelope(envelope, xmlFileWriter);
		  			xmlFileWriter.flush();
		  		}
		  	}
	  	}catch(Exception e){
	  		logger.error(e);
	  	}
	}
	/**
	 * A blank path is returned as null, which makes initXMLLog close the trace file.
	 */
	private String getXMLLogFile(){
	  	String log = JDAFParam.getStringValue("jdaf.log.xmllog");
	  	if(log!=null && log.trim().equals("")){
	  		return null;
	  	}
	  	return log;
	}
	/**
	 * Round-trips the request through the JDAF envelope XML and then the SOAP envelope XML,
	 * reparsing each; the request from the SOAP parse is the one returned.
	 */
	private Request testXML(Request req) throws Exception{
	  	if(JDAFParam.getBooleanValue("jdaf.testxml")){
	  		XmlBuilder xb = new XmlBuilder();
	  		XmlParser xp = new XmlParser();

	  		xb.setHeader(true, false, "");

	  		JDAFEnvelope env = new JDAFEnvelope();
	  		env.setAction("execute-request");
	  		env.setDirection("request");
	  		env.setSessionId(12345);
	  		env.setRequest(req);

	  		String xml1 = xb.buildJDAFEnvelope(env);
	  		String xml2 = xb.buildSOAPEnvelope(env);

	  		printlnDebug("testXML(JDAFEnvelope)", xml1);
	  		xp.parse(xml1);
	  		env = xp.getJDAFEnvelope();
	  		req = env.getRequest();

	  		printlnDebug("testXML(JDAFEnvelope)", xml2);
	  		xp.parse(xml2);
	  		env = xp.getJDAFEnvelope();
	  		req = env.getRequest();
	  	}

	  	return req;
	}
	/**
	 * Heap in use in kilobytes, e.g. 3145728 bytes used gives "3072 kb".
	 */
	private String mem(){
		return memUsage()/1024+" kb";
	}
	private long memUsage(){
		long totalMem = Runtime.getRuntime().totalMemory();
		long freeMem = Runtime.getRuntime().freeMemory();
		return totalMem - freeMem;
	}
	/**
	 * Sums output rows over all simple requests: outputs of one row and a three-row list give 4.
	 */
	private int rowCount(Request req){
		if(req==null){
			return 0;
		}
		if(req.isSimpleRequest()){
			SimpleRequest sr = req.toSimpleRequest();
			return rowCount(sr.getOutput());
		}else if(req.isCompositeRequest()){
			CompositeRequest cr = req.toCompositeRequest();
			int count=0;
			for(int i=0; i<cr.size(); i++){
				count+=rowCount(cr.get(i));
			}
			return count;
		}else{
			return 0;
		}
	}
	/**
	 * A row counts 1, a row list its size and a composite the sum of its members; other kinds
	 * count 0.
	 */
	private int rowCount(PCollection pcol){
		if(pcol==null){
			return 0;
		}else if(pcol.isRow()){
			return 1;
		}else if(pcol.isRowList()){
			return pcol.toRowList().size();
		}else if(pcol.isPComposite()){
			PComposite pc = pcol.toPComposite();
			int count=0;
			for(int i=0; i<pc.size(); i++){
				count+=rowCount(pc.get(i));
			}
			return count;
		}else{
			return 0;
		}
	}
	/**
	 * Compact shape text: a composite holding a row and a five-row list gives "c:2(r,rl:5)".
	 */
	private String structure(PCollection pcol){
		if(pcol==null){
			return "";
		}else if(pcol.isRow()){
			return "r";
		}else if(pcol.isRowList()){
			return "rl:"+pcol.toRowList().size()+"";
		}else if(pcol.isPComposite()){
			PComposite pc = pcol.toPComposite();
			String s="c:"+pc.size()+"(";
			boolean first = true;
			boolean done = false;
			for(int i=0; i<pc.size() && !done; i++){
				if(!first){
					s+=",";
				}
				s+=structure(pc.get(i));
				// Stops adding members once the text passes 300 characters; such text is cut to
				// 300 characters plus "..." without the closing parenthesis.
				if(s.length() > 300){
					done =true;
				}
				first = false;

			}
			if(s.length() > 300){
				s = s.substring(0, 300)+"...";
			}else{
				s+=")";
			}
			return s;
		}else{
			return "";
		}
	}
}
