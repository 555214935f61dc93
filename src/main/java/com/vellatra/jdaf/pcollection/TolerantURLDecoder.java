/*
 * URL-decodes a string piece by piece between '&' separators and joins the pieces back with '&'.
 */
package com.vellatra.jdaf.pcollection;

import java.net.URLDecoder;
import java.util.StringTokenizer;

public class TolerantURLDecoder {

	public static String decode(String input, String encoding) {
		return decode(input, encoding, null);
	}

	public static String decode(String input, String encoding, String  skipDecodeCharSeq) {
		StringBuffer buf = new StringBuffer();
		StringTokenizer t = new StringTokenizer(input, "&");
		while (t.hasMoreTokens()) {
			String s = t.nextToken();
			try {
				// A piece that fails to decode, or contains skipDecodeCharSeq, is kept as given;
				// empty pieces vanish, so a&&b yields a&b.
				if (skipDecodeCharSeq == null || s.indexOf(skipDecodeCharSeq) < 0) s = URLDecoder.decode(s, encoding);
			}
			catch (Exception ignore) {}
			if (buf.length() == 0) buf.append(s);
			else {
				buf.append("&");
				buf.append(s);
			}
		}
		return buf.toString();
	}
}
