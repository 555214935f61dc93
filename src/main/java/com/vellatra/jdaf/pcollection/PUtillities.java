/*
 * Provides a natural-order string comparison and the two collators built for it. Runs of digits
 * are compared by numeric value, and runs of other characters by a Scandinavian collation. Both
 * collators are created once in the static initializer. compare uses the first one, and the
 * Comparator form delegates to the static method through toString().
 */
package com.vellatra.jdaf.pcollection;

import com.vellatra.jdaf.log.server.JdafLogger;

import java.math.BigInteger;
import java.text.RuleBasedCollator;
import java.util.Comparator;

public final class PUtillities implements Comparator
{
	/**
	 * Both stay null if building the rules fails, because the initializer only logs the exception.
	 */
	private static RuleBasedCollator scandinavianCollator = null;
	private static RuleBasedCollator scandinavianCollatorNoAA = null;
	
	static
	 {
	 	// æ, ø, aa, å, ä and ö are placed after z in that order, with "aa" as a contraction that
	 	// sorts as one letter between ø and å.
	 	String scandinavian = " < ' '" + 
	 	" < 0 < 1 < 2 < 3 < 4 < 5 < 6 < 7 < 8 < 9" +
	 	" < a,A < b,B < c,C < d,D < e,E < f,F < g,G < h,H < i,I < j,J" +
	 	"< k,K< l,L< m,M< n,N< o,O< p,P< q,Q< r,R< s,S< t,T< u,U< v,V< w,W< x,X< y,Y,ü,Ü < z,Z" +
	 	"< æ,Æ < ø,Ø < aa,Aa,AA < å,Å < ä,Ä < ö,Ö";
	 	
	 	// Identical except that "aa" has no entry, so it sorts as two separate a's.
	 	String scandinavian_no_aa = " < ' '" + 
	 	" < 0 < 1 < 2 < 3 < 4 < 5 < 6 < 7 < 8 < 9" +
	 	" < a,A < b,B < c,C < d,D < e,E < f,F < g,G < h,H < i,I < j,J" +
	 	"< k,K< l,L< m,M< n,N< o,O< p,P< q,Q< r,R< s,S< t,T< u,U< v,V< w,W< x,X< y,Y,ü,Ü < z,Z" +
	 	"< æ,Æ < ø,Ø < å,Å < ä,Ä < ö,Ö";
	 
	 	try
	 	{
	 		scandinavianCollator = new RuleBasedCollator(scandinavian);
	 		scandinavianCollatorNoAA = new RuleBasedCollator(scandinavian_no_aa);
	 	}
	 	catch(Exception exc)
	 	{
	 		new JdafLogger(PUtillities.class).error(exc);
	 	}
	 }	
	 
	 public static RuleBasedCollator getScandinavianCollator()
	 {
	 	return scandinavianCollator;
	 }
	 public static RuleBasedCollator getScandinavianCollatorNoAA()
	 {
	 	return scandinavianCollatorNoAA;
	 }
    public static void main(String arg[])
     {
 
       // Prints true for each case where compare returns the exact value expected. For example,
       // the first runs "00" and "6" differ, giving 0 - 6 = -6.
       System.out.println(-6 == compare("00 - 5 cm","6 - 010 cm"));
       System.out.println(5 == compare("011 - 15 cm","6 - 010 cm"));
       System.out.println(10 == compare("016 - 20 cm","6 - 010 cm"));
       System.out.println(15 == compare("021 - 25 cm","6 - 010 cm"));
       System.out.println(20 == compare("026 - ? cm","6 - 010 cm"));
       System.out.println(-2 == compare("06 - 8 cm","6 - 010 cm"));
       System.out.println(1 == compare("06 - 11 cm","6 - 010 cm"));
       System.out.println(0 == compare("06 - 10 cm","6 - 010 cm"));
       System.out.println(-1 == compare("06 - 10 cm","6 - 010 cm "));
       System.out.println(1 == compare("06 - 10 cm ","6 - 010 cm"));
       System.out.println(6 == compare("0000006 - 10 cm","6 - 10 cm"));
       System.out.println(-1 == compare(null, ""));
       System.out.println(1 == compare("", null));
       System.out.println(0 == compare(null, null));
     }   
     
     public int compare(Object o1, Object o2)
     {
        return compare(o1.toString(), o2.toString());
     }
     
     public static int compare(String a, String b)
     {
     	// A null string sorts before any non-null one, and two nulls are equal.
     	if (a==null)
     		if (b!=null)
     			return -1;
     		else 
     			return 0;
     	if (b==null)
     		return 1;
     	
        int j0 = 0;
        int acl = a.length();
        int k0 = 0;
        int bcl = b.length();
        // Each pass finds the next maximal run of digits or of non-digits in both strings,
        // starting at j0 and k0, and compares the two runs. A digit run sorts before a text run at
        // the same position, giving -1 or 1.
        while (j0 < acl && k0 < bcl) {
            boolean aAtDigit = Character.isDigit(a.charAt(j0));
            int j1 = j0 + 1;
            for (; j1 < acl && aAtDigit == Character.isDigit(a.charAt(j1)); j1++);
            boolean bAtDigit = Character.isDigit(b.charAt(k0));
            int k1 = k0 + 1;
            for (; k1 < bcl && bAtDigit == Character.isDigit(b.charAt(k1)); k1++);
            if (aAtDigit != bAtDigit) {
                if (aAtDigit) {
                    return -1;
                } else {
                    return 1;
                }
            }
            String sa = a.substring(j0, j1);
            String sb = b.substring(k0, k1);
            // Digit runs are compared as arbitrary-size numbers; the difference is clamped to the
            // int range.
            int d = aAtDigit ? new BigInteger(sa).subtract(new BigInteger(sb))
                    .max(BigInteger.valueOf(Integer.MIN_VALUE)).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue()
                    : scandinavianCollator.compare(sa,sb);
            // The first differing run decides. For "026 - ? cm" against "6 - 010 cm" the numeric
            // difference 26 - 6 = 20 is returned at once.
            if (d != 0) return d;
            j0 = j1;
            k0 = k1;
        }
        // When one string is exhausted before the other, the shorter sorts first; when both are
        // exhausted, the result is the difference of the offsets reached.
        if (j0 < acl || k0 < bcl)
            return (acl - j0) - (bcl - k0);
        // Reached only when every run matched and both strings ended together, so this is the
        // length difference. Extra leading zeros therefore sort later: "0000006 - 10 cm" against
        // "6 - 10 cm" gives 15 - 9 = 6.
        return j0 - k0;
     }
}
