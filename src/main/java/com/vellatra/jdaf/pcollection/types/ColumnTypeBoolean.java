/*
 * Singleton column type for Boolean values. Numbers map to true when non-zero, and strings follow
 * Boolean.valueOf. On the way out, true becomes 1 and false or null becomes 0. Values are bound
 * with setObject and read with getBoolean, where SQL NULL yields null.
 */
package com.vellatra.jdaf.pcollection.types;

import com.vellatra.jdaf.pcollection.Column;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ColumnTypeBoolean
    extends ColumnType
    implements ColumnTypeGetable, ColumnTypeSetable {
  static ColumnTypeBoolean instance = null;

  /**
   * Creates the shared instance on first call and returns that same one afterwards.
   */
  public static ColumnType getInstance() {
    if (instance == null) {
      instance = new ColumnTypeBoolean();
    }
    return instance;
  }

  public int getIndex() {
    return ColumnTypes.BOOLEAN;
  }

  public String getName() {
    return "Boolean";
  }

  public boolean isIntegral() {
    return true;
  }

  public boolean isSetable() {
    return true;
  }

  public boolean isGetable() {
    return true;
  }

  public boolean isDefineable() {
    return true;
  }

  public boolean isReferential() {
    return false;
  }

  public boolean isCustomObject() {
    return false;
  }

  /**
   * Always 1, whatever the precision.
   */
  public int getJDBCSize(int precision) {
    return 1;
  }

  /**
   * Casts value to the wrapper matching intype, so a value whose class does not match its index
   * throws ClassCastException. For example, (INT, Integer 5) gives TRUE and (DOUBLE, 0.0) gives
   * FALSE. A BOOLEAN value is returned as is, and indexes such as TIMESTAMP reach the base and
   * throw.
   */
  public Object fromObject(int intype, Object value) {
    switch (intype) {
    case ColumnTypes.BOOLEAN:
      return value;
    case ColumnTypes.INT:
      return fromObject( (Integer) value);
    case ColumnTypes.LONG:
      return fromObject( (Long) value);
    case ColumnTypes.DOUBLE:
      return fromObject( (Double) value);
    case ColumnTypes.STRING:
      return fromObject( (String) value, null);
    default:
      return super.fromObject(intype, value);
    }
  }

  public Object fromObject(boolean val) {
    return new Boolean(val);
  }

  public Object fromObject(Boolean val) {
    return val;
  }

  public Object fromObject(double val) {
    return new Boolean(val != 0);
  }

  public Object fromObject(Double val) {
    return val == null ? null : new Boolean(val.doubleValue() != 0);
  }

  public Object fromObject(int val) {
    return new Boolean(val != 0);
  }

  public Object fromObject(Integer val) {
    return val == null ? null : new Boolean(val.intValue() != 0);
  }

  public Object fromObject(long val) {
    return new Boolean(val != 0);
  }

  public Object fromObject(Long val) {
    return val == null ? null : new Boolean(val.longValue() != 0);
  }

  /**
   * Boolean.valueOf gives TRUE only for "true" in any letter case, so "1" or "yes" give FALSE.
   * mask is ignored.
   */
  public Object fromObject(String val, Object mask) {
    return val == null ? null : Boolean.valueOf(val);
  }

  /**
   * Null or NullObject give false; a non-Boolean value throws ClassCastException.
   */
  public boolean toBoolean(Object value) {
    return isNotNull(value) ? ( (Boolean) value).booleanValue() : false;
  }

  public double toDouble(Object value) {
    return isNotNull(value) ? (((Boolean) value).booleanValue() ? 1 : 0) : 0;
  }

  public int toInt(Object value) {
    return isNotNull(value) ? (((Boolean) value).booleanValue() ? 1 : 0) : 0;
  }

  public long toLong(Object value) {
    return isNotNull(value) ? (((Boolean) value).booleanValue() ? 1 : 0) : 0;
  }

  /**
   * Any integer, floating or decimal JDBC type matches, not just BIT.
   */
  public boolean mapsToJType(int jtype, int csize, int cscale) {
    switch (jtype) {
    case Types.BIT:
    case Types.TINYINT:
    case Types.SMALLINT:
    case Types.INTEGER:
    case Types.BIGINT:
    case Types.FLOAT:
    case Types.REAL:
    case Types.DOUBLE:
    case Types.NUMERIC:
    case Types.DECIMAL:
      return true;
    default:
      return false;
    }
  }

  public void setStatementObject(int idx, PreparedStatement stmt, Object value) throws
      SQLException {
    stmt.setObject(idx, value);
  } // setStatementObject()

  /**
   * getBoolean returns false for SQL NULL, so wasNull, which must follow the get, tells NULL apart
   * from false. col is not used.
   */
  public Object getResultSetObject(int idx, ResultSet rs, Column col) throws
      SQLException {
    boolean b = rs.getBoolean(idx);
    return rs.wasNull() ? null : new Boolean(b);
  }

} // class ColumnTypeBoolean
