/*
 * Base for column type descriptors that convert values between Java representations and bind or
 * read them through JDBC. Every conversion defined here throws a RuntimeException naming the
 * source and target types, so subclasses override only the ones they support. toObject looks up
 * the target type in ColumnTypes by index and hands it the source index, on which its
 * fromObject(int, Object) dispatches. Equality and hashing rest only on getIndex.
 */
package com.vellatra.jdaf.pcollection.types;

import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import oracle.jdbc.OracleStatement;

/**
 * Type indices: 1 Boolean, 2 Double, 3 Integer, 4 Long, 5 String,
 * 6 Timestamp, 7 Blob, 8 Clob, 9 Geometry, 10 Dummy.
 */
public abstract class ColumnType
    implements Serializable {
  public abstract boolean isSetable();

  public abstract boolean isGetable();

  public abstract boolean isDefineable();

  public abstract boolean isReferential();

  public abstract boolean isCustomObject();

  public ColumnType() {
  }

  public String toString() {
    return getName();
  }

  /**
   * Two types are equal exactly when their indexes match. The argument is cast without a check, so
   * a non-ColumnType argument throws ClassCastException.
   */
  public boolean equals(Object o) {
    return getIndex() == ( (ColumnType) o).getIndex();
  }

  public int hashCode() {
    return getIndex();
  }

  /**
   * -1 and a null name are the defaults for types that do not override them; subclasses return
   * their index from the table above.
   */
  public int getIndex() {
    return -1;
  }

  public String getName() {
    return null;
  }

  public int getJDBCSize(int precision) {
    return precision;
  }

  public boolean isAlfanumeric() {
    return false;
  }

  public boolean isBinary() {
    return false;
  }

  public boolean isNumeric() {
    return false;
  }

  public boolean isIntegral() {
    return false;
  }

  public boolean isStructured() {
    return false;
  }

  /**
   * Converts a value held in this type into type outtype. For example, a Boolean type asked for
   * DOUBLE gets the type ColumnTypes returns for DOUBLE and calls its fromObject(BOOLEAN, value).
   */
  public final Object toObject(Object value, int outtype) {
    return ColumnTypes.getInstance().Type(outtype).fromObject(getIndex(),
        value);
  }

  // FROM...
  public Object fromObject(int intype, Object value) {
    throwUnsupportedFrom(intype);
    // Never reached, because throwUnsupportedFrom always throws; the return is there for the
    // compiler.
    return null;
  }

  public Object fromObject(boolean val) {
    throwUnsupportedFrom("boolean");
    return null;
  }

  public Object fromObject(Boolean val) {
    throwUnsupportedFrom(ColumnTypes.BOOLEAN);
    return null;
  }

  public Object fromObject(int val) {
    throwUnsupportedFrom("int");
    return null;
  }

  public Object fromObject(Integer val) {
    throwUnsupportedFrom(ColumnTypes.INT);
    return null;
  }

  public Object fromObject(long val) {
    throwUnsupportedFrom("long");
    return null;
  }

  public Object fromObject(Long val) {
    throwUnsupportedFrom(ColumnTypes.LONG);
    return null;
  }

  public Object fromObject(double val) {
    throwUnsupportedFrom("double");
    return null;
  }

  public Object fromObject(Double val) {
    throwUnsupportedFrom(ColumnTypes.DOUBLE);
    return null;
  }

  public Object fromObject(String val, Object mask) {
    throwUnsupportedFrom("String");
    return null;
  }

  public Object fromObject(Timestamp val) {
    throwUnsupportedFrom(ColumnTypes.TIMESTAMP);
    return null;
  }

  public Object fromObject(Geometry val) {
    throwUnsupportedFrom(ColumnTypes.GEOMETRY);
    return null;
  }

  public Object fromObject(PBlob val) {
    throwUnsupportedFrom(ColumnTypes.PBLOB);
    return null;
  }

  public Object fromObject(byte[] val, Object dummy) {
    throwUnsupportedFrom("byte[]");
    return null;
  }

  public Object fromObject(PClob val) {
    throwUnsupportedFrom(ColumnTypes.PCLOB);
    return null;
  }

  // ... TO
  public boolean toBoolean(Object value) {
    throwUnsupportedTo(ColumnTypes.BOOLEAN);
    return false;
  }

  public double toDouble(Object value) {
    throwUnsupportedTo(ColumnTypes.DOUBLE);
    return 0;
  }

  public int toInt(Object value) {
    throwUnsupportedTo(ColumnTypes.INT);
    return 0;
  }

  public long toLong(Object value) {
    throwUnsupportedTo(ColumnTypes.LONG);
    return 0;
  }

  public byte[] toBytes(Object o) {
    throwUnsupportedTo("byte[]");
    return null;
  }

  /**
   * This is the only to-conversion with a working default. Null maps to null, and any other value,
   * a NullObject included, uses its own toString.
   */
  public String toString(Object value) {
    return value != null ? value.toString() : null;
  }

  public Timestamp toTimestamp(Object value) {
    throwUnsupportedTo(ColumnTypes.TIMESTAMP);
    return null;
  }

  public Geometry toGeometry(Object value) {
    throwUnsupportedTo(ColumnTypes.GEOMETRY);
    return null;
  }

  public PBlob toPBlob(Object value) {
    throwUnsupportedTo(ColumnTypes.PBLOB);
    return null;
  }

  public PClob toPClob(Object value) {
    throwUnsupportedTo(ColumnTypes.PCLOB);
    return null;
  }

  public boolean mapsToJType(int jtype, int csize, int cscale) {
    return false;
  }

  /**
   * This only narrows the column definition when the Oracle driver class loads and the statement
   * is an OracleStatement; otherwise it does nothing. The driver lookup runs again on every call.
   */
  public void defineColumnType(Statement stmt, int idx, int csize, int ncols) throws
      SQLException {
    if (oracleDriverExist() && stmt instanceof OracleStatement) {
      ( (OracleStatement) stmt).defineColumnType(idx, csize, ncols);
    }
  }

  /**
   * Binds SQL NULL of the given JDBC type. Subclasses add an overload that takes the value to
   * bind.
   */
  public void setStatementObject(int idx, PreparedStatement stmt, int jtype) throws
      SQLException {
    stmt.setNull(idx, jtype);
  }

  /**
   * The int variants resolve the type name through ColumnTypes. The String variants cover sources
   * or targets with no index, such as primitives or byte[].
   */
  void throwUnsupportedTo(int toType) {
    throw new RuntimeException("Conversion to " +
                               ColumnTypes.getInstance().Type(toType).getName() +
                               " from " +
                               getName() + " not supported.");
  }

  void throwUnsupportedTo(String type) {
    throw new RuntimeException("Conversion to " + type + " from " +
                               getName() + " not supported.");
  }

  void throwUnsupportedFrom(int fromType) {
    throw new RuntimeException("Conversion from " +
                               ColumnTypes.getInstance().Type(fromType).getName() +
                               " to " +
                               getName() + " not supported.");
  }

  void throwUnsupportedFrom(String typeName) {
    throw new RuntimeException("Conversion from " + typeName + " to " +
                               getName() + " not supported.");
  }

  void throwUnsupportedOperation(String name) {
    throw new RuntimeException(name + " not supported for columntype " +
                               getName() + ".");
  }

  /**
   * The ColumnTypes.NullObject marker counts as null here. The to-methods use this check to return
   * their defaults.
   */
  protected boolean isNotNull(Object val) {
    return val != null && ! (val instanceof ColumnTypes.NullObject);
  }

  /**
   * Any failure to load the class yields false.
   */
  private boolean oracleDriverExist() {
    try {
      Class ora = Class.forName("oracle.jdbc.driver.OracleDriver");
      return ora != null;
    }
    catch (Exception ex) {
      // Swallowed.
      return false;
    }
  }
}
