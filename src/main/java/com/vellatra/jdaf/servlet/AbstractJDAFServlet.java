/*
 * Common base for the JDAF servlets. Init puts a shared statistics object in the servlet context,
 * builds log prefixes from the short class name, and sets the factory class while no parameters
 * exist yet. The message helpers print to standard output, mostly only in verbose mode. Error
 * handling writes an XSLT-transformed page, raw XML, an HTML page or plain text, chosen from the
 * content type and error settings, and falls back to a fixed HTML page if that fails. Parameters
 * are read from the JDAFParam singleton on every call.
 */
package com.vellatra.jdaf.servlet;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.log.server.JdafLogger;
import com.vellatra.jdaf.pcollection.URLParam;
import com.vellatra.jdaf.session.server.JDAFFactory;
import com.vellatra.jdaf.xml.XMLTools;
import com.vellatra.jdaf.xml.XSLProcessor;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Templates;

import org.w3c.dom.Document;

public abstract class AbstractJDAFServlet extends HttpServlet {

	private static final String CONTENT_TYPE 	= "text/html; charset=UTF-8";
	/**
	 * Servlet context attribute under which every servlet in the application shares one
	 * ServletStats object; init creates it only when it is absent.
	 */
	protected static final String STATS			= "jdaf.stats";

	String className	= "";									// This is the name of this class without the package name
	String elapsedText	= "";									// [classname] line prefix when message tells about elapsed time
	String errorText	= "";									// [classname] line prefix when message tells about an error
	String messageText	= "";									// [classname] line prefix for other messages

	/**
	 * Init entry point taking JDAF parameters; the container calls only init(ServletConfig), so
	 * subclasses call this one from there.
	 */
	public void init(ServletConfig config, JDAFParam param) throws ServletException {

		// Must run first, because getServletContext below relies on the config that super.init
		// stores.
		super.init(config);

		// Setup servlet statistics
		if (getServletContext().getAttribute(STATS) == null)
			getServletContext().setAttribute(STATS, new ServletStats());

		// Create the text prefixes
		className = getClass().getName();
		// Keeps the text after the last dot, so a.b.Foo gives Foo; a name without a dot stays
		// whole.
		for (int i = className.length() - 1; i > 0; i--)
			if (className.charAt(i) == '.') {
				className = className.substring(i+1);
				break;
			}

		elapsedText 	= "[" + className + "]" + " Elapsed ";
		errorText 		= "[" + className + "]" + " Error ";
		messageText 	= "[" + className + "]" + " ";

		initContextParam(param);
	}

	private void initContextParam(JDAFParam param) {

		// The factory class name is set only while getParameters() returns null; once a JDAFParam
		// instance exists, this does nothing.
		JDAFParam p = getParameters();

		/* Set the factory class from the given parameters when no
		   parameters are available yet. */
		if (p == null) {
			try {
				String factory = param.getLocalStringValue("jdaf.factory");
				JDAFFactory.setFactoryClassName(factory);
				if (isVerbose())
					showMessage("Using JDAFFactory '" + factory + "'");
			}
			catch (Exception e) {
				// The failure is printed and swallowed, so init still completes.
				e.printStackTrace();
			}
		}
	}

	protected String getRemoteDescription(HttpServletRequest request) {

		StringBuffer sb = new StringBuffer();
		String userAgent = request.getHeader("User-Agent");
		String forwardedFor = request.getHeader("X-Forwarded-For");

		// A non-empty X-Forwarded-For header takes precedence over the socket address, and a
		// non-empty User-Agent is appended in parentheses.
		if (forwardedFor != null && !forwardedFor.equals(""))
			sb.append(forwardedFor);
		else
			sb.append(request.getRemoteAddr());

		if (userAgent != null && !userAgent.equals(""))
			sb.append(" (" + userAgent + ")");

		return sb.toString();
	}

	protected void showElapsed(long startTime) {

		if (isVerbose()) {

			// Milliseconds divided by 1000.0 give seconds, so 1500 ms prints as 1.5 sec.
			String msg = ((System.currentTimeMillis() - startTime) / 1000.0) + " sec.";

			System.out.println(elapsedText + msg);
		}
	}

	public void showElapsed(String text, long startTime) {

		if (isVerbose()) {

			text = "'" + text + "' " + ((System.currentTimeMillis() - startTime) / 1000.0) + " sec.";

			System.out.println(elapsedText + text);
		}
	}

	/**
	 * Unlike the other show methods, this prints whatever the verbose setting is.
	 */
	public void showAlways(String text) {

		String msg = messageText + text;
		System.out.println(msg);
	}

	public void showHttpRequest(String text) {

		if (isVerbose()) {
			String msg = messageText + text;
			System.out.println(msg);
		}
	}

