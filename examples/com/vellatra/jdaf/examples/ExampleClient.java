/*
 * Runs one simple and one two-part composite request against OrderHandler through a SessionFacade
 * and prints what each returns. The first argument picks the connection mode (default "local") and
 * the second is optional. Each request is prepared through the facade, so it has an input row
 * list, then filled with three fixed order lines, validated and executed. Once connected, the
 * facade is disconnected in a finally block even if a request fails.
 */
package com.vellatra.jdaf.examples;

import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.request.pub.CompositeRequest;
import com.vellatra.jdaf.request.pub.Request;
import com.vellatra.jdaf.request.pub.SimpleRequest;
import com.vellatra.jdaf.session.client.SessionFacade;

/**
 * Runs OrderHandler through a SessionFacade: ExampleClient local | http URL | soap URL
 */
public class ExampleClient {
	private static final String HANDLER = OrderHandler.class.getName();

	public static void main(String[] args) throws Exception {
		SessionFacade facade = new SessionFacade();
		facade.connect(args.length > 0 ? args[0] : "local", args.length > 1 ? args[1] : null);
		try {
			SimpleRequest simple = facade.prepareRequest(HANDLER, "total > 5");
			fill(simple);
			System.out.println("Simple request:");
			print(run(facade, simple).getOutput());

			CompositeRequest composite = new CompositeRequest();
			composite.add(new SimpleRequest(HANDLER, "qty >= 3"));
			composite.add(new SimpleRequest(HANDLER, "item = 'pear'"));
			// The parts are filled from the composite the facade returns, not from the one built
			// above.
			composite = facade.prepareRequest(composite).toCompositeRequest();
			fill(composite.get(0).toSimpleRequest());
			fill(composite.get(1).toSimpleRequest());
			System.out.println("Composite request:");
			print(run(facade, composite).getOutput());
		} finally {
			facade.disconnect();
		}
	}

	static Request run(SessionFacade facade, Request req) throws Exception {
		// A request that fails validation becomes an exception carrying its fault; otherwise the
		// executed request is returned and the caller reads its output.
		if (!facade.validateRequest(req).isValid())
			throw new Exception("Not valid: " + req.getRequestFault());
		return facade.executeRequest(req);
	}

	/**
	 * Each call appends three rows to the input: apple 4 x 2.5, pear 1 x 3.0 and plum 12 x 0.5.
	 * The handler computes total as qty * price, giving 10.0, 3.0 and 6.0.
	 */
	static void fill(SimpleRequest req) {
		String[] item = { "apple", "pear", "plum" };
		int[] qty = { 4, 1, 12 };
		double[] price = { 2.5, 3.0, 0.5 };
		RowList rl = req.getInput().toRowList();
		for (int i = 0; i < item.length; i++) {
			Row r = rl.createRow();
			r.column("item").set(item[i]);
			r.column("qty").set(qty[i]);
			r.column("price").set(price[i]);
		}
	}

	static void print(PCollection pc) {
		// Composite output, as a composite request returns it, is printed part by part by
		// recursion, and only row lists are printed as rows.
		if (pc.isPComposite()) {
			for (int i = 0; i < pc.toPComposite().size(); i++)
				print(pc.toPComposite().get(i));
			return;
		}
		RowList rl = pc.toRowList();
		System.out.println("  " + rl.size() + " rows");
		for (int i = 0; i < rl.size(); i++) {
			Row r = rl.row(i);
			System.out.println("  " + r.column("item") + " " + r.column("qty") + " x " + r.column("price") + " = " + r.column("total"));
		}
	}
}
