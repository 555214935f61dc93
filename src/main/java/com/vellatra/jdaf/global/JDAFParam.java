package com.vellatra.jdaf.global;

import com.vellatra.jdaf.log.server.JdafLogger;
import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

/**
* This class defines the global parameters for the JDAF Server.
* Use the JDAFParam class for parameters common for all sessions (default)
*/
public class JDAFParam {

  private static final JdafLogger logger = new JdafLogger(JDAFParam.class);

  private static Locale locale = new Locale("da", "DK");
  private static TimeZone tz;

  public final static String FILESEPARATOR = "file.separator";
  public final static String TEMPDIR = "java.io.tmpdir";

  public final static String JDAFFACTORY = "jdaf.factory";
  // Start parameter
  public final static String CONFIG = "jdaf.config";
  public final static String CONFIGDIR = "jdaf.config.dir";

  public final static String LOGDIR = "jdaf.log.dir";
  public final static String SERVERLOG = "jdaf.log.serverlog";
  public final static String LOGLEVEL = "jdaf.log.level";
  public final static String USEDATE = "jdaf.log.usedate";
  public final static String LOGSHOWLASTROWS = "jdaf.log.show.lastrows";

  public final static String XMLLOG = "jdaf.log.xmllog";
  public final static String XMLLOGPARAM = "jdaf.log.xmllogparam";
  public final static String XMLLOGFILTER = "jdaf.log.xmllogfilter";
  public final static String XMLLOGINPUTEXPRFILTER = "jdaf.log.xmlloginputexprfilter";

  public final static String DEBUG = "jdaf.debug";
  public final static String VERBOSE = "jdaf.verbose";
  // JDAF patch id
  public final static String PATCH = "jdaf.patch";

  public final static String USERNAME = "jdaf.ses.user";
  public final static String SESSIONTIMEOUT = "jdaf.ses.timeout";
  public final static String MAXPOOLEDSESSIONS = "jdaf.ses.maxpooled";
  public final static String DISCONNECTONERROR = "jdaf.ses.disconnectonerror";
  public final static String SESSIONPROXYCLASS = "jdaf.ses.proxyclass";
  public final static String REMOTETIMEOUT = "jdaf.ses.connecttimeout";
  public final static String REMOTECONNECT = "jdaf.ses.remoteconnect";
  public final static String REMOTECONNECT2 = "jdaf.ses.remoteconnect2";
  public final static String REMOTECONNECT3 = "jdaf.ses.remoteconnect3";
  public final static String REMOTECONNECT4 = "jdaf.ses.remoteconnect4";
  public final static String REMOTERANDOMIZE = "jdaf.ses.remotebalance";
  public final static String REMOTEUSER = "jdaf.ses.remoteuser";
  public final static String REMOTEPWD = "jdaf.ses.remotepwd";
  public final static String IS2TIER = "jdaf.ses.is2tier";

  public final static String USECAL = "jdaf.db.usecal";
  public final static String CALGMT = "jdaf.db.calgmt";

  public final static String ERRORPAGEXSLT = "jdaf.error.xslt";
  public final static String ERRORPAGECONTENTTYPE = "jdaf.error.contenttype";

  // Patterns for admin access restriction
  public final static String JDAF_ADMIN_RESTRICT = "jdaf.admin.restrict"; // Comma seperated IP's and/or IP-patterns
  public final static String JDAF_ADMIN_LOGIN = "jdaf.admin.login"; // user/pwd
  public final static String JDAF_ADMIN_LOGINTOKEN = "jdaf.admin.logintoken"; // Login with session tokens supported

  public final static String APPLICATIONNAME = "jdaf.appl.name";
  public final static String APPLICATIONVERSION = "jdaf.appl.version";
  public final static String SERVERVERSION = "jdaf.server.version";
  public final static String JDAFVERSION = "jdaf.version";
  public final static String COMPUTERNAME = "jdaf.computername";
  public final static String TESTXML = "jdaf.testxml";

