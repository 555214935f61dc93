/*
 * Builds envelopes and requests with XmlBuilder, parses the text back with XmlParser and compares
 * the result. It compares field by field, or, where timestamps are suppressed, builds the parsed
 * envelope again and compares the text. createRows supplies the sample data for every test, and
 * the last test also sends a request through XmlWriter and XmlReader in a declared encoding.
 */
package com.vellatra.jdaf.xml;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;
import com.vellatra.jdaf.request.pub.CompositeRequest;
import com.vellatra.jdaf.request.pub.JDAFRequestConst;
import com.vellatra.jdaf.request.pub.RequestFault;
import com.vellatra.jdaf.request.pub.SimpleRequest;
import com.vellatra.jdaf.session.pub.JDAFEnvelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;

import org.junit.Assert;
import org.junit.Test;

/**
 * XmlBuilder output parsed by XmlParser gives back the same envelope, requests and rows.
 */
public class XmlRoundTripTest {

	/**
	 * Two rows covering each column type used. For i = 1 the row holds NAME "Ann <1> & co", AGE
	 * 41.5, BORN 1980-02-02 10:20:30, a null NOTE and ID 123456790, which the first test expects
	 * back after the round trip.
	 */
	private RowList createRows() {
		RowMetadata rm = new RowMetadata("person", new ColumnMetadata[] {
			new ColumnMetadata("NAME", ColumnTypes.STRING),
			new ColumnMetadata("AGE", ColumnTypes.DOUBLE),
			new ColumnMetadata("BORN", ColumnTypes.TIMESTAMP),
			new ColumnMetadata("NOTE", ColumnTypes.STRING),
			new ColumnMetadata("ID", ColumnTypes.INT)});
		RowList rl = new RowList("persons", rm);
		for (int i = 0; i < 2; i++) {
			Row row = rl.createRow();
			// The angle brackets and ampersand must be escaped by the builder and restored by the
			// parser.
			row.column("NAME").set("Ann <" + i + "> & co");
			row.column("AGE").set(40.5 + i);
			// The date string gets a single appended digit, so it stays valid only while the loop
			// runs fewer than nine times.
			row.column("BORN").set(Timestamp.valueOf("1980-02-0" + (i + 1) + " 10:20:30"));
			row.column("NOTE").setNull();
			row.column("ID").set(123456789 + i);
		}
		return rl;
	}

	@Test
	public void testEnvelopeWithSimpleAndCompositeRequest() throws Exception {
		SimpleRequest sr = new SimpleRequest("com.example.Handler", "select");
		sr.setInput(createRows());
		JDAFEnvelope env = new JDAFEnvelope();
		env.setAction("execute-request");
		env.setRequest(sr);

		XmlParser parser = new XmlParser();
		parser.parse(new XmlBuilder().buildJDAFEnvelope(env));
		// The parsed request is converted with toSimpleRequest before its handler, operation and
		// input are read.
		SimpleRequest back = parser.getJDAFEnvelope().getRequest().toSimpleRequest();
		Assert.assertEquals("execute-request", parser.getJDAFEnvelope().getAction());
		Assert.assertEquals("com.example.Handler", back.getHandlerName());
		Assert.assertEquals("select", back.getOperationName());
		RowList rl = back.getInput().toRowList();
		Assert.assertEquals(2, rl.size());
		Assert.assertEquals("Ann <1> & co", rl.row(1).column("NAME").toString());
		Assert.assertEquals(41.5, rl.row(1).column("AGE").toDouble(), 0);
		Assert.assertEquals(Timestamp.valueOf("1980-02-02 10:20:30"), rl.row(1).column("BORN").toTimestamp());
		Assert.assertTrue(rl.row(1).column("NOTE").isNull());
		Assert.assertEquals(123456790, rl.row(1).column("ID").toInt());

		CompositeRequest cr = new CompositeRequest(JDAFRequestConst.SEMANTICS_FIRST_TO_EVERY);
		cr.add(new SimpleRequest("h1", "op1"));
		cr.add(new SimpleRequest("h2", "op2"));
		parser = new XmlParser();
		parser.parse(new XmlBuilder().buildRequest(cr));
		// The composite keeps its semantics and the order of its parts: index 1 is still h2 with
		// op2.
		CompositeRequest crBack = parser.getRequest().toCompositeRequest();
		Assert.assertEquals(JDAFRequestConst.SEMANTICS_FIRST_TO_EVERY, crBack.getSemantics());
		Assert.assertEquals(2, crBack.size());
		Assert.assertEquals("h2", crBack.get(1).toSimpleRequest().getHandlerName());
		Assert.assertEquals("op2", crBack.get(1).toSimpleRequest().getOperationName());
	}

