/*
 * Contract for a session endpoint: connect returns a string, disconnect, attach a log, and three
 * request stages that each take a Request and return one.
 */
package com.vellatra.jdaf.session.pub;

import com.vellatra.jdaf.log.pub.LogInterface;
import com.vellatra.jdaf.request.pub.Request;

public interface SessionInterface {
  public String connect() throws Exception ;
  public void disconnect() throws Exception;
  public void setLog(LogInterface log);
  public Request prepareRequest(Request req) throws Exception;
  public Request validateRequest(Request req) throws Exception;
  public Request executeRequest(Request req) throws Exception;
}
