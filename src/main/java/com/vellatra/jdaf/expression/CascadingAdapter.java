package com.vellatra.jdaf.expression;

import com.vividsolutions.jts.geom.Geometry;

import java.sql.Timestamp;

/**
 * <code>CascadingAdapter</code> implements a cascading lookup in two ValueInterfaces
 * </p>
 * 
 */
public class CascadingAdapter implements ValueInterface
{

	protected ValueInterface values = null;
	protected ValueInterface defaultValues = null;
	/**
	 * Default indexes are shifted by this offset to keep them apart from primary ones, e.g.
	 * default index 3 becomes 10000003. This assumes the primary adapter never returns an index at
	 * or above it.
	 */
	private static final int IX_INCREEMENT = 10000000;

	/**
	 * Construct an cascading adapter from two ValueInterfaces
	 * 
	 * @param values first value interface
	 * @param defaultValues default value interface
	 * @throws ExprException
	 */
	public CascadingAdapter(ValueInterface values, ValueInterface defaultValues)
			throws ExprException
	{
		// Both adapters must be non-null; the setters throw an ExprException otherwise.
		setValues(values);
		setDefaultValues(defaultValues);
	}

	/**
	 * Add values to the cascading look up
	 * 
	 * @param values
	 * @throws ExprException
	 */
	public void setValues(ValueInterface values) throws ExprException
	{
		if (values == null)
			throw new ExprException("No values");
		this.values = values;
	}

	/**
	 * Add default values to the cascading look up
	 * 
	 * @param defaultValues
	 * @throws ExprException
	 */
	public void setDefaultValues(ValueInterface defaultValues) throws ExprException
	{
		if (defaultValues == null)
			throw new ExprException("No default values");
		this.defaultValues = defaultValues;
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
		// Lookup value
		int ix = values.getValueIndex(variableName);

		// If value not found, look in default set
		if (ix < 0)
		{
			// Primary values take precedence; defaults are consulted only when the name is missing
			// from the primary adapter.
			ix = defaultValues.getValueIndex(variableName);
			if (ix >= 0)
			{
				ix += IX_INCREEMENT;
			}
		}
		return ix;
	}

	/**
	 * Get all unsorted indexes in the value object
	 * <p>
	 * <code>null</code> need not to be included. Also empty strings are acceptable entries
	 * 
	 * @return an array of all indexes
	 */
	@Override
	public int[] getAllIndexes()
	{
		// Get all value indexes
		int[] ix1 = values.getAllIndexes();
		// Null index arrays are treated as empty.
		int[] ix2 = defaultValues.getAllIndexes();
		if (ix1 == null)
			ix1 = new int[0];
		if (ix2 == null)
			ix2 = new int[0];

		// Increment all index numbers in the default index list by a fixed number, to avoid overlap
		// with index number in the list of value indexes
		for (int i = 0; ix2 != null && i < ix2.length; i++)
			ix2[i] += IX_INCREEMENT;

		// Make a joined list of value indexes and default values indexes
		int[] ix = new int[ix1.length + ix2.length];
		System.arraycopy(ix1, 0, ix, 0, ix1.length);
		System.arraycopy(ix2, 0, ix, ix1.length, ix2.length);
		return ix;
	}

	/**
	 * Get the value name from intern index
	 * 
	 * @param valueIndex
	 * @return variabel name
	 */
	public String getValueName(int valueIndex)
	{
		// Indexes at or above the offset go to the default adapter with the offset removed; all
		// others go to the primary adapter unchanged.
		if (valueIndex >= IX_INCREEMENT && defaultValues != null)
			return defaultValues.getValueName(valueIndex - IX_INCREEMENT);
		else
			return values.getValueName(valueIndex);
	}

	/**
	 * Check if value is null
	 * 
	 * @param valueIndex
	 * @return if value is null
	 */
	public boolean isNull(int valueIndex)
	{
		if (valueIndex >= IX_INCREEMENT && defaultValues != null)
			return defaultValues.isNull(valueIndex - IX_INCREEMENT);
		else
			return values.isNull(valueIndex);
	}

	/**
	 * Check if value is numeric
	 * 
	 * @param valueIndex
	 * @return if value is numeric
	 */
	public boolean isNumeric(int valueIndex)
	{
		if (valueIndex >= IX_INCREEMENT && defaultValues != null)
			return defaultValues.isNumeric(valueIndex - IX_INCREEMENT);
		else
			return values.isNumeric(valueIndex);
	}

