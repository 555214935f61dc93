package com.vellatra.jdaf.global;

import org.junit.Assert;
import org.junit.Test;

public class ParametersTest {

	/** A pair too short to be a name does not stop later references from being expanded. */
	@Test
	public void testShortBracketPairIsSkipped() {
		JDAFParam p = new JDAFParam();
		p.setLocalStringValue("app.home", "/opt/app");
		Assert.assertEquals("item[1] in /opt/app", p.replaceLocalVars("item[1] in [app.home]"));
	}

	/** Switching the environment on or off keeps every known name, so saving keeps them too. */
	@Test
	public void testUseEnvironmentKeepsNames() {
		JDAFParam p = new JDAFParam();
		p.setLocalStringValue("app.home", "/opt/app");
		p.useLocalEnvironment(true);
		Assert.assertTrue(p.getLocalNames().contains("app.home"));
		p.useLocalEnvironment(false);
		Assert.assertEquals("/opt/app", p.getLocalStringValue("app.home"));
		Assert.assertTrue(p.getLocalParameters().toXML(), p.getLocalParameters().toXML().indexOf(">/opt/app<") > 0);
	}
}
