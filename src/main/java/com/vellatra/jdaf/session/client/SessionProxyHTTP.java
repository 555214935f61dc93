package com.vellatra.jdaf.session.client;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.request.pub.Request;
import com.vellatra.jdaf.request.pub.RequestFaultInterface;
import com.vellatra.jdaf.session.pub.JDAFEnvelope;
import com.vellatra.jdaf.xml.XmlBuilder;
import com.vellatra.jdaf.xml.XmlParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * <p>
 * Session proxy that sends JDAF envelopes to the server over HTTP
 */
public class SessionProxyHTTP extends AbstractSessionProxy {

    protected URL                endpoint = null;
    protected int                sessionId  = -1;
    protected JDAFEnvelope       lastEnv    = null;

    /**
     * Constructor
     * @param jdafParam Local parameters
     * @param connectString Connect parameters
     * @param user User name
     * @param pwd Password
     * @throws Exception
     */
    public SessionProxyHTTP(JDAFParam jdafParam, String[] connectString, String user, String pwd) throws Exception {

        super(jdafParam, connectString, user, pwd);
    }


    /**
     * Do open connection
     *
     * @throws Exception
     */
    protected void doConnect(String connectString)
    throws Exception {

        // Fiest make connection object
        endpoint = new URL(connectString);

        // Send connect request to server; a failed connect leaves the proxy unconnected
        try {
          httpRequest("connect", -1, null);
        } catch (Exception e) {
          endpoint = null;
          throw e;
        }
        if(lastEnv != null) {
          // The id stays -1 when the server returns no envelope; later requests then send -1.
          sessionId = lastEnv.getSessionId();
        }
    }

    /**
     * Do close connection
     *
     * @throws Exception
     */
    protected void doDisconnect()
    throws Exception {

        // Send disconnect request to server
        httpRequest("disconnect", sessionId, null);

        // Cleared only after the disconnect request succeeds; if it throws, isConnected() still
        // reports true.
        endpoint = null;
    }

    /**
     * Connected state is local only: the endpoint is set once the connect request succeeded.
     */
    protected boolean isConnected() {
        return endpoint != null;
    }



    /**
     * Call request on server
     *
     * @param reqOut the request, never null
     *
     * @return Response fromn server if a Request is returned by this call
     */
    protected Request doPrepareRequest(Request reqOut) throws Exception {
        return httpRequest("prepare-request", sessionId, reqOut);
    }

    protected Request doValidateRequest(Request reqOut) throws Exception {
        return httpRequest("validate-request", sessionId, reqOut);
    }

    protected Request doExecuteRequest(Request reqOut) throws Exception {
        return httpRequest("execute-request", sessionId, reqOut);
    }

    protected Request httpRequest(String action, int sessionId, Request reqOut) throws Exception {

        // Send request to server
        URLConnection connection = endpoint.openConnection();

        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        // Both HTTP and SOAP variants send the body with this content type.
        connection.setRequestProperty ( "Content-Type", "text/xml");
        DataOutputStream toServer;

        // The request envelope
        JDAFEnvelope envOut = new JDAFEnvelope();
        envOut.setAction(action);
        envOut.setSessionId(sessionId);
        envOut.setDirection("request");
        envOut.setRequest(reqOut);

        // The request envelope as a string
        XmlBuilder envSb = new XmlBuilder();
        envSb.setHeader(true, false, null);
        envSb.setSuppressTimestamp(true);
        String stringToServer = envSb.buildJDAFEnvelope(envOut);

        if(isDebug()) {
          println("To server=");
          println(stringToServer);
        }

        // Send String to the server
        toServer = new DataOutputStream (connection.getOutputStream());
        toServer.write(stringToServer.getBytes("UTF-8"));
        toServer.flush();
        toServer.close();


        // Get response from server
        String stringFromServer = getInputString(connection.getInputStream());

        if(isDebug()) {
          println("From server=");
          println(stringFromServer);
        }

        // Parse to response envelope
        XmlParser envParser = new XmlParser();
        envParser.parse(stringFromServer);
        Request reqIn = null;

        // Get response JDAF envelope and the request from it
        lastEnv = envParser.getJDAFEnvelope();
        // Connect and disconnect replies carry no request, so only request actions read one from
        // the envelope.
        if(! envOut.getAction().equalsIgnoreCase("connect" ) &&
           ! envOut.getAction().equalsIgnoreCase("disconnect")) {
            reqIn = lastEnv.getRequest();
        }

        // Get response fault. If not null throw it as an exception
        RequestFaultInterface fault = envParser.getRequestFault();
        // A fault in the reply is turned into an exception even though lastEnv has already been
        // updated.
        if(fault == null) {
            return reqIn;
        } else {
            String faultMsg = "Type=" + fault.getMessageType() + ", "
                            + "Code=" + fault.getMessageCode() + ", "
                            + "Subcode=" + fault.getMessageSubcode() + ", "
                            + "Text=" + fault.getMessageText();
            throw new Exception(faultMsg);
        }

    }

    /**
     * Help method to read from inputstream
     * @param inputStream The stream to read
     * @return The lines read, each ending with a newline
     * @throws Exception
     */
    protected String getInputString(InputStream inputStream)
    throws Exception {
        StringBuffer result              = null;
        BufferedReader bufferedInputReader =
             new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
          result = new StringBuffer();
          String str=bufferedInputReader.readLine();
          while(str != null) {
             result.append(str);
             result.append("\n");
             str=bufferedInputReader.readLine();
          }
        }
        finally {
          if(bufferedInputReader != null) {
            bufferedInputReader.close();
          }
        }
        // Line endings are normalised to "\n" and a trailing newline is always added.
        return result.toString();
    }
}
