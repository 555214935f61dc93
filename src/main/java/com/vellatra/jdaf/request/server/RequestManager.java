/*
 * Keeps a registry of request handlers, factories and two validators per handler key, and runs
 * requests through them. Keys are trimmed and upper-cased on every put and get, so a numeric
 * handler id and a class name share the same four maps. A handler named but not yet registered is
 * loaded by class name on first use and registered as both its own handler and factory. execute
 * validates the whole request tree first, then either runs a simple request through optional input
 * and output transformations around its handler, or runs each sub-request of a composite in order,
 * with the composite semantics choosing what result each one receives.
 */
package com.vellatra.jdaf.request.server;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.log.server.JdafLogger;
import com.vellatra.jdaf.log.server.ServerLog;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.request.pub.CompositeRequest;
import com.vellatra.jdaf.request.pub.DefaultValidator;
import com.vellatra.jdaf.request.pub.JDAFRequestConst;
import com.vellatra.jdaf.request.pub.Request;
import com.vellatra.jdaf.request.pub.RequestFactoryInterface;
import com.vellatra.jdaf.request.pub.RequestFault;
import com.vellatra.jdaf.request.pub.RequestFaultInterface;
import com.vellatra.jdaf.request.pub.RequestValidator;
import com.vellatra.jdaf.request.pub.SimpleRequest;
import com.vellatra.jdaf.session.server.JDAFFactory;
import com.vellatra.jdaf.session.server.SessionManager;
import com.vellatra.jdaf.session.server.SessionState;

import java.util.HashMap;

public class RequestManager {
    private static final JdafLogger logger = new JdafLogger(RequestManager.class);
    /**
     * Method label passed to the server log for failures inside execute.
     */
    private static final String EXECUTE = "execute";
    /**
     * Maps a trimmed, upper-cased key to its handler; the other three maps use the same keys, and
     * register always fills all four together.
     */
    private HashMap handlerHash = new HashMap();
    private HashMap validator1Hash = new HashMap();
    private HashMap validator2Hash = new HashMap();
    private HashMap factoryHash = new HashMap();
    /**
     * Read once in the constructor from the jdaf.verbose parameter; while false, println logs
     * nothing.
     */
    private boolean verbose = false;

    protected void println(String msg) {
        if (verbose)
            logger.info(msg);
    }

    public RequestManager() throws Exception {
        verbose = JDAFParam.getBooleanValue("jdaf.verbose");
    }

    /**
     * After this the four fields are null, so any later lookup or register on this instance throws
     * NullPointerException.
     */
    public void remove() {
        handlerHash.clear();
        validator1Hash.clear();
        validator2Hash.clear();
        factoryHash.clear();

        handlerHash = null;
        validator1Hash = null;
        validator2Hash = null;
        factoryHash = null;
    }

    // ***** Handler functions *****

    public RequestHandlerInterface getHandler(long reqId) {
        // A numeric id becomes its decimal string, e.g. 42 becomes "42", so id and name lookups
        // share the same maps.
        return getHandler("" + reqId);
    }

    public RequestHandlerInterface getHandler(String handlerName) {
        // Trimming and upper-casing make " orders " and "ORDERS" the same key; a null name throws
        // NullPointerException here.
        String n = handlerName.trim().toUpperCase();
        return (RequestHandlerInterface) handlerHash.get(n);
    }

    /**
     * On a miss the name is treated as a fully qualified class name, loaded and registered, then
     * looked up again.
     */
    private RequestHandlerInterface getCreateHandler(String handlerName) throws Exception {
        RequestHandlerInterface reqHandler = this.getHandler(handlerName);
        if (reqHandler != null)
            return reqHandler;
        // Registers one object as both handler and factory, so a later getCreateFactory for the
        // same name finds it without loading again.
        createHandlerAndFactory(handlerName);
        return this.getHandler(handlerName);

    }

    private RequestFactoryInterface getCreateFactory(String handlerName) throws Exception {
        RequestFactoryInterface reqFactory = this.getFactory(handlerName);
        if (reqFactory != null)
            return reqFactory;
        createHandlerAndFactory(handlerName);
        return this.getFactory(handlerName);
    }

