/*
 * Serves an HTML admin console over GET. Each request passes a login check, then gets a header
 * with a command form and quick-command buttons, runs one command and ends with a trailer.
 * "servlet stat" is answered from local servlet statistics. Every other command first connects a
 * per-request SessionFacade to the proxy and connect string. It then either renders local
 * parameters or the server log, or forwards the command text as a SimpleRequest and prints the
 * returned PCollection as a table or text. Help text, quick commands and field visibility are
 * static state shared by all instances, and certain commands are refused when
 * "jdaf.admin.restrict" is true.
 */
package com.vellatra.jdaf.servlet;

import com.vellatra.jdaf.global.JDAFConst;
import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.global.StringUtil;
import com.vellatra.jdaf.log.server.ServerLog;
import com.vellatra.jdaf.pcollection.Column;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.action.Sort;
import com.vellatra.jdaf.request.pub.SimpleRequest;
import com.vellatra.jdaf.session.client.SessionFacade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// Servlet to show JDAF system information and run admin commands.
public class AdminServlet extends AbstractJDAFServlet
{
  /**
   * Request parameter names and command words; PARAM, REQ, SHOWLOG and CLEARLOG are matched as
   * lowercase prefixes of the command, while HELP and SERVLETSTAT are matched whole, ignoring
   * case.
   */
  private static final String LOGIN = "login";
  private static final String PROXY = "proxy";
  private static final String CONNECT = "connect";
  private static final String PASSWORD = "password";
  private static final String PARAM = "param";
  private static final String REQ = "req";
  private static final String SHOWLOG = "showlog";
  private static final String CLEARLOG = "clearlog";
  private static final String COMMAND = "command";
  private static final String HELP = "help";
  private static final String CONTENT_TYPE = "text/html; UTF-8";
    private static final String SERVLETSTAT = "servlet stat";
  /**
   * Shared by all instances; stays null until initHelpText or setHelpText fills it.
   */
  private static String helpText = null;
  private static boolean showSessionProxy = true;
  private static boolean showConnectString = true;
  /**
   * Each Vector is one row of quick-command buttons; its elements are either AdminQuickCommand
   * objects or plain command Strings.
   */
  private static Vector quickCommands[] = null;

  public void init(ServletConfig config) throws ServletException
  {
    super.init(config, JDAFParam.getInstance());
    // Default help is only built while no text is set, so a setHelpText call made before init
    // keeps its text, and later inits do not append the lines a second time.
    if (helpText == null)
    {
      initHelpText();
    }

  }

  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    SessionFacade jdafSession = null;

      // Clears anything already buffered, including headers, before the page is written.
      response.reset();
    response.setContentType(CONTENT_TYPE);
    PrintWriter out = response.getWriter();

    String proxy = request.getParameter(PROXY);
    String connect = request.getParameter(CONNECT);
    String cmd = request.getParameter(COMMAND);
    String password = request.getParameter(PASSWORD);

    // A missing or blank command falls back to help, so a bare visit to the page shows the command
    // list.
    if ((cmd == null) || (cmd.trim().length() == 0))
    {
      cmd = HELP;
    }
    cmd = cmd.trim();

    // Blank proxy and connect values fall back to the configured session settings; the null checks
    // below then turn any still-missing value into "" for the header and connect call.
    if ((proxy == null) || proxy.equals(""))
    {
      proxy = JDAFParam.getStringValue("jdaf.ses.proxyclass");
    }

    if ((connect == null) || connect.equals(""))
    {
      connect = JDAFParam.getStringValue("jdaf.ses.remoteconnect");
    }

    if (proxy == null)
    {
      proxy = "";
    }
    if (connect == null)
    {
      connect = "";
    }
    if (password == null)
    {
      password = "";
    }

