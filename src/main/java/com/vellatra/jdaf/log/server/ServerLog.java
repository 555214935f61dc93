package com.vellatra.jdaf.log.server;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.log.pub.Log2File;
import com.vellatra.jdaf.log.pub.LogUtil;
import com.vellatra.jdaf.log.pub.Logger;
import com.vellatra.jdaf.session.server.SessionManager;
import com.vellatra.jdaf.session.server.SessionState;

/**
 * Outputs a serverlog which is serial in call sequence.<br>
 * The serverlog file name is read from the parameter jdaf.log.serverlog.
 *
 */
public class ServerLog {

	private static final JdafLogger logger = new JdafLogger(ServerLog.class);

	protected static Log2File serverLog = null;

	/**
	 * Array that stores the name of the object that shall not
	 * generate logs of that log level. It uses the classname without the namespace (without .).
	 * The array follows the order of the log levels.
	 */
	private static String[] originExcludeFilter = new String[6];

	/**
	 * Set the filter out a log origin in a specific log level.
	 */
	public static void setOriginExcludeFilter(int level, String filter) {
		if (level >= 0 && level < originExcludeFilter.length) {
			originExcludeFilter[level] = filter;
		}
	}

	/**
	 * Log an info message without exception information
	 * @param thisObject 	The logged java object.
	 * @param methodName 	The logger method name.
	 * @param msg1			Message 1 that is the log category.
	 * @param msg2			Message 2 that contains generic message.
	 */
	public static void logInfo(Object thisObject, String methodName, String msg1, String msg2) {
		log(Logger.INFO, thisObject, methodName, msg1, msg2, -1, null);
	}

	public static void logInfo(Object thisObject, String methodName, String msg1, String msg2, long duration) {
		log(Logger.INFO, thisObject, methodName, msg1, msg2, duration, null);
	}

	public static void logInfo(Object thisObject, String methodName, String msg1, String msg2, Throwable e) {
		log(Logger.INFO, thisObject, methodName, msg1, msg2, -1, e);
	}

	public static void logError(Object thisObject, String methodName, String msg1, String msg2) {
		log(Logger.ERROR, thisObject, methodName, msg1, msg2, -1, null);
	}

	public static void logError(Object thisObject, String methodName, String msg1, String msg2, long duration) {
		log(Logger.ERROR, thisObject, methodName, msg1, msg2, duration, null);
	}

	public static void logError(Object thisObject, String methodName, String msg1, String msg2, Throwable e) {
		log(Logger.ERROR, thisObject, methodName, msg1, msg2, -1, e);
	}

	public static void logError(Object thisObject, String methodName, String msg1, String msg2, long duration, Throwable e) {
		log(Logger.ERROR, thisObject, methodName, msg1, msg2, duration, e);
	}

	public static void logHttpRequest(Object thisObject, String methodName, String msg1, String msg2) {
		log(Logger.HTTPREQUEST, thisObject, methodName, msg1, msg2, -1, null);
	}

	public static void logHttpRequest(Object thisObject, String methodName, String msg1, String msg2, long duration) {
		log(Logger.HTTPREQUEST, thisObject, methodName, msg1, msg2, duration, null);
	}

	public static void logHttpRequest(Object thisObject, String methodName, String msg1, String msg2, Throwable e) {
		log(Logger.HTTPREQUEST, thisObject, methodName, msg1, msg2, -1, e);
	}

	public static void logHttpRequest(Object thisObject, String methodName, String msg1, String msg2, long duration,
	                                  Throwable e) {
		log(Logger.HTTPREQUEST, thisObject, methodName, msg1, msg2, duration, e);
	}

	public static void logHandlerRequest(Object thisObject, String methodName, String msg1, String msg2) {
		log(Logger.HANDLERREQUEST, thisObject, methodName, msg1, msg2, -1, null);
	}

	public static void logHandlerRequest(Object thisObject, String methodName, String msg1, String msg2, long duration) {
		log(Logger.HANDLERREQUEST, thisObject, methodName, msg1, msg2, duration, null);
	}

	public static void logHandlerRequest(Object thisObject, String methodName, String msg1, String msg2, Throwable e) {
		log(Logger.HANDLERREQUEST, thisObject, methodName, msg1, msg2, -1, e);
	}

	public static void logHandlerRequest(Object thisObject, String methodName, String msg1, String msg2, long duration,
	                                     Throwable e) {
		log(Logger.HANDLERREQUEST, thisObject, methodName, msg1, msg2, duration, e);
	}

	/**
	 * Log an info message with exception information.
	 * @param thisObject 	The logged java object.
	 * @param methodName 	The logger method name.
	 * @param msg1			Message 1 that is the log category.
	 * @param msg2			Message 2 that contains generic message.
	 * @param duration		Duration in milliseconds. -1 value if no duration.
	 * @param e				The exception to log or null.
	 */
	public static void logInfo(Object thisObject, String methodName, String msg1, String msg2, long duration, Throwable e) {
		log(Logger.INFO, thisObject, methodName, msg1, msg2, duration, e);
	}

	/**
	 * Log a debug message without exception information.
	 * @param thisObject 	The logged java object.
	 * @param methodName 	The logger method name.
	 * @param msg1			Message 1 that is the log category.
	 * @param msg2			Message 2 that contains generic message.
	 */
	public static void logDebug(Object thisObject, String methodName, String msg1, String msg2) {
		log(Logger.DEBUG, thisObject, methodName, msg1, msg2, -1, null);
	}

