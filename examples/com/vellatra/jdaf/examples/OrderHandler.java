package com.vellatra.jdaf.examples;

import com.vellatra.jdaf.expression.NumExpression;
import com.vellatra.jdaf.expression.Predicate;
import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.action.PredicateSelectRows;
import com.vellatra.jdaf.pcollection.action.Update;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;
import com.vellatra.jdaf.request.pub.RequestFactoryInterface;
import com.vellatra.jdaf.request.pub.SimpleRequest;
import com.vellatra.jdaf.request.server.RequestHandlerInterface;
import com.vellatra.jdaf.session.server.SessionState;

/**
 * Example request handler, loaded by the RequestManager by its class name. The input is a list of
 * order lines (item, qty, price); the handler computes total = qty * price and returns the lines
 * that satisfy the operation name, a predicate such as "total > 10".
 */
public class OrderHandler implements RequestHandlerInterface, RequestFactoryInterface {

	/**
	 * The total column is declared here but left for execute to compute. Callers fill only item,
	 * qty and price.
	 */
	public SimpleRequest createSimpleRequest(String oprName) throws Exception {
		new Predicate(oprName);	// an operation that does not parse is not prepared
		ColumnMetadata[] cm = { new ColumnMetadata("item", ColumnTypes.STRING),
				new ColumnMetadata("qty", ColumnTypes.INT),
				new ColumnMetadata("price", ColumnTypes.DOUBLE),
				new ColumnMetadata("total", ColumnTypes.DOUBLE) };
		// The handler name is this class, so the prepared request is routed back to this handler.
		SimpleRequest req = new SimpleRequest(getClass().getName(), oprName);
		req.setInput(new RowMetadata("orderline", cm).createRowList());
		return req;
	}

	public PCollection execute(SessionState state, SimpleRequest request, PCollection data) throws Exception {
		// total is computed before the selection, so the predicate can refer to it. For example,
		// "total > 5" keeps apple (10.0) and plum (6.0).
		Update total = new Update();
		total.addExpression("total", new NumExpression("qty * price"));
		// The operation name is parsed again here. A request that never went through
		// createSimpleRequest can still fail at this point with a parse error.
		return new PredicateSelectRows(total, new Predicate(request.getOperationName())).execute(request.getInput());
	}
}
