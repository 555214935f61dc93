/*
 * Checks PUtillities.compare against expected orderings, asserting only the sign of each result
 * because compare returns differences of varying size.
 */
package com.vellatra.jdaf.pcollection;

import org.junit.Assert;
import org.junit.Test;

public class PUtilitiesTest
{
   /**
    * Passes when the actual and expected values are both negative, both zero or both positive.
    */
   private void dotestcompare(String a, String b, int expected)
   {
      Assert.assertTrue(sameSign(PUtillities.compare(a,b), expected));
   }

   @Test 
   public void testCompare()
   {
      
      dotestcompare("00 - 5 cm","6 - 010 cm", -1);
      dotestcompare("011 - 15 cm","6 - 010 cm", 1);
      dotestcompare("016 - 20 cm","6 - 010 cm", 1);
      dotestcompare("021 - 25 cm","6 - 010 cm", 1);
      dotestcompare("026 - ? cm","6 - 010 cm", 1);
      dotestcompare("06 - 8 cm","6 - 010 cm", -1);
      dotestcompare("06 - 11 cm","6 - 010 cm", 1);
      dotestcompare("06 - 10 cm","6 - 010 cm", 0);
      dotestcompare("06 - 10 cm","6 - 010 cm ", -1);
      dotestcompare("06 - 10 cm ","6 - 010 cm", 1);
      dotestcompare("0000006 - 10 cm","6 - 10 cm", 1);
      dotestcompare(null, "", -1);
      dotestcompare("", null,1);
      dotestcompare(null, null, 0);
      dotestcompare("", "", 0);
      dotestcompare("a", "a",0);
      dotestcompare("1", "1",0);
      // An empty string sorts before any text.
      dotestcompare("abc", "",1);
      dotestcompare("", "abc",-1);
      
      dotestcompare("100", "99",1);
      dotestcompare("99", "100",-1);
      // "0" and "00" are numerically equal, so the lengths decide: 1 - 2 = -1.
      dotestcompare("0", "00",-1);
      dotestcompare("1", "01",-1);
      dotestcompare("01", "001",-1);
      
      dotestcompare("æ", "ø",-1);
      dotestcompare("æ", "Ø",-1);
      dotestcompare("Æ", "ø",-1);
      dotestcompare("Æ", "Ø",-1);

      // Under the default collator, "aa" is one letter ranked between ø and å, which these two
      // groups assert.
      dotestcompare("ø", "aa",-1);
      dotestcompare("ø", "AA",-1);
      dotestcompare("Ø", "aa",-1);
      dotestcompare("Ø", "AA",-1);

      dotestcompare("aa", "å",-1);
      dotestcompare("aa", "Å",-1);
      dotestcompare("AA", "å",-1);
      dotestcompare("AA", "Å",-1);

      dotestcompare("e", "é",-1);
      dotestcompare("e", "É",-1);
      dotestcompare("E", "é",-1);
      dotestcompare("E", "É",-1);

      dotestcompare("é", "f",-1);
      dotestcompare("é", "F",-1);
      dotestcompare("É", "f",-1);
      dotestcompare("É", "F",-1);

      dotestcompare("å", "ä",-1);
      dotestcompare("å", "Ä",-1);
      dotestcompare("Å", "ä",-1);
      dotestcompare("Å", "Ä",-1);

      dotestcompare("ä", "ö",-1);
      dotestcompare("ä", "Ö",-1);
      dotestcompare("Ä", "ö",-1);
      dotestcompare("Ä", "Ö", -1);
      
      // A string that another begins with sorts first.
      dotestcompare("1", "1a",-1);
      dotestcompare("1", "9",-1);
      dotestcompare("10", "9",1);
      dotestcompare("2a", "2aa", -1);
      
      // Positive because the leading "Aa" is the contraction placed after z, so it ranks above
      // "B".
      dotestcompare("Aalborg", "Ballerup", 1);
   }
   
   private static boolean sameSign(int a, int b)
   {
      if (a==0 && b==0)
      return true;
      if (a<0 && b<0)
         return true;
      if (a>0 && b>0)
            return true;
      return false;         
   }   
}