    private void createHandlerAndFactory(String handlerClassName) throws Exception {
        // Loads without running static initializers yet, through this class's loader; a name that
        // is not a loadable class throws ClassNotFoundException.
        Class c = Class.forName(handlerClassName, false, RequestManager.class.getClassLoader());
        // Both interfaces are required because the one instance is stored as handler and as
        // factory.
        if (!RequestHandlerInterface.class.isAssignableFrom(c) || !RequestFactoryInterface.class.isAssignableFrom(c))
            throw new Exception("Error creating handler. Class " + c.getName() + " does not implement " +
                    RequestHandlerInterface.class.getName() + " and/or " + RequestFactoryInterface.class.getName());
        // Needs an accessible no-argument constructor; static initialization runs at this point.
        Object o = c.newInstance();
        // The three-argument register gives this handler a fresh pair of DefaultValidator objects.
        register(handlerClassName, (RequestHandlerInterface)o, (RequestFactoryInterface)o);
    }

    // ***** Validator functions *****

    public RequestValidator getLevel1Validator(long reqId) {
        return getLevel1Validator("" + reqId);
    }

    public RequestValidator getLevel1Validator(String handlerName) {
        String n = handlerName.trim().toUpperCase();
        return (RequestValidator) validator1Hash.get(n);
    }

    public RequestValidator getLevel2Validator(long reqId) {
        return getLevel2Validator("" + reqId);
    }

    public RequestValidator getLevel2Validator(String handlerName) {
        String n = handlerName.trim().toUpperCase();
        return (RequestValidator) validator2Hash.get(n);
    }

    // ***** Factory functions *****

    public RequestFactoryInterface getFactory(long reqId) {
        return getFactory("" + reqId);
    }

    public RequestFactoryInterface getFactory(String handlerName) {
        String n = handlerName.trim().toUpperCase();
        return (RequestFactoryInterface) factoryHash.get(n);
    }

    // ***** register functions *****

    public void register(long reqId, RequestHandlerInterface h, RequestFactoryInterface f,
            RequestValidator v1, RequestValidator v2) {
        register("" + reqId, h, f, v1, v2);
    }

    public void register(long reqId, RequestHandlerInterface h, RequestFactoryInterface f) {
        // Each registration gets its own new DefaultValidator objects for level 1 and level 2.
        register(reqId, h, f, new DefaultValidator(), new DefaultValidator());
    }

    public void register(String handlerName, RequestHandlerInterface h, RequestFactoryInterface f,
            RequestValidator v1, RequestValidator v2) {
        // Registering a key again replaces all four entries for it.
        String n = handlerName.trim().toUpperCase();
        handlerHash.put(n, h);
        validator1Hash.put(n, v1);
        validator2Hash.put(n, v2);
        factoryHash.put(n, f);
    }

    public void register(String handlerName, RequestHandlerInterface h, RequestFactoryInterface f) {
        register(handlerName, h, f, new DefaultValidator(), new DefaultValidator());
    }

    // ***** other functions *****

    public SimpleRequest prepareSimpleRequest(SimpleRequest req) throws Exception {

        SimpleRequest r;
        String handlerName = req.getHandlerName();
        String oprName = req.getOperationName();
        // Resolves the factory by name, loading the handler class on first use, or by numeric id
        // when no name is set; a missing factory throws.
        RequestFactoryInterface f = getReqFactory(req);
        if (f == null) {
            throw new Exception("Invalid request-handler '" + handlerName + "'");
        }

        // The factory builds a template request for the operation; only its input is copied onto
        // the caller's request, which is returned otherwise unchanged.
        r = f.createSimpleRequest(oprName);
        if (r == null) {
            throw new Exception("Invalid operation '" + handlerName + "." + oprName + "'");
        }
        req.setInput(r.getInput());
        // Attaches the level 1 validator; validate below checks with the level 2 validator.
        RequestValidator v = getLevel1Validator(handlerName);
        req.setValidator(v);
        return req;
    }

