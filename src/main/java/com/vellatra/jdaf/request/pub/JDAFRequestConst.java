/*
 * Holds integer codes for how a composite request passes parameters, message severity levels, and
 * name tables indexed by the semantics codes.
 */
package com.vellatra.jdaf.request.pub;

/**
 * Contains constants needed for CompositeRequests.
 * 
 * @see com.vellatra.jdaf.request.pub.CompositeRequest
 */
public class JDAFRequestConst {
	public static final int SEMANTICS_NO_PASSING			= 0;
	public static final int SEMANTICS_PASS_ALL				= 1;
	public static final int SEMANTICS_FIRST_TO_EVERY		= 2;
	public static final int SEMANTICS_PREV_TO_NEXT			= 3;
	public static final int SEMANTICS_PASS_ALL_RETURN_LAST	= 4;

	/**
	 * Entry i names semantics code i, so both name arrays must keep the order of the constants
	 * above.
	 */
	public static final String [] semanticsNames = {
		"SEMANTICS_NO_PASSING",
		"SEMANTICS_PASS_ALL",
		"SEMANTICS_FIRST_TO_EVERY",
		"SEMANTICS_PREV_TO_NEXT",
		"SEMANTICS_PASS_ALL_RETURN_LAST"
	};

	public static final String [] shortSemanticsNames = {
		"no-passing",
		"pass-all",
		"first-to-every",
		"prev-to-next",
		"pass-all-return-last"
	};
	
	/**
	 * Severity levels in rising order; SimpleRequest.isInError treats ERROR and FATAL_ERROR as
	 * errors.
	 */
	public static final int NO_MESSAGE = 0;
	public static final int INFO = 1;
	public static final int WARNING = 2;
	public static final int ERROR = 3;
	public static final int FATAL_ERROR = 4;




	/**
	 * Only the long names are matched, ignoring case; no match, including null, returns -1.
	 */
	public static final int getSemanticsIndex(String s) {
		for (int i=0;i<semanticsNames.length;i++) {
			if (semanticsNames[i].equalsIgnoreCase(s)) return i;
		}
		return -1;
	}
	

}
