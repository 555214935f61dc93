/*
 * Mutable holder for the header values and payload of one JDAF message. RequestBuilder fills it
 * while parsing, attaching the outermost request, or a fault when no simple request is open.
 */
package com.vellatra.jdaf.session.pub;

import com.vellatra.jdaf.request.pub.Request;
import com.vellatra.jdaf.request.pub.RequestFaultInterface;

/**
 * The JDAF XML envelope: action, session id, sequence and direction of one message,
 * with the request or the fault it carries.
 */
public class JDAFEnvelope {
  private String action = null;
  private String direction = null;
  /**
   * Both ids stay -1 until their setters are called. No setter checks or derives anything.
   */
  private int sessionId = -1;
  private int sequence = -1;
  /**
   * Request and fault are set independently: setting one does not clear the other.
   */
  private Request request = null;
  private RequestFaultInterface requestFault = null;

  public String getAction() {
    return action;
  }
  public void setAction(String action) {
    this.action = action;
  }
  public String getDirection() {
    return direction;
  }
  public void setDirection(String direction) {
    this.direction = direction;
  }
  public int getSessionId() {
    return sessionId;
  }
  public void setSessionId(int sessionId) {
    this.sessionId = sessionId;
  }
  public int getSequence() {
    return sequence;
  }
  public void setSequence(int sequence) {
    this.sequence = sequence;
  }
  public Request getRequest() {
    return request;
  }
  public void setRequest(Request request) {
    this.request = request;
  }
  public RequestFaultInterface getRequestFault() {
    return requestFault;
  }
  public void setRequestFault(RequestFaultInterface requestFault) {
    this.requestFault = requestFault;
  }
}
