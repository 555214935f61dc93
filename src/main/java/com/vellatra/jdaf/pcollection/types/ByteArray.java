/*
 * Wraps a byte array as a serializable, comparable value. Arrays are ordered first by length and
 * then by signed byte values. equals and compareTo accept either another wrapper or a raw byte[].
 */
package com.vellatra.jdaf.pcollection.types;

import java.io.Serializable;
import java.util.Arrays;

public class ByteArray
    implements Serializable, Comparable {
  byte[] data;

  ByteArray() {
    data = null;
  }

  ByteArray(byte[] data) {
    this.data = data;
  }

  public byte[] getBytes() {
    return data;
  }

  public void setBytes(byte[] data) {
    this.data = data;
  }

  public boolean equals(Object o) {
    return compareTo(o) == 0;
  }

  public int hashCode() {
    return Arrays.hashCode(data);
  }

  public boolean equals(byte[] o) {
    return compareTo(o) == 0;
  }

  public int compareTo(Object o) {
    if (o instanceof ByteArray) {
      return compareTo( ( (ByteArray)o).getBytes());
    }
    if (o instanceof byte[]) {
      return compareTo( (byte[]) o);
    }
    if (o == null) {
      return 1;
    }
    // Any other object is compared by its string form.
    return toString().compareTo(o.toString());

  }

  /**
   * A shorter array sorts first whatever its content. Equal lengths compare byte by byte as signed
   * values, so {1,2} against {1,-3} gives d = 2 - (-3) = 5 and returns 1. The same reference,
   * including both null, gives 0.
   */
  public int compareTo(byte[] o) {
    if (data == o) {
      return 0;
    }
    if (o == null) {
      return 1;
    }
    if (data == null) {
      return -1;
    }
    int d = data.length - o.length;
    if (d > 0) {
      return 1;
    }
    if (d < 0) {
      return -1;
    }
    for (int i = 0; i < o.length; i++) {
      d = data[i] - o[i];
      if (d != 0) {
        break;
      }
    }
    if (d > 0) {
      return 1;
    }
    if (d < 0) {
      return -1;
    }
    return 0;
  }
}
