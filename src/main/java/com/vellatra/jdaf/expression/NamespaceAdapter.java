/*
 * Combines up to 99 ValueInterface sources under lower-case prefixes and presents them as a single
 * source. getValueIndex maps a name to one int that encodes both the position of the source and
 * the index within it. Every other method splits that int back apart and forwards the call to that
 * source. For example, index 7 in the third source (position 2) becomes 200007.
 */
package com.vellatra.jdaf.expression;

import com.vividsolutions.jts.geom.Geometry;

import java.sql.Timestamp;
import java.util.Vector;

public class NamespaceAdapter implements ValueInterface {
	protected String separator = ".";
	protected Vector valuesVec = new Vector();
	protected Vector nameVec = new Vector();
	
	/**
	 * Width of each source's index range; an inner index must stay below it, or it would decode
	 * into the next source.
	 */
	private static final int IX_FACTOR = 100000;
	
	public NamespaceAdapter() {
		// default
	}
	
	public NamespaceAdapter(String separator) {
		this.separator = separator;
	}
	
	public void addNamespace(String namePrefix, ValueInterface values ) throws Exception {
		// The cap keeps positions 0 to 98, so position times IX_FACTOR stays well inside the int
		// range.
		if (valuesVec.size()>=99) {
			throw new Exception("Only 99 namespaces are allowed in a namespace adapter");
		}
		// Prefixes are stored lower-case and names are lower-cased at lookup, so matching ignores
		// case.
		namePrefix = namePrefix.toLowerCase();
		valuesVec.add(values);
		nameVec.add(namePrefix);
	}
	
	/**
	 * A name such as "Orders.id" is split at the first separator, and the first source with prefix
	 * "orders" is asked for "id". If no prefix matches, or that source returns a negative index,
	 * every source is asked in order for the whole name and the first hit wins. -1 means not
	 * found.
	 */
	public int getValueIndex(String variableName) {
		variableName = variableName.toLowerCase();
		int ix = -1;
		int pos = variableName.indexOf(separator);
		if (pos >= 0) {
			String prefix = variableName.substring(0,pos);
			String baseName = variableName.substring(pos+1);
			for(int i = 0 ; i<nameVec.size() ; i++) {
				if (((String)nameVec.get(i)).equals(prefix)) {
					ValueInterface vi = (ValueInterface)valuesVec.get(i);
					ix = vi.getValueIndex(baseName);
					if (ix>=0) ix = ix + i*IX_FACTOR;
					break;
				}
			}
		}
		if (ix<0) {
			for (int i=0 ; i<valuesVec.size(); i++) { 
				ValueInterface vi = (ValueInterface)valuesVec.get(i);
				ix = vi.getValueIndex(variableName);
				if (ix>=0)  {
					ix = ix + i*IX_FACTOR;
					break;
				}
			}
		}
		return ix;
	}

	public String getValueName(int valueIndex) {
		// Decoding: 200007 % 100000 gives inner index 7, and 200007 / 100000 gives source position
		// 2.
		int ix = valueIndex % IX_FACTOR;
		return getValueInterface(valueIndex/IX_FACTOR).getValueName(ix);
	}
	public boolean isNull(int valueIndex) {
        int ix = valueIndex % IX_FACTOR;
        return getValueInterface(valueIndex/IX_FACTOR).isNull(ix);
	}
	public boolean isNumeric(int valueIndex) {
        int ix = valueIndex % IX_FACTOR;
        return getValueInterface(valueIndex/IX_FACTOR).isNumeric(ix);
	}

	public boolean isBoolean(int valueIndex) {
        int ix = valueIndex % IX_FACTOR;
        return getValueInterface(valueIndex/IX_FACTOR).isBoolean(ix);
	}

	public boolean isString(int valueIndex) {
        int ix = valueIndex % IX_FACTOR;
        return getValueInterface(valueIndex/IX_FACTOR).isString(ix);
	}
	
    public boolean isTimestamp(int valueIndex) {
        int ix = valueIndex % IX_FACTOR;
        return getValueInterface(valueIndex/IX_FACTOR).isTimestamp(ix);
    }

    public boolean isUserDefined(int valueIndex) {
        int ix = valueIndex % IX_FACTOR;
        ValueInterface vi = getValueInterface(valueIndex/IX_FACTOR); 
        return vi.isUserDefined(ix);
    }
	public boolean isGeometry(int valueIndex) {
        int ix = valueIndex % IX_FACTOR;
        return getValueInterface(valueIndex/IX_FACTOR).isGeometry(ix);
	}
	

	public String getStringValue(int valueIndex) {
        int ix = valueIndex % IX_FACTOR;
        return getValueInterface(valueIndex/IX_FACTOR).getStringValue(ix);
	}
	public double getDoubleValue(int valueIndex) {
        int ix = valueIndex % IX_FACTOR;
        return getValueInterface(valueIndex/IX_FACTOR).getDoubleValue(ix);
	}
	public boolean getBooleanValue(int valueIndex) {
        int ix = valueIndex % IX_FACTOR;
        return getValueInterface(valueIndex/IX_FACTOR).getBooleanValue(ix);
	}

    public Timestamp getTimestampValue(int valueIndex) {
        int ix = valueIndex % IX_FACTOR;
        return getValueInterface(valueIndex/IX_FACTOR).getTimestampValue(ix);
    }

    public Geometry getGeometryValue(int valueIndex) {
        int ix = valueIndex % IX_FACTOR;
        return getValueInterface(valueIndex/IX_FACTOR).getGeometryValue(ix);
    }
    
	public Object getUserDefinedValue(int valueIndex) {
	    int ix = valueIndex % IX_FACTOR;
	    ValueInterface vi = getValueInterface(valueIndex/IX_FACTOR); 
		return vi.getUserDefinedValue(ix);
	}
	public int[] getAllIndexes() {
	    return null;
	}
	
    /**
     * Positions follow the order of addNamespace calls; a position past the end throws from
     * Vector.get.
     */
    public ValueInterface getValueInterface(int idx) {
        return (ValueInterface)valuesVec.get(idx);
    }
}
