/*
 * Checks NumericStringCompare.numericStringCompareNull against expected orderings, comparing only
 * the sign of the result. It covers leading zeros, runs of digits inside text, nulls, and the
 * order the collator gives to Nordic and accented letters.
 */
package com.vellatra.jdaf.pcollection.action;

import org.junit.Assert;
import org.junit.Test;

public class NumericStringCompareTest
  {

    private void dotestcompare(String a, String b, int expected)
    {
      Assert.assertTrue(sameSign(NumericStringCompare.numericStringCompareNull(a, b), expected));
    }

    @Test public void testCompare()
    {
      dotestcompare("", "", 0);
      dotestcompare("abc", "abc", 0);
      dotestcompare("0", "0", 0);
      // Equal numbers are ordered by leading zeros: "0" and "00" both have no significant digits,
      // so the result is 1 - 2 = -1.
      dotestcompare("0", "00", -1);
      dotestcompare("1", "1", 0);
      dotestcompare("1", "01", -1);
      dotestcompare("01", "1", +1);

      // The first digit runs decide: "00" has no significant digits and "6" has one, so the
      // difference is 0 - 1 = -1.
      dotestcompare("00 - 5 cm", "6 - 010 cm", -1);
      dotestcompare("011 - 15 cm", "6 - 010 cm", +1);
      dotestcompare("016 - 20 cm", "6 - 010 cm", +1);
      dotestcompare("021 - 25 cm", "6 - 010 cm", +1);
      dotestcompare("026 - ? cm", "6 - 010 cm", +1);
      dotestcompare("06 - 8 cm", "6 - 010 cm", +1);
      dotestcompare("06 - 11 cm", "6 - 010 cm", +1);
      // "06" and "6" share the digit 6 and differ only in zeros, 1 - 0 = +1, which settles the
      // result before any trailing space is reached.
      dotestcompare("06 - 10 cm", "6 - 010 cm", +1);
      dotestcompare("06 - 10 cm", "6 - 010 cm ", +1);
      dotestcompare("06 - 10 cm ", "6 - 010 cm", +1);
      dotestcompare("0000006 - 10 cm", "6 - 10 cm", +1);

      // null comparisons
      dotestcompare(null, "", -1);
      // Null sorts before every string, including the empty one, and two nulls are equal.
      dotestcompare("", null, 1);
      dotestcompare(null, null, 0);
      dotestcompare("", "", 0);
      dotestcompare("a", "a", 0);
      dotestcompare("1", "1", 0);

      dotestcompare("abc", "", 1);
      dotestcompare("", "abc", -1);
      // A longer run of significant digits is larger, here 3 digits against 2.
      dotestcompare("100", "99", 1);
      dotestcompare("99", "100", -1);
      dotestcompare("0", "00", -1);
      dotestcompare("1", "01", -1);
      dotestcompare("01", "001", -1);

      // Nordic characters

      // Æ is less than Ø
      dotestcompare("\u00E6", "\u00F8", -1);
      dotestcompare("\u00E6", "\u00D8", -1);
      dotestcompare("\u00C6", "\u00F8", -1);
      dotestcompare("\u00C6", "\u00D8", -1);

      // \u00E9 is less than f
      dotestcompare("e", "\u00E9", -1);
      dotestcompare("e", "\u00C9", -1);
      dotestcompare("E", "\u00E9", -1);
      dotestcompare("E", "\u00C9", -1);
      dotestcompare("\u00E9", "f", -1);
      dotestcompare("\u00E9", "F", -1);
      dotestcompare("\u00C9", "f", -1);
      dotestcompare("\u00C9", "F", -1);

      // Å is less than Ä
      dotestcompare("\u00E5", "\u00E4", -1);
      dotestcompare("\u00E5", "\u00C4", -1);
      dotestcompare("\u00C5", "\u00E4", -1);
      dotestcompare("\u00C5", "\u00C4", -1);

      // Ä is less than Ö
      dotestcompare("\u00E4", "\u00F6", -1);
      dotestcompare("\u00E4", "\u00D6", -1);
      dotestcompare("\u00C4", "\u00F6", -1);
      dotestcompare("\u00C4", "\u00D6", -1);


      // "1" and "1a" match in the digit run, then the empty remainder sorts before "a".
      dotestcompare("1", "1a", -1);
      dotestcompare("1", "9", -1);
      dotestcompare("10", "9", +1);
      dotestcompare("2a", "2aa", -1);
    }

    /**
     * Only signs matter, since the comparator returns differences of any size.
     */
    private static boolean sameSign(int a, int b)
    {
      if (a == 0 && b == 0)
        return true;
      else
      if (a < 0 && b < 0)
        return true;
      else
      if (a > 0 && b > 0)
        return true;
      else
        return false;
    }
  }
