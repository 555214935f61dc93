package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.pcollection.PUtillities;

import java.text.Collator;

  public class NumericStringCompare
  {

    protected static Collator col = PUtillities.getScandinavianCollatorNoAA();

    public static int numericStringCompareNull(String a, String b)
    {
      // Same reference, including both null, counts as equal; null sorts before any string.
      if (a == b)
        return 0;
      else
      if (a == null)
        return -1;
      else
      if (b == null)
        return 1;
      else
        return numericStringCompare(a, b);
    }

    /**
     * Splits both strings into alternating text and digit runs: text runs use the Scandinavian
     * collator, digit runs use numeric value, so "9" sorts before "10".
     */
    public static int numericStringCompare(String a, String b)
    {
      // non-digit parts are compared with the collator,
      // digit parts are compared numerically with numericCompare().

      assert a != null : "Null parameter not allowed";
      assert b != null : "Null parameter not allowed";

      int alen = a.length();
      int blen = b.length();
      int i = 0;  // next character to read in a
      int j = 0;  // next character to read in b

      while (true)
      {
        // scan ahead until a digit is encountered
        // or the end of the string is reached.
        int i2 = i;
        while (i2 < alen && !Character.isDigit(a.charAt(i2)))
          i2++;
        int j2 = j;
        while (j2 < blen && !Character.isDigit(b.charAt(j2)))
          j2++;

        int d = col.compare(a.substring(i, i2), b.substring(j, j2));
        if (d != 0)
          return d;   // there is a difference in non-numeric characters

        i = i2;
        j = j2;

        // scan ahead through any digits, until
        // non-digit characters encountered, or reach end of the string.
        while (i2 < alen && Character.isDigit(a.charAt(i2)))
          i2++;
        while (j2 < blen && Character.isDigit(b.charAt(j2)))
          j2++;

        // both strings are exhausted, so they are equal
        if (i == i2 && j == j2)
          return 0;

        d = numericCompare(a.substring(i, i2), b.substring(j, j2));
        if (d != 0)
          return d;  // numerals are different

        i = i2;
        j = j2;
      }
     }

    /**
     * Expects digit-only strings; a longer number after stripping leading zeros is bigger, so
     * "100" is above "99".
     */
    public static int numericCompare(String a, String b)
    {
      // compare two strings that are entirely numeric, no white space.

      assert a != null : "Null parameter not allowed";
      assert b != null : "Null parameter not allowed";

      int alen = a.length();
      int blen = b.length();
      int i;  // character reading index in a
      int j;  // character reading index in b

      // strip leading zeroes from a and b
      int azeroes = 0;  // how many leading zeroes in a
      for (i = 0;  i < alen;  i++ )
        if (a.charAt(i) != '0')
          break;
        else
          azeroes++;

      int bzeroes = 0;
      for (j = 0;  j < blen;  j++ )
        if (b.charAt(j) != '0')
          break;
        else
          bzeroes++;

      // shorter number is smaller
      int adigits = alen - azeroes;   // number of numerals absent leading zeroes
      int bdigits = blen - bzeroes;

      int d = adigits - bdigits;
      if (d != 0)
        return d;  // difference in length, so no need to go further

      while (i < alen)
      {
        // Lengths match, so comparing numerals from left to right gives numeric order.
        d = a.charAt(i) - b.charAt(j);
        if (d != 0)
          return d;
        i++;
        j++;
      }
      // if equal apart from leading zeroes, return difference in zeroes
      return azeroes - bzeroes;
    }
  }
