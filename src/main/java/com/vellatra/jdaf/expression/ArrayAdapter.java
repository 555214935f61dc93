package com.vellatra.jdaf.expression;

import com.vividsolutions.jts.geom.Geometry;

import java.sql.Timestamp;

/**
 * <code>ArrayAdapter</code> wraps a pair of arrays (String[], double[]) into a ValueInterface.
 * </p>
 * The <code>ArrayAdapter</code> is based on pairs of <i>variable name</i>,<i>value</i>.
 * </p>
 * 
 */
public class ArrayAdapter implements ValueInterface
{
	/**
	 * Index i refers to names[i] and to the value at the same position in whichever value array
	 * was set.
	 */
	String[] names = null;
	double[] valuesDouble = null;
	String[] valuesString = null;

	public ArrayAdapter()
	{
	}

	/**
	 * Both arrays are kept by reference, not copied.
	 */
	public ArrayAdapter(String[] names, double[] values) throws Exception
	{
		setArrays(names, values);
	}

	public ArrayAdapter(String[] names, String[] values) throws Exception
	{
		setArrays(names, values);
	}

	/**
	 * Throws if either array is null or the lengths differ. Setting the other array type later
	 * leaves this one in place, so both can be non-null.
	 */
	public void setArrays(String[] names, double[] values) throws Exception
	{
		if (names == null || values == null)
			throw new Exception("names[] and values[] can't be null");

		if (names.length != values.length)
			throw new Exception("names[] and values[] must have same size");

		this.names = names;
		this.valuesDouble = values;
	}

	public void setArrays(String[] names, String[] values) throws Exception
	{
		if (names == null || values == null)
			throw new Exception("names[] and values[] can't be null");

		if (names.length != values.length)
			throw new Exception("names[] and values[] must have same size");

		this.names = names;
		this.valuesString = values;
	}

	/**
	 * Get the index associated with a variable name
	 * 
	 * @param variableName variable to look up
	 * @return an internal index or -1 if variable is not found
	 */
	@Override
	public int getValueIndex(String variableName)
	{
		// Name matching ignores case, and the first match wins on duplicate names. Throws if no
		// arrays have been set.
		for (int i = 0; i < names.length; i++)
		{
			if (variableName.equalsIgnoreCase(names[i]))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Get all indexes in the value object
	 * 
	 * @return an array of all indexes
	 */
	@Override
	public int[] getAllIndexes()
	{
		int[] ix = new int[names.length];
		for (int i = 0; i < names.length; i++)
		{
			ix[i] = i;
		}
		return ix;
	}

	/**
	 * Get the value name from internam index
	 * 
	 * @param valueIndex
	 * @return variabel name
	 */
	public String getValueName(int valueIndex)
	{
		return names[valueIndex];
	}

	/**
	 * Check if value is null
	 * 
	 * @param valueIndex
	 * @return if value is null
	 */
	public boolean isNull(int valueIndex)
	{
		// Entries are never reported as null, whatever the array holds.
		return false;
	}

	/**
	 * Check if value is numeric
	 * 
	 * @param valueIndex
	 * @return if value is numeric
	 */
	public boolean isNumeric(int valueIndex)
	{
		// The type follows only from which array was set, not from valueIndex.
		return valuesDouble != null;
	}

	/**
	 * Check if value is boolean
	 * 
	 * @param valueIndex
	 * @return if value is boolean
	 */
	public boolean isBoolean(int valueIndex)
	{
		return false;
	}

	/**
	 * Check if value is string
	 * 
	 * @param valueIndex
	 * @return if value is string
	 */
	public boolean isString(int valueIndex)
	{
		return valuesString != null;
	}

	/**
	 * Check if value is timestamp
	 * 
	 * @param valueIndex
	 * @return if value is timestamp
	 */
	public boolean isTimestamp(int valueIndex)
	{
		return false;
	}

	/**
	 * Check if value is a geometry
	 * 
	 * @param valueIndex
	 * @return if value is a geometry
	 */
	public boolean isGeometry(int valueIndex)
	{
		return false;
	}

	/**
	 * Check if value is user defined datatype
	 * 
	 * @param valueIndex
	 * @return if value is user defined datatype
	 */
	@Override
	public boolean isUserDefined(int valueIndex)
	{
		return false;
	}

	/**
	 * Get a string value from intern index
	 * 
	 * @param valueIndex
	 * @return the value as a string
	 */
	public String getStringValue(int valueIndex)
	{
		// Throws if only doubles were set.
		return valuesString[valueIndex];
	}

	/**
	 * Get a geometry value from intern index
	 * 
	 * @param valueIndex
	 * @return the value as a geometry
	 */
	public Geometry getGeometryValue(int valueIndex)
	{
		return null;
	}

	/**
	 * Get a double value from intern index
	 * 
	 * @param valueIndex
	 * @return the value as a double
	 */
	public double getDoubleValue(int valueIndex)
	{
		return valuesDouble[valueIndex];
	}

	/**
	 * Get a boolean value from intern index
	 * 
	 * @param valueIndex
	 * @return the value as a boolean
	 */
	public boolean getBooleanValue(int valueIndex)
	{
		return false;
	}

	/**
	 * Get a timestamp value from intern index
	 * 
	 * @param valueIndex
	 * @return the value as a timestamp
	 */
	public Timestamp getTimestampValue(int valueIndex)
	{
		return null;
	}

	/**
	 * Get a user defined value from intern index
	 * 
	 * @param valueIndex
	 * @return the value as a user defined object
	 */
	@Override
	public Object getUserDefinedValue(int valueIndex)
	{
		return null;
	}

}
