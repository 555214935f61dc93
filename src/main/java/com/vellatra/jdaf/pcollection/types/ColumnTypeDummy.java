/*
 * Singleton column type whose conversions mostly do not throw. fromObject with a type index
 * returns the value unchanged. The typed fromObject overloads and the to-methods return null, 0,
 * or for toBoolean true, except the Geometry ones, which still throw from the base. It claims
 * every category flag and is gettable and settable but not defineable.
 */
package com.vellatra.jdaf.pcollection.types;

import java.sql.Timestamp;

public class ColumnTypeDummy
    extends ColumnType {
  static ColumnTypeDummy instance = null;

  public static ColumnType getInstance() {
    if (instance == null) {
      instance = new ColumnTypeDummy();
    }
    return instance;
  }

  public int getIndex() {
    return ColumnTypes.DUMMY;
  }

  /**
   * With a null name, toString() returns null and error messages naming this type print "null".
   */
  public String getName() {
    return null;
  }

  public int getJDBCSize(int precision) {
    return precision;
  }

  public boolean isAlfanumeric() {
    return true;
  }

  public boolean isBinary() {
    return true;
  }

  public boolean isNumeric() {
    return true;
  }

  public boolean isIntegral() {
    return true;
  }

  public boolean isStructured() {
    return true;
  }

  public boolean isSetable() {
    return true;
  }

  public boolean isGetable() {
    return true;
  }

  public boolean isDefineable() {
    return false;
  }

  public boolean isReferential() {
    return false;
  }

  public boolean isCustomObject() {
    return false;
  }

  /**
   * Passes value through unchanged whatever intype is, so toObject into this type is the identity.
   */
  public Object fromObject(int intype, Object value) {
    return value;
  }

  public Object fromObject(boolean val) {
    return null;
  }

  public Object fromObject(Boolean val) {
    return null;
  }

  public Object fromObject(int val) {
    return null;
  }

  public Object fromObject(Integer val) {
    return null;
  }

  public Object fromObject(long val) {
    return null;
  }

  public Object fromObject(Long val) {
    return null;
  }

  public Object fromObject(double val) {
    return null;
  }

  public Object fromObject(Double val) {
    return null;
  }

  public Object fromObject(String val, Object mask) {
    return null;
  }

  public Object fromObject(Timestamp val) {
    return null;
  }

  public Object fromObject(PBlob val) {
    return null;
  }

  public Object fromObject(byte[] val, Object dummy) {
    return null;
  }

  public Object fromObject(PClob val) {
    return null;
  }

  /**
   * Always true, even for null.
   */
  public boolean toBoolean(Object value) {
    return true;
  }

  public double toDouble(Object value) {
    return 0;
  }

  public int toInt(Object value) {
    return 0;
  }

  public long toLong(Object value) {
    return 0;
  }

  public byte[] toBytes(Object o) {
    return null;
  }

  /**
   * Always null, unlike the base, which returns value.toString().
   */
  public String toString(Object value) {
    return null;
  }

  public Timestamp toTimestamp(Object value) {
    return null;
  }

  public PBlob toPBlob(Object value) {
    return null;
  }

  public PClob toPClob(Object value) {
    return null;
  }
}