  public final static String JAVA_SPEC_VERSION = "jdaf.java.specification.version";

  protected Set validNames = null;

  protected Parameters parameters = null; // Store param values for local sessions

  protected boolean useGlobals = true;

  private boolean initDone = false;

  protected static JDAFParam instance = null;

  private final Set expandingNames = new HashSet(); // Names being expanded by replaceLocalVars

  /**
  * Create a parameter set, loading the XML config file named by the jdaf.config system property if it exists
  */
  public JDAFParam() {
    parameters = new Parameters();
    validNames = Collections.synchronizedSet(new HashSet());

    try {
      String configFile = System.getProperty(CONFIG);
      if (configFile != null) {
        File f = new File(configFile);
        // A missing config file is skipped without notice, and load errors are only logged, so
        // construction always goes on to init.
        if (f.exists()) {
          logger.info("Loading JDAF XML configfile '" + configFile + "'");
          parameters.loadFromXMLFile(configFile);
        }
      }
    } catch (Exception e) {
      logger.error(e);
    }
    // init registers the default names after the config file is loaded, so these defaults stand
    // next to file values and do not replace them.
    init();
  }

  /**
  * get the global instance, creating it on first use
  */
  public static synchronized JDAFParam getInstance() {
    if (instance == null)
      instance = new JDAFParam();
    return instance;
  }

  /**
  * replace the global instance
  */
  public static synchronized void setInstance(JDAFParam param) {
    instance = param;
  }

  /** Clear all parameter values */
  public synchronized void clear() {
    parameters.clear();
  }

  // public methods that active the globalParameter object

  /** load configuration parameter values */
  public static void loadConfiguration(String fileName) throws Exception {
    getInstance().loadLocalConfiguration(fileName);
  }

  /** save configuration parameter values */
  public static void saveConfiguration(String fileName) throws Exception {
    getInstance().parameters.saveToXMLFile(fileName);
  }

  /** get a vector of valid jdaf parameter names */
  public static Vector getNames() {
    return getInstance().getLocalNames();
  }

  /** check if a parameter name is defined */
  public static boolean isDefined(String name) {
    return getInstance().isLocalDefined(name);
  }

  /**
   * This is an instance method, yet it asks the global instance, not this object's parameters.
   */
  protected boolean isDefault(String name) {
    return getInstance().isLocalDefault(name);
  }

  /** Add a new valid parameter name */
  public static void addName(String name) throws Exception {
    getInstance().addLocalName(name);
  }

  /** get a parameter string value from the global JDAF Parameter repository */
  public static String getStringValue(String name) {
    return getInstance().getLocalStringValue(name);
  }

  /** set a parameter string value in the global JDAF Parameter repository */
  public static void setStringValue(String name, String value) {
    getInstance().setLocalStringValue(name, value);
  }

  /** get a parameter long value from the global JDAF Parameter repository */
  public static long getLongValue(String name) {
    return getInstance().getLocalLongValue(name);
  }

  /**  get a parameter boolean value form the global JDAF Parameter repository */
  public static boolean getBooleanValue(String name) {
    return getInstance().getLocalBooleanValue(name);
  }

  /** show the entire parameter set */
  public static void showParam() {
    getInstance().showLocalParam();
  }

  /** get a comma separated list of defined parameter names that are not valid, or null if none */
  public static String getInvalidNames() {
    return getInstance().getLocalInvalidNames();
  }

  /** enable or disable use of the environment in the global parameter object */
  public static void useEnvironment(boolean use) {
    getInstance().useLocalEnvironment(use);
  }

  /** Parameter references written as "[name]" are expanded with parameter values */
  public static String replaceVars(String s) {
    return getInstance().replaceLocalVars(s);
  }

  // End of public methods that activate the globalParameter object

  /** supply a parameter object to be used by this session */
  protected synchronized void setLocalParameters(Parameters parm) {
    parameters = parm;
  }

  /** load configuration parameter values */
  public synchronized void loadLocalConfiguration(String fileName) throws Exception {
    parameters.loadFromXMLFile(fileName);
  }

