/*
 * Parses text admin commands against the running sessions and returns the results as PCollection
 * objects. parse splits the input on semicolons, tokenizes each part with createTokens into the
 * shared token, tokenId and tokenCount fields, then dispatches on the first token's id. Commands
 * such as list, status and get return at once, while kill, set, stop and start fall through to the
 * next part. Session-targeting commands call getSessionList, which reads WHERE, ORDER BY and
 * "session <id>" tokens, sorts and filters the SessionManager list, and sets whereExist as a side
 * effect that callers check afterwards. Parse state lives in instance fields, so each command
 * overwrites the tokens of the one before.
 */
package com.vellatra.jdaf.session.server;

import com.vellatra.jdaf.expression.Predicate;
import com.vellatra.jdaf.global.JDAFConst;
import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.log.server.JdafLogger;
import com.vellatra.jdaf.pcollection.Column;
import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.action.PredicateSelectRows;
import com.vellatra.jdaf.pcollection.action.Sort;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;
import com.vellatra.jdaf.session.pub.SessionConst;

import java.io.Serializable;
import java.util.Hashtable;

public class CommandParser implements Serializable {

  private static final JdafLogger logger = new JdafLogger(CommandParser.class);
  /**
   * Column names of the request statistics table built by requests().
   */
  private static final String AVGTIME = "avgtime";
  private static final String LASTTIME = "lasttime";
  private static final String ELAPSEDTIME = "elapsedtime";
  private static final String COUNT = "count";
  private static final String ERRORCOUNT = "errorcount";
  private static final String OPERATION = "operation";
  private static final String HANDLER = "handler";
  /**
   * Column names read from session rows; BUSY is compared with the state text to decide whether
   * formatList shows the last request.
   */
  private static final String LAST_REQUEST = "last_request";
  private static final String LAST_ERROR = "last_error";
  private static final String SEC_SINCE_LAST_CALL = "sec_since_last_call";
  private static final String CALL_COUNT = "call_count";
  private static final String SESSION_STATE = "state";
  private static final String SESSION_ID2 = "id";
  private static final String BUSY = "busy";

  //  commands
  protected static final int NON_KEYWORD  =      1 ;
  /**
   * Command keyword ids; parse switches on the first token's id among these, and NON_KEYWORD (1)
   * marks any word not in symbolHash.
   */
  protected static final int LIST         =    101 ;
  protected static final int KILL         =    102 ;
  protected static final int SET          =    103 ;
  protected static final int SETPARAM     =    104 ;
  protected static final int GC           =    105 ;
  protected static final int RESET        =    106 ;
  protected static final int STOP         =    107 ;
  protected static final int START        =    108 ;
  protected static final int STATUS       =    109 ;
  protected static final int GET          =    111 ;
  protected static final int GETPARAM     =    112 ;
  protected static final int PING         =    113 ;
  protected static final int RUNTIMEEXCEPTION = 114 ;
  protected static final int SLEEP        =    116 ;
  protected static final int LOADPARAM    =    117 ;
  protected static final int REQUEST      =    118 ;




  /**
   * Session field ids; of these, only SESSION (list, kill, stop, start or reset target, or id
   * filter) and SESSION_ID (inside get) drive any branch below.
   */
  protected static final int SESSION      =    201 ;
  protected static final int USER_INITIALS =   202 ;
  protected static final int COMPUTER_NAME =   203 ;
  protected static final int SESSION_ID    =   204 ;
  protected static final int SESSION_TYPE  =   205 ;
  protected static final int APPL_NAME     =   206 ;
  protected static final int SERVER_VERSION=   207 ;
  protected static final int APPL_VERSION  =   208 ;
  protected static final int JDAF_VERSION  =   209 ;


  // option
  protected static final int SHORT        =    301 ;
    
  // logical statements
  protected static final int WHERE        =    401 ;
  /**
   * ORDER must be followed directly by BY for getSessionList to take the next token as the sort
   * column; ASC and DESC are honoured wherever they appear.
   */
  protected static final int ORDER        =    402 ;
  protected static final int BY           =    403 ;
  protected static final int ASC          =    404 ;
  protected static final int DESC         =    405 ;

