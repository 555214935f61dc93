/*
 * Presents the local parameters of a JDAFParam as values for expression evaluation, addressed by
 * integer indexes that are handed out the first time each defined name is looked up. Every value
 * reports itself as a string read from the parameter's local string value, with numeric and
 * boolean readings parsed from that text.
 */
package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.global.StringUtil;
import com.vividsolutions.jts.geom.Geometry;

import java.sql.Timestamp;
import java.util.Vector;

public class ParamAdapter implements ValueInterface{
	private JDAFParam param = null;
	/**
	 * Index-to-name table: a name's index is its position here, assigned in the order names are
	 * first looked up.
	 */
	private Vector nameVector = null;
	


	public ParamAdapter(JDAFParam p){
		setParam(p);
	}

	/**
	 * Replacing the parameter discards all handed-out indexes, so indexes obtained earlier must
	 * not be reused afterwards.
	 */
	public void setParam(JDAFParam p){
		param=p;
		nameVector = new Vector();
	}

	public int getValueIndex(String variableName){
		if(nameVector==null) return -1;
		for(int i=0;i<nameVector.size();i++)
			if(((String)nameVector.get(i)).equals(variableName)) return i;
				
		// Only names the local parameters define get an index; looking up x, then y, then x again
		// yields 0, 1, 0, while an undefined name yields -1 and is not stored.
		if(!param.getLocalParameters().isDefined(variableName))	return -1;
		
		nameVector.add(variableName);
		return nameVector.size()-1;		
	}

	public int[] getAllIndexes(){
		return null;
	}

	public String getValueName(int valueIndex){
		if(nameVector!=null){
			if(valueIndex>=0 && valueIndex<nameVector.size())
				return (String) nameVector.get(valueIndex);	
		}
		return null;
	}

	 public boolean isNull(int valueIndex){
	 	String v = getStringValue(valueIndex);
		return (v==null)?true:false;
	 }

	 public boolean isNumeric(int valueIndex){
		return false;
	 }

	 public boolean isBoolean(int valueIndex){
		return false;
	 }

	 public boolean isString(int valueIndex){
		return true;
	 }

	 public boolean isTimestamp(int valueIndex){
		return false;
	 }

	  public boolean isGeometry(int valueIndex){
		return false;
	  }

	 public boolean isUserDefined(int valueIndex){
	 	return false;
	 }

	 public String getStringValue(int valueIndex){	 	
		String n = getValueName(valueIndex);
		if(n==null) return null;
		return param.getLocalStringValue(n);			
	}

	 public double getDoubleValue(int valueIndex){
		String s = getStringValue(valueIndex);
		// Missing or empty text reads as 0; other text goes through Double.parseDouble, so "3.5"
		// gives 3.5 and non-numeric text throws NumberFormatException.
		return (s==null||s.equals(""))?0:Double.parseDouble(s);
	}

	 public boolean getBooleanValue(int valueIndex){
	 	return StringUtil.isTrue(getStringValue(valueIndex));
	 }

	 public Timestamp getTimestampValue(int valueIndex){
		return null;
	 }

	 public Geometry getGeometryValue(int valueIndex){
	    return null;
	 }

	 public Object getUserDefinedValue(int valueIndex){
	   return null;
	 }

}
