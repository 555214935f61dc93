/*
 * Handles requests exactly like HTTPDispatcher and changes only the reply: the envelope is
 * serialised with buildSOAPEnvelope, with the same header and timestamp settings, and written as
 * UTF-8 before the stream is closed.
 */
package com.vellatra.jdaf.servlet;

import com.vellatra.jdaf.session.pub.JDAFEnvelope;
import com.vellatra.jdaf.xml.XmlBuilder;

import java.io.DataOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet take a JDAF envelope as input and convert the string to an XML with SOAP headers and body.
 */
public class SOAPDispatcher extends HTTPDispatcher {

    protected void writeOutput(HttpServletRequest request,
                               HttpServletResponse response,
                               JDAFEnvelope env) throws Exception {

        DataOutputStream out = new DataOutputStream(response.getOutputStream());
        try {
            XmlBuilder xmlBuilder = new XmlBuilder();
            xmlBuilder.setHeader(true, false, "");
            xmlBuilder.setSuppressTimestamp(true);

            String stringToClient = xmlBuilder.buildSOAPEnvelope(env);
            // Unlike the parent, the reply is logged when verbose output is on, not only in debug
            // mode.
            if(isVerbose()) {
                showMessage("Output to "
                            + getRemoteDescription(request)
                            + " = "
                            + stringToClient);
            }
            out.write(stringToClient.getBytes("UTF-8"));
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    } 
}
