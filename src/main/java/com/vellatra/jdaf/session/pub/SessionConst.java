/*
 * Integer codes for connection kinds and session states, with two arrays indexed by the connection
 * code.
 */
package com.vellatra.jdaf.session.pub;

public class SessionConst {

  // connection types
  public static final int CONNECTION_DEFAULT = 0;
  public static final int CONNECTION_LOCAL   = 1;
  public static final int CONNECTION_HTTP    = 2;
  public static final int CONNECTION_SOAP    = 3;

  /**
   * Indexed by the CONNECTION_* values, so entry 2 is the short name of CONNECTION_HTTP; adding a
   * connection type means extending both arrays in step.
   */
  public static final String[] CONNECTION_PROXY_SHORTNAME = {"default"
                                                            ,"local"
                                                            ,"http"
                                                            ,"soap"
                                                            };
  /**
   * Class names in the same index order; the default entry is null, so the default connection has
   * no class name to load.
   */
  public static final String[] CONNECTION_PROXY_CLASS = {null
                                                        ,"com.vellatra.jdaf.session.client.SessionProxyLOCAL"
                                                        ,"com.vellatra.jdaf.session.client.SessionProxyHTTP"
                                                        ,"com.vellatra.jdaf.session.client.SessionProxySOAP"
                                                        };
  
  
  /**
   * Session state codes; CommandParser's stop and start commands force sessions into STOPPED and
   * WAITING.
   */
  public static final int SESS_STATE_INITIALISING = 0;
  public static final int SESS_STATE_WAITING      = 1;
  public static final int SESS_STATE_ACTIVE       = 2;
  public static final int SESS_STATE_STOPPED      = 3;
  public static final int SESS_STATE_KILLED       = 4;
}
