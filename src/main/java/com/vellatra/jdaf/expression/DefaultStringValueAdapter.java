package com.vellatra.jdaf.expression;

import com.vividsolutions.jts.geom.Geometry;

import java.sql.Timestamp;

/**
 * <code>DefaultStringValueAdapter</code> is an implementation of the <code>ValueInterface</code>,
 * just always returning the default value.
 * </p>
 * 
 */
public class DefaultStringValueAdapter implements ValueInterface
{
	/**
	 * Every name resolves to this one string value, whatever the index.
	 */
	private String defaultValue = "";

	/**
	 * Create a DefaultStringValueAdapter with a default string value
	 * 
	 * @param defaultValue
	 */
	public DefaultStringValueAdapter(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	/**
	 * Get all indexes in the value object
	 * 
	 * @return always null
	 */
	public int[] getAllIndexes()
	{
		// Null means it has no enumerable entries; CascadingAdapter treats that as an empty list.
		return null;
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
	 * Get a double value from intern index
	 * 
	 * @param valueIndex
	 * @return the value as a double
	 */
	public double getDoubleValue(int valueIndex)
	{
		return 0;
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
	 * Get a string value from intern index
	 * 
	 * @param valueIndex
	 * @return the value as a string
	 */
	public String getStringValue(int valueIndex)
	{
		return defaultValue;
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
	public Object getUserDefinedValue(int valueIndex)
	{
		return null;
	}

	/**
	 * Get the index associated with a variable name
	 * 
	 * @param variableName variable to look up
	 * @return always 0, every variable maps to the default value
	 */
	public int getValueIndex(String variableName)
	{
		// Every name is reported as found, so used as the default in a CascadingAdapter every
		// lookup succeeds.
		return 0;
	}

	/**
	 * Get the value name from intern index
	 * 
	 * @param valueIndex
	 * @return variable name
	 */
	public String getValueName(int valueIndex)
	{
		// Every index reports this same fixed name.
		return "D_E_F_A_U_L_T";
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
	 * Check if value is null
	 * 
	 * @param valueIndex
	 * @return if value is null
	 */
	public boolean isNull(int valueIndex)
	{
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
		return true;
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
	 * Check if value is user defined datatype
	 * 
	 * @param valueIndex
	 * @return if value is user defined datatype
	 */
	public boolean isUserDefined(int valueIndex)
	{
		return false;
	}
}
