/*
 * A lazily created singleton that builds the framework's server objects. getInstance loads the
 * class named by setFactoryClassName or the jdaf.factory parameter, falls back to this class, and
 * calls initialize once. A subclass can override any create method to supply its own types.
 */
package com.vellatra.jdaf.session.server;

import com.vellatra.jdaf.expression.FunctionManager;
import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.request.server.RequestManager;
import com.vellatra.jdaf.request.server.RequestTransformationInterface;
import com.vellatra.jdaf.rowstorage.server.PConnection;

public class JDAFFactory {
    
    protected static JDAFFactory instance = null;
    protected static String factoryName = null;
    
    /**
     * Takes effect only before the first getInstance call; after that, the cached instance is
     * returned.
     */
    public static void setFactoryClassName(String className) {
        factoryName = className;
    }
    
    /**
     * Class.forName and newInstance need a public no-argument constructor. A failed load or cast
     * throws before instance is assigned, so it stays null and the next call retries.
     */
    public static JDAFFactory getInstance() throws Exception {
        if (instance == null) {
            if (factoryName == null)
                factoryName = JDAFParam.getStringValue("jdaf.factory");

            if (factoryName == null || factoryName.trim().length() == 0)
                instance = new JDAFFactory();
            else {
                Class c = Class.forName(factoryName);
                instance = (JDAFFactory) c.newInstance();
            }
            if (instance != null)
                instance.initialize();
        }
        return instance;
    }

    /**
     * Called right after creation; empty here.
     */
    protected void initialize() {
        // optionally implemented
    }
    
    
    public JDAFParam createParam() throws Exception {
        return JDAFParam.getInstance();
    }
    

    public PConnection createPConnection() throws Exception {
        return new PConnection();
    }
    
    
    public RequestManager createRequestManager() throws Exception {
        return new RequestManager();
    }

    public CommandParser createCommandParser() throws Exception {
        return new CommandParser();
    }

    public SessionManager createSessionManager() throws Exception {
        return new SessionManager();
    }
    

    /**
     * Delegates to createSessionState, so overriding that method changes both.
     */
    public SessionState createUserProfile() throws Exception {
        return createSessionState();
    }

    public SessionState createSessionState() throws Exception {
        return new SessionState();
    }
    
    public FunctionManager createFunctionManager() throws Exception {
        return new FunctionManager();
    }


    
    /**
     * create the RequestTransformation object, if any
     * 
     * @return null is returned, if RequestTransformation handling is irrelevant
     */
    public RequestTransformationInterface createRequestTransformation() throws Exception {
        return null;
    }

}
