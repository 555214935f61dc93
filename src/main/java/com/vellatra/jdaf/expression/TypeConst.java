/*
 * String names of the value types the expression engine handles: boolean, double, string,
 * timestamp and geometry.
 */
package com.vellatra.jdaf.expression;

public class TypeConst {
    public static final String BOOLEAN = "boolean";
    public static final String DOUBLE = "double";
    public static final String JAVA_LANG_STRING = "java.lang.String";
    public static final String JAVA_SQL_TIMESTAMP = "java.sql.Timestamp";
    public static final String COM_VIVIDSOLUTIONS_JTS_GEO_GEOMETRY = "com.vividsolutions.jts.geo.Geometry";
}