  /** enable or disable use of the environment in the parameter object */
  public synchronized void useLocalEnvironment(boolean use) {
    parameters.useEnvironment(use);
  }

  /** get reference to parameter object used by this session */
  public synchronized Parameters getLocalParameters() {
    return parameters;
  }

  /** check if a given name represents a defined parameter */
  protected synchronized boolean isLocalDefined(String name) {
    // A name that was never registered as valid counts as undefined even when it has a value.
    if (isLocalValid(name))
      return parameters.getStringValue(name) != null;
    else
      return false;
  }

  protected synchronized boolean isLocalValid(String name) {
    return validNames.contains(name);
  }

  protected synchronized boolean isLocalDefault(String name) {
    return parameters.isDefault(name);
  }

  /**
   * Returns the sorted names that have values but were never registered, joined by ", ", or null
   * when there are none.
   */
  protected synchronized String getLocalInvalidNames() {
    StringBuffer invalidNames = null;
    Iterator iter = parameters.getSortedIterator();
    while (iter.hasNext()) {
      String name = (String) iter.next();
      if (!isLocalValid(name)) {
        if (invalidNames == null)
          invalidNames = new StringBuffer();
        else
          invalidNames.append(", ");
        invalidNames.append(name);
      }
    }
    if (invalidNames == null)
      return null;
    else
      return invalidNames.toString();
  }

  /** show a sorted list of the parameters */
  public synchronized void showLocalParam() {
    // Every defined name is prepared before display, so each entry exists in the parameter store
    // when showParam lists it.
    Vector v = getLocalNames();
    for (int i = 0; v != null && i < v.size(); i++) {
      String name = (String) v.get(i);
      parameters.prepareName(name);
    }
    // The result is thrown away; the call only walks the sorted names.
    getLocalInvalidNames();
    parameters.showParam(this);
  }

  /** get the parameters in a rowlist */
  public RowList toRowList() {
    RowMetadata rm = new RowMetadata(0);
    rm.add(new ColumnMetadata("Name", ColumnTypes.STRING));
    rm.add(new ColumnMetadata("Edit", ColumnTypes.STRING));
    rm.add(new ColumnMetadata("Value", ColumnTypes.STRING));
    rm.add(new ColumnMetadata("Expanded", ColumnTypes.STRING));
    rm.add(new ColumnMetadata("Source", ColumnTypes.STRING));
    rm.add(new ColumnMetadata("Comment", ColumnTypes.STRING));
    rm.add(new ColumnMetadata("Hidden", ColumnTypes.BOOLEAN));
    rm.add(new ColumnMetadata("Readonly", ColumnTypes.BOOLEAN));
    rm.add(new ColumnMetadata("Encrypted", ColumnTypes.BOOLEAN));
    RowList rl = rm.createRowList();

    // The list is built from names with a non-null value, so parameters that are only registered
    // do not show as rows.
    Vector v = getLocalNames();
    for (int i = 0; v != null && i < v.size(); i++) {
      String name = (String) v.get(i);
      parameters.prepareName(name);
    }
    getLocalInvalidNames();
    for (int i = 0; i < v.size(); i++) {
      String name = (String) v.get(i);
      String value = parameters.getStringValue(name);
      // This goes through the static getStringValue and so expands against the global instance,
      // not this object's parameters.
      String expanded = getStringValue(name);
      String comment = parameters.getComment(name);
      if (comment == null)
        comment = "";
      String source = parameters.getSource(name);
      if (source == null)
        source = "";
      Row r = rl.createRow();
      int idx = 0;
      r.column(idx++).set(name); // Name
      r.column(idx++).set(""); // Edit
      r.column(idx++).set(value == null ? "" : value); // Value
      r.column(idx++).set(expanded == null ? "" : expanded); // Expanded
      r.column(idx++).set(source); // Source
      r.column(idx++).set(comment); // Comment
      r.column(idx++).set(parameters.isHidden(name)); // Hidden
      r.column(idx++).set(parameters.isReadonly(name)); // Readonly
      r.column(idx++).set(parameters.isEncrypted(name)); // Encrypted
    }
    return rl;
  }

