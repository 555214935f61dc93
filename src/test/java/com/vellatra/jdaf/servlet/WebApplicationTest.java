/*
 * Starts the web application once for the whole class, then drives it through SessionFacade over
 * HTTP and SOAP, and through plain GET requests to the admin console. The static server and base
 * URL are set in startServer and read by every test and helper, so the tests depend on it having
 * run first. Each test that opens a facade disconnects it in a finally block.
 */
package com.vellatra.jdaf.servlet;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.session.client.SessionFacade;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application of src/main/webapp in an embedded Jetty, used through the project's own
 * client classes and the admin console.
 */
public class WebApplicationTest {

	private static final String CONFIG = "src/main/webapp/WEB-INF/jdaf-server.xml";
	private static Server server;
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		// The system property and the loaded configuration both name the same file under the
		// source tree, and both are set before the server starts.
		System.setProperty(JDAFParam.CONFIG, CONFIG);
		JDAFParam.loadConfiguration(CONFIG);
		// Port 0 lets the system pick a free port; the real port is read back from the first
		// connector once the server has started.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading makes the web application load classes from the test's class
		// path first.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	private static SessionFacade connect(String proxy, String path) throws Exception {
		SessionFacade facade = new SessionFacade(JDAFParam.getInstance());
		facade.connect(proxy, base + path);
		return facade;
	}

	@Test
	public void testTwoHttpClientsHaveTheirOwnSessions() throws Exception {
		SessionFacade first = connect("http", "/jdaf");
		SessionFacade second = connect("http", "/jdaf");
		try {
			String id1 = first.executeCommand("get session_id").toString();
			String id2 = second.executeCommand("get session_id").toString();
			// Separate facades must get separate sessions.
			Assert.assertNotEquals(id1, id2);
			Assert.assertTrue(first.executeCommand("status").toString().indexOf("JDAF sessions") >= 0);
			try {
				first.executeCommand("statux");
				Assert.fail("misspelt command must fail");
			} catch (Exception e) {
				Assert.assertTrue(e.getMessage(), e.getMessage().indexOf("Syntax error") >= 0);
			}
		} finally {
			first.disconnect();
			second.disconnect();
		}
	}

	@Test
	public void testSoapKeepsNonAsciiText() throws Exception {
		SessionFacade soap = connect("soap", "/soap");
		try {
			Assert.assertTrue(soap.executeCommand("status").toString().indexOf("JDAF sessions") >= 0);
			soap.executeCommand("setparam jdaf.patch \u00c6r\u00f8");
			Assert.assertEquals("\u00c6r\u00f8", soap.executeCommand("getparam jdaf.patch").toString());
		} finally {
			soap.disconnect();
		}
	}

	@Test
	public void testConnectFailsOverToTheNextString() throws Exception {
		String dead = "http://127.0.0.1:1/jdaf";
		SessionFacade facade = new SessionFacade(JDAFParam.getInstance());
		// Nothing listens on port 1 at the first address, so connecting must move on to the second
		// string, which getRemoteConnectString then reports.
		facade.connect("http", new String[] { dead, base + "/jdaf", null, null });
		try {
			Assert.assertTrue(facade.executeCommand("status").toString().indexOf("JDAF sessions") >= 0);
			Assert.assertEquals(base + "/jdaf", facade.getRemoteConnectString());
		} finally {
			facade.disconnect();
		}
		try {
			new SessionFacade(JDAFParam.getInstance()).connect("soap", dead);
			Assert.fail("a dead address alone must not connect");
		} catch (Exception e) {
			Assert.assertTrue(e.getMessage(), e.getMessage().startsWith("No connection"));
		}
	}

	private static String get(String command) throws Exception {
		// Only spaces are encoded, so commands passed here must contain no other characters that
		// need escaping in a URL.
		URL url = new URL(base + "/admin?login=admin&command=" + command.replace(" ", "%20"));
		try (InputStream in = url.openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	@Test
	public void testAdminPages() throws Exception {
		// The login parameter in the query must be enough to get past the access check.
		Assert.assertTrue(get("help").indexOf("Access not allowed") < 0);
		Assert.assertTrue(get("servlet stat").indexOf("Servlet Stats") >= 0);
		Assert.assertTrue(get("param").indexOf("onclick=\"setParam('Change value', 'jdaf.admin.logintoken'") >= 0);
		Assert.assertTrue(get("req").indexOf("Request statistics") >= 0);
		Assert.assertTrue(get("request reset").indexOf("Requests stats cleared") >= 0);
	}
}
