/*
 * Searches a collection depth first for the first element whose getId() equals the configured id.
 * The element itself is checked before its contents. With no id set, nothing ever matches and the
 * result is null.
 */
package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;

public class SelectById extends Action {
	private Object id = null;
	public SelectById() {}
	public SelectById(Action actionBefore) {
		super(actionBefore);
	}
	public void setId(Object id) {
		this.id = id;
	}
	protected PCollection doAction(Row r) {
		if (r != null) {
			if (this.id == null) return null;
			if (r.getId()!=null && r.getId().equals(this.id)) return r;
		}
		return null;
	}
	protected PCollection doAction(RowList l) {
		if (l != null) {
			if (this.id == null) return null;
			if (l.getId()!=null && l.getId().equals(this.id)) return l;
			PCollection res;
			// The list's own id is checked before its rows, and the first matching row is
			// returned.
			for (int i=0 ; i < l.size() ; i++) {
				res = doAction(l.row(i));
				if (res != null) return res;
			}
		}
		return null;
	}
	@Override
	protected PCollection doAction(PComposite c) {
		if (c != null) {
			if (this.id == null) return null;
			if (c.getId()!=null && c.getId().equals(this.id)) return c;
			PCollection res;
			for (int i=0 ; i < c.size() ; i++) {
				if (c.get(i)!=null) {
					// The result for each child is sent through doAction a second time before it
					// is tested, and the first non-null result ends the search.
					res = doAction(doAction(c.get(i)));
					if (res != null) return res;
				}
			}
		}
		return null;
	}
}