  /** add a new valid parameter name */
  protected synchronized void addLocalName(String name) {
    // A second registration of a name does nothing, so earlier metadata is kept.
    if (validNames.contains(name))
      return;
    validNames.add(name);
    parameters.prepareName(name);
  }
  /** add a new valid parameter name */
  protected synchronized void addLocalName(String name, String defaultValue) {
    addLocalName(name);
    // The default is set each time, even for a name that is already registered.
    parameters.setDefault(name, defaultValue);
    parameters.prepareName(name);
  }
  /** add a new valid parameter name and protect it from being modified */
  protected synchronized void addLocalNameReadonly(String name, String defaultValue) {
    addLocalName(name);
    parameters.setDefault(name, defaultValue);
    parameters.prepareName(name);
    // Read-only is set after the default, so the default is written before the parameter is
    // locked.
    parameters.setReadonly(name);
  }
  protected synchronized void addLocalName(String name, String defaultValue, String comment) {
    addLocalName(name, defaultValue);
    parameters.setComment(name, comment);
  }
  /** add a new valid parameter name and protect it from being modified */
  protected synchronized void addLocalNameReadonly(String name, String defaultValue, String comment) {
    addLocalNameReadonly(name, defaultValue);
    parameters.setComment(name, comment);
  }

  /** set a parameter string value */
  public synchronized void setLocalStringValue(String name, String value) {
    parameters.setStringValue(name, value);
  }

  /** set the source of a parameter */
  public synchronized void setSource(String name, String source) {
    parameters.setSource(name, source);
  }

  /** set a parameter string value that is protected from being modified */
  public synchronized void setLocalStringValueReadonly(String name, String value) {
    parameters.setStringValue(name, value);
    parameters.setReadonly(name);
  }

  /** set the default value of a parameter */
  public synchronized void setLocalStringDefaultValue(String name, String value) {
    parameters.setDefault(name, value);
  }

  /** get a parameter string value */
  public String getLocalStringValue(String name) {
    String value = null;
    value = parameters.getStringValue(name);
    // Only a missing value falls back to the global instance, and only when this object holds its
    // own Parameters; comparing references keeps the global instance from looking itself up twice.
    if (value == null && useGlobals && parameters != JDAFParam.getInstance().parameters)
      value = JDAFParam.getInstance().parameters.getStringValue(name);
    if (value != null) {
      // Expansion runs on every read, so the stored value keeps its "[name]" references;
      // getLocalStringValueWithoutReplace returns them unexpanded.
      value = replaceLocalVars(value);
    }
    return value;
  }

  /** get a parameter long value */
  public synchronized long getLocalLongValue(String name) {
    // A missing parameter passes null, so Long.parseLong throws NumberFormatException, as it does
    // for non-numeric text.
    return Long.parseLong(getLocalStringValue(name));
  }

  /** get a parameter boolean value  */
  public synchronized boolean getLocalBooleanValue(String name) {
    return StringUtil.isTrue(getLocalStringValue(name));
  }

  /** get a parameter double (double precision float) value */
  public synchronized double getLocalDoubleValue(String name) {
    // As with longs, a missing or non-numeric value throws NumberFormatException.
    return Double.parseDouble(getLocalStringValue(name));
  }

  /** get a parameter string value without replacing expressions */
  public synchronized String getLocalStringValueWithoutReplace(String name) {
    return parameters.getStringValue(name);
  }

  /** get a vector with all defined parameter names */
  public synchronized Vector getLocalNames() {
    Iterator iter = parameters.getParameterNames();
    // Names without a value are left out, so registered names lacking a default are not listed.
    Vector v = new Vector();
    while (iter.hasNext()) {
      String name = (String) iter.next();
      if (parameters.getStringValue(name) != null)
        v.add(name);
    }
    return v;
  }