  /**
   * parse routes APPL to parseAppl, which returns null here; subclasses may override it.
   */
  protected static final int APPL         =    501 ;


  
                                            
  /**
   * Maps trimmed, lower-cased words to Integer ids; several words may share one id, and a word
   * defined twice keeps the last id.
   */
  protected Hashtable symbolHash = new Hashtable();

  /**
   * Per-command token state, refilled by createTokens; both arrays have 100 slots and only the
   * first tokenCount are valid.
   */
  protected String[] token   = null  ;
  protected int[]    tokenId = null  ;
  protected int      tokenCount = 0  ;
  /**
   * Set when a SHORT token is seen; makes formatList produce the fixed-width text layout.
   */
  protected boolean  shortFormat  = false;
  /**
   * Written by getSessionList: true when a WHERE expression or a "session <id>" filter was found.
   * Kill, stop, start and reset throw without it.
   */
  protected boolean  whereExist   = false;
  /**
   * Read once from the jdaf.debug parameter; gates println.
   */
  protected boolean  debug        = false;
  

  /**
   * Registers every keyword and its aliases; lookups ignore case because defineSymbol and getId
   * both lower-case.
   */
  public CommandParser() throws Exception {
    debug        = JDAFParam.getBooleanValue("jdaf.debug");
    defineSymbol(LIST         ,"list");
    defineSymbol(LIST         ,"l");
    defineSymbol(KILL         ,"kill");
    defineSymbol(SET          ,"set");
    defineSymbol(SETPARAM     ,"setparam");
    defineSymbol(RESET        ,"reset");
    defineSymbol(STOP         ,"stop");
    defineSymbol(START        ,"start");
    defineSymbol(GC           ,"gc");
    defineSymbol(STATUS       ,"status");
    defineSymbol(STATUS       ,"stat");
    defineSymbol(STATUS       ,"memory");
    defineSymbol(STATUS       ,"mem");
    
    defineSymbol(GET          ,"get");
    defineSymbol(GETPARAM     ,"getparam");
    defineSymbol(PING         ,"ping");
    defineSymbol(RUNTIMEEXCEPTION, "runtimeexception");
    defineSymbol(LOADPARAM    , "loadparam");
    defineSymbol(REQUEST      ,"request");
    defineSymbol(REQUEST      ,"requests");
    defineSymbol(REQUEST      ,"req");

    defineSymbol(SLEEP        ,"sleep");

    
    // "ses" and "session" both give SESSION, which getSessionList also reads as "session <id>"
    // meaning an id filter.
    defineSymbol(SESSION      ,"session");
    defineSymbol(SESSION      ,"ses");
    // Dotted parameter names are keywords, so in "get jdaf.appl.name" the second token has an id
    // and parseGet's default branch looks the name up as a parameter.
    defineSymbol(USER_INITIALS,"jdaf.ses.user");
    defineSymbol(SESSION_ID   ,"session_id");
    defineSymbol(SESSION_TYPE ,"session_type");
    defineSymbol(COMPUTER_NAME,"jdaf.computername");
    defineSymbol(APPL_NAME    ,"jdaf.appl.name");
    defineSymbol(SERVER_VERSION,"jdaf.server.version");
    defineSymbol(APPL_VERSION ,"jdaf.appl.version");
    defineSymbol(JDAF_VERSION ,"jdaf_version");

    defineSymbol(SHORT        ,"short");
    defineSymbol(SHORT        ,"sh");
    
    defineSymbol(WHERE        ,"where");
    defineSymbol(ORDER        ,"order");
    defineSymbol(BY           ,"by");
    defineSymbol(ASC          ,"ascending");
    defineSymbol(ASC          ,"asc");
    defineSymbol(DESC         ,"descending");
    defineSymbol(DESC         ,"desc");
    defineSymbol(APPL         ,"appl");
  }

