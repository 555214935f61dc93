package com.vellatra.jdaf.session.client;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.request.pub.Request;
import com.vellatra.jdaf.request.pub.RequestFaultInterface;
import com.vellatra.jdaf.session.pub.JDAFEnvelope;
import com.vellatra.jdaf.xml.XmlBuilder;
import com.vellatra.jdaf.xml.XmlParser;

import java.io.DataOutputStream;
import java.net.URLConnection;

/**
 * <p>
 * Session proxy that sends JDAF envelopes wrapped in SOAP envelopes over HTTP
 */
public class SessionProxySOAP extends SessionProxyHTTP {

    /**
     * Constructor
     * @param jdafParam Local parameters
     * @param connectString Connect parameters
     * @param user User name
     * @param pwd Password
     * @throws Exception
     */
    public SessionProxySOAP(JDAFParam jdafParam, String[] connectString, String user, String pwd) throws Exception {
        // Connection handling, session id tracking and response reading are inherited from
        // SessionProxyHTTP; only the body format differs.
        super(jdafParam, connectString, user, pwd);
    }

    /**
     * Send the request in a SOAP envelope and parse the JDAF XML response envelope.
     *
     * @param action The envelope action
     *
     * @param sessionId The server session id
     *
     * @param reqOut The request, may be null
     *
     * @return Response request if no fault, null for connect and disconnect
     */
    protected Request httpRequest(String action, int sessionId, Request reqOut) throws Exception {

        // Send request to server
        URLConnection connection = endpoint.openConnection();

        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty ( "Content-Type", "text/xml");
        DataOutputStream toServer;

        // The request envelope. Transmit as envelope -> SOAP body
        JDAFEnvelope envOut = new JDAFEnvelope();
        envOut.setAction(action);
        envOut.setSessionId(sessionId);
        envOut.setDirection("request");
        envOut.setRequest(reqOut);

        // The request envelope as a string
        XmlBuilder envSb = new XmlBuilder();
        envSb.setHeader(true, false, null);
        envSb.setSuppressTimestamp(true);
        // The request goes out wrapped in SOAP, but the reply is parsed with the same parser as
        // plain HTTP, expecting a JDAF envelope.
        String stringToServer = envSb.buildSOAPEnvelope(envOut); // But create SOAP envelope instead !!!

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
        // Connect and disconnect replies carry no request, so null is returned for them when there
        // is no fault.
        if(! envOut.getAction().equalsIgnoreCase("connect" ) &&
           ! envOut.getAction().equalsIgnoreCase("disconnect")) {
            reqIn = lastEnv.getRequest();
        }

        // Get response fault. If not null throw it as an exception
        RequestFaultInterface fault = envParser.getRequestFault();
        // Any fault found in the reply is raised as an exception with its type, code, subcode and
        // text joined in the message.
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
}
