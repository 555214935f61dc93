/*
 * Exercises PConnection against an HSQLDB database file that lives in a per-test temporary folder.
 * Each test opens its connection through the open helper, which keeps it in pc so that tearDown
 * can close it afterwards. The tests cover binding a Row to statement parameters, commit and
 * rollback, row counting while reading, timestamp round trips, the error raised for bad SQL, and
 * reading a CLOB that cannot be read.
 */
package com.vellatra.jdaf.rowstorage.server;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;
import com.vellatra.jdaf.pcollection.types.PClob;
import com.vellatra.jdaf.rowstorage.pub.RowstorageSQLException;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.TimeZone;

import oracle.sql.CLOB;

import org.junit.After;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PConnectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PConnection pc;

	private PConnection open(String type) throws Exception {
		// The shutdown=true property makes HSQLDB shut the database down when its last connection
		// closes, so the file in the temporary folder is released after tearDown.
		String db = new File(tmp.getRoot(), "db").getPath() + ";shutdown=true";
		pc = DBUtil.createConnection(type, db, "SA", "");
		return pc;
	}

	@After
	public void tearDown() throws Exception {
		if (pc != null) pc.close();
	}

	private void insert(long id, String name) throws Exception {
		Row row = new Row(new RowMetadata("t", new ColumnMetadata[] {
				new ColumnMetadata("id", ColumnTypes.LONG), new ColumnMetadata("name", ColumnTypes.STRING) }));
		row.column(0).set(id);
		row.column(1).set(name);
		PreparedStatement st = pc.prepareStatement("INSERT INTO t (id, name) VALUES (?, ?)");
		// Binding starts at parameter 1 and fills two columns, so the returned value 3 is the next
		// free parameter index.
		Assert.assertEquals(3, pc.bindInputRow(1, st, row));
		Assert.assertEquals(1, pc.executeUpdate(st));
		pc.close(st);
	}

	@Test
	public void testInsertCommitRollbackAndQuery() throws Exception {
		open("hsqldb");
		pc.executeUpdate(pc.prepareStatement("CREATE TABLE t (id BIGINT, name VARCHAR(20))"));
		insert(1, "one");
		pc.commit();
		insert(2, "two");
		// Rollback is expected to discard only the uncommitted second row, so the query below sees
		// row 1 alone.
		pc.rollback();

		PreparedStatement st = pc.prepareStatement("SELECT id, name FROM t ORDER BY id");
		ResultSet rs = pc.executeQuery(st);
		Assert.assertTrue(pc.resultSetNext(rs));
		Assert.assertEquals(1, rs.getLong(1));
		Assert.assertEquals("one", rs.getString(2));
		Assert.assertFalse(pc.resultSetNext(rs));
		// One call to resultSetNext delivered a row and the next returned false, so only the
		// delivered row is expected to be counted.
		Assert.assertEquals(1, pc.rowsProcessed);
		pc.close(st);
	}

	@Test
	public void testTimestampComesBackUnshifted() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		// The default zone is switched to UTC for this test and restored in the finally block so
		// that later tests keep the original zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			open("hsqldb");
			pc.executeUpdate(pc.prepareStatement("CREATE TABLE d (ts TIMESTAMP)"));
			// The milliseconds are part of the value, so the round trip has to preserve sub-second
			// precision as well as avoid any zone shift.
			Timestamp ts = Timestamp.valueOf("2024-01-15 10:30:45.123");
			Row row = new Row(new RowMetadata("d", new ColumnMetadata[] { new ColumnMetadata("ts", ColumnTypes.TIMESTAMP) }));
			row.column(0).set(ts);
			PreparedStatement st = pc.prepareStatement("INSERT INTO d (ts) VALUES (?)");
			pc.bindInputRow(1, st, row);
			pc.executeUpdate(st);

			ResultSet rs = pc.executeQuery(pc.prepareStatement("SELECT ts FROM d"));
			Assert.assertTrue(pc.resultSetNext(rs));
			// Reads column 1 of the current result row back into the same Row column, overwriting
			// the value that was bound.
			row.column(0).getResultSetObject(1, rs);
			Assert.assertEquals(ts, row.column(0).toTimestamp());
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void testBadStatement() throws Exception {
		// The error is expected as a RowstorageSQLException whose message includes the failing SQL
		// text and which carries a chained exception through next().
		open("embedded");
		try {
			pc.prepareStatement("SELECT nothing FROM missing");
			Assert.fail("no RowstorageSQLException");
		} catch (RowstorageSQLException e) {
			Assert.assertTrue(e.getMessage().contains("SELECT nothing FROM missing"));
			Assert.assertNotNull(e.next());
		}
	}

	/** A CLOB that cannot be read reports the failure instead of giving null text. */
	@Test(expected = RuntimeException.class)
	public void testUnreadableClob() throws Exception {
		// An empty CLOB is created without any database connection, so reading its text through
		// PClob is expected to fail.
		new PClob(CLOB.getEmptyCLOB()).toString();
	}
}