  /**
   * Writes to the debug log only when jdaf.debug was true at construction.
   */
  protected void println(String s) {
    if (debug)
      logger.debug(s);
  }

  
  /**
   * Returns the result of the first part that produces one, and parts after it are not run; if
   * every part is a fall-through command, the result is null.
   */
  public PCollection parse(String cmd) throws Exception {
    println("parse: " + cmd);
    shortFormat = false;
    // A bare "L" in any case expands to the short session listing; "l" followed by other words is
    // just the LIST alias.
    if (cmd != null && cmd.equalsIgnoreCase("L"))
      cmd = "list session short";

    // A null command becomes the text "null" in splitCmd and ends in the syntax error.
    String[] cmds = splitCmd(cmd);

    // splitCmd leaves unused slots null, so the loop stops at the first null entry.
    for (int i=0; cmds != null && i < cmds.length && cmds[i] != null; i++) {
      String s = cmds[i]; 
      
      createTokens(s);
      // Dispatch uses the first token only; a part is never empty because splitCmd drops blank
      // pieces.
      switch (tokenId[0]) {
        case LIST           : { return parseList();}
        case KILL           : { parseKill();         break; }
        case SET            : { parseSet();          break; }
        case SETPARAM       : { parseSetParam();     break; }
        case RESET          : { parseReset();        break; }
        case STOP           : { parseStop();         break; }
        case START          : { parseStart();        break; }
        case GC             : { System.gc();         break; }
        case STATUS         : { return status();           }
        case GET            : { return parseGet();         }
        case GETPARAM       : { return parseGetParam();    }
        case PING           : { return null;               }
        // Throws an unchecked exception with a fixed message when asked to.
        case RUNTIMEEXCEPTION:{ throw new RuntimeException("RuntimeException test");}
        case SLEEP          : { return parseSleep();       }
        case REQUEST        : { return requests();         }
        case APPL           : { return parseAppl();        }
        default             : { throw new Exception("Syntax error: status, list, kill, stop, set, get, reset, gc, sql, ping or dbconnect expected");}
      }
    }
    return null;
  }
  
  

  /**
   * Splits on ';' into at most 32 trimmed, non-empty parts. Semicolons inside quotes also split,
   * and parts past 32 are dropped. Example: "list ses; gc;;" yields "list ses", "gc", then nulls.
   */
  protected String[] splitCmd(String cmd) {
    
    cmd = cmd + ";";
    String[] s = new String[32];
    for (int i=0; i<s.length; i++)
      s[i] = null;
    
    int idx = cmd.indexOf(";");
    int no = 0;
    while (idx >= 0 && cmd.length() > 0 && no < s.length) {
      String temp = cmd.substring(0,idx).trim();
      if (temp.length() > 0) {
        s[no] = temp;
        no++;
      }
      cmd = cmd.substring(idx+1).trim();
      idx = cmd.indexOf(";");
    }
    return s;
  }
  

  
  /**
   * Builds one text Column with the session count, memory figures from SessionManager divided down
   * to kilobytes, the processor count and the thread count. The session count honours any WHERE,
   * since it comes from getSessionList.
   */
  protected PCollection status() throws Exception {
    String s = null;
    RowList rl = getSessionList();
    
    s = rl.size() + " JDAF sessions\n\n";

    // memory information
    s = s + "memUsage (allocated memory in use)     "  + SessionManager.memUsage()/1024  + " kb\n"
          + "freeMem  (allocated memory not in use) "  + SessionManager.freeMem()/1024   + " kb\n"
          + "totalMem (allocated memory)            "  + SessionManager.totalMem()/1024  + " kb\n"
          + "maxMem   (allocation limit)            "  + SessionManager.maxMem()/1024    + " kb\n"
          + "peakMem  (max memUsage)                "  + SessionManager.peakMem()/1024   + " kb\n\n";

    s = s + "availableProcessors   " + SessionManager.availableProcessors() + "\n\n";

    // thread information, counted from the root thread group
    try {
      // Climbs to the top thread group so activeCount covers threads in every group, not just the
      // current one.
      ThreadGroup tg = Thread.currentThread().getThreadGroup();
      ThreadGroup tg2;
      while ((tg2 = tg.getParent()) != null) {
        tg = tg2;
      }
      s = s + "activeCount (thread count) " + tg.activeCount();
    } catch (Exception e) {
      s = s 
        + "Not able to get the activeCount (thread count): " 
        + e;
    }

    
    return new Column(s);
  }

  
  /**
   * "request reset" clears the statistics. Any other form lists one row per RequestStats, with
   * handler and operation taken from the first two entries of getNames().
   */
  protected PCollection requests() throws Exception {
    if (tokenCount > 1 && tokenId[1] == RESET) {
      // reset request statistics
      SessionManager.getInstance().resetStats();
      return new Column("Requests stats cleared");
    }
    RequestStats[] stats = SessionManager.getInstance().getStats();
    ColumnMetadata[] cm = { new ColumnMetadata(HANDLER          , ColumnTypes.STRING)
                          , new ColumnMetadata(OPERATION        , ColumnTypes.STRING)
                          , new ColumnMetadata(COUNT            , ColumnTypes.LONG)
                          , new ColumnMetadata(ERRORCOUNT       , ColumnTypes.LONG)
                          , new ColumnMetadata(ELAPSEDTIME      , ColumnTypes.DOUBLE)
                          , new ColumnMetadata(AVGTIME          , ColumnTypes.DOUBLE)
                          , new ColumnMetadata(LASTTIME         , ColumnTypes.DOUBLE)
                          };
    RowMetadata rm = new RowMetadata("requeststats",cm);
    RowList rl = rm.createRowList();
    // A null stats array yields an empty table.
    for (int i=0; stats != null && i < stats.length; i++) {
      Row r = rl.createRow();
      r.column(0).set(stats[i].getNames()[0]);
      r.column(1).set(stats[i].getNames()[1]);
      r.column(2).set(stats[i].getCount());
      r.column(3).set(stats[i].getErrorCount());
      r.column(4).set(stats[i].getElapsedTime());
      r.column(5).set(stats[i].getAvgElapsedTime());
      r.column(6).set(stats[i].getLastTime());
    }
    return rl;
  }
  

