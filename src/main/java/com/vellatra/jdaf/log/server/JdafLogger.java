/*
 * Console logger: each call prints one line to System.out made of a timestamp, the padded level
 * name, the bracketed module name and the message, and adds one to a per-level counter. The
 * counters live in a static array shared by every instance. Named methods map to level indexes,
 * fatal 1 through debug 5; level 6 (TRACE) is only reachable through log(int, ...). Throwable
 * variants append the stack trace captured into a string. The module defaults to the class name
 * with its package removed.
 */
package com.vellatra.jdaf.log.server;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JdafLogger {

	/**
	 * Fifteen spaces; moduleField pads module names up to this width.
	 */
	protected static final String modulefield = "               ";
	/**
	 * SimpleDateFormat is not thread-safe, and this shared formatter is used without locking.
	 */
	protected static final SimpleDateFormat iso8601milli = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * Slot 0 is empty so an index equals its level number; WARN and INFO carry a trailing space to
	 * keep all names five characters wide.
	 */
	protected static final String levels[] = new String[] { "", "FATAL", "ERROR", "WARN ", "INFO ", "DEBUG", "TRACE"};

	protected final String module;
	protected final Class<?> clazz;
	/**
	 * One counter per entry of levels, indexed by level number.
	 */
	protected static final long stats [] =  new long[levels.length];

	public JdafLogger(Class<?> clazz) {
		assert clazz != null : "Null parameter not allowed";
		this.clazz = clazz;
		this.module = getClassName(clazz.getName());
	}

	/**
	 * Create an JdafLogger with an explicit name as the logging module.
	 */
	public JdafLogger(Class<?> clazz, String module) {
		assert clazz != null : "Null parameter not allowed";
		assert module != null : "Null parameter not allowed";
		this.clazz = clazz;
		this.module = module;
	}

	public void debug(Object o) {
		log(5, o);
	}

	public void info(Object o) {
		log(4, o);
	}

	public void warn(Object o) {
		log(3, o);
	}

	public void error(Object o) {
		log(2, o);
	}

	public void fatal(Object o) {
		log(1, o);
	}

	public void debug(Throwable t) {
		log(5, t);
	}

	public void info(Throwable t) {
		log(4, t);
	}

	public void warn(Throwable t) {
		log(3, t);
	}

	public void error(Throwable t) {
		log(2, t);
	}

	public void fatal(Throwable t) {
		log(1, t);
	}

	public void debug(Object o, Throwable t) {
		log(5, o, t);
	}

	public void info(Object o, Throwable t) {
		log(4, o, t);
	}

	public void warn(Object o, Throwable t) {
		log(3, o, t);
	}

	public void error(Object o, Throwable t) {
		log(2, o, t);
	}

	public void fatal(Object o, Throwable t) {
		log(1, o, t);
	}

	public void log(int level, Throwable t) {
		log(level, getStackTrace(t));
	}

	public void log(int level, Object o, Throwable t) {
		log(level, o.toString() + '\n' + getStackTrace(t));
	}

	public void log(int level, Object o) {
		// The assertion runs only with assertions enabled; otherwise a level outside 0..6 fails at
		// the stats index, and level 0 is counted and printed with an empty name.
		assert level > 0 && level < levels.length : "Log level " + level + " is out of bounds";
		stats[level]++;
		System.out.println(iso8601(System.currentTimeMillis()) + " " + levels[level] + ' ' + moduleField() + ' ' + o.toString());
	}

	public String moduleField() {
		// E.g. module "ServerLog" (9 characters) gives padding 6, so the result is "[ServerLog]"
		// followed by six spaces; names of 15 or more characters get no padding.
		int padding = modulefield.length() - module.length();
		if (padding < 0) {
			padding = 0;
		}
		return '['+ module + ']' +  modulefield.substring(modulefield.length() - padding);
	}

	public static String getStackTrace(Throwable th) {
		OutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os);
		th.printStackTrace(ps);
		return os.toString();
	}

	protected static String iso8601milli(long time) {
		return iso8601milli.format(new Date(time));
	}

	public static final SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static String iso8601(long time) {
		// Locks the shared formatter, because SimpleDateFormat keeps mutable state while
		// formatting.
		synchronized (iso8601) {
			return iso8601.format(new Date(time));
		}
	}


	private static String getClassName(String pkge) {
		assert pkge != null : "Null parameter not allowed";
		// Uses idx > 0, so a name that has no dot or only a leading dot comes back unchanged.
		int idx = pkge.lastIndexOf('.');
		if (idx > 0) {
			return pkge.substring(idx + 1);
		}
		return pkge;
	}
}
