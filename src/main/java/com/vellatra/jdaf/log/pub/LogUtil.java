package com.vellatra.jdaf.log.pub;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.action.Group;
import com.vellatra.jdaf.pcollection.action.Sort;
import com.vellatra.jdaf.pcollection.action.Statistic;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;
import com.vellatra.jdaf.request.pub.CompositeRequest;
import com.vellatra.jdaf.request.pub.Request;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class LogUtil {

	/**
	 * Builds the metadata for the statistic result: msg1 and msg2 take columns 0 and 1, and the
	 * statistic columns follow, shifted by two. For a statistic row with 4 columns the result has
	 * 6.
	 */
	private static RowList createStatRowList(RowMetadata rm) {
		if (rm == null) return null;
		RowMetadata result = new RowMetadata(rm.size() + 2);
		result.set(0, new ColumnMetadata("msg1", ColumnTypes.STRING));
		result.set(1, new ColumnMetadata("msg2", ColumnTypes.STRING));
		// Add all other columns
		for (int i = 0; i < rm.size(); i++) {
			result.set(i + 2, rm.column(i));
		}
		return result.createRowList("Statistic grouped by msg1 and msg2");
	}

	/**
	 * Groups the log by msg1, then msg2, and computes statistics on duration for each group.
	 * Returns one row per non-empty group, or null when the log is null or no group has rows.
	 */
	public static RowList statByMsg1AndMsg2(RowList log) {
		if (log == null) return null;
		RowList resultRowList = null;
		Group group1;
		Group group2;
		// The chain is built inner to outer: Statistic runs on Group2, which runs on Group1, which
		// runs on Sort. The sort must order by msg1 and msg2 first so the groups come out in that
		// order.
		Sort sort = new Sort();
		group1 = new Group(sort);
		group2 = new Group(group1);
		Statistic stat = new Statistic(group2);
		sort.addColumnAsc("msg1");
		sort.addColumnAsc("msg2");
		sort.addColumnAsc("date");
		sort.addColumnAsc("time");
		group1.setColumn("msg1");
		group1.addAllDistinctValues();
		group2.setColumn("msg2");
		group2.addAllDistinctValues();
		stat.addColumn("duration");
		// The cast assumes the grouped statistic always yields a PComposite of PComposites of
		// RowLists; the loops below depend on that nesting.
		PComposite result = (PComposite)stat.execute(log);
		if (result != null) {
			String msg1 = "";
			String msg2 = "";
			for (int group1Idx = 0; group1Idx < result.size(); group1Idx++) {
				PComposite g1 = result.get(group1Idx).toPComposite();
				msg1 = "";
				msg1 = g1.getName();
				for (int group2Idx = 0; group2Idx < g1.size(); group2Idx++) {
					msg2 = "";
					RowList g2 = g1.get(group2Idx).toRowList();
					msg2 = g2.getName();
					// Rows contain the statistic result
					for (int rowIdx = 0; rowIdx < g2.size(); rowIdx++) {
						 Row r = g2.row(rowIdx);
						 // Skip empty rows
						 if (r.column("n").toLong() > 0) {
						 	 // The result list is created lazily from the first real statistic
						 	 // row, so its columns match what Statistic produced.
						 	 if (resultRowList == null) {
						 	 	resultRowList = createStatRowList(r.getMetadata());
						 	 }
						 	 Row new_row = resultRowList.createRow();
						 	 // msg1 and msg2 are added first
						 	 new_row.column("msg1").set(msg1);
						 	 new_row.column("msg2").set(msg2);
							 for (int columnIdx = 0; columnIdx < r.size(); columnIdx++) {
							 	// Values are copied by column name, so the result only needs the
							 	// same names as the statistic row, not the same positions.
							 	new_row.column(r.column(columnIdx).getName()).copyValue(r.column(columnIdx));
							 }
						 }
				 }
				}
			}
		}
		return resultRowList;
	}
  
	/**
	 * Writes the statistic to a existing file or creates a file with the
	 * given filename and writes the statistic to the file.
	 */
	public static void printStat(String fileName, RowList stat) {
		try {
			if (stat == null || 
			    fileName == null || fileName.length() == 0) return;
			// The second argument opens the file in append mode, so repeated calls add to an
			// existing file.
			PrintStream file = new PrintStream(new FileOutputStream(fileName,true));
			stat.write(file);
			file.close();
		}
		catch (Throwable e) {
			// Do nothing
		}
	}

	/**
	 * Left-pads the decimal form of i with spaces to the given width, e.g. (7, 3) gives "  7".
	 * Longer numbers are not cut.
	 */
	static protected String leadingSpace(int i, int size) {
		String s = i + "";
		while (s.length() < size) {
			s = " " + s;
		}
		return s;
	}	

	/**
	 * Formats handler and operation identity pair to text added in the msg1 field.
	 */
	public static String formatReqIdOprId(String handlerName, String oprName ) {
		return handlerName + "." + oprName;
	}

	/**
	 * Formats msg1 text from the Request object using the format <handler>.<operation>
	 * for each SimpleRequest in the request. A CompositeRequest gets the prefix
	 * "n=<n>: ", where <n> is the number of SimpleRequests in the Request.
	 * The text is truncated to 150 characters.
	 * POST: Request represented in text format is returned.
	 */
	public static String formatRequest(Request req){
		String reqStr;

		if (req == null) {
			reqStr = "<null>";
		}
		else if (req.isSimpleRequest()) {
			reqStr = formatRequestInternal(req);
		}
		else {
			// Only simple requests are counted, including those inside nested composites; null
			// entries are skipped.
			long count = requestCount(req);

			reqStr =  "n=" + count + ": " + formatRequestInternal(req);
		}
		// The limit applies after the "n=" prefix has been added, so the prefix counts toward the
		// 150 characters.
		if (reqStr != null && reqStr.length() > 150) {
			reqStr = reqStr.substring(0,150) + "...";
		}
		// Trim surrounding spaces; text starting with 'r' keeps one leading space
		if (reqStr != null && reqStr.length() > 0 && reqStr.charAt(0) == 'r') {
			return " " + reqStr.trim();
		}
		return reqStr.trim();
	}

	private static String formatRequestInternal(Request req) {
		String reqStr = "";

		if (req == null) return reqStr;		
		if (req.isSimpleRequest()) {
			String handlerName = req.toSimpleRequest().getHandlerName();
			String oprName = req.toSimpleRequest().getOperationName();
			// Each part ends with a space, so parts join as "h.o h2.o2 " and the final trim
			// removes the trailing one.
			reqStr = formatReqIdOprId(handlerName, oprName) + " ";
		}			
		else {	// Composite request
			Request req2;		
			String s;
			CompositeRequest cr = req.toCompositeRequest();
			for (int i = 0; i < cr.size(); i++) {
				req2 = cr.get(i);
				if (req2 == null) continue;
				// Recursive call in case there are more CompositeRequests nested
				s = formatRequestInternal(req2);
				if (s != null && s.length() > 0) {
					reqStr = reqStr + s;
				}
			}			
		}
		return reqStr;
	}	

	// Calculate the number of simple requests
	private static long requestCount(Request req) {
		if (req == null) return 0;
		if (req.isSimpleRequest()) return 1;
		long count = 0;

		Request req2;
		CompositeRequest cr = req.toCompositeRequest();
		for (int i = 0; i < cr.size(); i++) {
			req2 = cr.get(i);
			if (req2 == null) continue;
			count = count + requestCount(req2);
		}			
		return count;
	}	 

	/**
	 * Formats a result description that can used in the msg1 field and returns the
	 * result description for the result from a request. 
	 * PRE: parameter result is the result from a request and parameter req is the
	 * request.
	 * POST: Result description is returned.
	 */
	public static String formatReqResult(Request req, PCollection result) {
		String resultStr;
		String reqStr;

		// Format result
		if (result == null) {
			resultStr = "";
		}
		else if (result.isColumn()) {
			resultStr = "Column";
		}
		else if (result.isRowList()) {
			resultStr = "RowList:" + result.toRowList().size();
		}
		else if (result.isRow()) {
			resultStr = "Row";
		}
		else {
			resultStr = "PComposite:" + result.toPComposite().size();
		}

		// Format request
		if (req == null) {
			reqStr = "<null>";
		}
		else if (req.isSimpleRequest()) {
			reqStr = "";
		}
		else {
			reqStr = "CompositeRequest:" + req.toCompositeRequest().size();
		}

		// Add request and result to msg1 field
		if (reqStr.length() > 0) {
			if (resultStr.length() > 0) {
				return reqStr + ", " + resultStr;
			}
			return reqStr;
		}
		if (resultStr.length() > 0) {
			return resultStr;
		}
		return "";
	}

	public static String currentThreadString() {
		 Thread t = Thread.currentThread();
		 return t.getName();
	}

	/**
	 * Returns the last package name part of a full class name with pattern <package>.<class>
	 */
	public static String stripClass(String fullClassName) {
		// For "a.b.C" this returns "b"; for "b.C" it returns "b"; a name with no dot is returned
		// unchanged.
		if (fullClassName == null) return fullClassName;
		int i = fullClassName.lastIndexOf(".");
		if (i < 0) return fullClassName;
		// Strip off class name
		String s2 = fullClassName.substring(0,i);
		if (s2 == null || s2.length() == 0) return fullClassName;
		// Strip off package name
		i = s2.lastIndexOf(".");
		if (i < 0) return s2;
		return s2.substring(i+1);
	}

  /**
   * Strips the package name for a full class name with pattern <package>.<class>
   */
  public static String stripPackage(String fullClassName) {
    if (fullClassName == null) return fullClassName;
    int i = fullClassName.lastIndexOf(".");
    if (i < 0) return fullClassName;
    // Strip off package name
    return fullClassName.substring(i+1);
  }	
}