  /** replace all occurences of '[parameterName]' with corresponding parameter value */
  public synchronized String replaceLocalVars(String s) {
    if (s == null)
      return null;
    String input = s;
    final int MAX_ITER = 30;
    int count = 0;
    int startPos = s.indexOf("[");
    // Expansion stops after MAX_ITER (30) bracket positions, so self-referring parameters such as
    // a=[a] cannot loop forever; text still holding brackets after that is returned as it stands.
    while (startPos >= 0 && count < MAX_ITER) {
      count++;
      // endPos is relative to startPos; with no closing bracket, indexOf gives -1 and endPos
      // becomes startPos-1.
      int endPos = s.substring(startPos).indexOf("]") + startPos;
      // A bracket pair must hold at least two characters between them to count as a name, so "[]"
      // and "[x]" are never expanded and are skipped.
      if (endPos - startPos > 2) {
        String parmName = s.substring(startPos + 1, endPos).trim();
        // Lookup goes through getLocalStringValue, so a value can itself contain "[name]"
        // references, which are expanded recursively before insertion.
        String value = null;
        if (expandingNames.add(parmName)) {
          try {
            value = getLocalStringValue(parmName);
          } finally {
            expandingNames.remove(parmName);
          }
        }
        if (value != null) {
          StringBuilder temp = new StringBuilder();
          temp.append(s.substring(0, startPos));
          temp.append(value);
          temp.append(s.substring(endPos + 1));
          s = temp.toString();
          // The search restarts at startPos in the rewritten string, so brackets brought in by the
          // inserted value are scanned on the next pass.
          int pos = s.substring(startPos).indexOf("[");
          // When pos is 0 a new bracket sits exactly at startPos and scanning resumes there.
          if (pos >= 0)
            startPos += pos;
          else
            startPos = pos;
        } else {
          // When the name is unknown the bracketed text stays as it is and scanning moves past
          // this opening bracket.
          int pos = s.substring(startPos + 1).indexOf("[");
          if (pos >= 0)
            startPos = startPos + 1 + pos;
          else
            startPos = pos;
        }
      } else {
        // Too short to be a name, or not closed: scanning moves on to the next opening bracket.
        startPos = s.indexOf("[", startPos + 1);
      }
    }
    // count never rises above MAX_ITER, so this error is never logged, even when expansion stops
    // at the limit.
    if (count > MAX_ITER) {
      logger.error("MAX_ITER exceeded in replaceLocalVars while trying to expand '" + input + "'");
    }
    return s;
  }

