/*
 * Singleton column type for Double values. Booleans become 1.0 or 0.0, integral wrappers are
 * widened, and strings are parsed by Double.valueOf. Outgoing conversions accept any Number, with
 * null or NullObject giving zero or false. Text output goes through DoubleFormat, binding uses
 * setObject, and reading uses getDouble with wasNull.
 */
package com.vellatra.jdaf.pcollection.types;

import com.vellatra.jdaf.global.DoubleFormat;
import com.vellatra.jdaf.pcollection.Column;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class ColumnTypeDouble
    extends ColumnType
    implements ColumnTypeGetable, ColumnTypeSetable {
  static ColumnTypeDouble instance = null;

  public static ColumnType getInstance() {
    if (instance == null) {
      instance = new ColumnTypeDouble();
    }
    return instance;
  }

  public int getIndex() {
    return ColumnTypes.DOUBLE;
  }

  public String getName() {
    return "Double";
  }

  public boolean isNumeric() {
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
   * Always 80, whatever the precision.
   */
  public int getJDBCSize(int precision) {
    return 80;
  }

  /**
   * Casts value to the wrapper matching intype. For example, (BOOLEAN, TRUE) gives 1.0 and (INT,
   * 3) gives 3.0. A DOUBLE value is returned as is, and unhandled indexes reach the base and
   * throw.
   */
  public Object fromObject(int intype, Object value) {
    switch (intype) {
    case ColumnTypes.BOOLEAN:
      return fromObject( (Boolean) value);
    case ColumnTypes.DOUBLE:
      return value;
    case ColumnTypes.INT:
      return fromObject( (Integer) value);
    case ColumnTypes.LONG:
      return fromObject( (Long) value);
    case ColumnTypes.STRING:
      return fromObject( (String) value, null);
    default:
      return super.fromObject(intype, value);
    }
  }

  public Object fromObject(boolean val) {
    return new Double(val ? 1 : 0);
  }

  public Object fromObject(Boolean val) {
    return val == null ? null : new Double(val.booleanValue() ? 1 : 0);
  }

  public Object fromObject(double val) {
    return new Double(val);
  }

  public Object fromObject(Double val) {
    return val;
  }

  public Object fromObject(int val) {
    return new Double(val);
  }

  public Object fromObject(Integer val) {
    return val == null ? null : new Double(val.doubleValue());
  }

  public Object fromObject(long val) {
    return new Double(val);
  }

  public Object fromObject(Long val) {
    return val == null ? null : new Double(val.doubleValue());
  }

  /**
   * Double.valueOf trims surrounding whitespace and accepts exponents, so " 1e3 " gives 1000.0. A
   * malformed string throws NumberFormatException, and mask is ignored.
   */
  public Object fromObject(String val, Object mask) {
    return val == null ? null : Double.valueOf(val);
  }

  /**
   * Converts a Double object to Boolean.
   * @param value
   * @return boolean. <b>True</b> if <b>value</b> != 0
   */
  public boolean toBoolean(Object value) {
    return isNotNull(value) ? ( (Number) value).doubleValue() != 0 : false;
  }

  public double toDouble(Object value) {
    return isNotNull(value) ? ( (Number) value).doubleValue() : 0;
  }

  /**
   * For a Double, intValue truncates toward zero and clamps to the int range, so 2.9 gives 2 and
   * -2.9 gives -2. NaN gives 0.
   */
  public int toInt(Object value) {
    return isNotNull(value) ? ( (Number) value).intValue() : 0;
  }

  public long toLong(Object value) {
    return isNotNull(value) ? ( (Number) value).longValue() : 0;
  }

  /**
   * Only Double instances are formatted by DoubleFormat; other Numbers, such as Integer, use their
   * own toString. The method synchronizes on the shared instance.
   */
  public synchronized String toString(Object value) {
    if (!isNotNull(value)) {
      return null;
    }
    if (value instanceof Double) {
      return DoubleFormat.format( (Double) value);
    }
    return super.toString(value);
  }

  /**
   * Unlike the Boolean type, integer JDBC types such as INTEGER and BIGINT do not match here.
   */
  public boolean mapsToJType(int jtype, int csize, int cscale) {
    switch (jtype) {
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
  }

  /**
   * getDouble returns 0 for SQL NULL, so wasNull tells NULL apart from zero. Only a
   * RuntimeException is logged, with column name and row number, before being rethrown; an
   * SQLException passes through without logging.
   */
  public Object getResultSetObject(int idx, ResultSet rs, Column col) throws
      SQLException {
    try {
      double d = rs.getDouble(idx);
      return rs.wasNull() ? null : new Double(d);
    } catch (RuntimeException ex) {
      System.out.println("Fejl ved hent af kolonnedata for " + col.getName() +
                         ", Row # = " + rs.getRow());
      throw ex;
    }

  } // getResultSetObject()

} // class ColumnTypeDouble
