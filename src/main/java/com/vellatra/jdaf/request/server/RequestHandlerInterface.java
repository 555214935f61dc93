/*
 * Defines the single call through which a registered handler runs a simple request against the
 * session state, with the result passed in from an earlier step, and returns its output.
 */
package com.vellatra.jdaf.request.server;

import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.request.pub.SimpleRequest;
import com.vellatra.jdaf.session.server.SessionState;

public interface RequestHandlerInterface {
    public PCollection execute(SessionState state, SimpleRequest request,
            PCollection data) throws Exception;
}