	public void showMessage(String text) {

		if (isVerbose()) {
			String msg = messageText + text;
			System.out.println(msg);
		}
	}

	public void showError(String text) {

		if (isVerbose()) {
			String msg = errorText + text;
			System.out.println(msg);
		}
	}

	/**
	 * The response is chosen in this order. If an XSLT file is set and the content type lacks xml,
	 * the error XML with parameters is transformed using the request query parameters. If the
	 * content type contains xml, the error XML without parameter values is written. If it contains
	 * html, the fixed HTML page is used. Otherwise a one-line plain message is written. Any
	 * exception on the way falls back to the fixed HTML page.
	 */
	protected void createErrorPage(HttpServletResponse response, HttpServletRequest request, Throwable e, Hashtable options) {
		try {
			String contentType = geUrlParameterOrDefault(options, "jdaf.error.contenttype");
			String xsltFileName = geUrlParameterOrDefault(options, "jdaf.error.xslt");

			// Discard any buffered output before writing the error.
			if (contentType != null && !"".equals(contentType)) {
				// This happens only for a non-empty content type; otherwise the response keeps its
				// current type and buffered output.
				response.reset();
				response.setContentType(contentType);
			}

			if (   xsltFileName != null && !xsltFileName.equals("")
				&& contentType.toLowerCase().indexOf("xml") < 0
			) {
				Document xsltDoc = XSLProcessor.buildDocument(xsltFileName);
				Templates xslt = XSLProcessor.createTemplates(xsltDoc);

				String errorXML = createErrorXML(e, true);
				Document errorDoc = XMLTools.createDomDocument(errorXML);

				URLParam inputParameters = new URLParam(request.getQueryString());
				String result = XSLProcessor.transform(errorDoc, xslt, inputParameters.getProperties());
				response.getWriter().println(result);
			}
			else if (contentType != null && contentType.toLowerCase().indexOf("xml") >= 0) {
				String errorXML = createErrorXML(e, false);
				response.getWriter().println(errorXML);
			}
			else if (contentType != null && contentType.toLowerCase().indexOf("html") >= 0) {
				createSimpleErrorPage(response, e);
			}
			else
				response.getWriter().println("Error: " + e.getMessage());
		}
		catch (Exception e2) {
			createSimpleErrorPage(response, e);
		}
	}

	/**
	 * A value in the per-request options wins; otherwise the local JDAF parameter with the same
	 * name is used.
	 */
	private String geUrlParameterOrDefault(Hashtable options, String name) {

		String value = (String) options.get(name);

		if (value == null)
			value = getParameters().getLocalStringValue(name);

		return value;
	}

	protected void createSimpleErrorPage(HttpServletResponse response, Throwable e) {

		// The error is logged before anything is written, so it is recorded even when no writer
		// can be obtained.
		new JdafLogger(AbstractJDAFServlet.class, className).error(e);

		PrintWriter out = null;
		try {
			// Discard any buffered output before writing the error page.
			response.reset();
			response.setContentType(CONTENT_TYPE);
			out = response.getWriter();
		}
		catch (Exception e2) {
		}

		// If reset or getWriter threw, for example on a committed response, out stays null and no
		// page is written.
		if (out != null) {
			out.println("<html>");
			out.println("<head>");
			out.println("<style type=\"text/css\">");
			out.println("body {");
			out.println("    font-size: 10pt;");
			out.println("    font-family: Arial, Verdana, Geneva, Helvetica, sans-serif;");
			out.println("    font-weight: bold;");
			out.println("    color : #000000;");
			out.println("    text-align: left;");
			out.println("    background-color : #F0F0F0;");
			out.println("}");
			out.println(".st {");
			out.println("    font-size: 8pt;");
			out.println("    font-family: Arial, Verdana, Geneva, Helvetica, sans-serif;");
			out.println("    font-weight: normal;");
			out.println("    color : #000000;");
			out.println("    text-align: left;");
			out.println("    background-color : #F0F0F0;");
			out.println("    visibility : hidden;");
			out.println("}");
			out.println("</style>");
			out.println("</head>");
			out.println("<body>");
			out.println("<hr><p><h3>Error in " + className + ". The following error occurred:</h3><br/><p><h2>" + htmlescape(e.toString()) + "</h2></p><p><h3>Press the button below to view  a stack trace</h3></p>");
			// The stack trace div starts hidden through the .st class, and the button only sets
			// its visibility to visible.
			out.println("<p><button onclick=\"document.getElementById('st').style.visibility = 'visible';\">Stacktrace &gt;&gt;</button></p><div class=\"st\" id=\"st\"><pre>");
			// Each frame is escaped because frame text can hold characters such as '<' in <init>.
			for (int i = 0; e.getStackTrace() != null && i < e.getStackTrace().length; i++)
				out.println(htmlescape(e.getStackTrace()[i].toString()));
			out.println("</pre><br/></div>");
			out.println("</body>");
			out.println("</html>");
		}
	}

