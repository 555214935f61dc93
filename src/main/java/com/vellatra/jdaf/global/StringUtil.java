package com.vellatra.jdaf.global;

import com.vellatra.jdaf.log.server.JdafLogger;
import com.vellatra.jdaf.pcollection.Row;

import java.util.Vector;

public class StringUtil {
	
	private static final JdafLogger logger = new JdafLogger(StringUtil.class);

	public static String replaceAll(String target,
			String oldValue, String newValue) {
		return replaceAll(target, oldValue, newValue, Integer.MAX_VALUE);
	}

	public static String replaceAll(String target,
			String oldValue, String newValue, int maxCount) {
		int count=0, iter=0;
		// Zero or a negative maxCount means no limit.
		if (maxCount <= 0) maxCount = Integer.MAX_VALUE;
		// A null or empty target comes back unchanged; oldValue and newValue are not checked for
		// null.
		if (target==null || target.length()==0) return target;
		String oldValue_lower = oldValue.toLowerCase();
		int target_len = target.length();
		int oldValue_len = oldValue.length();
		int newValue_len = newValue.length();
		int offset = 0;
		boolean done = false;
		Vector fragment = new Vector();
		// Matching is done on lower-cased copies, but the fragments are cut from the original
		// target so unmatched text keeps its case. Offsets are shared between the two copies, so
		// both must have the same length.
		String target_lower = target.toLowerCase();

		// Case insensitive search
		while (!done && iter < maxCount) {
			iter++;
			int i = target_lower.indexOf(oldValue_lower, offset);
			if (i >= 0) {
				count++;
				// Text between the previous match and this one; nothing is added when the match is
				// at the very start.
				if (i > 0) fragment.add(target.substring(offset, i));
				// An empty newValue simply deletes the match.
				if (newValue.length() > 0) fragment.add(newValue);
				// Search resumes after the match, so replaced text is never searched again. For
				// example, replacing "aa" with "a" in "aaaa" gives "aa", not "a".
				offset = i + oldValue_len;
			} else {
				done = true;
			}
		}
		// Tail after the last match, or the whole target when nothing matched.
		if (offset < target_len)
			fragment.add(target.substring(offset));
		// Build new String
		StringBuilder res = new StringBuilder();
		for (int i=0; i<fragment.size(); i++) {
			String s = (String) fragment.get(i);
			res.append(s);
			fragment.set(i, null);
		}
		fragment.clear();
		if (count > maxCount)
			logger.error("MAX_COUNT exceeded in 'replaceAll'");
		return res.toString();
	}

	/**
	 * Replaces each tag-wrapped column name, such as "{name}" with tags "{" and "}", by the
	 * column's string value. The match is case insensitive.
	 */
	public static String replaceParameters(String input, Row parameters, String parmStartTag, String parmEndTag) {
		if (input == null) return null;
		// Shortcut: a non-empty start tag that is absent means there is nothing to replace. An
		// empty start tag always goes through the loop.
		if (parmStartTag.length() > 0 && input.indexOf(parmStartTag) < 0)
			return input;
		String s = input;
		for (int i=0; i<parameters.size(); i++) {
			String colName = parameters.column(i).getName();
			String colVal = parameters.column(i).toString();
			// Columns without a name or a value are skipped, so their tags stay in the result.
			if (colName != null && colVal != null) {
				s = StringUtil.replaceAll(s, parmStartTag + colName + parmEndTag, colVal);
			}
		}
		return s;
	}

	/** Removes parameters from an xQL Statement.
	 * This method is typically used to prepare a statement for
	 * static analysis.
	 */
	public static String removeParameters(String input, String parmStartTag, String parmEndTag) {
		boolean done = false;
		int pos1, pos2;
		// Bounds the work to at most 1000 removals.
		int maxLoop = 1000, i=0;
		while (! done && i < maxLoop) {
			i++;
			pos1 = input.indexOf(parmStartTag);
			if (pos1 < 0) {
				done = true;
			}
			else {
				// pos2 is relative to pos1, so the end tag is searched only from the start tag
				// onward.
				pos2 = input.substring(pos1).indexOf(parmEndTag);
				if (pos2 >= 0) {
					// Cuts from the start tag up to and including the end tag.
					input = input.substring(0,pos1) + 
						input.substring(pos1+pos2+parmEndTag.length());
				}
				else {
					// A start tag without a later end tag stops the loop and is left in place.
					done = true;
				}
			}
		} // while
		return input;
	} // removeParameters

	public static boolean isTrue(String s) {
		if (s == null) return false;
		s = s.trim().toLowerCase();
		// The accepted words match true_strings; keep the two lists in step.
		return (s.equals("true") || s.equals("yes") || s.equals("ja") || s.equals("on") || s.equals("1"));
	}

	public static boolean isFalse(String s) {
		// Null counts as false here, while isTrue(null) is also false.
		if (s == null) return true;
		s = s.trim().toLowerCase();
		return (s.equals("false") || s.equals("no") || s.equals("nej") || s.equals("off") || s.equals("0"));
	}