	/**
	 * Log a debug message with duration.
	 * @param thisObject 	The logged java object.
	 * @param methodName 	The logger method name.
	 * @param msg1			Message 1 that is the log category.
	 * @param msg2			Message 2 that contains generic message.
	 * @param duration		Duration in milliseconds. -1 value if no duration.
	 */
	public static void logDebug(Object thisObject, String methodName, String msg1, String msg2, long duration) {
		log(Logger.DEBUG, thisObject, methodName, msg1, msg2, duration, null);
	}

	/**
	 * Log a debug message with exception information.
	 * @param thisObject 	The logged java object.
	 * @param methodName 	The logger method name.
	 * @param msg1			Message 1 that is the log category.
	 * @param msg2			Message 2 that contains generic message.
	 * @param e				The exception to log or null.
	 */
	public static void logDebug(Object thisObject, String methodName, String msg1, String msg2, Throwable e) {
		log(Logger.DEBUG, thisObject, methodName, msg1, msg2, -1, e);
	}

	/**
	 * Log a debug message with duration and exception information.
	 * @param thisObject 	The logged java object.
	 * @param methodName 	The logger method name.
	 * @param msg1			Message 1 that is the log category.
	 * @param msg2			Message 2 that contains generic message.
	 * @param duration		Duration in milliseconds. -1 value if no duration.
	 * @param e				The exception to log or null.
	 */
	public static void logDebug(Object thisObject, String methodName, String msg1, String msg2, long duration, Throwable e) {
		log(Logger.DEBUG, thisObject, methodName, msg1, msg2, duration, e);
	}

	/**
	 * Log a message at the given log level.
	 * @param level			The log level.
	 * @param thisObject 	The logged java object.
	 * @param methodName 	The logger method name.
	 * @param msg1			Message 1 that is the log category.
	 * @param msg2			Message 2 that contains generic message.
	 * @param duration		Duration in milliseconds. -1 value if no duration.
	 * @param e				The exception to log or null.
	 */
	public static void log(int level, Object thisObject, String methodName, String msg1, String msg2, long duration, Throwable e) {
		try {
			// The level parameter is read on every call, so a change takes effect immediately.
			// Messages are written only when the level is at least as high as this one.
			int logLevel = (int)JDAFParam.getLongValue("jdaf.log.level");
			if (logLevel >= level) {
				// Do we have a log level filter ?
				boolean show = true;
				// This is a substring match on the lowercased simple class name. A filter such as
				// "ServerLog,Foo" excludes both, and also any class whose name is contained in it.
				if (thisObject != null && originExcludeFilter[level] != null) {					
					show = originExcludeFilter[level].toLowerCase().indexOf(thisObject.getClass().getSimpleName().toLowerCase()) < 0;
				}
				if (show) {
					writeLog(level, thisObject, methodName, msg1, msg2, duration, e);
				}
			}
		}
		catch (Exception e2) {
			// Do nothing
		}
	}

	/**
	 * Clears the serverlog.
	 * Use with care.
	 */
	public synchronized void clearLog() {
		if (serverLog != null) serverLog.clear();
	}

	/**
	 * Class-level synchronization keeps lines in call order and makes the lazy creation of
	 * serverLog happen only once.
	 */
	private static synchronized void writeLog(int level, Object thisObject, String methodName, String msg1,
	                                          String msg2, long duration, Throwable e) {
		try {
			if (serverLog == null) {
				String logName = JDAFParam.getStringValue("jdaf.log.serverlog");
				boolean useDate = JDAFParam.getBooleanValue("jdaf.log.usedate");
				// With no file name set, serverLog stays null, so every call tries again and
				// writes "No serverlog" to the console.
				if (logName == null || logName.length() <= 0) {
					println("No serverlog");
					return;
				}
				serverLog = new Log2File(logName);
				serverLog.useDateInFilename(useDate);
			}
			if (serverLog != null) {
				// Copy session identity into the log
				SessionState sessionState = SessionManager.getInstance().getCurrentSessionState();
				// Without a session, the session id and sequence number from the previous write
				// are still in place.
				if (sessionState != null) {
					serverLog.setSessionId(""+sessionState.getSessionId());
					serverLog.setSequenceNo(sessionState.getCallId());
				}
				serverLog.setThreadId(LogUtil.currentThreadString());
				String caller = methodName;
				if (thisObject != null && methodName != null)
					caller = LogUtil.stripPackage(thisObject.getClass().getName()) + "." + methodName;
				else if (thisObject != null)
				  caller = LogUtil.stripPackage(thisObject.getClass().getName());
				else if (methodName != null)
					caller = methodName;
				else
					caller = "";

				// A negative duration means there is none, so the overload without a duration is
				// chosen.
				if (e != null && duration >= 0) {
					serverLog.write(level, caller, msg1, msg2, duration, e);
				} else if (e != null && duration < 0) {
					serverLog.write(level, caller, msg1, msg2, e);
				} else if (e == null && duration >= 0) {
					serverLog.write(level, caller, msg1, msg2, duration);
				} else {
					serverLog.write(level, caller, msg1, msg2);
				}
			}
		}
		catch (Throwable ex) {
			println("Serverlog error: " + ex.toString());
			// Write error in errorhandler logging.
			logger.error(ex);
		}
	}

	public static synchronized Log2File getServerLog() {
		return serverLog;
	}

	private static void println(String msg) {
		logger.error(msg);
	}
}