    public boolean validate(Request req) throws Exception {

        boolean valid = true;

        // Simple requests are checked against their handler's level 2 validator; composites are
        // checked recursively.
        if (req.isSimpleRequest()) {
            SimpleRequest r = req.toSimpleRequest();
            SessionState ses = SessionManager.getInstance().getCurrentSessionState();
            String handlerName = r.getHandlerName();
            String oprName = r.getOperationName();

            try {
                // Called only for its side effect: failing to find or create the handler is turned
                // into a fault on the request and a false result.
                RequestHandlerInterface h = getReqHandler(r);
            } catch (Exception e) {
                String s = "Requesthandler '" + handlerName + "' don't exist";
                RequestFaultInterface f = new RequestFault();
                f.setMessageType(JDAFRequestConst.ERROR);
                f.setMessageText(s);
                r.setRequestFault(f);
                this.println(s);
                this.logError(s, null);
                return false;
            }

            // A named request with no registered level 2 validator counts as valid.
            if (handlerName != null) {
                RequestValidator validator = getLevel2Validator(handlerName);
                if (validator != null)
                    valid = validator.isValid(r);
            } else {
                // Without a name, the numeric id's decimal string is the validator key.
                valid = (getLevel2Validator(r.getHandlerId())).isValid(r);
            }

            // The fault is attached to the simple request itself, so the caller can read it back.
            if (valid == false) {
                String s = "Request not valid";
                RequestFaultInterface f = new RequestFault();
                f.setMessageType(JDAFRequestConst.ERROR);
                f.setMessageText(s);
                r.setRequestFault(f);
                this.println(s);
                this.logError(s, null);
            }

        } else {
            // Request is CompositeRequest:
            for (int i = 0; (i < req.toCompositeRequest().size()) && (valid); i++) {
                // The loop condition stops at the first false, leaving later sub-requests
                // unchecked; the fault sits on the failing sub-request.
                valid = validate(req.toCompositeRequest().get(i));
            }
        }

        return valid;

    }

    public Request execute(Request req, PCollection passedResult) throws Exception {

        // The whole tree is validated before anything runs, and since each sub-request goes
        // through execute again, it is validated once more just before it runs.
        if ( !validate(req)) {
            RequestFaultInterface fault = req.getRequestFault();
            String s = null;
            if (fault != null) {
                s = fault.getMessageText();
            } else {
                // Used when the request carries no fault of its own.
                s = "Request not valid";
            }
            this.println(s);
            throw new Exception(s);
        }

        if (req.isSimpleRequest()) {

            // Request is SimpleRequest:
            SimpleRequest r = req.toSimpleRequest();
            // Clears any earlier fault so a fault found afterwards belongs to this run.
            r.setRequestFault(null);

            try {
                long startTime;
                boolean noExceptions = false;
                PCollection input, output = null;
                // Looked up before timing starts, so a missing handler is not counted in the
                // request statistics but still reaches the catch below.
                RequestHandlerInterface reqHandler = getReqHandler(r);

                SessionState state = SessionManager.getInstance().getCurrentSessionState();
                startTime = System.currentTimeMillis();
                try {
                    // Keeps the untransformed input; the output transformation later receives this
                    // original, not the transformed one.
                    input = r.getInput();

                    if (r.getInputTransformationSpecification() != null) {
                        RequestTransformationInterface reqTrans = JDAFFactory
                                .getInstance().createRequestTransformation();
                        // A factory that returns no transformer makes the step a no-op.
                        if (reqTrans != null) {
                            reqTrans.setSpecification(r.getInputTransformationSpecification());
                            // The transformer gets the input, the result passed in from a
                            // composite, and the session; its result replaces the request's input
                            // before the handler runs.
                            r.setInput(reqTrans.transform(input, passedResult, state));
                        }
                    }
                    // Records handler and operation, e.g. "Orders: list", on the session before
                    // the call.
                    state.setLastRequest(r.getHandlerName() + ": " + r.getOperationName());
                    output = reqHandler.execute(state, r, passedResult);

                    if (r.getOutputTransformationSpecification() != null) {
                        RequestTransformationInterface reqTrans = JDAFFactory
                                .getInstance().createRequestTransformation();
                        if (reqTrans != null) {
                            reqTrans.setSpecification(r.getOutputTransformationSpecification());
                            output = reqTrans.transform(input, output, state);
                        }
                    }

                    r.setOutput(output);
                    // Output is stored and transformed before being cleared, so a suppressed
                    // output still passes through the transformation.
                    if (r.isSuppressOutput())
                        r.clearOutput();

                    noExceptions = true;
                } finally {
                    // Runs on success and failure alike: the request counts once with error count
                    // 0 or 1, and elapsed is in seconds, e.g. 1500 ms gives 1.5.
                    int errorCount = (noExceptions ? 0 : 1);
                    double elapsed = (double) (System.currentTimeMillis() - startTime) / 1000.0d;
                    SessionManager.getInstance().updateRequestStat(r.getHandlerName(),
                            r.getOperationName(), elapsed, 1, errorCount);
                }
            } catch (Exception e) {
                this.println(e.toString());
                this.logError(EXECUTE, e);

                // A fault set earlier, e.g. by the handler, is kept; the exception is rethrown
                // either way.
                if (r.getRequestFault() == null)
                    r.setRequestFault(new RequestFault(JDAFRequestConst.ERROR, null, null,
                            "Error caught by the RequestManager: " + e.getMessage() + "\nReq="
                                    + req, e));
                throw e;
            } catch (Error e) {
                // Errors get the same logging and fault as exceptions and are rethrown unchanged.
                this.println(e.toString());
                this.logError(EXECUTE, e);

                if (r.getRequestFault() == null)
                    r.setRequestFault(new RequestFault(JDAFRequestConst.ERROR, null, null,
                            "Error caught by the RequestManager: " + e.getMessage() + "\nReq="
                                    + req, e));
                throw e;
            }

        } else {
            // Request is CompositeRequest:
            Request r;
            CompositeRequest cr = req.toCompositeRequest();
            // Receives each sub-request's output, appended in execution order.
            PComposite totalResult = new PComposite();
            PCollection lastResult = null;
            // For FIRST_TO_EVERY the first sub-request gets the caller's result, and every later
            // one gets the first sub-request's output.
            PCollection firstResult = passedResult;
            boolean first = true;

            for (int i = 0; i < cr.size(); i++) {
                r = cr.get(i);
                // The composite semantics decide which result each sub-request receives
                switch (cr.getSemantics()) {

                    // Each sub-request runs with no passed result.
                    case JDAFRequestConst.SEMANTICS_NO_PASSING:
                        lastResult = execute(r, null).getOutput();
                        break;

                    // Each sub-request gets the one shared composite of all earlier outputs, which
                    // keeps growing as the loop runs.
                    case JDAFRequestConst.SEMANTICS_PASS_ALL:
                        lastResult = execute(r, totalResult).getOutput();
                        break;

                    case JDAFRequestConst.SEMANTICS_FIRST_TO_EVERY:
                        lastResult = execute(r, firstResult).getOutput();
                        if (first) {
                            first = false;
                            firstResult = lastResult;
                        }
                        break;

                    // Chains outputs; the first sub-request gets null, not the caller's
                    // passedResult, because lastResult starts null.
                    case JDAFRequestConst.SEMANTICS_PREV_TO_NEXT:
                        lastResult = execute(r, lastResult).getOutput();
                        break;

                    // Like PASS_ALL, but each output except the last is cleared on its sub-request
                    // after being read, e.g. with three sub-requests indexes 0 and 1 are cleared.
                    case JDAFRequestConst.SEMANTICS_PASS_ALL_RETURN_LAST:
                        lastResult = execute(r, totalResult).getOutput();
                        if (i < cr.size() - 1)
                            r.clearOutput();
                        break;
                }
                // A semantics value matching no case leaves lastResult from the previous step,
                // which is then added again.
                totalResult.add(lastResult);
            }
        }
        // Results are read back from this request's output or from its sub-requests' outputs.
        return req;
    }

