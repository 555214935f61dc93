package com.vellatra.jdaf.request.server;

import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.session.server.SessionState;

/**
 * For input transformations RequestManager passes the caller's passed result as output. For output
 * transformations it passes the handler's output.
 */
public interface RequestTransformationInterface {

    /*
     * Should be called immediately after creation
     */
    public void setSpecification(String specification) throws Exception;

    /*
     * 
     * @param input The Request Input
     * 
     * @param output The Request Output
     * 
     * @param sessionState The SessionState
     * 
     * @return The transformed collection
     */
    public PCollection transform(PCollection input, PCollection output, SessionState sessionState)
            throws Exception;
}