  /**
   * Only "list session" or "list ses" is accepted; a bare "list" leaves tokenId[1] at 0 from the
   * fresh array and reaches the syntax error.
   */
  protected PCollection parseList() throws Exception {
    println("parseList");
    switch (tokenId[1]) {
      case SESSION      : { return parseListSession();         }
      default: {throw new Exception("Syntax error: session expected");}
    }
  }

  
  protected PCollection parseListSession() throws Exception {
    println("parseListSession");
    return formatList(getSessionList());
  }

  
  
  /**
   * Returns the RowList unchanged unless SHORT was given. With SHORT it builds a PComposite of
   * text lines: a rule, a header, a rule, then one line per row.
   */
  protected PCollection formatList(RowList rl) {
    
    if (rl != null && shortFormat) {
      // check for shortFormat
      if (shortFormat) {
        PComposite pc = new PComposite("Sessions");
        String s;
        String line = "------------------------------------------------------------------------";
        Column col = new Column(line);
        pc.add(col);
        s = fill("ID",4) + " " + fill("STATE",7) + " " + fill("SEC.",6) + " "  + fill("CALLS",6) + "  " + "REQUEST";
        col = new Column(s);
        pc.add(col);
        col = new Column(line);
        pc.add(col);
        
        for (int i=0; i<rl.size(); i++) { 
          Row r = rl.row(i);
          String s2;
          
          // Fixed widths are ID 4, STATE 7, SEC. 6 and CALLS 6; fill only pads, so longer values
          // push the later columns right.
          s = fill(r.column(SESSION_ID2).toString(), 4) 
            + " " + fill(r.column(SESSION_STATE).toString(), 7)
            + " " + fill(r.column(SEC_SINCE_LAST_CALL).toLong() + "", 6)
            + " " + fill(r.column(CALL_COUNT).toString() + "", 6);
          // The last error takes precedence; the last request is shown only while the state text
          // equals "busy", ignoring case.
          if (! r.column(LAST_ERROR).isNull())
            s2 = r.column(LAST_ERROR).toString();
          else if (! r.column(LAST_REQUEST).isNull() && r.column(SESSION_STATE).toString().equalsIgnoreCase(BUSY))
            s2 = r.column(LAST_REQUEST).toString();
          else
            s2 = "";
          // Texts longer than 200 characters are shortened and get "..." appended.
          if (s2.length() > 200)
            s = s + "  " + s2.trim().substring(0,200) + "...";
          else
            s = s + "  " + s2;
          
          col = new Column(s);
          pc.add(col);
        }
        return pc;
      }
      return null;
    }
    return rl;
  }
  