    // Records whether the header was printed, so the catch block prints it only when the failure
    // came earlier, for example from checkLogin.
    boolean headerShown = false;
    try
    {
      // Throws when access is denied; the catch below then prints the header and the error instead
      // of running the command.
      checkLogin (request, response);
      
      showHeader(out, proxy, connect, password, cmd);
      headerShown = true;

      // Answered from this servlet's own statistics, without opening a session.
      if (cmd.equalsIgnoreCase(SERVLETSTAT))
      {
          showServletStat (out);
      }
      else
      {
        // A new session is created for each request and disconnected in the finally block.
        jdafSession = new SessionFacade(JDAFParam.getInstance());
        jdafSession.connect(proxy, connect);

        if (cmd.equalsIgnoreCase(HELP))
        {
          showHelp(out);

        }
        else if (cmd.toLowerCase().indexOf(SHOWLOG) == 0)
        {
          execeptionIfRestricted(JDAFParam.getInstance());
          showLog(out, cmd);

        }
        else if (cmd.toLowerCase().indexOf(CLEARLOG) == 0)
        {
          execeptionIfRestricted(JDAFParam.getInstance());
          clearLog(out);

        }
        else if (cmd.toLowerCase().indexOf(PARAM) == 0)
        {
          execeptionIfRestricted(JDAFParam.getInstance());
          // Lists local parameters sorted by name; hidden parameters have their value and expanded
          // text masked, and others get an edit button.
          RowList rl = JDAFParam.getInstance().toRowList();
          if (rl != null)
          {
            Sort sort = new Sort();
            sort.addColumnAsc("name");
            sort.execute(rl);

            for (int i = 0; (i < rl.size()); i++)
            {
              Row r = rl.row(i);
              String name = r.column("name").toString();
              boolean hidden = r.column("hidden").toBoolean();
              String expanded = r.column("expanded").toString();

              if (hidden)
              {
                r.column("value").set("--hidden--");
                r.column("expanded").set("--hidden--");
              }
              else
              {
                // Backslashes and single quotes are escaped for the JavaScript string literal,
                // then the result is HTML-escaped for the attribute. For example, the value a'b
                // becomes a\'b inside setParam(...).
                String expanded2 = escapeHtml(StringUtil.replaceAll(expanded, "\\", "\\\\").replace("'", "\\'"));
                // The edit column holds ready-made markup; createHtmlTable writes columns named
                // "edit" without escaping.
                r.column("edit").
                    set("<input type=\"button\" onclick=\"setParam('Change value', '" +
                        escapeHtml(name.replace("\\", "\\\\").replace("'", "\\'")) +
                        "', '" + expanded2 + "')\" value=\"edit\"/>");
              }
            }

            showTable(out, rl, "Parameters");
          }

        }
        else if (cmd.toLowerCase().indexOf(REQ) == 0)
        {
          // The request command is forwarded to the session. A row-list answer is sorted by
          // elapsed time and then count, both descending, and shown with a Reset button that sends
          // "request reset". Any other answer is printed as text.
          PCollection pcol = jdafSession.executeRequest(new SimpleRequest("command", cmd)).
                       getOutput();
          if (pcol != null && pcol.isRowList())
          {
            RowList rl = pcol.toRowList();
            Sort sort = new Sort();
            sort.addColumnDesc("elapsedtime");
            sort.addColumnDesc("count");
            sort.execute(rl);
            String resetButton = "<input type=\"button\" onclick=\"execute('request reset')\" value=\"Reset\" title=\"Reset request stats\"/>\n";
            out.println(resetButton);
            showTable(out, rl, "Request statistics");
          }
          else
          {
            showResult(out, pcol);
          }

        }
        else if ( (jdafSession != null) && jdafSession.isConnected()
                 && (cmd.length() > 0)
                 )
        {
          String c = cmd.toLowerCase();
          if ((c.indexOf("setparam") >= 0) ||
              (c.indexOf("getparam") >= 0) ||
              (c.indexOf("kill") >= 0)
              )
          {
            execeptionIfRestricted(JDAFParam.getInstance());
          }
          PCollection pcol = jdafSession.executeRequest(new SimpleRequest("command", cmd)).
                             getOutput();
          showResult(out, pcol);
        }
      }
    }
    catch (Throwable e)
    {
      if (!headerShown)
      {
        showHeader(out, proxy, connect, password, cmd);
      }
      showError(out, e);

    }
    finally
    {
      // Failures while disconnecting are ignored, so the trailer is still written.
      if (jdafSession != null)
      {
        try
        {
          jdafSession.disconnect();
        }
        catch (Exception e2)
        {}
      }
    }

