/*
 * Checks StringUtil's parsing of yes/no words into 1/0/-1 and booleans, removal of tagged
 * parameters, and accept/reject filtering. Small private helpers wrap each call in assertEquals so
 * every table row is one line. Methods marked with an expected exception pass as soon as any call
 * inside them throws.
 */
package com.vellatra.jdaf.global;

import org.junit.Assert;
import org.junit.Test;

public class StringUtilTest {

	private void dotestTrueOrFalse(String str, int expected) {
		Assert.assertEquals(expected, StringUtil.trueOrFalse(str));
	}

	@Test
	public void testTrueOrFalse() {
		dotestTrueOrFalse(null, -1);
		dotestTrueOrFalse("", -1);
		dotestTrueOrFalse("true", 1);
		dotestTrueOrFalse("yes", 1);
		dotestTrueOrFalse("ja", 1);
		dotestTrueOrFalse("1", 1);
		dotestTrueOrFalse("on", 1);
		dotestTrueOrFalse(" TruE ", 1);
		dotestTrueOrFalse(" YES ", 1);
		// trim() strips the trailing space and tab, leaving "on", which is in the true list.
		dotestTrueOrFalse("oN \t", 1);
		dotestTrueOrFalse("false", 0);
		dotestTrueOrFalse("no", 0);
		dotestTrueOrFalse("nej", 0);
		dotestTrueOrFalse("off", 0);
		dotestTrueOrFalse("0", 0);
		dotestTrueOrFalse(" falSe ", 0);
		dotestTrueOrFalse(" nO ", 0);
		dotestTrueOrFalse(" nEj ", 0);
		dotestTrueOrFalse("  0  ", 0);
		// A blank string trims to "", which is in neither list, so -1 rather than an exception.
		dotestTrueOrFalse("        ", -1);
		dotestTrueOrFalse(" truth", -1);
		dotestTrueOrFalse(" flase ", -1);
		dotestTrueOrFalse(" truish ", -1);
		dotestTrueOrFalse(" none", -1);
		dotestTrueOrFalse(" nja ", -1);
		dotestTrueOrFalse(" 2 ", -1);
	}

	/**
	 * The one-argument booleanValue has no default, so null, blank or unknown text throws
	 * IllegalArgumentException.
	 */
	private void dotestBooleanValue(String str, boolean expected) {
		Assert.assertEquals(expected, StringUtil.booleanValue(str));
	}

	@Test
	public void testBooleanValue() {
		dotestBooleanValue("true", true);
		dotestBooleanValue("yes", true);
		dotestBooleanValue("ja", true);
		dotestBooleanValue("1", true);
		dotestBooleanValue("on", true);
		dotestBooleanValue(" TruE ", true);
		dotestBooleanValue(" YES ", true);
		dotestBooleanValue("oN \t", true);
		dotestBooleanValue("false", false);
		dotestBooleanValue("no", false);
		dotestBooleanValue("nej", false);
		dotestBooleanValue("off", false);
		dotestBooleanValue("0", false);
		dotestBooleanValue(" falSe ", false);
		dotestBooleanValue(" nO ", false);
		dotestBooleanValue(" nEj ", false);
		dotestBooleanValue("  0  ", false);
	}

	@Test(expected=IllegalArgumentException.class)
	public void testBooleanValueExc() {
		// booleanValue(null) throws here, which ends the test, so the calls below it do not run.
		dotestBooleanValue(null, true);
		dotestBooleanValue("", true);
		dotestBooleanValue("        ", true);
		dotestBooleanValue(" truth", true);
		dotestBooleanValue(" flase ", true);
		dotestBooleanValue(" truish ", true);
		dotestBooleanValue(" none", true);
		dotestBooleanValue(" nja ", true);
		dotestBooleanValue(" 2 ", true);
	}

	private void dotestBooleanValueDefault(String str, boolean deflt, boolean expected) {
		Assert.assertEquals(expected, StringUtil.booleanValue(str, deflt));
	}

	@Test
	public void testBooleanValueDefault() {
		dotestBooleanValueDefault(null, true, true);
		dotestBooleanValueDefault(null, false, false);
		dotestBooleanValueDefault("", true, true);
		dotestBooleanValueDefault("", false, false);
		dotestBooleanValueDefault("  ", true, true);
		dotestBooleanValueDefault("   ", false, false);
		dotestBooleanValueDefault("yes", true, true);
		dotestBooleanValueDefault("yes", false, true);
		dotestBooleanValueDefault("no", false, false);
		dotestBooleanValueDefault("no", true, false);
	}

	@Test(expected=IllegalArgumentException.class)
	public void testBooleanValueDefaultExc() {
		// An all-blank value returns the default true and the assertion passes; the exception
		// comes from " truth" on the next line.
		dotestBooleanValueDefault("        ", true, true);
		dotestBooleanValueDefault(" truth", true, true);
		dotestBooleanValueDefault(" flase ", true, true);
		dotestBooleanValueDefault(" truish ", true, true);
		dotestBooleanValueDefault(" none", true, true);
		dotestBooleanValueDefault(" nja ", true, true);
		dotestBooleanValueDefault(" 2 ", true, true);
	}

	@Test
	public void testRemoveParametersCutsWholeEndTag() {
		// The start tag is found at 1 and the end tag 3 characters later, so the cut spans 1 up to
		// 1+3+2=6, leaving "a"+"b".
		Assert.assertEquals("ab", StringUtil.removeParameters("a{{x}}b", "{{", "}}"));
	}

	@Test
	public void testEmptyRejectListRejectsNothing() throws Exception {
		// An accept list starting with "*" accepts at once, and an empty reject list makes
		// inputRejected return false, so the result is true.
		Assert.assertTrue(StringUtil.inputAccepted(new String[] {"a"}, new String[] {"*"}, new String[] {}, false));
	}

}
