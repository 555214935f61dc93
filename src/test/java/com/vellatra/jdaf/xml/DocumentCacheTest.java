/*
 * Loads XML files from a temporary folder through DocumentCache and checks how include elements
 * are resolved. An include is replaced by the included root, is dropped on a later load when an
 * optional include file is deleted, and is refused when files include themselves or each other.
 * Each test builds its own cache and points its tempDir at the rule's folder.
 */
package com.vellatra.jdaf.xml;

import com.vellatra.jdaf.global.JDAFParam;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class DocumentCacheTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A file with a DOCTYPE loads with its tags processed: the include is replaced by the
	 * included file's root element.
	 */
	@Test
	public void testDoctypeAndInclude() throws Exception {
		File part = folder.newFile("part.xml");
		Files.write(part.toPath(), "<?xml version='1.0'?>\n<!DOCTYPE part>\n<part>inner</part>\n".getBytes("UTF-8"));
		File main = folder.newFile("main.xml");
		Files.write(main.toPath(), ("<?xml version='1.0'?>\n<!DOCTYPE config>\n<config><include src=\""
			+ part.getAbsolutePath() + "\"/></config>\n").getBytes("UTF-8"));

		DocumentCache cache = new DocumentCache(new JDAFParam());
		// Keeps anything the cache writes to its temp directory inside the rule's folder, which is
		// removed after each test.
		cache.tempDir = folder.getRoot();
		Document doc = cache.getDocument(main.getAbsolutePath());
		Assert.assertEquals("config", doc.getDocumentElement().getNodeName());
		Assert.assertEquals("inner", XMLTools.getNodeList(doc, "/config/part").item(0).getTextContent());
		// The include element must be gone, not kept beside the inserted content.
		Assert.assertEquals(0, XMLTools.getNodeList(doc, "//include").getLength());
	}

	/** A cached file whose optional include is deleted is built again without it. */
	@Test
	public void testDeletedOptionalInclude() throws Exception {
		File part = folder.newFile("optional.xml");
		Files.write(part.toPath(), "<part>inner</part>".getBytes("UTF-8"));
		File main = folder.newFile("outer.xml");
		Files.write(main.toPath(), ("<config><include src=\"" + part.getAbsolutePath() + "\" mustexist=\"false\"/></config>").getBytes("UTF-8"));
		DocumentCache cache = new DocumentCache(new JDAFParam());
		cache.tempDir = folder.getRoot();
		// With a zero interval, each getDocument checks the included files again instead of
		// serving the cached document.
		cache.setDeepCheckIntervalInSec(0);
		Assert.assertEquals(1, XMLTools.getNodeList(cache.getDocument(main.getAbsolutePath()), "/config/part").getLength());
		part.delete();
		// Lets some time pass between the first load and the second.
		Thread.sleep(5);
		Document doc = cache.getDocument(main.getAbsolutePath());
		Assert.assertNotNull(doc);
		Assert.assertEquals(0, XMLTools.getNodeList(doc, "/config/part").getLength());
	}

	private File write(String name, String include) throws Exception {
		File f = new File(folder.getRoot(), name + ".xml");
		// The included file need not exist yet, which lets the circular test write c2 pointing at
		// c1 before c1 is written.
		Files.write(f.toPath(), ("<" + name + "><include src=\"" + new File(folder.getRoot(), include + ".xml").getAbsolutePath()
			+ "\"/></" + name + ">").getBytes("UTF-8"));
		return f;
	}

	/** A file including itself, or two files including each other, fail to load. */
	@Test
	public void testCircularIncludeIsRefused() throws Exception {
		write("c2", "c1");
		for (File f : new File[] {write("c1", "c2"), write("self", "self")}) {
			// A new cache for each file keeps the second case from reusing anything the first left
			// behind.
			DocumentCache cache = new DocumentCache(new JDAFParam());
			cache.tempDir = folder.getRoot();
			try {
				cache.getDocument(f.getAbsolutePath());
				Assert.fail(f + " loaded");
			} catch (Exception e) {
				Assert.assertTrue(e.getMessage(), e.getMessage().indexOf("Circular reference to includefile") >= 0);
			}
		}
	}
}