  /**
   * Right-pads with spaces to len; null becomes blanks and nothing is truncated. Example:
   * fill("ID",4) gives "ID  ".
   */
  protected String fill(String s, int len) {
    String s2 = s;
    if (s2 == null)
      s2 = "";
    while (s2.length() < len)
      s2 = s2 + " ";
    return s2;
  }
  
  protected void parseKill() throws Exception {
    println("parseKill");
    switch (tokenId[1]) {
      case SESSION      : { parseKillSession();         break;}
      default           : {throw new Exception("Syntax error: SESSION expected");}
    }
  }

  
  /**
   * Without a filter, getSessionList still returns every session, but whereExist is false and
   * nothing is killed. The current session is skipped, so a command never kills the session
   * running it.
   */
  protected void parseKillSession() throws Exception {
    println("parseKillSession");

    int[] id = getSessionIdList();
    if (! whereExist)
      throw new Exception("WHERE or SESSION_ID is missing");
    for (int i=0; id != null && i < id.length; i++) {
      if (id[i] != SessionManager.getInstance().getCurrentSessionId()) {
        println("Killing session " + id[i]);
        SessionManager.getInstance().killSession(id[i]);
      }
    }
  }

  /**
   * "setparam name [value]" sets a global parameter; a missing value sets the empty string, and
   * hidden parameters are left unchanged without an error.
   */
  protected void parseSetParam() throws Exception {
    println("parseSetParam");
    String value = "";
    if (tokenCount >= 3 && token[2] != null)
      value = token[2];
    if (! JDAFParam.getInstance().getLocalParameters().isHidden(token[1]))
      JDAFParam.setStringValue(token[1],value);
  }

  /**
   * "set name value" writes a local parameter; without a filter the id list falls back to the
   * current session.
   */
  protected void parseSet() throws Exception {
    if (tokenCount < 3)
      throw new Exception("Syntax error: parameter expected");
    if (debug)
      println("parseSet: set " + token[1] + " " + token[2]);

    int[] id = getSessionIdList();
    if (id == null || ! whereExist) {
      id = new int[1];
      id[0] = SessionManager.getInstance().getCurrentSessionId();
    }
    
    for (int i=0; i<id.length; i++)
      JDAFParam.getInstance().setLocalStringValue(token[1],token[2]);
  }

  
  /**
   * Returns the value as a Column, or an empty PComposite when the name is undefined or hidden.
   */
  protected PCollection parseGetParam() throws Exception {
    println("parseGetParam");
    PCollection col;
    if (tokenCount < 2)
      throw new Exception("Syntax error: parameter expected");
    if (JDAFParam.isDefined(token[1]) && ! JDAFParam.getInstance().getLocalParameters().isHidden(token[1]))
      col = new Column(JDAFParam.getStringValue(token[1]));
    else
      col = new PComposite();
    return col;
  }