    // Runs after success and after errors alike; it also closes the writer.
    showTrailer(out);
  }

  /**
   * A null "jdaf.admin.login" denies all access and an empty one allows all. Otherwise the caller
   * needs a "jdaf.admin.logintoken" cookie equal to the configured token, or a "login" request
   * parameter equal to the configured login ignoring case. In the second case the token cookie is
   * set for later requests. Example: with login "admin" and no cookie, ?login=ADMIN sets the
   * cookie and grants access.
   */
  private void checkLogin(HttpServletRequest request, HttpServletResponse response) throws Exception
  {
      String login = JDAFParam.getStringValue("jdaf.admin.login");
      if (login == null)
      {
          // Access not allowed!
          Exception e = new Exception ("Access not allowed");
          throw e;
      }
      
      boolean giveAccess = true;
      if (!login.equals(""))
      {
            // Login is required
            String loginToken = JDAFParam.getStringValue("jdaf.admin.logintoken");
            Cookie[] c = request.getCookies();
            String value = null;
            // If several cookies carry the token name, the value of the last one is used.
            for (int i=0; ((c!=null) && (i<c.length)); i++)
            {
                Cookie cookie = c[i];
                if ("jdaf.admin.logintoken".equals(cookie.getName()))
                {
                    value = cookie.getValue();
                }
            }                 
            if ((value==null) || !value.equals(loginToken))
            {
                // Not logged in.
                String urlLogin = request.getParameter(LOGIN);
                if ((urlLogin!=null) && !urlLogin.equals("") && urlLogin.equalsIgnoreCase(login))
                {
                    // Set cookie and give access
                    Cookie cookie = new Cookie ("jdaf.admin.logintoken", loginToken);
                    response.addCookie(cookie);
                }
                else
                {
                    giveAccess = false;
                }
            }       
            if (!giveAccess)
            {                
                // Access not allowed!
                Exception e = new Exception ("Access not allowed");
                throw e;
            }
      }       
  }
  
  /**
   * Writes the page head, the JavaScript helpers and the form. When "jdaf.admin.restrict" is true
   * the free-text command field is left out, but quick-command buttons are still printed.
   */
  private void showHeader(PrintWriter out, String proxy, String connect,
                          String password, String cmd)
  {
    boolean restrict = JDAFParam.getInstance().getLocalBooleanValue("jdaf.admin.restrict");

    out.println("<html>");
    out.println("<head><title>Admin Console v. " + JDAFConst.version +
                "</title>");

    // Javascript
    StringBuffer script = new StringBuffer();
    script.append("<script type=\"text/javascript\">\n");
      // loginStr holds the text entered through login(); execute() sends it once as the "login"
      // parameter and then clears it, so only the next command carries it to checkLogin.
      script.append("var loginStr=null;\n");
    script.append("function setParam (text, param, oldValue)\n");
    script.append("{\n");
    script.append("  var newValue = prompt (text, oldValue);\n");
    script.append("  if (newValue!=null)\n");
    // Builds a setparam command with the name and new value separated by spaces and navigates to
    // it.
    script.append("  {  location.href='/admin?command=setparam ' + param + ' ' + newValue;\n");
    script.append("  }\n");
    script.append("}\n");

    script.append("function execute (command)\n");
    script.append("{\n");
    script.append("  var l='';\n");
    script.append("  if (loginStr!=null) { l='&login=' + loginStr;}\n"); // Append login if entered
    script.append("  loginStr = null;\n");
    script.append("  location.href='/admin?command=' + command + l;\n");
    script.append("}\n");

    script.append("function queryAndExecute (command, text, defaultValue)\n");
    script.append("{\n");
    script.append("  var newValue = prompt (text, defaultValue);\n");
    script.append("  if (newValue!=null)\n");
    script.append("  {  location.href='/admin?command=' + command + ' ' + newValue;\n");
    script.append("  }\n");
    script.append("}\n");

      script.append("function login ()\n");
      script.append("{\n");
      script.append("  loginStr = prompt('Login:','');\n");
      script.append("}\n");
    
    script.append("</script>");

    out.println(script.toString());

    // Header
    out.println("</head>");
    out.println(
        "<body BGCOLOR=\"#80D2FF\" TEXT=\"#000000\" LINK=\"#0000FF\" VLINK=\"#660066\" ALINK=\"#FF0000\">");
    out.println("<hr/><table border=\"0\" width=\"100%\"><tr><td><b><FONT SIZE=\"+3\">Admin Console v." + JDAFConst.version + "</FONT></b></td><td align=\"right\"><a title=\"Login\" onclick=\"login();\"><u>login</u></a></td></tr></table>");
    out.println("<i>Java Distributed Application Framework (JDAF)</i><br/>");
    out.println("<b>\u00a9 Example Company 2012</b><hr/>");

    out.println("<TABLE BORDER=\"0\">");
    out.println("<FORM ACTION=\"\" METHOD=\"GET\" NAME=\"Admin\">");

    // When a field is hidden its value is still written, so it keeps being submitted with the
    // form.
    if (showSessionProxy)
    {
      out.println(
          "  <TR><TD><b>Sessionproxy (local/http/soap)</b></TD><TD>");
      out.println("    <INPUT TYPE=\"text\" VALUE=\"" + escapeHtml(proxy) +
                  "\" SIZE=\"60\" NAME=\"proxy\">");
      out.println("  </TD></TR>");
    }
    else
    {
      out.println("    <INPUT TYPE=\"hidden\" VALUE=\"" + escapeHtml(proxy) +
                  "\" SIZE=\"60\" NAME=\"proxy\">");
    }

    // The password is never shown, only carried along as a hidden field.
    out.println("    <INPUT TYPE=\"hidden\" VALUE=\"" + escapeHtml(password) +
                "\" SIZE=\"60\" NAME=\"password\">");

    if (showConnectString)
    {
      out.println("  <TR><TD><b>Connectstring</b></TD><TD>");
      out.println("    <INPUT TYPE=\"text\" VALUE=\"" + escapeHtml(connect) +
                  "\" SIZE=\"60\" NAME=\"connect\">");
      out.println("  </TD></TR>");

    }
    else
    {
      out.println("    <INPUT TYPE=\"hidden\" VALUE=\"" + escapeHtml(connect) +
                  "\" SIZE=\"60\" NAME=\"connect\">");
    }

    // Quick commands
    out.println(quickCommands());

    if (!restrict)
    {
      out.println("  <TR><TD><b>Command</b></TD><TD>");
      out.println("    <INPUT TYPE=\"text\" VALUE=\"" + escapeHtml(cmd) +
                  "\" SIZE=\"60\" NAME=\"command\">");
      out.println("    <INPUT TYPE=\"submit\" value=\"Execute\">");
      out.println("  </TD></TR>");
    }

    out.println("</FORM>");
    out.println("</TABLE>");
    out.println("<hr/>");
  }

  // Escapes text for use in HTML content or an HTML attribute value
  private static String escapeHtml(String s)
  {
    if (s == null)
    {
      return s;
    }
    return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Builds one table row per Vector, with the "Quick commands" label in the first row only. An
   * AdminQuickCommand supplies command, label and tooltip; a plain String serves as both command
   * and label, with an empty tooltip. Each button calls execute(command).
   */
  private String quickCommands()
  {
    String s = "";
    if ( (quickCommands != null) && (quickCommands.length > 0))
    {
      for (int i = 0; i < quickCommands.length; i++)
      {
        Vector cmd = quickCommands[i];
        s += "<FONT size=\"-2\"><TR><TD>";
        if (i == 0)
        {
          s += "<b>Quick commands</b>";
        }
        s += "</TD><TD>";
        for (int h = 0; h < cmd.size(); h++)
        {
          Object o = cmd.get(h);
          String command = "";
          String description = "";
          String tooltip = "";
          if (o instanceof AdminQuickCommand)
          {
            AdminQuickCommand aqc = (AdminQuickCommand) o;
            command = aqc.getCommand();
            description = aqc.getDescription();
            tooltip = aqc.getTooltip();
          }
          else
          {
            command = (String) o;
            description = command;
          }
          s +=
              "<BUTTON TYPE=\"button\" name=\"command\" value=\"" + command +
              "\" onclick=\"execute('" + command + "');\" title=\"" + tooltip +
              "\">" +
              description + "</BUTTON>\n";
        }
        s += "</TD></TR></FONT>";
      }
    }
    return s;
  }

  /**
   * The writer is closed here, so nothing can be written to the response afterwards.
   */
  private void showTrailer(PrintWriter out)
  {
    out.println("<hr/></body></html>");
    out.close();
  }

  /**
   * Prints the number of created JDAF sessions passed in.
   */
  private void showStats(PrintWriter out, long jdafSes)
  {
    out.println(
        "<b>Servlet statistics:</b><i> &nbsp; &nbsp; Created JDAF sessions = " +
        jdafSes + "</i>");
  }

  private void showHelp(PrintWriter out)
  {
    // The help text already holds HTML entities, so it is printed without further escaping.
    out.println("<tt><pre>");
    out.print(helpText);
    out.println("</pre></tt>");
  }

  /**
   * Appends the default command reference; angle brackets are written as entities because showHelp
   * prints the text inside pre as HTML.
   */
  private void initHelpText()
  {

    addToHelpHTML("CONNECT &lt;host&gt;:&lt;port&gt\n");
    addToHelpHTML("STATus\n");
    addToHelpHTML("SERVLET STAT\n");
    addToHelpHTML("REQuests [reset]\n");
    addToHelpHTML("PARAMeters\n");
    addToHelpHTML("GETPARAM &lt;varname&gt;\n");
    addToHelpHTML("SETPARAM &lt;varname> &lt;value&gt;\n");
    addToHelpHTML("SHOWLOG [NOTRUNCATE] [&lt;searchtext&gt;]\n");
    addToHelpHTML("SET &lt;varname> &lt;value&gt;\n");
    addToHelpHTML("   [SESsion &lt;session_id&gt; | WHERE &lt;session_predicate_expr&gt;]\n");
    addToHelpHTML("GET &lt;varname&gt;\n");
    addToHelpHTML("   [SESsion &lt;session_id&gt; | WHERE &lt;session_predicate_expr&gt;]\n");
    addToHelpHTML("SLEEP &lt;seconds&gt;\n");
    addToHelpHTML("List SESsion [SHort]\n");
    addToHelpHTML("   [&lt;session_id&gt; | Where &lt;session_predicate_expr&gt;]\n");
    addToHelpHTML("   [ORDER BY &lt;column_name&gt; [ASCending | DESCending]]\n");
    addToHelpHTML("[REPEAT] KILL  SESsion &lt;session_id&gt; | WHERE &lt;session_predicate_expr&gt;\n");
    addToHelpHTML("[REPEAT] STOP  SESsion &lt;session_id&gt; | WHERE &lt;session_predicate_expr&gt;\n");
    addToHelpHTML("[REPEAT] START SESsion &lt;session_id&gt; | WHERE &lt;session_predicate_expr&gt;\n");
    addToHelpHTML("[REPEAT] RESET SESsion &lt;session_id&gt; | WHERE &lt;session_predicate_expr&gt;\n");
    addToHelpHTML("GC\n");
    addToHelpHTML("Quit\n");
    addToHelpHTML("-----------------------------------------------------------------------\n");
    addToHelpHTML("Examples:\n");
    addToHelpHTML("  STAT\n");
    addToHelpHTML("  SERVLET STAT\n");
    addToHelpHTML("  APPL STAT\n");
    addToHelpHTML("  APPL MODULES\n");
    addToHelpHTML("  SHOWLOG 17:55\n");
    addToHelpHTML("  L SES 3\n");
    addToHelpHTML("  L SES SH\n");
    addToHelpHTML("  L SES SH ORDER BY SEC_SINCE_LAST_CMD\n");
    addToHelpHTML("  GET jdaf.log.level\n");
    addToHelpHTML("  SET jdaf.log.level 3\n");
  }

  private void addToHelpHTML(String s)
  {
    // The first call sets the text and later calls append to it.
    helpText = (helpText == null) ? s : helpText + s;
  }

  /**
   * Parses "SHOWLOG [NOTRUNCATE|SHORT] [filter]". Only one option token is recognised; a second
   * token that is not an option is taken as the filter, and tokens after the filter are ignored. A
   * numeric filter becomes a log level matching lines that end with ";level". Example: "showlog
   * short 3" sets isShort and logLevel 3, while "showlog 17:55" searches for "17:55" because
   * parseInt fails.
   */
  private void showLog(PrintWriter out, String cmd) throws Exception
  {
    cmd = cmd.trim();
    String searchText = null;
    int logLevel = -1;
    boolean notruncate = false;
    boolean isShort = false;
    StringTokenizer t = new StringTokenizer(cmd, " ", false);
    String s = null;
    // The first token is the command word itself; the command has already matched the showlog
    // prefix, so this token exists.
    t.nextToken(); // Token #1, SHOWLOG
    if (t.hasMoreTokens()) // Between SHOWLOG and <searchstr> there is an option NOTRUNCATE or SHORT
    {
      s = t.nextToken();
      if (s.equalsIgnoreCase("notruncate"))
      {
        notruncate = true;
        s = null;
        if (t.hasMoreTokens())
        {
          s = t.nextToken(); // Search text or log level
        }
      }
      else if (s.equalsIgnoreCase("short"))
      {
        isShort = true;
        s = null;
        if (t.hasMoreTokens())
        {
          s = t.nextToken(); // Search text or log level
        }
      }
    }
    searchText = s;

    if (searchText != null)
    {
      searchText = searchText.trim().toLowerCase();
      try
      {
        // If searchText=numeric (e.g. "1"), then logLevel is set, and searchText=null
        logLevel = Integer.parseInt(searchText);
        searchText = null;
      }
      catch (Exception e)
      {
        ;
      }
    }

    // Without a server log or a current file name, nothing is written for this command.
    if (ServerLog.getServerLog() == null)
    {
      return;
    }
    String logFile = ServerLog.getServerLog().getLastFilename();
    if (logFile == null)
    {
      return;
    }

    int showFromLine = 0;
    int maxLastRows = Integer.MAX_VALUE;
    int lineCount = 0;
    try
    {
      // Row limit from "jdaf.log.show.lastrows"; a missing, non-numeric, zero or negative value
      // means no limit.
      maxLastRows = Integer.parseInt(JDAFParam.getStringValue("jdaf.log.show.lastrows"));
    }
    catch (Exception e)
    {
      ;
    }
    if (maxLastRows <= 0)
    {
      maxLastRows = Integer.MAX_VALUE;
    }

    if ( (logFile != null) && !logFile.equals(""))
    {
      File f = new File(logFile);
      if (maxLastRows != Integer.MAX_VALUE)
      {
        BufferedReader reader = null;
        try
        {
          reader = new BufferedReader(new FileReader(f));

          String l = reader.readLine();
          while (l != null)
          {
            boolean show = true;
            if (searchText != null)
            {
              show = l.toLowerCase().indexOf(searchText) >= 0;
            }
            else if (logLevel != -1)
            {
              show = l.endsWith(";" + logLevel);
            }
            if (show)
            {
              lineCount++;
            }
            l = reader.readLine();
          }
        }
        finally
        {
          if (reader != null)
          {
            reader.close();
          }
        }
        showFromLine = lineCount - maxLastRows + 1;
      }
    }

    if (showFromLine <= 0)
    {
      out.println("All lines<br/>");
    }
    else
    {
      out.println("Line " + showFromLine + "-" + lineCount + "<br/>");
    }

    String baseUrl = "admin?command=setparam ";
    // These links change the row limit through the setparam command; "All" stores
    // Integer.MAX_VALUE, which the code treats as no limit.
    String logAll = "<a href=\"" + baseUrl + "jdaf.log.show.lastrows" +
                    " " + Integer.MAX_VALUE + "\">All</a>";
    String log5 = "<a href=\"" + baseUrl + "jdaf.log.show.lastrows" +
        " 5\">Last 5</a>";
    String log10 = "<a href=\"" + baseUrl + "jdaf.log.show.lastrows" +
        " 10\">Last 10</a>";
    String log25 = "<a href=\"" + baseUrl + "jdaf.log.show.lastrows" +
        " 25\">Last 25</a>";
    String log50 = "<a href=\"" + baseUrl + "jdaf.log.show.lastrows" +
        " 50\">Last 50</a>";
    String log100 = "<a href=\"" + baseUrl + "jdaf.log.show.lastrows" +
        " 100\">Last 100</a>";
    String log200 = "<a href=\"" + baseUrl + "jdaf.log.show.lastrows" +
        " 200\">Last 200</a>";
    String log500 = "<a href=\"" + baseUrl + "jdaf.log.show.lastrows" +
        " 500\">Last 500</a>";
    String log1000 = "<a href=\"" + baseUrl + "jdaf.log.show.lastrows" +
        " 1000\">Last 1000</a>";
    out.println("Set: " + log5 + ", " + log10 + ", " + log25 + ", " + log50 +
                ", " + log100 +
                ", " + log200 + ", " + log500 + ", " + log1000 + ", " +
                logAll + "<br/><br/>");

    out.println("<table border=\"1\">");
    out.println("<tr>");
    out.println("<td><b>Date</b></td>");
    out.println("<td><b>Time</b></td>");
    // Short mode leaves out the session id, request sequence and Info 2 headings.
    if (!isShort)
    {
      out.println("<td><b>JDAF sessionid</b></td>");
      out.println("<td><b>JDAF request sequence no.</b></td>");
    }
    out.println("<td><b>Processid</b></td>");
    out.println("<td><b>Origin</b></td>");
    out.println("<td><b>Info 1</b></td>");
    if (!isShort)
    {
      out.println("<td><b>Info 2</b></td>");
    }
    out.println("<td><b>Elapsed</b></td>");
    out.println("<td><b>Stacktrace</b></td>");
    out.println("<td><b>Log level</b></td>");
    out.println("</b></tr>");

    // A second pass applies the same filter and numbers the matches, skipping those before
    // showFromLine.
    if ( (logFile != null) && !logFile.equals(""))
    {
      File f = new File(logFile);
      BufferedReader reader = new BufferedReader(new FileReader(f));

      String l = reader.readLine();
      int lineNumber = 0;
      while (l != null)
      {
        boolean show = true;
        if (searchText != null)
        {
          show = l.toLowerCase().indexOf(searchText) >= 0;
        }
        else if (logLevel != -1)
        {
          show = l.endsWith(";" + logLevel);
        }

        if (show)
        {
          lineNumber++;
          if (lineNumber < showFromLine)
          {
            l = reader.readLine();
            continue;
          }
          out.println("<tr>");
          // Delimiters are returned as tokens so that empty fields survive. Example: "a;;b" gives
          // a (its following ";" is consumed), then a lone ";" that becomes an empty cell, then b,
          // which makes three fields.
          t = new StringTokenizer(l, ";", true);
          int i = 0;
          int count = 0;
          while (t.hasMoreTokens())
          {
            i++;
            String e = t.nextToken();
            if (!e.equals(";"))
            {
              // Fields are cut to 32 characters unless NOTRUNCATE or SHORT was given.
              if (!notruncate &&
                  !isShort &&
                  (e.length() > 32))
              {
                e = e.substring(0, 32);
              }
              if (t.hasMoreTokens())
              {
                t.nextToken(); // delim.token
              }
            }
            else
            {
              e = null;
            }
            // i counts fields from 1; short mode drops fields 3, 4 and 8, and below it cuts field
            // 10 to 100 characters.
            if (isShort &&
                ( (i == 3) || (i == 4) || (i == 8))
                )
            {
              continue;
            }
            out.println("<td>");

            count++;

            if (isShort && (i == 10) && (e != null) && (e.length() > 100))
            {
              e = e.substring(0, 100);
            }

            out.println((e == null) ? "&nbsp;" : escapeHtml(e));

            out.println("</td>");
          }
          // Pads the row with empty cells up to 7 in short mode and 10 otherwise; rows with more
          // fields keep them all.
          while ( (isShort && (count < 7)) || (!isShort && (count < 10)))
          {
            out.println("<td>&nbsp;</td>");
            count++;
          }
          out.println("</tr>");
        }
        l = reader.readLine();
      }

      reader.close();
    }

    out.println("</table>");
  }

  private void clearLog(PrintWriter out) throws Exception
  {
    // The confirmation is printed only when a server log exists; otherwise nothing is written.
    if (ServerLog.getServerLog() != null)
    {
      ServerLog.getServerLog().clear();
      out.println("Log cleared");
    }
  }

  private void showResult(PrintWriter out, PCollection pcol)
  {
    // A null output prints nothing.
    if (pcol != null)
    {
      out.println("<p><tt><pre>" + escapeHtml(getResult(pcol)) + "</pre></tt></p>");
    }
  }

  private void showTable(PrintWriter out, RowList rl, String header)
  {
    out.println(createHtmlTable(rl, header));
  }

  /**
   * Column headings come from the metadata names, and the caption is inserted as given. Cell
   * values are HTML-escaped, except in columns named "edit" (ignoring case), which carry button
   * markup. Null or empty cells become &nbsp;.
   */
  private String createHtmlTable(RowList rl, String header)
  {
    StringBuffer sb = new StringBuffer();

    sb.append("<table border=1>");
    sb.append("<caption><b>" + header + "</b></caption>");

    sb.append("<tr>");
    for (int i = 0; (rl != null && i < rl.getMetadata().size()); i++)
    {
      sb.append("<th>");
      sb.append(rl.getMetadata().column(i).getName());
      sb.append("</th>");
    }
    sb.append("</tr>");

    for (int i = 0; (rl != null) && (i < rl.size()); i++)
    {
      sb.append("<tr>");
      Row r = rl.row(i);

      for (int h = 0; (r != null && h < r.size()); h++)
      {
        sb.append("<td>");
        if (! (r.column(h).isNull()) &&
            !r.column(h).toString().equals(""))
        {
          sb.append("edit".equalsIgnoreCase(r.column(h).getName()) ? r.column(h).toString() : escapeHtml(r.column(h).toString()));
        }
        else
        {
          sb.append("&nbsp;");
        }
        sb.append("</td>");
      }
      sb.append("</tr>");
    }
    sb.append("</table>");
    return sb.toString();
  }

  /**
   * A Column yields its text plus a newline. A RowList yields one line per column, its name padded
   * to 30 characters and then its value, with a blank line after each row; for example "status"
   * gets 24 spaces. A PComposite yields each element's value per line (null as an empty line), or
   * its name when it is empty, then a blank line. Any other kind yields "".
   */
  private String getResult(PCollection pcol)
  {
    String result = "";
    if (pcol.isColumn())
    {
      Column col = pcol.toColumn();
      result = col.toString() + "\n";

    }
    else if (pcol.isRowList())
    {
      RowList rl = pcol.toRowList();
      for (int i = 0; (i < rl.size()); i++)
      {
        Row r = rl.row(i);
        for (int h = 0; (h < r.size()); h++)
        {
          String s = r.column(h).getName();
          while (s.length() < 30)
          {
            s = s + " ";
          }
          if (! (r.column(h).isNull()))
          {
            s = s + r.column(h).toString();
          }
          result += s + "\n";
        }
        result += "\n";
      }

    }
    else if (pcol.isPComposite())
    {
      PComposite pc = pcol.toPComposite();
      if (pc.size() > 0)
      {
        for (int i = 0; i < pc.size(); i++)
        {
          Column col = pc.get(i).toColumn();
          if (col.isNull())
          {
            result += "\n";
          }
          else
          {
            result += col.toString() + "\n";
          }
        }
      }
      else
      {
        result += pc.getName() + "\n";
      }
      result += "\n";
    }
    return result;
  }

	/**
	 * Prints the load timestamp and the collected statistics; the Errors section appears only when
	 * the error iterator has entries.
	 */
	protected void showServletStat (PrintWriter out)
	{
		out.println("<b>Servlet Stats</b>");
        out.println ("Collected since (loadtime): " + getServletStats().getInitTimestamp().toString());
		out.println("<tt><pre>");

		Iterator iter = getServletStats().getStatsIterator();
		show (out, iter);
        out.println("</pre></tt>");

        // Errors:
		iter = getServletStats().getErrorIterator();
		if ((iter != null) && iter.hasNext())
		{
			out.println("<b>Errors</b><tt><pre>");
			show (out, iter);
            out.println("</pre></tt>");
		}
	}

	private void show (PrintWriter out, Iterator iter)
	{
		while ((iter != null) && iter.hasNext())
		{
			// Elements are cast to StatsElement. Times are divided by 1000.0 and labelled seconds,
			// so a total of 2500 prints as 2.5 sec.
			StatsElement e = (StatsElement)iter.next();
			String name = e.getName();
			long count = e.getCount();
			double elapsed = e.getTotalElapsed() / 1000.0;
			double avg = e.getAvgElapsed() / 1000.0;
			double min = e.getMinElapsed() / 1000.0;
			double max = e.getMaxElapsed() / 1000.0;
            out.println (name + ": count=" + count + ", elapsed=" + elapsed + " sec., avg=" + avg + " sec., min=" + min + " sec., max=" + max + " sec.");
		}
	}

  private void showError(PrintWriter out, Throwable e)
  {
      // The Throwable's toString is escaped, so messages such as "Access not allowed" appear as
      // plain text.
      out.println("<p><b>Error</b></p><p>" + escapeHtml(e.toString()) + "</p>");
  }

  /**
   * These static setters affect every instance. Setting help text before init replaces the
   * default, because init only builds it while helpText is null.
   */
  public static void setHelpText(String helpText)
  {
    AdminServlet.helpText = helpText;
  }

  public static void setQuickCommands(Vector[] quickCommands)
  {
    AdminServlet.quickCommands = quickCommands;
  }

  public static void setShowConnectString(boolean showConnectString)
  {
    AdminServlet.showConnectString = showConnectString;
  }

  public static void setShowSessionProxy(boolean showSessionProxy)
  {
    AdminServlet.showSessionProxy = showSessionProxy;
  }

  /**
   * Reads "jdaf.admin.restrict" as a local string through StringUtil.isTrue. The thrown exception
   * reaches doGet's catch, which shows "Command not allowed".
   */
  private void execeptionIfRestricted(JDAFParam param) throws Exception
  {
    boolean restricted = StringUtil.isTrue(param.getLocalStringValue("jdaf.admin.restrict"));
    if (restricted)
    {
      throw new Exception("Command not allowed");
    }

  }
}
