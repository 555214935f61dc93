/*
 * Index-based view of a set of named values for expression evaluation. A name is resolved once to
 * an index with getValueIndex, and the type predicates and typed getters are then called with that
 * index. getAllIndexes and getValueName let a caller enumerate every value.
 */
package com.vellatra.jdaf.expression;

import com.vividsolutions.jts.geom.Geometry;

import java.sql.Timestamp;

public interface ValueInterface {
    public int getValueIndex(String variableName);
    public int[] getAllIndexes();
    public String getValueName(int valueIndex);
    public boolean isNull(int valueIndex);
    public boolean isString(int valueIndex);
    public boolean isNumeric(int valueIndex);
    public boolean isBoolean(int valueIndex);
    public boolean isTimestamp(int valueIndex);
    public boolean isGeometry(int valueIndex);
    public boolean isUserDefined(int valueIndex);
    public String getStringValue(int valueIndex);
    public double getDoubleValue(int valueIndex);
    public boolean getBooleanValue(int valueIndex);
    public Timestamp getTimestampValue(int valueIndex);
    public Geometry getGeometryValue(int valueIndex);    
    public Object getUserDefinedValue(int valueIndex);
}
