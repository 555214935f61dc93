/*
 * Logs one entry through Log2RowList, checks that its row keeps the session and sequence number,
 * then has Log2File copy the row list to a file and searches the file text for the entry's fields.
 */
package com.vellatra.jdaf.log.pub;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** An entry logged to a RowList keeps its session and sequence number and is copied to a file. */
	@Test
	public void testRowListEntryWrittenToFile() throws Exception {
		Log2RowList rl = new Log2RowList();
		rl.write(2, "s7", 42, "main", "hello", null, null, 250, null);
		Assert.assertEquals(1, rl.getRowList().size());
		Assert.assertEquals("s7", rl.getRowList().row(0).column("session_id").toString());
		Assert.assertEquals(42, rl.getRowList().row(0).column("seq_no").toInt());

		File f = new File(folder.getRoot(), "log.txt");
		Log2File file = new Log2File(f.getPath());
		file.writeFrom(rl);
		file.close();
		String line = new String(Files.readAllBytes(new File(file.getLastFilename()).toPath()), "UTF-8");
		// The fields come out in a different order from write's arguments: 250 appears as 0.25,
		// and the leading 2 comes last. The check is > 0, so text must come before the match.
		Assert.assertTrue(line, line.indexOf(";main;s7;42;hello;;;0.25;;2") > 0);
	}
}
