/*
 * Presents a table of doubles to expression evaluation through ValueInterface: a variable written
 * name$suffix reads the cell in that suffix's row and that name's column. getValueIndex packs row
 * and column into one int, row*1000+column, and each getter decodes it again. The arrays must be
 * set through the constructor or setArrays before any lookup, and every value reports as numeric.
 */
package com.vellatra.jdaf.expression;

import com.vividsolutions.jts.geom.Geometry;

import java.sql.Timestamp;

public class ExtendedArrayAdapter implements ValueInterface {
	String[] names=null;
	String[] suffix=null;
	double[][] values=null;
	
	public ExtendedArrayAdapter() {
		
	}
	
	public ExtendedArrayAdapter(String[] _names, String[] _suffix, double[][] _values) {
		names=_names;
		suffix=_suffix;
		values=_values;
	}
	
	public void setArrays(String[] _names, String[] _suffix, double[][] _values) {
		names=_names;
		suffix=_suffix;
		values=_values;
	}
	
	public int getValueIndex(String varname) {
		int namei = getNameIdx(varname);
		int suffixi = getSuffixIdx(varname);
		if(namei >=0 && suffixi >= 0) {
			// With names {n1,n2} and suffixes {a,b,c}, n2$c gives name 1 and suffix 2, so 2001; a
			// name without '$' reads row 0.
			return calculateValueIndex(suffixi, namei);
		}
		
		return -1;
	}
	
	private int getNameIdx(String varname) {
		int pos=varname.indexOf('$');
		String v=null;
		if(pos>=0) v=varname.substring(0, pos);
		else v=varname;
		
		for(int i=0;i<names.length;i++) {
			if(v.equalsIgnoreCase(names[i])) return i;
		}
		return -1;
	}
	
	private int getSuffixIdx(String varname) {
		int pos=varname.indexOf('$');
		if(pos<0) return 0;
		
		// Only the text after the first '$' is compared, ignoring case.
		String s=varname.substring(pos+1);
		
		for(int i=0;i<this.suffix.length;i++) {
			if(s.equalsIgnoreCase(suffix[i])) return i;
		}
		return -1;	
	}
	
	public int[] getAllIndexes() {
		// Rows run outer and columns inner, so a 3x2 table yields 0, 1, 1000, 1001, 2000, 2001; at
		// least one row is needed, since the column count comes from values[0].
		int[] ix=new int[values.length*values[0].length];
		
		int k=0;
		for(int i=0;i<values.length;i++) {
			for(int h=0;h<values[0].length;h++) {
				ix[k]=calculateValueIndex(i, h);
				k++;					
			}
		}
	
		return ix;
	}
	
	public String getValueName(int valueIndex) {
		return names[colIdx(valueIndex)];
	}
	
	public boolean isNumeric(int valueIndex) {
		return true;
	}
	
	public boolean isNull(int valueIndex) {
		return false;
	}
	
	public boolean isBoolean(int valueIndex) {
		return false;
	}
	
	public boolean isString(int valueIndex) {
		return false;
	}
	
	public boolean isTimestamp(int valueIndex) {
		return false;
	}
	
	public boolean isGeometry(int valueIndex) {
		return false;
	}
	
	public boolean isUserDefined(int valueIndex) {
		return false;
	}
	
	public String getStringValue(int valueIndex) {
		return "";
	}
	
	public double getDoubleValue(int valueIndex) {
		// Index 2001 reads values[2][1], which is 6 in the table built by main.
		return values[suffixIdx(valueIndex)][colIdx(valueIndex)];
	}
	
	public boolean getBooleanValue(int valueIndex) {
		return false;
	}
	
	public java.sql.Timestamp getTimestampValue(int valueIndex) {
		return null;
	}
	
	public Geometry getGeometryValue(int valueIndex) {
		return null;
	}
	
	public Geometry getUserDefinedValue(int valueIndex) {
		return null;
	}
	
	// Value index encodes suffix index * 1000 + column (name) index
	private int suffixIdx(int valueIndex) {
		return valueIndex /1000;
	}
	
	private int colIdx(int valueIndex) {
		return valueIndex%1000;
	}
	
	private int calculateValueIndex(int suffixIdx, int colIdx) {
		// Decoding gives back the same pair only while the column index stays below 1000.
		return suffixIdx*1000+colIdx;		
	}
	
	// "demo"
	public static void main(String[] args) {
		String s;
		String suffix[]={"a","b","c"};
		double values[][]={{1,2},{3,4},{5,6}};
		String name[]={"n1","n2"};
		
		ExtendedArrayAdapter adapter=new ExtendedArrayAdapter(name, suffix, values);
		
		s="n1$d / n2$c";
		try {
			NumExpression expr=new NumExpression(s, new FunctionManager());
			
			System.out.println(s+" = "+expr.evaluate(adapter));
		}catch(Exception e) { e.printStackTrace(); }
	}
	
}