    protected RequestHandlerInterface getReqHandler(SimpleRequest req) throws Exception {
        String handlerName = req.getHandlerName();
        long reqId;
        RequestHandlerInterface reqHandler = null;

        // A name takes precedence over the numeric id, and only the name path can load a class.
        if (handlerName != null) {
            reqHandler = getCreateHandler(handlerName);
        } else {
            reqId = req.getHandlerId();
            reqHandler = getHandler(reqId);
        }
        if (reqHandler == null) {
            // With only an id set, the message shows the name as null.
            throwHandlerNotFoundException(handlerName);
        }
        return reqHandler;
    }

    protected RequestFactoryInterface getReqFactory(SimpleRequest req) throws Exception {
        String handlerName = req.getHandlerName();
        long reqId;
        RequestFactoryInterface reqFactory = null;

        if (handlerName != null) {
            // Same precedence as getReqHandler: name first with class loading, else the numeric
            // id.
            reqFactory = getCreateFactory(handlerName);
        } else {
            reqId = req.getHandlerId();
            reqFactory = getFactory(reqId);
        }
        if (reqFactory == null) {
            throwFactoryNotFoundException(handlerName);
        }
        return reqFactory;
    }

    public void throwHandlerNotFoundException(String handlerName) throws Exception {
        throw new Exception("Requesthandler '" + handlerName + "' don't exist");
    }

    public void throwFactoryNotFoundException(String handlerName) throws Exception {
        throw new Exception("No requestfactory found for handler '" + handlerName + "'");
    }

    public void throwNotValidException(Request req) throws Exception {
        throw new Exception("Not a valid Request object '" + req.getName() + "'");
    }

    private void logError(String method, Throwable e) {
        // With no Throwable, the method argument doubles as the message, which is how validate's
        // texts get logged.
        ServerLog.logError(this, method, e != null ? e.toString() : method, null, e);
    }

}