	protected String createErrorXML(Throwable e, boolean showParameters) {

		JDAFParam p = getParameters();
		getServletContext();

		StringBuilder sb = new StringBuilder();

		sb.append("<?xml version='1.0' encoding='ISO-8859-1'?>\n");
		sb.append("<error>\n");
		sb.append("<servlet>");sb.append(htmlescape(className));sb.append("</servlet>\n");

		// Parameters are listed only when a JDAFParam instance exists; with showParameters false
		// the parameters element is still written, but empty.
		if (p != null) {
			sb.append("<parameters>\n");
			Vector names = p.getLocalNames();
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.get(i);
				if (showParameters) {
					String value = p.getLocalStringValue(name);
					// Names whose value is null are skipped; names and values both pass through
					// htmlescape because they go into attributes.
					if (value != null) {
						sb.append("<param");
						sb.append(" name=\"");sb.append(htmlescape(name));sb.append("\"");
						sb.append(" value=\"");sb.append(htmlescape(value));sb.append("\"");
						sb.append("/>\n");
					}
				}
			}
			sb.append("</parameters>\n");
		}

		sb.append("<exception>\n");sb.append(e.getClass().getName());sb.append("</exception>");
		// The message and the frames go into CDATA sections unescaped.
		sb.append("<message><![CDATA[");sb.append(e.getMessage());sb.append("]]></message>");
		sb.append("<stacktrace>");
		for (int i = 0; e.getStackTrace() != null && i < e.getStackTrace().length; i++) {
			sb.append("<line><![CDATA[");sb.append(e.getStackTrace()[i]);sb.append("]]></line>");
		}
		sb.append("</stacktrace>");

		sb.append("</error>");

		return sb.toString();
	}

	public boolean isVerbose() {

		// Before parameters exist, verbose and debug both report true, so startup messages are
		// printed.
		if (getParameters() == null) // No parameters available yet.
			return true;

		return getParameters().getLocalBooleanValue("jdaf.verbose");
	}

	public boolean isDebug() {

		if (getParameters() == null) // No parameters available yet.
			return true;

		return getParameters().getLocalBooleanValue("jdaf.debug");
	}

	public JDAFParam getParameters() {

		// Fetched on each call; the servlet keeps no copy.
		return JDAFParam.getInstance();
	}

	public ServletStats getServletStats() {

		// Returns the object stored by init, or null when there is no servlet context.
		if (getServletContext() != null)
			return (ServletStats) getServletContext().getAttribute(AbstractJDAFServlet.STATS);
		else
			return null;
	}

	private long memUsage() {

		long totalMem = Runtime.getRuntime().totalMemory();
		long freeMem = Runtime.getRuntime().freeMemory();
		// Heap in use: total JVM memory minus its free part.
		return (totalMem - freeMem);
	}

	/**
	 * Escapes '<', '>' and '&' as HTML entities.
	 * The escape characters are counted first so the buffer can be allocated with the exact size.
	 */
	public static String htmlescape(String str) {

    	assert str != null;

    	// The first pass counts the characters to escape; a string with none is returned as the
    	// same object.
    	int escapechars = 0;
    	for (int i = 0; i < str.length(); i++)
    	    if (str.charAt(i) == '<' || str.charAt(i) == '>' || str.charAt(i) == '&')
    	        escapechars++;

    	if (escapechars == 0) {
    	    return str;
    	}

    	// Each entity adds at most 4 chars ("&amp;" is 5 for 1), so this size never needs to grow.
    	StringBuilder sb = new StringBuilder(str.length() + (escapechars * 4));
    	// Example for a<b: one escape character gives capacity 3 + 4 = 7; the scan copies a,
    	// appends &lt; for index 1, then copies b, which yields a&lt;b.
    	for (int i = 0; i < str.length();) {

    		int start = i;
        	while (i<str.length() && str.charAt(i) != '<' && str.charAt(i) != '>' && str.charAt(i) != '&')
        		i++;

        	if (i > start)
        		sb.append(str.substring(start, i));

        	if (i < str.length()) {

        		if (str.charAt(i) == '<')
            	    sb.append("&lt;");
            	else if (str.charAt(i) == '>')
            	    sb.append("&gt;");
            	else if (str.charAt(i) == '&')
            	    sb.append("&amp;");
        	}

        	// Steps past the escaped character; at the end of the string it moves beyond the
        	// length, which ends the loop.
        	i++;
    	}

    	return sb.toString();
	}
}
