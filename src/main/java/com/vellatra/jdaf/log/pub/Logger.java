/*
 * Defines numeric log levels from NOLOG (0) to DEBUG (5) with short display names, and wraps a
 * LogInterface supplied at construction.
 */
package com.vellatra.jdaf.log.pub;

public class Logger {
	public static final int NOLOG			= 0;
	public static final int ERROR 			= 1;
	public static final int HTTPREQUEST 	= 2;
	public static final int HANDLERREQUEST 	= 3;
	public static final int INFO 			= 4;
	public static final int DEBUG 			= 5;
    /**
     * Indexed by the level constants, so the order must match them; e.g. HANDLERREQUEST (3) maps
     * to HANDLERREQ, and getLevelName returns UNKNOWN for anything outside 0..5.
     */
    protected static final String names[] = 
        { "NOLOG", "ERROR", "HTTPREQ", "HANDLERREQ", "INFO", "DEBUG"};
    private LogInterface log = null;

	public Logger(LogInterface log) {
		this.log = log;
	}

	public LogInterface getLog() {
		return log;
	}

    public static String getLevelName(int level) {
        if (level >=0 && level < names.length) {
            return names[level];
        }
        return "UNKNOWN";
    }

}