	public static boolean isNumeric(String str) {
	  try {
	    Double.parseDouble(str);
	    return true;
	  }
	  catch (NumberFormatException nfe) {
	    return false;
	  }
	}

	/**
	 * Unlike the overload with a default, null and blank values throw here instead of returning a
	 * value.
	 */
	public static boolean booleanValue(String value) throws IllegalArgumentException {
		if (value != null) {
			if (isTrue(value)) return true;
			else if (isFalse(value)) return false;
		}
		throw new IllegalArgumentException("'" + value + "' is neither true or false");
	}

	/**
	 * Converts an input string to a boolean.
	 * @param value The string to test. If <null> or blank then the default value is applied.
	 * If value does not correspond to 'true' or 'false' an IllegalArgumentException
	 * will be thrown. Return true if value equals one of
	 * {'true', 'yes', 'ja', 'on', '1'}. Return false if value equals one of {'false', 'no', 'nej', 'off', '0'}.
	 * Comparisons are case insensitive. Leading and trailing whitespaces are ignored.
	 * @param deflt Returned default value if value is null or blank.
	 * @return See String parameter above
	 * @throws IllegalArgumentException
	 */
	public static boolean booleanValue(String value, boolean deflt) throws IllegalArgumentException {
		// Blank means empty after trim, so "   " returns deflt.
		if (value == null || value.trim().length()==0) return deflt;
		else if (isTrue(value)) return true;
		else if (isFalse(value)) return false;
		throw new IllegalArgumentException("'" + value + "' is neither true or false");
	}

	/**
	 * These lists are public and mutable arrays; isTrue and isFalse test their own literals and do
	 * not read them.
	 */
	public static final String[] true_strings  = {"true",  "yes", "ja",  "on", "1"};
	public static final String[] false_strings = {"false", "no",  "nej", "off", "0"};

	/**
	 * Return 1 or 0 (true or false) if value matches one of the values in true_strings
	 * or false_strings, meaning values (tells whether a value could be interpreted as a
	 * true/false value). Return -1 if value matches neither.
	 * @param value The string to test. Case insensitive comparison.
	 * @return 1, 0 or -1
	 */
	public static int trueOrFalse(String value) {
		if (value == null) return -1;
		// Trimmed and lower-cased, so " TruE " gives 1.
		value = value.trim().toLowerCase();
		for (String s : true_strings) {
			if (s.equals(value)) return 1;
		}
		for (String s : false_strings) {
			if (s.equals(value)) return 0;
		}
		return -1;
	}

	/**
	 * Tells if input string s is one of the strings in array a
	 * (with or without case considerations)
	 * @param s The input string to search for
	 * @param a The array to search for in 
	 * @param ignoreCase true if case should be ignored, false otherwise
	 * @return
	 * @throws Exception
	 */
	public static boolean isInStringArray(String s, String[] a, boolean ignoreCase) throws Exception {
		if (ignoreCase) return isInStringArrayIgnoreCase(s, a);
		else return isInStringArray(s, a);
	}

	/**
	 * Tells if input string s is one of the strings in array a
	 * (ignore case comparison)
	 * @param s
	 * @param a
	 * @return
	 * @throws Exception
	 */
	public static boolean isInStringArrayIgnoreCase(String s, String[] a) throws Exception {
		if (s==null) throw new Exception("Input string is null");
		for (int i=0; i<a.length; i++) {
			if (s.equalsIgnoreCase(a[i])) return true;
		}
		return false;
	}

	/**
	 * Tells if input string s is one of the strings in array a
	 * (ignore case comparison)
	 * @param s
	 * @param a
	 * @return false if an exception is thrown when trying to compare
	 */
	public static boolean isInStringArrayIgnoreCaseWithoutException(String s, String[] a) {
		// A null s makes the call throw; that case is turned into false.
		try {
			return isInStringArrayIgnoreCase(s, a);
		}
		catch (Exception e) {}
		return false;
	}

	/**
	 * Tells if input string s is one of the strings in array a
	 * (case sensitive check)
	 * @param s
	 * @param a
	 * @return
	 * @throws Exception
	 */
	public static boolean isInStringArray(String s, String[] a) throws Exception {
		if (s==null) throw new Exception("Input string is null");
		for (int i=0; i<a.length; i++) {
			if (s.equals(a[i])) return true;
		}
		return false;
	}

