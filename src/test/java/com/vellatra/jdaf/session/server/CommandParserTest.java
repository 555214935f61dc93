/*
 * Drives the console command language by sending SimpleRequest commands through in-process
 * sessions, and also runs the Admin console entry point with redirected standard streams. Class
 * setup switches the session proxy to local, points the server log into a class-wide temporary
 * folder and connects two sessions. The admin session issues most commands, and other serves as a
 * target whose id is read once with "get session_id". Tests share these sessions and server-wide
 * state such as parameters and request statistics. The stop and kill test therefore opens its own
 * third session so that admin and other stay usable.
 */
package com.vellatra.jdaf.session.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vellatra.jdaf.client.Admin;
import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.request.pub.KilledException;
import com.vellatra.jdaf.request.pub.StoppedException;
import com.vellatra.jdaf.request.pub.SimpleRequest;
import com.vellatra.jdaf.session.client.SessionFacade;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The console command language through local sessions, and the console Admin itself. */
public class CommandParserTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static SessionFacade admin;
  private static SessionFacade other;
  private static int otherId;

  @BeforeClass
  public static void connect() throws Exception {
    // Both parameters are set before the first SessionFacade is created and connected.
    JDAFParam.setStringValue("jdaf.ses.proxyclass", "local");
    JDAFParam.setStringValue("jdaf.log.serverlog", tmp.getRoot() + "/server.log");
    admin = new SessionFacade();
    admin.connect();
    other = new SessionFacade();
    other.connect();
    otherId = Integer.parseInt(text(run(other, "get session_id")));
  }

  @AfterClass
  public static void disconnect() throws Exception {
    admin.disconnect();
    other.disconnect();
  }

  /**
   * Wraps the text in a request of type command and returns its output; commands that produce
   * nothing give null, which several tests assert.
   */
  private static PCollection run(SessionFacade f, String cmd) throws Exception {
    return f.executeRequest(new SimpleRequest("command", cmd)).getOutput();
  }

  private static PCollection run(String cmd) throws Exception {
    return run(admin, cmd);
  }

  private static String text(PCollection p) {
    return p.toColumn().toString();
  }

  /**
   * Reads the state column from the first row that "list session <id>" returns.
   */
  private static String stateOf(int id) throws Exception {
    return run("list session " + id).toRowList().row(0).column("state").toString();
  }

  @Test
  public void listSession() throws Exception {
    RowList rl = run("list session where id = " + otherId + " order by id").toRowList();
    assertEquals(1, rl.size());
    assertEquals(otherId, rl.row(0).column("id").toInt());
    assertEquals("IDLE", stateOf(otherId));

    rl = run("list session order by id asc").toRowList();
    assertTrue(rl.size() >= 2);
    assertTrue(rl.row(0).column("id").toInt() < rl.row(rl.size() - 1).column("id").toInt());

    // The short listing is expected to pad the id to 4 characters followed by a space and the
    // state; for id 7 this gives a line that reads "7    IDLE". The alias L must produce the same
    // output.
    String line = "\n" + String.format("%-4s", otherId) + " IDLE";
    for (String cmd : new String[] {"list session short", "L"}) {
      String lines = run(cmd).toString();
      assertTrue(lines, lines.contains("\nID   STATE") && lines.contains(line));
    }
  }

  @Test
  public void stopStartAndKillSession() throws Exception {
    // A separate session is used so that stopping and killing it leaves the shared sessions
    // untouched.
    SessionFacade second = new SessionFacade();
    second.connect();
    int id = Integer.parseInt(text(run(second, "get session_id")));
    // Stop returns no output, and until the session is started again any command from it is
    // expected to raise StoppedException.
    assertEquals(null, run("stop session " + id));
    assertEquals(SessionState.STOPPED, stateOf(id));
    try {
      run(second, "ping");
      fail("stopped session ran a command");
    } catch (StoppedException e) {
    }
    run("start session " + id);
    assertEquals(null, run(second, "ping"));
    assertEquals(null, run("reset session " + id));

    // Admin kills its own session by id, yet the ping at the next step on admin is still expected
    // to return null; the where-clause form is then used to kill the third session.
    run("kill session " + text(run("get session_id")));
    run("kill session where id=" + id);
    assertEquals(null, run("ping"));
    assertEquals(SessionState.KILLED, stateOf(id));
    try {
      run(second, "ping");
      fail("killed session ran a command");
    } catch (KilledException e) {
    }
  }

  @Test
  public void setGetAndParams() throws Exception {
    // A value set through admin is expected to be readable for the other session too; setparam and
    // getparam are a separate pair, and an undefined name gives an empty composite.
    assertEquals(null, run("set jdaf.patch one"));
    assertEquals("one", text(run("get jdaf.patch")));
    assertEquals("one", text(run("get jdaf.patch session " + otherId)));
    assertEquals(null, run("setparam jdaf.patch two"));
    assertEquals("two", text(run("getparam jdaf.patch")));
    assertEquals(0, run("getparam jdaf.test.undefined").toPComposite().size());
  }

  @Test
  public void requestStats() throws Exception {
    // Records a statistic directly on the SessionManager singleton; the assertion assumes its
    // handler appears in the first row. After "request reset" the abbreviation req is expected to
    // list nothing.
    SessionManager.getInstance().updateRequestStat("TestHandler", "op", 5, 1, 0);
    RowList rl = run("request").toRowList();
    assertEquals("TestHandler", rl.row(0).column("handler").toString());
    assertEquals("Requests stats cleared", text(run("request reset")));
    assertEquals(0, run("req").toRowList().size());
  }

  @Test
  public void status() throws Exception {
    String s = text(run("status"));
    assertTrue(s, s.matches("(?s)\\d+ JDAF sessions\n.*memUsage.*activeCount.*"));
  }

  @Test
  public void syntaxError() throws Exception {
    try {
      run("lits session");
      fail("no syntax error");
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Syntax error"));
    }
  }

  /**
   * Swaps System.out and System.in, runs Admin.main and restores both in the finally block even if
   * it throws, then returns everything the console printed.
   */
  private static String console(InputStream in, String... args) {
    PrintStream out = System.out;
    InputStream oldIn = System.in;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    System.setIn(in);
    try {
      Admin.main(args);
    } finally {
      System.setOut(out);
      System.setIn(oldIn);
    }
    return buf.toString();
  }

  @Test
  public void adminMainRunsCommandList() throws Exception {
    // After an empty first argument, the remaining words form commands separated by trailing
    // semicolons; setparam is expected to print Ok, getparam to print hi, and the short session
    // list its header.
    String out = console(System.in, "", "setparam", "jdaf.patch", "hi;", "getparam", "jdaf.patch;",
        "list", "session", "short");
    assertTrue(out, out.contains("Ok\nhi\n"));
    assertTrue(out, out.contains("ID   STATE"));
  }

  @Test(timeout = 20000)
  public void adminConsoleEndsAtEndOfInput() throws Exception {
    // The console reads one command from the given input and must stop at end of input; the
    // timeout makes the test fail instead of hanging if it blocks. The prompt ">" is expected
    // before the value and again after it.
    String out = console(new ByteArrayInputStream("getparam jdaf.version\n".getBytes()), "");
    assertTrue(out, out.contains(">" + JDAFParam.getStringValue("jdaf.version") + "\n>"));
    assertTrue(out, out.contains("Closing down session console"));
  }
}
