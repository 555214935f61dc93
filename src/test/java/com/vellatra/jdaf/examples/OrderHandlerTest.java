/*
 * Runs OrderHandler end to end through a facade connected in local mode. It reuses ExampleClient's
 * fill and run, so the data and checks match the demo. Each test gets a fresh facade, connected
 * before it and disconnected after it.
 */
package com.vellatra.jdaf.examples;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.request.pub.CompositeRequest;
import com.vellatra.jdaf.request.pub.SimpleRequest;
import com.vellatra.jdaf.session.client.SessionFacade;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The example handler through a local SessionFacade: RequestManager loads it by class name,
 * prepares, validates and executes simple and composite requests and keeps their statistics.
 */
public class OrderHandlerTest {
	private static final String HANDLER = OrderHandler.class.getName();
	private SessionFacade facade;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void connect() throws Exception {
		// Set before connect, this points the server log at the per-test temporary folder.
		JDAFParam.setStringValue("jdaf.log.serverlog", tmp.getRoot() + "/server.log");
		facade = new SessionFacade();
		facade.connect("local", (String) null);
	}

	@After
	public void disconnect() throws Exception {
		facade.disconnect();
	}

	/**
	 * Renders each row as item=total, for example "apple=10.0 plum=6.0". One string compare then
	 * checks both row order and the computed totals.
	 */
	private String items(PCollection pc) {
		RowList rl = pc.toRowList();
		String s = "";
		for (int i = 0; i < rl.size(); i++)
			s += rl.row(i).column("item") + "=" + rl.row(i).column("total").toDouble() + " ";
		return s.trim();
	}

	@Test
	public void testSimpleAndCompositeRequestAndStatistics() throws Exception {
		SimpleRequest simple = facade.prepareRequest(HANDLER, "total > 5");
		ExampleClient.fill(simple);
		// With totals 10.0, 3.0 and 6.0 from fill, "total > 5" keeps apple and plum, in input
		// order.
		Assert.assertEquals("apple=10.0 plum=6.0", items(ExampleClient.run(facade, simple).getOutput()));

		CompositeRequest composite = new CompositeRequest();
		composite.add(new SimpleRequest(HANDLER, "qty >= 3"));
		composite.add(new SimpleRequest(HANDLER, "item = 'pear'"));
		composite = facade.prepareRequest(composite).toCompositeRequest();
		ExampleClient.fill(composite.get(0).toSimpleRequest());
		ExampleClient.fill(composite.get(1).toSimpleRequest());
		// The output has one part per request, in the order they were added. "qty >= 3" keeps
		// apple (4) and plum (12), and "item = 'pear'" keeps pear alone.
		PComposite out = ExampleClient.run(facade, composite).getOutput().toPComposite();
		Assert.assertEquals(2, out.size());
		Assert.assertEquals("apple=10.0 plum=6.0", items(out.get(0)));
		Assert.assertEquals("pear=3.0", items(out.get(1)));

		// The "request" command returns statistics rows; only this handler's rows are collected,
		// each as operation:count.
		RowList stats = facade.executeCommand("request").toRowList();
		String s = "";
		for (int i = 0; i < stats.size(); i++)
			if (stats.row(i).column("handler").toString().equals(HANDLER))
				s += stats.row(i).column("operation") + ":" + stats.row(i).column("count") + " ";
		// The trailing space in each expected entry stops a count of 1 from matching a longer
		// count such as 12. Each composite part is counted under its own operation.
		Assert.assertTrue(s, s.contains("total > 5:1 ") && s.contains("qty >= 3:1 ") && s.contains("item = 'pear':1 "));
	}

	@Test
	public void testUnknownHandlerFailsWithRequestFault() throws Exception {
		// No such handler class exists, so executeRequest alone throws, with no prepare or
		// validate step. The same message is recorded as the request's fault text.
		SimpleRequest req = new SimpleRequest("com.vellatra.jdaf.examples.NoSuchHandler", "true");
		try {
			facade.executeRequest(req);
			Assert.fail("executed a request to a handler that does not exist");
		} catch (Exception e) {
			Assert.assertEquals("Requesthandler 'com.vellatra.jdaf.examples.NoSuchHandler' don't exist", e.getMessage());
			Assert.assertEquals(e.getMessage(), req.getRequestFault().getMessageText());
		}
	}
}
