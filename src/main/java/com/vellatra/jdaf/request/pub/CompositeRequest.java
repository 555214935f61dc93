package com.vellatra.jdaf.request.pub;

import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;

import java.util.Vector;

/**
 * Represents a composite request, and is actually a Vector of
 * Requests. It supports different parameter passing demands,
 * which is given by the different SEMANTICS attribute.
 * <br>
 * Parameter passing supported :
 * <ol>
 * <li>Complete input to every request. Results are added in a PComposite structure
 *     and returned to the caller.</li>
 * <li>Complete input to every request. Result of that last request in the composite
 *     is returned from the execute routine.</li>
 * <li>Only input to the first request. Result of that last request is returned.</li>
 * <li>Copy Result from previous request in the sequence as input the next handler
 *     request in the sequence. Result from the last request is returned to the
 *     caller.</li>
 * </ol>
 * @see PComposite
 *
 */

public class CompositeRequest extends Request {
	/**
	 * Holds Request elements. After clear() it holds null slots of the same size.
	 */
	private Vector vec = new Vector();
	private int semantics=JDAFRequestConst.SEMANTICS_NO_PASSING;
	
	public CompositeRequest() {
		semantics = JDAFRequestConst.SEMANTICS_NO_PASSING;
	}

	public CompositeRequest(int semantics) {
		this.semantics = semantics;
	}

	public void add(Request req) {
		vec.add(req);
	}
	public void set(int index, Request req) {
		vec.set(index,req);
	}
	public void setSemantics(int semantics) {
		this.semantics = semantics;
	}
	public Request get(int index) {
		return (Request)vec.get(index);
	}
	public int getSemantics() {
		return semantics;
	}

	/** 
	 * Using a depth-first search.
	 * @see com.vellatra.jdaf.request.pub.Request#getRequest(java.lang.String)
	 */
	public Request getRequest(String name) {
		// Matches this composite's own name first, ignoring case, then searches children
		// depth-first, so the first match in child order wins.
		if (name != null && this.name != null && name.equalsIgnoreCase(this.name)) {
			return this;
		}
		for (int i=0;i<size();i++) {
			Request r = get(i).getRequest(name);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	public int size() {
		return vec.size();
	}

	/**
	 * Nulls each slot but keeps the size. get(i) then returns null, and clearInput, isInError and
	 * similar calls will throw NullPointerException.
	 */
	public void clear () {
		for (int i=0;i<vec.size();i++) {
			vec.set(i,null);
		}
	}

	public void clearInput() {
		for (int i=0;i<vec.size();i++) {
			get(i).clearInput();
		}
	}
	public void clearOutput() {
		for (int i=0;i<vec.size();i++) {
			get(i).clearOutput();
		}
	}
	public boolean isInError() {
		for (int i=0;i<vec.size();i++) {
			if (get(i).isInError()) return true;
		}
		return false;
	}
	public boolean isValid() {
		boolean b = true;
		// Stops at the first invalid child. An empty composite counts as valid.
		for (int i=0;b && i<vec.size();i++) {
			b = get(i).isValid();
		}
		return b;
	}

	public boolean isCompositeRequest() {
		return true;
	}
	public PCollection getOutput() {
		PComposite totalResult = new PComposite();
		PCollection lastResult = null;
		for (int i=0;i<size(); i++) {
			Request r = get(i);
			// Suppressed simple requests are left out of both the total and the last result.
			if (r.isSimpleRequest() &&  r.toSimpleRequest().isSuppressOutput()) {
				// skip, no output is generated from this request
			} else {
				lastResult = r.getOutput();
				totalResult.add(lastResult);
			}
		}
		// With PASS_ALL_RETURN_LAST, this returns null when there are no children or all output is
		// suppressed.
		if (getSemantics() == JDAFRequestConst.SEMANTICS_PASS_ALL_RETURN_LAST) {
			return lastResult;
		} else {
			return totalResult;
		}
	}

	/**
	 * Returns the first non-null fault in child order. Later faults are not reported.
	 */
	public RequestFaultInterface getRequestFault() {
		for (int i=0;i<size(); i++) {
			RequestFaultInterface fault = get(i).getRequestFault();
			if (fault != null) {
				return fault;
			}
		}
		return null;
	}

	public String toString() {
		StringBuffer s = new StringBuffer();
		for (int i=0;i<vec.size();i++) {
			if (vec.get(i) !=null) {
				Request r = (Request)vec.get(i);
				s.append(r.toString());
			}
		}
		return s.toString();
	}

}
