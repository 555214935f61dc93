package com.vellatra.jdaf.global;

import java.io.File;
import java.nio.file.Files;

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

	/** A parameter that refers to itself is read without endless recursion. */
	@Test
	public void testSelfReferenceEnds() {
		JDAFParam p = new JDAFParam();
		p.setLocalStringValue("loop", "x[loop]");
		Assert.assertTrue(p.getLocalStringValue("loop").startsWith("x"));
	}

	/**
	 * An encrypted parameter is saved encrypted under the configured key and reads back as its
	 * plain value; with no key configured it is not saved at all.
	 */
	@Test
	public void testEncryptedValueIsSavedEncrypted() throws Exception {
		Parameters p = new Parameters();
		p.setEncrypted("db.password", true);
		p.setStringValue("db.password", "secret");
		File f = File.createTempFile("params", ".xml");
		f.deleteOnExit();
		try {
			p.saveToXMLFile(f.getPath());
			Assert.fail("saved without a key");
		} catch (Exception expected) {
		}
		System.setProperty("jdaf.paramencryption.key1", "00112233445566778899aabbccddeeff");
		try {
			p.saveToXMLFile(f.getPath());
			Assert.assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").indexOf("secret") < 0);
			Assert.assertEquals("secret", new Parameters(f.getPath()).getStringValue("db.password"));
		} finally {
			System.clearProperty("jdaf.paramencryption.key1");
		}
	}
}
