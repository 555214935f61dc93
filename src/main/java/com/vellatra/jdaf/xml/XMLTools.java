package com.vellatra.jdaf.xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers for DOM documents: creation, XPath lookups, attributes and serialization.
 */
public class XMLTools {

	/**
	 * Creates an empty document.
	 */
	public static Document createDomDocument() throws ParserConfigurationException {
		// A new factory per call, with default settings, which are not namespace aware.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/**
	 * Parses the XML text into a document.
	 */
	public static Document createDomDocument(String xmlText) throws ParserConfigurationException, SAXException, IOException {
		// Parsed with the same default, non-namespace-aware settings, so prefixed names stay plain
		// names.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xmlText)));
	}

	/**
	 * Returns the nodes the expression selects. The list is fixed when it is returned, so
	 * nodes may be removed from the document while a caller loops over it.
	 */
	public static NodeList getNodeList(Node node, String xpath) throws XPathExpressionException {
		// An expression whose result is not a node set throws XPathExpressionException.
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, node, XPathConstants.NODESET);
	}

	/**
	 * Returns the string value of the expression, "" when it selects nothing.
	 */
	public static String getNodeValue(Node node, String xpath) throws XPathExpressionException {
		// Per XPath string conversion, a node set yields the string value of its first node in
		// document order.
		return XPathFactory.newInstance().newXPath().evaluate(xpath, node);
	}

	/**
	 * Returns the attribute's value, or null when the node has no such attribute.
	 */
	public static String getAttribute(Node node, String name) {
		// Only element nodes have an attribute map. Any other node gives null.
		Node attr = (node.getAttributes() == null) ? null : node.getAttributes().getNamedItem(name);
		return (attr == null) ? null : attr.getNodeValue();
	}

	/**
	 * As getAttribute(node, name); with emptyIsNull 1 an empty value is returned as null too.
	 */
	public static String getAttribute(Node node, String name, int emptyIsNull) {
		String value = getAttribute(node, name);
		// Any emptyIsNull other than 1 returns "" unchanged.
		return (emptyIsNull == 1 && "".equals(value)) ? null : value;
	}

	/**
	 * Serializes the document; the XML declaration names the platform charset, in which
	 * callers turn the text into bytes.
	 */
	public static String convertDOMtoString(Document doc) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Writing to a StringWriter encodes nothing. The charset goes only into the declaration,
		// so the bytes must be made in this same charset.
		transformer.setOutputProperty(OutputKeys.ENCODING, System.getProperty("file.encoding"));
		StringWriter writer = new StringWriter();
		// Without a stylesheet the document is copied as it is.
		transformer.transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}
}