  /**
   * For each targeted session (the current one without a filter), adds a Column for SESSION_ID or
   * JDAF_VERSION. Any other name returns parseGetParam at once, on the first session that has a
   * state.
   */
  protected PCollection parseGet() throws Exception {
    println("parseGet");
    if (tokenCount < 2)
      throw new Exception("Syntax error: parameter expected");
    
    PComposite result = new PComposite();
    int[] id = getSessionIdList();
    if (id == null || ! whereExist) {
      id = new int[1];
      id[0] = SessionManager.getInstance().getCurrentSessionId();
    }
    for (int i=0; i<id.length; i++) {
      Session ses = SessionManager.getInstance().getSession(id[i]);
      SessionState state = ses.getSessionState();
      // Sessions with a null state add nothing.
      if (state != null) {
        switch (tokenId[1]) {
          case SESSION_ID  : { 
            result.add(new Column("" + state.getSessionId()));
            break;}
          case JDAF_VERSION: { 
            result.add(new Column("" + JDAFConst.version));
            break;}
          default          : {
            return parseGetParam();
          }
        }
      }
    }
    
    // A single result is unwrapped to its Column; zero or several results are returned as the
    // composite.
    if (result.size() == 1)
      return result.get(0);
    else
      return result;
  }

  
  protected void parseReset() throws Exception {
    println("parseReset");
    switch (tokenId[1]) {
      case SESSION      : { parseResetSession();        break; }
      default           : {throw new Exception("Syntax error: SESSION expected");}
    }
  }

  
  /**
   * Only checks that a filter was given; no session is changed.
   */
  protected void parseResetSession() throws Exception {
    println("parseResetSession");
    getSessionIdList();
    if (! whereExist)
      throw new Exception("WHERE or SESSION_ID is missing");
  }
  

  protected void parseStop() throws Exception {
    println("parseStop");
    switch (tokenId[1]) {
      case SESSION      : { parseStopSession();       ;  break; }
      default           : {throw new Exception("Syntax error: SESSION expected");}
    }
  }

  
  /**
   * Forces each filtered session into STOPPED, including the current one, unlike kill.
   */
  protected void parseStopSession() throws Exception {
    println("parseStopSession");
    int[] id = getSessionIdList();
    if (! whereExist)
      throw new Exception("WHERE or SESSION_ID is missing");
    for (int i=0; id != null && i < id.length; i++) {
      Session ses = SessionManager.getInstance().getSession(id[i]);
      SessionState state = ses.getSessionState();
      if (state != null)
        state.setSessionStateForce(SessionConst.SESS_STATE_STOPPED);
    }
  }
  
  
  protected void parseStart() throws Exception {
    println("parseStart");
    switch (tokenId[1]) {
      case SESSION      : { parseStartSession();       ;  break; }
      default           : {throw new Exception("Syntax error: SESSION expected");}
    }
  }
  
  
  /**
   * The argument is in seconds and multiplied by 1000, so "sleep 2" blocks the calling thread for
   * 2000 ms; a non-numeric argument throws NumberFormatException.
   */
  private PCollection parseSleep() throws Exception {
    if (debug)
      println("parseSleep " + token[1] + " millisec.");
    long milliSec = Long.parseLong(token[1]) * 1000;
    Thread.sleep(milliSec);
    return null;
  }
  
  protected PCollection parseAppl() throws Exception {
    return null;
  }



  /**
   * Forces each filtered session back to WAITING.
   */
  protected void parseStartSession() throws Exception {
    println("parseStartSession");
    int[] id = getSessionIdList();
    if (! whereExist)
      throw new Exception("WHERE or SESSION_ID is missing");
    for (int i=0; id != null && i < id.length; i++) {
      Session ses = SessionManager.getInstance().getSession(id[i]);
      SessionState state = ses.getSessionState();
      if (state != null)
        state.setSessionStateForce(SessionConst.SESS_STATE_WAITING);
    }
  }



  /**
   * Returns the id column of the filtered session list, or null when it is empty. whereExist is
   * set as a side effect, so callers read it only after this call.
   */
  protected int[] getSessionIdList() throws Exception {
    RowList rl = getSessionList();
    if (rl == null || rl.size() == 0)
      return null;
    int[] id = new int[rl.size()];
    
    for (int i=0; i<rl.size(); i++) {
      int sessionId = rl.row(i).column(SESSION_ID2).toInt();
      id[i] = sessionId;
    }
    return id;
  }



