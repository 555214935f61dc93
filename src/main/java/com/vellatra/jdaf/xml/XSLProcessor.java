package com.vellatra.jdaf.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XSLProcessor {
	
	private static final String ENCODING = "encoding";
	
	private static TransformerFactory transformerFactory = null;
	
	/**
	 * Retrieves a cached version of a Transformer Factory.
	 * @return Transformer Factory
	 */
	private static TransformerFactory getTransformerFactory() {
		// The factory is created once and shared by every later call, so its implementation class
		// is fixed by the first lookup. The println runs only on that first creation.
		if (transformerFactory == null) {
			transformerFactory = TransformerFactory.newInstance();
			System.out.println(" Using XSL TransformerFactory: "
					+ transformerFactory.getClass().getName());
		}
		return transformerFactory;
	}
	
	/**
	 * Creates a DocumentBuilder that does not resolve external entities or DTDs.
	 */
	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turning off external entities and external DTD loading means a document never pulls in
		// outside files or URLs while parsing. Entities declared in those outside parts are then
		// left unresolved instead of being fetched.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This feature name is specific to the Apache/Xerces parser. Another parser that does not
		// recognize it makes setFeature throw ParserConfigurationException.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder();
	}
	
	/*********************************************************************************
	 * Builds a Document from an XML-file.
	 * 
	 * @param xmlFile XML-file
	 * @return Document
	 * @exception FileNotFoundException, ParserConfigurationException, IOException, SAXException
	 */
	public static Document buildDocument(File xmlFile) throws FileNotFoundException, ParserConfigurationException, IOException, SAXException {
		// Parsing reads the FileInputStream, but this method does not close it afterwards.
		return buildDocument( new FileInputStream(xmlFile) );
	}
	/*********************************************************************************
	 * Builds a Document from an XML-stream.
	 * 
	 * @param xmlStream XML-stream
	 * @return Document
	 * @exception ParserConfigurationException, IOException, SAXException
	 */
	public static Document buildDocument(InputStream xmlStream) throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilder documentBuilder = newDocumentBuilder();
		return documentBuilder.parse(xmlStream);
	}
	
	/*********************************************************************************
	 * Builds a Document from a string, which the parser reads as a URI.
	 * 
	 * @param xmlString URI of the xml content
	 * @return Document
	 * @exception ParserConfigurationException, IOException, SAXException
	 */
	public static Document buildDocument(String xmlString) throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilder documentBuilder = newDocumentBuilder();
		// DocumentBuilder.parse(String) treats the argument as a URI and not as XML text. Passing
		// markup here fails, because the text is looked up as a location.
		return documentBuilder.parse(xmlString);
	}
	
	/*
	 * Performs xsl-operations.
	 */

	/*********************************************************************************
	 * Performs Xsl on an xml-file.
	 * 
	 * @param xmlFile XML-file
	 * @param xsltFile XSLT file
	 * @return String
	 * @exception FileNotFoundException, ParserConfigurationException, IOException, SAXException
	 */
	public static String xsl(File xmlFile, File xsltFile) throws SAXException, IOException, ParserConfigurationException, TransformerException {
		// Both arguments are fully parsed into DOMs, with external entities and DTDs off, before
		// the stylesheet is compiled. A new Templates is compiled on every call.
		return xsl( buildDocument(xmlFile), buildDocument(xsltFile) );
	}
	
	/*********************************************************************************
	 * Performs Xsl on an xml-file.
	 * 
	 * @param xmlFile XML-file
	 * @param xsltStream XSLT stream
	 * @return String
	 * @exception FileNotFoundException, ParserConfigurationException, IOException, SAXException
	 */
	public static String xsl(File xmlFile, InputStream xsltStream) throws SAXException, IOException, ParserConfigurationException, TransformerException {
		return xsl( buildDocument(xmlFile), buildDocument(xsltStream) );
	}
	
	/*********************************************************************************
	 * Performs Xsl on an xml-stream.
	 * 
	 * @param xmlStream XML-stream
	 * @param xsltFile XSLT file
	 * @return String
	 * @exception FileNotFoundException, ParserConfigurationException, IOException, SAXException
	 */
	public static String xsl(InputStream xmlStream, File xsltFile) throws SAXException, IOException, ParserConfigurationException, TransformerException {
		return xsl( buildDocument(xmlStream), buildDocument(xsltFile) );
	}
	
	/*********************************************************************************
	 * Performs Xsl on an xml-stream.
	 * 
	 * @param xmlStream XML-stream
	 * @param xsltStream XSLT stream
	 * @return String
	 * @exception FileNotFoundException, ParserConfigurationException, IOException, SAXException
	 */
	public static String xsl(InputStream xmlStream, InputStream xsltStream) throws SAXException, IOException, ParserConfigurationException, TransformerException {
		return xsl( buildDocument(xmlStream), buildDocument(xsltStream) );
	}
	
	/*********************************************************************************
	 * Performs Xsl on an xml-document.
	 * 
	 * @param xmlDocument XML-Document
	 * @param xsltFile XSLT file
	 * @return String
	 * @exception FileNotFoundException, ParserConfigurationException, IOException, SAXException
	 */
	public static String xsl(Document xmlDocument, File xsltFile) throws SAXException, IOException, ParserConfigurationException, TransformerException {
		return xsl( xmlDocument, buildDocument(xsltFile) );
	}
	
	/*********************************************************************************
	 * Performs Xsl on an xml-document.
	 * 
	 * @param xmlDocument XML-Document
	 * @param xsltStream XSLT stream
	 * @return String
	 * @exception FileNotFoundException, ParserConfigurationException, IOException, SAXException
	 */
	public static String xsl(Document xmlDocument, InputStream xsltStream) throws SAXException, IOException, ParserConfigurationException, TransformerException {
		return xsl( xmlDocument, buildDocument(xsltStream) );
	}
	
	/*********************************************************************************
	 * Performs Xsl on an xml-file.
	 * 
	 * @param xmlFile XML-file
	 * @param xsltDocument XSLT Document
	 * @return String
	 * @exception FileNotFoundException, ParserConfigurationException, IOException, SAXException
	 */
	public static String xsl(File xmlFile, Document xsltDocument) throws SAXException, IOException, ParserConfigurationException, TransformerException {
		return xsl( buildDocument(xmlFile), xsltDocument );
	}
	
	/*********************************************************************************
	 * Performs Xsl on the xml located by a string.
	 * 
	 * @param xmlString URI of the xml content
	 * @param xsltDocument XSLT Document
	 * @return String
	 * @exception FileNotFoundException, ParserConfigurationException, IOException, SAXException
	 */
	public static String xsl(String xmlString, Document xsltDocument) throws SAXException, IOException, ParserConfigurationException, TransformerException {
		return xsl( buildDocument(xmlString), xsltDocument );
	}
	
	/*********************************************************************************
	 * Performs Xsl on an xml-stream.
	 * 
	 * @param xmlStream XML-stream
	 * @param xsltDocument XSLT Document
	 * @return String
	 * @exception FileNotFoundException, ParserConfigurationException, IOException, SAXException
	 */
	public static String xsl(InputStream xmlStream, Document xsltDocument) throws SAXException, IOException, ParserConfigurationException, TransformerException {
		return xsl( buildDocument(xmlStream), xsltDocument );
	}
	
	
	/*********************************************************************************
	 * Performs Xsl on an xml-file.
	 * 
	 * @param xmlFile XML-file
	 * @param template Template with xslt-rules
	 * @return String
	 * @exception FileNotFoundException, ParserConfigurationException, IOException, SAXException
	 */
	public static String xsl(File xmlFile, Templates template) throws SAXException, IOException, ParserConfigurationException, TransformerException {
		// This overload reuses a precompiled Templates, avoiding the per-call stylesheet compile
		// that the Document-based overloads do.
		return transform( buildDocument(xmlFile), template );
	}
	
	
	/*********************************************************************************
	 * Performs Xsl on an xml-document.
	 * 
	 * @param xmlDocument XML-Document
	 * @param xsltDocument XSLT Document
	 * @return String
	 * @exception TransformerConfigurationException, TransformerException, FileNotFoundException, IOException
	 */
	public static String xsl(Document xmlDocument, Document xsltDocument) throws TransformerConfigurationException, TransformerException, FileNotFoundException, IOException {
		// create template
		Templates template = createTemplates(xsltDocument);
		// transform
		return transform(xmlDocument, template);
	}
	
	/*
	 * Create Templates
	 */
	
	/*********************************************************************************
	 * Creates a Template for use when performing Transformations, directly from the DOM.
	 * 
	 * @param xsltDocument XSLT Document
	 * @return Templates
	 * @exception TransformerConfigurationException, TransformerException
	 */
	public static Templates createTemplates_new(Document xsltDocument) throws TransformerConfigurationException, TransformerException {
		TransformerFactory factory = getTransformerFactory();

		// A DOMSource without a system id also gives relative xsl:include or xsl:import hrefs no
		// base to resolve against.
		return factory.newTemplates(new DOMSource(xsltDocument));
	}
	
	/*********************************************************************************
	 * Creates a Template for use when performing Transformations.
	 * 
	 * @param xsltDocument XSLT Document
	 * @return Templates
	 * @exception TransformerConfigurationException, TransformerException
	 */
	public static Templates createTemplates(Document xsltDocument) throws TransformerConfigurationException, TransformerException {
		StringReader reader = null;
		try {
			TransformerFactory factory = getTransformerFactory();

			// The DOM is serialized to text and parsed again by the factory, rather than handed
			// over as a DOMSource as in createTemplates_new. The text is read as characters, so no
			// byte charset is involved, and the StreamSource has no system id, so relative xsl:include or
			// xsl:import hrefs have no base to resolve against.
			reader = new StringReader( XMLTools.convertDOMtoString(xsltDocument) );

			return factory.newTemplates(new StreamSource(reader));
		}
		finally {
			try {
				if (reader!=null) {
					reader.close();
					reader=null;
				}
			}
			catch (Exception e) {
			}
		}
	}
	
	/*********************************************************************************
	 * Creates a Template for use when performing Transformations.
	 * 
	 * @param xsltFile XSLT-file
	 * @return Templates
	 * @exception TransformerConfigurationException, TransformerException
	 */
	public static Templates createTemplates(File xsltFile) throws TransformerConfigurationException, TransformerException {
		TransformerFactory factory = getTransformerFactory();
		
		// A File source carries its own location, so relative includes resolve against the
		// stylesheet file's directory.
		return factory.newTemplates( new StreamSource(xsltFile) );
	}

	
	/*********************************************************************************
	 * Transformation with input as String and parameters.
	 * 
	 * @param xmlDocument XML-string
	 * @param template Template
	 * @param param Properties with XSL-parameters
	 * @return String
	 * @exception TransformerConfigurationException, TransformerException, FileNotFoundException, IOException
	 */
	public static String transform(String xmlDocument, Templates template, Properties param) throws TransformerConfigurationException, TransformerException, FileNotFoundException, IOException {
		StringReader sr = null;
		StreamSource s = null;
		try {
			// Here the string is XML content. That differs from buildDocument(String), where the
			// string is a URI.
			sr = new StringReader(xmlDocument);
			s = new StreamSource(sr);
	
			// The StringReader is closed in finally only after the transform has fully consumed
			// it.
			return transform(s, template, param);
		}
		finally {
			try {
				if (sr!=null) {
					sr.close();
				}
				s = null;
				sr = null;
			}
			catch (Exception e) {
			}
		}
	}
	
	/*********************************************************************************
	 * Transformation with input as Document and parameters.
	 * 
	 * @param xmlDocument XML-Document
	 * @param template Template
	 * @param param Properties with XSL-parameters
	 * @return String
	 * @exception TransformerConfigurationException, TransformerException, FileNotFoundException, IOException
	 */
	public static String transform(Document xmlDocument, Templates template, Properties param) throws TransformerConfigurationException, TransformerException, FileNotFoundException, IOException {
		return transform(new DOMSource(xmlDocument), template, param);
	}
	
	/*********************************************************************************
	 * Transformation with Source and parameters.
	 * 
	 * @param xmlDocument Source
	 * @param template Template
	 * @param param Properties with XSL-parameters
	 * @return String
	 * @exception TransformerConfigurationException, TransformerException, FileNotFoundException, IOException
	 */
	public static String transform(Source xmlDocument, Templates template, Properties param) throws TransformerConfigurationException, TransformerException, FileNotFoundException, IOException {
		StringWriter writer = new StringWriter();
		Result result = new StreamResult(writer);
		transform(xmlDocument, template, param, result);
		
		// Output goes through a StringWriter, so the encoding output property changes only the
		// declaration written in the result, not any bytes.
		return writer.toString();
	}
	
	
	/*********************************************************************************
	 * Transformation with Document.
	 * 
	 * @param xmlDocument XML-Document
	 * @param template Template
	 * @return String
	 * @exception TransformerConfigurationException, TransformerException, FileNotFoundException, IOException
	 */
	public static String transform(Document xmlDocument, Templates template) throws TransformerConfigurationException, TransformerException, FileNotFoundException, IOException {
		return transform(xmlDocument, template, null);
	}
	
	/*********************************************************************************
	 * Transformation with Source and parameters into OutputStream.
	 * 
	 * @param xmlDocument XML-Document
	 * @param template Template
	 * @param param Properties with XSL-parameters
	 * @param outputStream Stream to write to.
	 * @exception TransformerConfigurationException, TransformerException
	 */
	public static void transformToOutputStream(Source xmlDocument, Templates template,
			Properties param, OutputStream outputStream) throws TransformerConfigurationException, TransformerException {
		// The caller's stream is written to but not flushed or closed here.
		Result result = new StreamResult(outputStream);
		transform(xmlDocument, template, param, result);
	}


	
	/*
	 * Inner Xsl-transformation-method.
	 */

	/*********************************************************************************
	 * Transformation with Source into a Result, parameters as Properties.
	 * 
	 * @param xmlDocument XML-Document
	 * @param template Template
	 * @param param {@link Properties} parameters
	 * @param result {@link Result} resulting document
	 * @exception TransformerConfigurationException, TransformerException
	 */
	private static void transform(Source xmlDocument, Templates template, Properties param, Result result) throws TransformerConfigurationException, TransformerException {
		// Get Transformer object from template
		Transformer xformer = template.newTransformer();
		
		// A null param means no output property is overridden and no parameters are set.
		if (param!=null) {
			// Set encoding to tranformer
			String encoding = param.getProperty(ENCODING);
			// An empty or missing encoding leaves the stylesheet's own xsl:output encoding in
			// force.
			if ( encoding!=null && !encoding.equals("")) {
				xformer.setOutputProperty(ENCODING, encoding);
			}
		}
		// Every key is passed to the stylesheet, including "encoding". So an encoding entry both
		// sets the output property above and appears as an xsl parameter named "encoding".
		if (param!=null) {
			// Add parameters to transformer
	        Enumeration e = param.keys();
	        while (e.hasMoreElements()) {
	            // The cast assumes every key in param is a String. Properties.keys() also lists
	            // keys added through Hashtable.put, so a non-String key throws ClassCastException
	            // here. Values come from getProperty, so a key whose value is not a String is
	            // passed as null.
	            String key = (String) e.nextElement();
	            xformer.setParameter(key, param.getProperty(key));
	        }
		}

		// clearParameters runs only when transform returns normally. If it throws, the parameters
		// stay on this Transformer, but the Transformer is never reused because each call gets a
		// new one from the template.
		xformer.transform(xmlDocument, result);
		// Clear parameters in advance for the next transformation
		xformer.clearParameters();
		
		xformer = null;
	}
	
}
