/*
 * Formats doubles as plain text through one shared, synchronized DecimalFormat; a null Double
 * stays null.
 */
package com.vellatra.jdaf.global;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DoubleFormat {
	/**
	 * UK symbols fix the dot as the decimal separator, and the pattern has no grouping and up to
	 * 18 fraction digits, so 3.0 gives "3" and 0.25 gives "0.25".
	 */
	static private DecimalFormat decimalFormatter = new DecimalFormat(
			"#.##################", new DecimalFormatSymbols(Locale.UK));

	synchronized public static String format(double d) {
		return decimalFormatter.format(d);
	}

	public static String format(Double d) {
		if (d==null) return null;
		return format(d.doubleValue());
	}
}