  /** Register the default parameter names and values */
  public synchronized void init() {
    // initDone is never set to true here, so each call registers the names and defaults again.
    if (initDone) return;
    addLocalName(JDAFFACTORY, "com.vellatra.jdaf.session.server.JDAFFactory");
    addLocalName(CONFIG); // Start parameter
    addLocalName(PATCH); // Patch level
    addLocalName(CONFIGDIR); // Start parameter
    addLocalName(LOGDIR, System.getProperty(TEMPDIR));
    addLocalName(SERVERLOG, "server.log");
    addLocalName(USEDATE, "false");
    addLocalName(LOGLEVEL, "1");
    // Integer.MAX_VALUE serves as the default number of last log rows to show.
    addLocalName(LOGSHOWLASTROWS, "" + Integer.MAX_VALUE);

    addLocalName(XMLLOG, "");
    addLocalName(XMLLOGPARAM, "execute-request,input,output,fault,limitcolumnsize"); // Controls what to include in XML Log
    addLocalName(XMLLOGFILTER, ""); // XML Filter - Only applies if xmlLog is active
    addLocalName(XMLLOGINPUTEXPRFILTER, ""); // XML Filter - Only applies if xmlLog is active

    addLocalName(DEBUG, "false");
    addLocalName(VERBOSE, "false");
    addLocalName(USERNAME, System.getProperty("user.name"));

    addLocalName(SESSIONTIMEOUT, "999999999");
    addLocalName(MAXPOOLEDSESSIONS, "100");
    addLocalName(DISCONNECTONERROR, "false");
    addLocalName(SESSIONPROXYCLASS, "com.vellatra.jdaf.session.client.SessionProxyLOCAL");

    addLocalName(REMOTETIMEOUT, "30");
    addLocalName(REMOTECONNECT);
    addLocalName(REMOTECONNECT2);
    addLocalName(REMOTECONNECT3);
    addLocalName(REMOTECONNECT4);

    addLocalName(REMOTERANDOMIZE, "false");
    addLocalName(REMOTEUSER, "admin");
    addLocalName(REMOTEPWD, "jdbc");

    addLocalName(IS2TIER, "false");
    addLocalName(USECAL, "false");
    addLocalName(CALGMT, "1");
    addLocalName(APPLICATIONNAME);
    addLocalName(APPLICATIONVERSION);
    addLocalName(SERVERVERSION);
    addLocalName(JDAFVERSION,JDAFConst.version);
    addLocalName(COMPUTERNAME);
    addLocalName(TESTXML, "false");

    addLocalName(JAVA_SPEC_VERSION, System.getProperty("java.specification.version"));

    addLocalName(ERRORPAGEXSLT);
    addLocalName(ERRORPAGECONTENTTYPE, "text/html");

    addLocalName(TEMPDIR);
    addLocalName(FILESEPARATOR);

    // Set things to hidden that should not be seen
    setLocalHidden(USERNAME, true);
    setLocalHidden(REMOTEPWD, true);
    setLocalHidden(JDAF_ADMIN_RESTRICT, true);
    setLocalHidden(JDAF_ADMIN_LOGIN, true);
    // The login-token setting is left visible, unlike the other admin entries.
    setLocalHidden(JDAF_ADMIN_LOGINTOKEN, false);
    setLocalHidden(REMOTEUSER, true);
    setLocalHidden(REMOTEPWD, true);
    setLocalHidden(REMOTEUSER, true);
    setLocalHidden(REMOTECONNECT, true);
    setLocalHidden(REMOTECONNECT2, true);
    setLocalHidden(REMOTECONNECT3, true);
    setLocalHidden(REMOTECONNECT4, true);
  }

  public synchronized void setLocalDefault(String name, String value) {
    parameters.setDefault(name, value);
  }
  public synchronized void setLocalHidden(String name) {
    parameters.setHidden(name);
  }
  public synchronized void setLocalHidden(String name, boolean isHidden) {
    parameters.setHidden(name, isHidden);
  }
  public synchronized void setLocalReadonly(String name) {
    parameters.setReadonly(name);
  }
  public synchronized void setLocalReadonly(String name, boolean isHidden) {
    parameters.setReadonly(name, isHidden);
  }
  public synchronized void setLocalComment(String name, String comment) {
    parameters.setComment(name, comment);
  }

  public static Locale Locale() {
    return locale;
  }

  public static TimeZone TimeZone() {
    // The time zone is worked out once and cached in a static field; later changes to
    // jdaf.db.usecal or jdaf.db.calgmt have no effect after the first call.
    if (tz != null)
      return tz;
    if (getBooleanValue(USECAL)) {
      int hours = (int) getLongValue(CALGMT);
      // The sign is written out only for non-negative hours, because a negative number brings its
      // own minus: 1 gives "GMT+1" and -5 gives "GMT-5".
      tz = TimeZone.getTimeZone((hours >= 0 ? "GMT+" : "GMT") + hours);
      logger.info("Constructed JDAF based TimeZone: " + tz);
      return tz;
    } else {
      tz = TimeZone.getDefault();
      return tz;
    }
  }

  public static TimeFormat TimeFormat() {
    return new TimeFormat(Locale(), TimeZone());
  }

  public static void main(String args[]) throws Exception {
    JDAFParam p = new JDAFParam();
    // With the defaults, both references expand to "false", giving "  falsefalse".
    System.out.println(p.replaceLocalVars("  [jdaf.debug][jdaf.verbose]"));

  }

}
