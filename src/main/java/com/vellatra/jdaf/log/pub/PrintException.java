/*
 * Turns a Throwable into readable text for logging. getString picks a formatter by the running
 * Java specification version: for 1.3 it captures printStackTrace output by redirecting System.err
 * into a byte buffer, otherwise it builds the text from the stack trace elements directly. Both
 * paths also add the exception returned by next() when given a ReqException.
 */
package com.vellatra.jdaf.log.pub;

import com.vellatra.jdaf.request.pub.ReqException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class PrintException {
	
	/**
	 * Frames beyond this count are summed into one "... N more" line.
	 */
	static final int MAX_TRACE = 15;
	
	public static String getString(Throwable e) {
		String s;
		
		s = System.getProperty("java.specification.version");
		if (s.equals("1.3")) {
			return getString_1_3(e);
		}
		return getString_1_4(e);
	}
	
	private static String getString_1_4(Throwable e) {
		int i;
		ReqException e2;

		StringBuilder detail = new StringBuilder();
		if (e != null) {
			detail.append(e.toString());
			detail.append("\n");
			if (e.getCause() != null) {
				detail.append("Cause: ");
				detail.append(e.getCause().getMessage());
				detail.append("\n");
			}
			detail.append("Stacktrace:\n");
			StackTraceElement[] se = e.getStackTrace();
			i = 0;
			// Stops after MAX_TRACE frames; e.g. a 20-frame trace prints 15 frames followed by
			// "... 5 more".
			for (i = 0; se != null && i < se.length && i < MAX_TRACE; i++) {
				detail.append(" ");
				detail.append(se[i].toString());
				detail.append("\n");
			}
			if (i < se.length) {
				detail.append("... " + (se.length - i));
				detail.append(" more\n");
			}
			if (e instanceof ReqException) {
				e2 = (ReqException)e;
				Throwable e3 = e2.next();
				detail.append("Next exception:\n");
				// Goes back through getString, so each exception in a ReqException chain gets its
				// own section.
				detail.append(getString(e3));
			}
		} 
		return detail.toString();		
	}
	
	private static String getString_1_3(Throwable e) {
		ByteArrayOutputStream byteStream = null;
		PrintStream 	logFile = null;
		PrintStream     oldStdErr = null;
		ReqException 	e2;
		String s = "";
		
		try {
			byteStream = new ByteArrayOutputStream(2000);
			logFile = new PrintStream(byteStream);
			oldStdErr = System.err;
			// System.err is replaced for the whole JVM while capturing, which is why the finally
			// block puts the old stream back.
			System.setErr(logFile);
			System.err.println(e);
			System.err.println("---");
			if (e instanceof ReqException) {
				e2 = (ReqException)e;
				Throwable e3 = e2.next();
				System.err.println(e3);
				System.err.println("---");
			}
			e.printStackTrace();
		}
		catch (Throwable ee) {
			if (oldStdErr != null) {
				System.setErr(oldStdErr);
				oldStdErr = null;
			}
		}
		finally {
			if (oldStdErr != null) {
				System.setErr(oldStdErr);
			}
			if (logFile != null) {
				try {
					logFile.close();
				}
				catch (Throwable ee) {
					// Do nothing
				}
			}
			s = byteStream.toString();
		}
		return s;		
	}	
}
