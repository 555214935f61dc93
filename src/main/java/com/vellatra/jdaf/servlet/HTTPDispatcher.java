/*
 * Reads an XML envelope from a POST body and parses it, then acts on its action against the pool
 * from SessionPool.getInstance(), and writes the envelope back as XML with its direction set to
 * "response". The actions are: "connect" allocates a session and returns its id, "disconnect"
 * removes the session, and the three request actions run the parsed request on the pooled session
 * named by the envelope's id. An exception thrown anywhere in doPost becomes a fault request
 * inside the reply envelope, so the client still gets an XML answer. init configures the same pool
 * before requests arrive, and GET is handed to the superclass. writeOutput is the single output
 * step, which subclasses can replace to change the reply format.
 */
package com.vellatra.jdaf.servlet;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.request.pub.JDAFRequestConst;
import com.vellatra.jdaf.request.pub.Request;
import com.vellatra.jdaf.request.pub.RequestFault;
import com.vellatra.jdaf.request.pub.SimpleRequest;
import com.vellatra.jdaf.session.client.SessionPool;
import com.vellatra.jdaf.session.pub.JDAFEnvelope;
import com.vellatra.jdaf.xml.XmlBuilder;
import com.vellatra.jdaf.xml.XmlParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet take a JDAF envelope as input and convert the string to an XML.
 */
public class HTTPDispatcher extends AbstractJDAFServlet {

    private static final String CONTENT_TYPE = "text/xml; charset=UTF-8";

    /**
     * Turns off session reuse and turns on pass-through on the pool from
     * SessionPool.getInstance(), the same pool that doPost dispatches against.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config, JDAFParam.getInstance());
        showMessage("Started");
        SessionPool sessions = SessionPool.getInstance();
        sessions.setReuseSessions(false);
        // pass-through is always on
        sessions.setSessionPassThrough(true);
    }

    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
            throws ServletException, IOException {
        super.doGet(request, response);
    }

    public void doPost(HttpServletRequest request,
                       HttpServletResponse response)
            throws ServletException, IOException {
        JDAFEnvelope env = null;
        try {
            // Clears buffered output and headers before the content type is set; the servlet API
            // throws IllegalStateException here if the response is already committed.
            response.reset();
            response.setContentType(CONTENT_TYPE);

            // Lines are joined with "\n", so a CRLF body arrives with LF endings and one trailing
            // newline.
            String   input = getInputString(request.getInputStream());
            if(isDebug()) {
                showMessage("Input from "
                            + getRemoteDescription(request)
                            + " = " + input);
            }

            XmlParser xmlParser = new XmlParser();
            xmlParser.parse(input);
            env = xmlParser.getJDAFEnvelope();
            // For "connect" this id is replaced by the newly allocated one before the reply is
            // built.
            int sessionId = env.getSessionId();
            SessionPool sessions = SessionPool.getInstance();

            // start process
            env.setDirection("response");

            String  action = env.getAction();
            if(isVerbose()) {
                showMessage(action
                            + " from " + getRemoteDescription(request));
            }
            // process
            Request inputReq   = null;
            Request outputReq  = null;
            // Only the request actions carry a request, so the parser is asked for one only when
            // the action is neither "connect" nor "disconnect", compared without case.
            if(!env.getAction().equalsIgnoreCase("connect")
               && !env.getAction().equalsIgnoreCase("disconnect")) {
                inputReq = xmlParser.getRequest();
            }
            if(action.equalsIgnoreCase("connect")) {
                sessionId = sessions.allocatePooledSession(null, null);
                env.setSessionId(sessionId);
            } else if(action.equalsIgnoreCase("disconnect")) {
                sessions.disconnectAndRemovePooledSession(sessionId);
            } else if(action.equalsIgnoreCase("prepare-request")) {
                outputReq = sessions.getPooledSession(sessionId).prepareRequest(inputReq);
            } else if(action.equalsIgnoreCase("validate-request")) {
                outputReq = sessions.getPooledSession(sessionId).validateRequest(inputReq);
            } else if(action.equalsIgnoreCase("execute-request")) {
                outputReq = sessions.getPooledSession(sessionId).executeRequest(inputReq);
            }
            // For connect, disconnect or any action not listed above, outputReq stays null and the
            // reply carries no request.
            env.setRequest(outputReq);

            // return result
            writeOutput(request, response, env);

        } catch (Exception e) {
            e.printStackTrace();
            // The error goes back to the client as the fault of the request in the reply
            SimpleRequest faultReq = new SimpleRequest(null, null);
            faultReq.setRequestFault(new RequestFault(JDAFRequestConst.ERROR, null, null, e.toString(), e));
            // If parsing failed before an envelope was obtained, a new one is built so the fault
            // can still be sent; its direction is then never set to "response".
            if (env == null) env = new JDAFEnvelope();
            env.setRequest(faultReq);
            // Writing the fault can fail too, for instance when writeOutput had already closed the
            // stream, and that second error is only printed.
            try {
                writeOutput(request, response, env);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Closing the reader also closes the request's input stream; an empty body gives "".
     */
    protected String getInputString(InputStream in) throws Exception {
        StringBuffer result = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            result = new StringBuffer();
            String currentLine = reader.readLine();
            while (currentLine != null) {
                result.append(currentLine);
                result.append("\n");
                currentLine = reader.readLine();
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return result.toString();
    }

    /**
     * Serialises the envelope with timestamps suppressed and writes UTF-8 bytes to match
     * CONTENT_TYPE, then closes the stream, so nothing can be written to the response afterwards.
     */
    protected void writeOutput(HttpServletRequest request,
                               HttpServletResponse response,
                               JDAFEnvelope env) throws Exception {
        DataOutputStream out = new DataOutputStream(response.getOutputStream());
        try {
            XmlBuilder xmlBuilder = new XmlBuilder();
            xmlBuilder.setHeader(true, false, "");
            xmlBuilder.setSuppressTimestamp(true);
            String stringToClient = xmlBuilder.buildJDAFEnvelope(env);
            if(isDebug()) {
                showMessage("Output to "
                            + getRemoteDescription(request)
                            + " = " + stringToClient);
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
