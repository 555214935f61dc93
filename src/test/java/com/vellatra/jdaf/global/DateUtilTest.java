/*
 * Checks DateUtil conversions. The seventh toTimestamp argument is milliseconds, so 5 gives
 * 5,000,000 ns. Months follow Calendar, so 0 is January, and the middle of a year is July 1.
 */
package com.vellatra.jdaf.global;

import java.util.Calendar;

import org.junit.Assert;
import org.junit.Test;

public class DateUtilTest {

	@Test
	public void testToTimestampKeepsMilliseconds() {
		Assert.assertEquals(5000000, DateUtil.toTimestamp(2020, 0, 1, 0, 0, 0, 5).getNanos());
	}

	@Test
	public void testMiddleOfYear() {
		Assert.assertEquals(DateUtil.toTimestamp(2020, Calendar.JULY, 1), DateUtil.middleOfYear(2020));
	}

	@Test
	public void testFormatYearFirst() {
		Assert.assertEquals("20200115", DateUtil.format(DateUtil.toTimestamp(2020, Calendar.JANUARY, 15), TimeFormat.PAT_yyyyMMdd));
	}
}