  /**
   * Example: "list ses where state = busy order by id desc" gives where "state = busy", orderBy
   * "id" and asc false.
   */
  protected RowList getSessionList() throws Exception {
    RowList rl = SessionManager.getInstance().getSessions();
    SessionManager.getInstance().getCurrentSessionState();
    
    // check for WHERE, ORDER BY and sort direction
    boolean asc = true;
    String where = null;
    String orderBy = null;
    
    // Lookahead reads token[i+1] and token[i+2]; when a keyword ends the command, those slots are
    // null or 0 from the fresh arrays, so "list ses where" sets no filter.
    for (int i=0; i<tokenCount; i++) {
      if (tokenId[i] == WHERE)
        where = token[i+1];
      else if (tokenId[i] == ORDER && tokenId[i+1] == BY)
        orderBy = token[i+2];
      else if (tokenId[i] == SESSION && tokenId[i+1] == NON_KEYWORD) {
        where = SESSION_ID2 + "=" + token[i+1];
      }
      else if (tokenId[i] == ASC)
        asc = true;
      else if (tokenId[i] == DESC)
        asc = false;
    }
    // The sort runs on the full list before the WHERE filter, and the return value of execute is
    // not kept.
    if (orderBy != null) {
      Sort sort = new Sort();
      if (asc)
        sort.addColumnAsc(orderBy);
      else
        sort.addColumnDesc(orderBy);
      sort.execute(rl);
    }

    if (where != null) {
      PredicateSelectRows select = new PredicateSelectRows(new Predicate(where));
      rl = select.execute(rl).toRowList();
    }

    whereExist = (where != null);

    return rl;
  }
  
  /**
   * Tokens are split on spaces; a leading double quote takes text up to the next quote. The run of
   * non-keywords after WHERE is joined with spaces into one token, so "where a = 1" yields WHERE
   * plus the single token "a = 1".
   */
  protected void createTokens(String cmd) {
    // The arrays have a fixed 100 slots, so a command with more tokens fails with an index
    // exception.
    int i = 0;
    String s = cmd;

    this.token = new String[100];
    this.tokenId = new int[100];
    tokenCount = 0;
    shortFormat = false;
    
    while (s.length() > 0) {

      s = s.trim();
      String symbol = null;
      int id = 0;
      
      // A quote without a closing quote makes indexOf return -1, so the rest of the line becomes
      // one token.
      if (s.charAt(0) == '"') {
        s = s.substring(1);
        i = s.indexOf("\"");
      }
      else {
        i = s.indexOf(" ");
      }
      
      if (i > -1) {
        symbol = s.substring(0,i);
        // The rest keeps its leading delimiter and is trimmed at the top of the loop. After a
        // quoted token the closing quote is dropped.
        s = s.substring(i).startsWith("\"") ? s.substring(i+1) : s.substring(i);
      }
      else {
        symbol = s;
        s = "";
      }
      
      // Quoted text still goes through getId, so a quoted keyword such as "list" keeps its keyword
      // id.
      id = getId(symbol);
      
      if (debug)
        println("createTokens: symbol=" + symbol + " id=" + id);
      if (id == NON_KEYWORD) {
        // Words after WHERE are joined into its one expression token until the next keyword;
        // elsewhere each word gets its own slot.
        if (tokenCount < 2 || tokenId[tokenCount-2] != WHERE || tokenId[tokenCount-1] != NON_KEYWORD) {
          token[tokenCount] = symbol;
          tokenId[tokenCount] = NON_KEYWORD;
          tokenCount++;
        }
        else {
          token[tokenCount-1] = token[tokenCount-1] + " " + symbol;
        }
      }
      else {
        token[tokenCount] = symbol;
        tokenId[tokenCount] = id;
        if (id == SHORT)
          shortFormat = true;
        tokenCount++;
      }
    }
  }
  
  protected void defineSymbol(int id, String symbol) {
    symbolHash.put(symbol.trim().toLowerCase(), new Integer(id));
  }
  
  /**
   * Unknown words map to NON_KEYWORD; matching ignores case and surrounding spaces.
   */
  protected int getId(String symbol) {
    Integer id = (Integer)symbolHash.get(symbol.trim().toLowerCase());
    if (id == null)
      return NON_KEYWORD;
    else
      return id.intValue();
  }
}