	/**
	 * Replaces all white space with ' ' outside of STRING or QUOTE literals.
	 * If two single quotes ('') is encountered, it is interpreted as a single quote
	 * within a literal. Same rule for two double quotes ("")
	 * @param s
	 * @return
	 */
	public static String replaceWhiteSpaces(String s) {
		// Only tab, newline and carriage return are replaced. A doubled quote toggles the state
		// twice, so '' inside a literal leaves the state unchanged.
		StringBuilder sb = new StringBuilder(s);
		boolean insideSingle = false, insideDouble = false;
		for (int i=0; i<sb.length(); i++) {
			switch (sb.charAt(i)) {
				// A single quote inside a double-quoted literal is ordinary text, and the reverse
				// also holds.
				case '\'': if (! insideDouble) insideSingle = ! insideSingle;
					break;
				case '"':	if (! insideSingle) insideDouble = ! insideDouble;
					break;
				case '\t':
				case '\n':
				case '\r':
					if (! (insideSingle || insideDouble)) sb.setCharAt(i, ' ');
					break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Tells if an input is accepted based on white and black listed accept and reject
	 * patterns. The algorithm first determines if input is accepted based on the provided
	 * acceptPattern in which all elements in atLeastOne patterns must be matched. Secondly
	 * the input is evaluated based on the rejectPattern which overrides accepted input.
	 * Rejected input returns false independent of the evaluated accept array.
	 * A pattern element supports wild cart syntax in which a '*' matches 0-n characters.
	 * A pattern element '*' accepts all.
	 * @param input The input strings to test
	 * @param acceptPattern The White Listing array
	 * @param rejectPattern The Black Listing array
	 * @param ignoreCase whether comparison is case sensitive or not
	 * @return true: accepted, false: rejected
	 * @throws Exception
	 */
	public static boolean inputAccepted(String[] input, String[] acceptPattern, String[] rejectPattern, boolean ignoreCase) throws Exception {
		// The input must pass the accept patterns and must not be rejected by any reject pattern.
		return inputAccepted(input, acceptPattern, ignoreCase)
			&& ! inputRejected(input, rejectPattern, ignoreCase);
	}

	public static boolean inputAccepted(String[] input, String[] acceptPattern, boolean ignoreCase) throws Exception {
		// With no accept patterns nothing is accepted.
		if (acceptPattern==null || acceptPattern.length==0) return false;
		// Only a leading "*" short-circuits; a "*" later in the array is matched as a wildcard.
		if (acceptPattern[0].equals("*")) return true;
		// Every input element needs at least one matching accept pattern.
		for (String inp : input) {
			inp = ignoreCase ? inp.trim().toLowerCase() : inp.trim();
			boolean found = false;
			for (String l : acceptPattern) {
				l = ignoreCase ? l.trim().toLowerCase() : l.trim();
				if (stringMatchWildcardPattern(inp, l)) {
					found = true;
					break;
				}
			}
			if (! found) return false;
		}
		return true;
	}

	/**
	 * True if any pattern matches any input. Returns true if string is rejected, for example
	 * banned within the context of a security pattern, false otherwise.
	 * @param input The input strings to test
	 * @param rejectPattern The Black Listing array
	 * @param ignoreCase whether comparison is case sensitive or not
	 * @return true if any pattern matches any rejectPattern, false otherwise.
	 * @throws Exception
	 */
	public static boolean inputRejected(String[] input, String[] rejectPattern, boolean ignoreCase) throws Exception {
		// An empty or null reject list rejects nothing.
		if (rejectPattern==null || rejectPattern.length==0) return false;
		// A leading "*" in the reject list disables rejection.
		if (rejectPattern[0].equals("*")) return false;
		for (String inp : input) {
			inp = ignoreCase ? inp.trim().toLowerCase() : inp.trim();
			for (String reject : rejectPattern) {
				reject = ignoreCase ? reject.trim().toLowerCase() : reject.trim();
				if (stringMatchWildcardPattern(inp, reject)) return true;
			}
		}
		return false;
	}

	/**
	 * True if s macthes WildCard pattern pattern
	 * @param s The input string to test for a match
	 * @param pattern The reg ex that provides the filtering
	 * @return
	 */
	public static boolean stringMatchWildcardPattern(String s, String pattern) {
		// Each '*' becomes ".*", and the whole string must match. For example, "*bcd*" becomes
		// "^.*bcd.*$", which matches "abcde". Other characters are passed to the regex unchanged.
		pattern = "^" + pattern.replaceAll("\\*",".\\*") + "$";
		return s.matches(pattern);
	}

	/**
	 * Searches for a positive case insensitive character in s 
	 * @param str The string to search within
	 * @param ch The character to search for
	 * @return The index where ch starts, return -1 if no such character could be found
	 */
	public static int indexOfIgnoreCase(String str, char ch) {
		return str.toLowerCase().indexOf(Character.toLowerCase(ch));
	}

	/**
	 * Searches for a positive case insensitive string <code>search</code> in 
	 * string <code>str</code>
	 * @param str The string to search within
	 * @param search The string to search for
	 * @return The index where search starts, return -1 it no such sequence could be found
	 */
	public static int indexOfIgnoreCase(String str, String search) {
		return str.toLowerCase().indexOf(search.toLowerCase());
	}

	/**
	 * Counts consecutive digits from start. For example, digitSpan("ab123c", 2) is 3. The asserts
	 * only run when assertions are enabled.
	 */
	public static int digitSpan(String str, int start) {
		assert str != null : "Null parameter not allowed";
		assert start >= 0 : "'start' must be non-negative";
		assert start < str.length();
		int pos = start, len = str.length();
		while (pos < len && Character.isDigit(str.charAt(pos)))
			pos++;
		return pos - start;
	}

	public static void main(String[] args) {
		String s = "abcde";
		String p1 = "bcd";
		String p2 = "abc";
		String p3 = "*cde";
		String p4 = "*bcd*";
		System.out.print(stringMatchWildcardPattern(s, p4));
	}

}