	/**
	 * Check if value is boolean
	 * 
	 * @param valueIndex
	 * @return if value is boolean
	 */
	public boolean isBoolean(int valueIndex)
	{
		if (valueIndex >= IX_INCREEMENT && defaultValues != null)
			return defaultValues.isBoolean(valueIndex - IX_INCREEMENT);
		else
			return values.isBoolean(valueIndex);
	}

	/**
	 * Check if value is string
	 * 
	 * @param valueIndex
	 * @return if value is string
	 */
	public boolean isString(int valueIndex)
	{
		if (valueIndex >= IX_INCREEMENT && defaultValues != null)
			return defaultValues.isString(valueIndex - IX_INCREEMENT);
		else
			return values.isString(valueIndex);
	}

	/**
	 * Check if value is timestamp
	 * 
	 * @param valueIndex
	 * @return if value is timestamp
	 */
	public boolean isTimestamp(int valueIndex)
	{
		if (valueIndex >= IX_INCREEMENT && defaultValues != null)
			return defaultValues.isTimestamp(valueIndex - IX_INCREEMENT);
		else
			return values.isTimestamp(valueIndex);
	}

	/**
	 * Check if value is user defined datatype
	 * 
	 * @param valueIndex
	 * @return if value is user defined datatype
	 */
	public boolean isUserDefined(int valueIndex)
	{
		if (valueIndex >= IX_INCREEMENT && defaultValues != null)
			return defaultValues.isUserDefined(valueIndex - IX_INCREEMENT);
		else
			return values.isUserDefined(valueIndex);
	}

	/**
	 * Check if value is a geometry
	 * 
	 * @param valueIndex
	 * @return if value is a geometry
	 */
	public boolean isGeometry(int valueIndex)
	{
		if (valueIndex >= IX_INCREEMENT && defaultValues != null)
			return defaultValues.isGeometry(valueIndex - IX_INCREEMENT);
		else
			return values.isGeometry(valueIndex);
	}

	/**
	 * Get a string value from intern index
	 * 
	 * @param valueIndex
	 * @return the value as a string
	 */
	public String getStringValue(int valueIndex)
	{
		if (valueIndex >= IX_INCREEMENT && defaultValues != null)
			return defaultValues.getStringValue(valueIndex - IX_INCREEMENT);
		else
			return values.getStringValue(valueIndex);
	}

	/**
	 * Get a double value from intern index
	 * 
	 * @param valueIndex
	 * @return the value as a double
	 */
	public double getDoubleValue(int valueIndex)
	{
		if (valueIndex >= IX_INCREEMENT && defaultValues != null)
			return defaultValues.getDoubleValue(valueIndex - IX_INCREEMENT);
		else
			return values.getDoubleValue(valueIndex);
	}

	/**
	 * Get a boolean value from intern index
	 * 
	 * @param valueIndex
	 * @return the value as a boolean
	 */
	public boolean getBooleanValue(int valueIndex)
	{
		if (valueIndex >= IX_INCREEMENT && defaultValues != null)
			return defaultValues.getBooleanValue(valueIndex - IX_INCREEMENT);
		else
			return values.getBooleanValue(valueIndex);
	}

	/**
	 * Get a timestamp value from intern index
	 * 
	 * @param valueIndex
	 * @return the value as a timestamp
	 */
	public Timestamp getTimestampValue(int valueIndex)
	{
		if (valueIndex >= IX_INCREEMENT && defaultValues != null)
			return defaultValues.getTimestampValue(valueIndex - IX_INCREEMENT);
		else
			return values.getTimestampValue(valueIndex);
	}

	/**
	 * Get a geometry value from internal index
	 * 
	 * @param valueIndex
	 * @return the value as a geometry
	 */
	public Geometry getGeometryValue(int valueIndex)
	{
		if (valueIndex >= IX_INCREEMENT && defaultValues != null)
			return defaultValues.getGeometryValue(valueIndex - IX_INCREEMENT);
		else
			return values.getGeometryValue(valueIndex);
	}

	/**
	 * Get a user defined value from intern index
	 * 
	 * @param valueIndex
	 * @return the value as an object
	 */
	public Object getUserDefinedValue(int valueIndex)
	{
		if (valueIndex >= IX_INCREEMENT && defaultValues != null)
			return defaultValues.getUserDefinedValue(valueIndex - IX_INCREEMENT);
		else
			return values.getUserDefinedValue(valueIndex);
	}

}