	private String build(JDAFEnvelope env, boolean soap) throws Exception {
		XmlBuilder xb = new XmlBuilder();
		// Suppressing the timestamp lets two builds of equal envelopes be compared as plain text.
		xb.setSuppressTimestamp(true);
		return soap ? xb.buildSOAPEnvelope(env) : xb.buildJDAFEnvelope(env);
	}

	/**
	 * Header values, transformations, jtype 0 columns and the request fault survive a JDAF and a
	 * SOAP round trip: a second build of the parsed envelope writes the same text.
	 */
	@Test
	public void testEnvelopeHeaderTransformationsAndFault() throws Exception {
		SimpleRequest sr = new SimpleRequest("com.example.Handler", "select");
		sr.setInputTransformationSpecification("in.xsl");
		sr.setOutputTransformationSpecification("out.xsl");
		sr.setInput(createRows());
		sr.setRequestFault(new RequestFault(JDAFRequestConst.WARNING, "E1", "S1", "No handler", null));
		JDAFEnvelope env = new JDAFEnvelope();
		env.setAction("validate-request");
		env.setSessionId(7);
		env.setSequence(3);
		env.setDirection("reply");
		env.setRequest(sr);
		for (boolean soap : new boolean[] {false, true}) {
			String xml = build(env, soap);
			XmlParser parser = new XmlParser();
			parser.parse(xml);
			// Any header value, transformation name or column lost in parsing would make the
			// second build differ from the first.
			Assert.assertEquals(xml, build(parser.getJDAFEnvelope(), soap));
			Assert.assertEquals("No handler", parser.getRequestFault().getMessageText());
		}

		// A fault of the envelope itself is the Body of a SOAP reply
		env.setRequestFault(new RequestFault(JDAFRequestConst.ERROR, "E2", null, "Down", null));
		XmlParser parser = new XmlParser();
		parser.parse(build(env, true));
		Assert.assertEquals("Down", parser.getJDAFEnvelope().getRequestFault().getMessageText());
		// The request still carries fault E1, yet the parser reports the envelope's fault here,
		// with code E2.
		Assert.assertEquals("E2", parser.getRequestFault().getMessageCode());
	}

	@Test
	public void testIntTextAndDeclaredEncoding() throws Exception {
		Row row = createRows().row(0);
		// Text is accepted for an INT column: 2.5 reads back as 3, rounded rather than cut to 2.
		row.column("ID").set("2.5");
		Assert.assertEquals(3, row.column("ID").toInt());

		// A declaration in single quotes names the encoding XmlWriter writes in
		SimpleRequest sr = new SimpleRequest("h", "op");
		sr.setInput(createRows());
		sr.getInput().toRowList().row(0).column("NAME").set("\u00c6r\u00f8");
		XmlBuilder xb = new XmlBuilder();
		xb.setEncoding("ISO-8859-1");
		String xml = xb.buildRequest(sr);
		// The declaration uses single quotes and names the encoding set on the builder.
		Assert.assertTrue(xml.startsWith("<?xml version='1.0' encoding='ISO-8859-1'?>"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XmlWriter(out).writeXml(xml);
		// Æ and ø exist in ISO-8859-1, so writing and reading in the declared encoding must give
		// back the identical string.
		Assert.assertEquals(xml, new XmlReader(new ByteArrayInputStream(out.toByteArray())).readXml());
	}
}
