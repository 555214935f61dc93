/*
 * Parses expression strings with the expression package's classes, evaluates each one and prints
 * the text next to its result, with one numbered example per method. Most examples evaluate with
 * no context. Others first build a RowList or Row from ColumnMetadata and evaluate through
 * RowAdapter, and one joins two rows under prefixes with a NamespaceAdapter. Each method catches
 * its own exceptions and prints them, so a failing expression skips only the rest of that method.
 * Lexer.setDefaultUseEscaping is a static call whose effect reaches past a single method;
 * eksempel_31 switches it on and back off.
 */
package com.vellatra.jdaf.expression;

import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;

import java.sql.Timestamp;

/**
 * Holds the examples as public no-argument void methods named eksempel_N, and most lines they
 * print start with the example's number.
 */
class Test1 {

  /**
   * Checks parentheses, precedence and left-to-right grouping in numeric expressions; grouped from
   * the left, 1-2-3 is (1-2)-3 = -4, while grouped from the right it would be 1-(2-3) = 2; 3*2/3*4
   * read left to right is 6/3*4 = 8, whereas 3*2/(3*4) would be 0.5.
   */
  public void eksempel_1() {
    try {
      String  udtryk1   = "(1)/1";
      String  udtryk2   = "1+2*3";
      String  udtryk3   = "1-2-3";
      String  udtryk4   = "3*2/3*4";
     
      NumExpression e1  = new NumExpression(udtryk1);
      NumExpression e2  = new NumExpression(udtryk2);
      NumExpression e3  = new NumExpression(udtryk3);
      NumExpression e4  = new NumExpression(udtryk4);
      
      // The no-argument evaluate supplies no row or namespace, so these texts use only literals.
      double resultat1   = e1.evaluate();
      double resultat2   = e2.evaluate();
      double resultat3   = e3.evaluate();
      double resultat4   = e4.evaluate();
      
      System.out.println("1: " + udtryk1 + "  =>  " + resultat1);
      System.out.println("1: " + udtryk2 + "  =>  " + resultat2);
      System.out.println("1: " + udtryk3 + "  =>  " + resultat3);
      System.out.println("1: " + udtryk4 + "  =>  " + resultat4);
    }
    catch (Exception e) {
      // An exception from any of the four constructions or evaluations lands here, and the
      // printlns after the failing call are skipped.
      e.printStackTrace();
    }
  }

  /**
   * Runs StringExpression on pure string concatenation, on a purely numeric text and on a mix
   * where numbers come before strings, so the output shows how + is resolved when operand kinds
   * differ in a string-typed expression.
   */
  public void eksempel_2() {
    try {
      String  udtryk1   = " 'abc' + 'def' + 'ghi'";
      String  udtryk2   = "1 + 2 * 3";
      String  udtryk3   = " 1 + 2 * 3 + 'def' + 'ghi'";

      StringExpression e1  = new StringExpression(udtryk1);
      StringExpression e2  = new StringExpression(udtryk2);
      StringExpression e3  = new StringExpression(udtryk3);
      
      String resultat1   = e1.evaluate();
      String resultat2   = e2.evaluate();
      String resultat3   = e3.evaluate();

      System.out.println("2: " + udtryk1 + "  =>  " + resultat1);
      System.out.println("2: " + udtryk2 + "  =>  " + resultat2);
      System.out.println("2: " + udtryk3 + "  =>  " + resultat3);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * With usual precedence 1+2*3 is 7, so the comparison is true, the parenthesised or is true and
   * its not is false, which makes the whole and-chain false whatever the last term gives; the text
   * uses both = and == for equality.
   */
  public void eksempel_3() {
    try {
      String  udtryk = "true and  not (1+2*3=7 or not 2<=3) and not 'abc' == 'ole'";
      Predicate p   = new Predicate(udtryk);

      boolean res           = p.evaluate();
      System.out.println("3: " + udtryk + "  =>  " + res);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Evaluates one Predicate against each of three rows in a two-column RowList; the stored names
   * are capitalised while the expression compares lowercase literals, and the text writes Alder
   * where the column is named alder.
   */
  public void eksempel_4() {
    try {
      String  udtryk  = "Alder=40 and (navn='anna' or navn='bent') or (Alder=40 and not navn='carl')";
      Predicate p   = new Predicate(udtryk);

      ColumnMetadata[] cm  = {  new ColumnMetadata("navn",ColumnTypes.STRING),
                                new ColumnMetadata("alder",ColumnTypes.DOUBLE)};
      // The rows made by rl.createRow below are the ones the loop later reads back through
      // rl.size() and rl.row(i).
      RowList rl            = new RowList(new RowMetadata("", cm));

      Row r = rl.createRow();
      r.column("navn").set("Anna");
      r.column("alder").set(40);

      r = rl.createRow();
      r.column("navn").set("Bent");
      r.column("alder").set(28);

      r = rl.createRow();
      r.column("navn").set("Carl");
      r.column("alder").set(40);

      // Short-circuiting is switched off once, before the loop, so every row is evaluated with the
      // same setting.
      p.useShortCircuitEvaluation(false);
      for (int i=0;i<rl.size();i++) {
        // Each row gets a fresh RowAdapter carrying the row and its index, while the same
        // Predicate is reused for all rows.
        boolean res           = p.evaluate(new RowAdapter(rl.row(i),i));
        System.out.println("4: (" + udtryk + ")  AND  navn='" + rl.row(i).column("navn").toString() + "'   =>  " + res);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
    

  /**
   * trim(' ab'+'cdef ') concatenates to ' abcdef ' before trimming, so substr works on 'abcdef';
   * counted from 1, position 4 is 'd' and three characters give 'def', while counted from 0 only
   * 'ef' would remain.
   */
  public void eksempel_5() {
    try {
      String  udtryk  = "'abc' + substr( trim(' ab'+'cdef '), 4,3)";

      StringExpression e   = new StringExpression(udtryk);
      String resultat           = e.evaluate();
      System.out.println("5: " + udtryk + "  =>  " + resultat);

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Puts string functions inside a numeric expression: index and length take strings, + adds their
   * numeric results, and Max combines that sum with 1; the names are written with a space before
   * the parenthesis.
   */
  public void eksempel_6() {
    try {
      String  udtryk         = "Max (index ('abcde', 'cd') + length('cd'), 1)";
      
      NumExpression e   = new NumExpression(udtryk);
      double resultat           = e.evaluate();

      System.out.println("6: " + udtryk + "  =>  " + resultat);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Covers in-lists where the value is first, in the middle, present twice, absent although
   * similar items exist ('xx', ' xx'), padded with spaces that must match, numeric, a single
   * element, and an empty list.
   */
  public void eksempel_7() {
    try {
      // The loop runs up to udtryk.length, so any slot left unassigned would reach new Predicate
      // as null.
      String[]  udtryk  = new String[8];
      udtryk[0]         = "'abc' in ('abc', 'c', 'fer', 'cba', '123')";
      udtryk[1]         = "'abc' in ('fs df', 'abc', 'c', 'fer', 'cba', '123')";
      udtryk[2]         = "'abc' in ('fs df', 'abc', 'c', 'fer', 'cba', 'abc')";
      udtryk[3]         = "'xxx' in ('fs df', 'abc', 'c', 'x', 'xx', ' xx')";
      udtryk[4]         = "' a c ' in ('fs df', ' a c ', 'c', 'fer', 'cba', 'abc')";
      udtryk[5]         = "2 in (1,2,3)";
      udtryk[6]         = "1 in (1)";
      udtryk[7]         = "1 in ()";

      for (int i=0; i<udtryk.length; i++) {
        Predicate p   = new Predicate(udtryk[i]);
        boolean res           = p.evaluate();
        System.out.println("7: " + udtryk[i] + "  =>  " + res);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Compares an upper-case subject with lower-case patterns, so each result also shows whether
   * like ignores case; B and E are separated by C and D in 'ABCDE', so the last four patterns
   * differ from the first four only in that their letters do not touch.
   */
  public void eksempel_8() {
    try {
      String[]  udtryk = new String[8];
      udtryk[0]    = " 'ABCDE' like 'abcde'";
      udtryk[1]    = " 'ABCDE' like '%bcde'";
      udtryk[2]    = " 'ABCDE' like 'abcd%'";
      udtryk[3]    = " 'ABCDE' like '%bcd%'";
      udtryk[4]    = " 'ABCDE' like 'be'";
      udtryk[5]    = " 'ABCDE' like '%be'";
      udtryk[6]    = " 'ABCDE' like 'be%'";
      udtryk[7]    = " 'ABCDE' like '%be%'";

      for (int i=0; i<udtryk.length; i++) {
        Predicate p   = new Predicate(udtryk[i]);
        boolean res    = p.evaluate();
        System.out.println("8: " + udtryk[i] + "  =>  " + res);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  
  /**
   * ContainsOneOf gets a comma-separated string followed by zero or more values; the cases vary
   * list length, pass numbers or quoted strings, use an empty list or no values, and try
   * near-misses such as 5 against 55 and lists with a leading or trailing comma.
   */
  public void eksempel_9() {
    try {
      // All 25 slots, indices 0 to 24, are filled, since the loop passes each one to new
      // Predicate.
      String[]  udtryk = new String[25];
      udtryk[0]        = "ContainsOneOf ('1',     1,2,3)";
      udtryk[1]        = "ContainsOneOf ('2',     1,2,3)";
      udtryk[2]        = "ContainsOneOf ('3',     1,2,3)";
      udtryk[3]        = "ContainsOneOf ('1,2',   1,2,3)";
      udtryk[4]        = "ContainsOneOf ('2,3',   1,2,3)";
      udtryk[5]        = "ContainsOneOf ('1,2,3', 1,2,3)";
      udtryk[6]        = "ContainsOneOf ('1,2,3', 1)";
      udtryk[7]        = "ContainsOneOf ('1,2,3', 2)";
      udtryk[8]        = "ContainsOneOf ('1,2,3', 3)";
      udtryk[9]        = "ContainsOneOf ('1,2,3', 1,2)";
      udtryk[10]       = "ContainsOneOf ('1,2,3', 2,3)";
      udtryk[11]       = "ContainsOneOf ('')";
      udtryk[12]       = "ContainsOneOf ('1')";
      udtryk[13]       = "ContainsOneOf ('',1)";
      udtryk[14]       = "ContainsOneOf ('1',1)";
      udtryk[15]       = "ContainsOneOf ('1','1')";
      udtryk[16]       = "ContainsOneOf ('1,2','1')";
      udtryk[17]       = "ContainsOneOf ('1',   4)";
      udtryk[18]       = "ContainsOneOf ('1,4', 5)";
      udtryk[19]       = "ContainsOneOf ('1,5', 55)";
      udtryk[20]       = "ContainsOneOf ('55',  1,5)";
      udtryk[21]       = "ContainsOneOf ('55,', 1,5)";
      udtryk[22]       = "ContainsOneOf (',55', 1,5)";
      udtryk[23]       = "ContainsOneOf (',5', 1,5)";
      udtryk[24]       = "ContainsOneOf ('5,',  1,5)";

      for (int i=0; i<udtryk.length; i++) {
        Predicate p   = new Predicate(udtryk[i]);
        boolean res    = p.evaluate();
        System.out.println("9: " + udtryk[i] + "  =>  " + res);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Tries every comparison operator against an identical ToDate operand, then against texts that
   * differ only in the first, second or third dash-separated field, and finally against one that
   * differs in all three, so the output shows ordering as well as equality.
   */
  public void eksempel_10() {
    try {
      String[]  udtryk = new String[25];
      udtryk[0]        = "ToDate('1-1-2001') =  ToDate ('1-1-2001')";
      udtryk[1]        = "ToDate('1-1-2001') <> ToDate ('1-1-2001')";
      udtryk[2]        = "ToDate('1-1-2001') <= ToDate ('1-1-2001')";
      udtryk[3]        = "ToDate('1-1-2001') <  ToDate ('1-1-2001')";
      udtryk[4]        = "ToDate('1-1-2001') >  ToDate ('1-1-2001')";
      udtryk[5]        = "ToDate('1-1-2001') >= ToDate ('1-1-2001')";
      udtryk[6]        = "ToDate('1-1-2001') =  ToDate ('2-1-2001')";
      udtryk[7]        = "ToDate('1-1-2001') <> ToDate ('2-1-2001')";
      udtryk[8]        = "ToDate('1-1-2001') <= ToDate ('2-1-2001')";
      udtryk[9]        = "ToDate('1-1-2001') <  ToDate ('2-1-2001')";
      udtryk[10]       = "ToDate('1-1-2001') >  ToDate ('2-1-2001')";
      udtryk[11]       = "ToDate('1-1-2001') >= ToDate ('2-1-2001')";
      udtryk[12]       = "ToDate('1-1-2001') =  ToDate ('1-2-2001')";
      udtryk[13]       = "ToDate('1-1-2001') <> ToDate ('1-2-2001')";
      udtryk[14]       = "ToDate('1-1-2001') <= ToDate ('1-2-2001')";
      udtryk[15]       = "ToDate('1-1-2001') <  ToDate ('1-2-2001')";
      udtryk[16]       = "ToDate('1-1-2001') >  ToDate ('1-2-2001')";
      udtryk[17]       = "ToDate('1-1-2001') >= ToDate ('1-2-2001')";
      udtryk[18]       = "ToDate('1-1-2001') =  ToDate ('1-1-2002')";
      udtryk[19]       = "ToDate('1-1-2001') <> ToDate ('1-1-2002')";
      udtryk[20]       = "ToDate('1-1-2001') <= ToDate ('1-1-2002')";
      udtryk[21]       = "ToDate('1-1-2001') <  ToDate ('1-1-2002')";
      udtryk[22]       = "ToDate('1-1-2001') >  ToDate ('1-1-2002')";
      udtryk[23]       = "ToDate('1-1-2001') >= ToDate ('1-1-2002')";
      udtryk[24]       = "ToDate('2-1-2001') <  ToDate ('1-2-2002')";

      for (int i=0; i<udtryk.length; i++) {
        Predicate p     = new Predicate(udtryk[i]);
        boolean res     = p.evaluate();
        System.out.println("10: " + udtryk[i] + "  =>  " + res);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  

  /**
   * Stores three timestamps in a TIMESTAMP column, prints which type probes the value answers true
   * to, and then evaluates a less-than against a ToDate literal for each row.
   */
  public void eksempel_11() {
    try {
      String  udtryk   = "dato < ToDate ('1-1-2001')";

      ColumnMetadata[] cm  = {  new ColumnMetadata("dato",ColumnTypes.TIMESTAMP)};
      RowList rl            = new RowList(new RowMetadata("", cm));
  
      // The deprecated java.sql.Timestamp constructor counts the year from 1900 and the month from
      // 0, so these three values fall on consecutive days, the first being the last day of a year.
      rl.createRow().column("dato").set(new Timestamp(100,11,31,0,0,0,0));
      rl.createRow().column("dato").set(new Timestamp(101,0 ,1 ,0,0,0,0));
      rl.createRow().column("dato").set(new Timestamp(101,0 ,2 ,0,0,0,0));

      // The probes read only row 0, since all rows share the same column metadata.
      System.out.println("Numeric   " + rl.row(0).column("dato").isNumeric());
      System.out.println("Integral  " + rl.row(0).column("dato").isIntegral());
      System.out.println("Boolean   " + rl.row(0).column("dato").isBoolean());
      System.out.println("String    " + rl.row(0).column("dato").isAlfanumeric());
      System.out.println("Timestamp " + rl.row(0).column("dato").isTimestamp());
      
      Predicate p = new Predicate(udtryk);
      for (int i=0;i<rl.size();i++) {
        boolean res           = p.evaluate(new RowAdapter(rl.row(i),i));
        System.out.println("11: " + udtryk + ", hvor dato=" + rl.row(i).column("dato").toString()  + "  =>  " + res);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
    

 /**
  * Builds a date-and-time string by concatenating numeric field functions with string separators,
  * and each part makes its own SystemTime() call.
  */
 public void eksempel_12() {
    try {
      String  udtryk  = "Year(SystemTime()) + '-' + Month(SystemTime()) + '-' + DayInMonth(SystemTime()) + ' ' + Hour(SystemTime()) + ':' + Minute(SystemTime()) + ':' + Second(SystemTime())";

      StringExpression e   = new StringExpression(udtryk);
      String resultat           = e.evaluate();
      System.out.println("12: " + udtryk + "  =>  " + resultat);

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Applies Year, Month and DayInMonth to the same ToDate text, so the three printed numbers show
   * which dash-separated field ToDate reads as which part.
   */
  public void eksempel_13() {
    try {
      String  udtryk1   = "Year       (ToDate ('1-2-2003'))";
      String  udtryk2   = "Month      (ToDate ('1-2-2003'))";
      String  udtryk3   = "DayInMonth (ToDate ('1-2-2003'))";
     
      NumExpression e1  = new NumExpression(udtryk1);
      NumExpression e2  = new NumExpression(udtryk2);
      NumExpression e3  = new NumExpression(udtryk3);
      
      double resultat1   = e1.evaluate();
      double resultat2   = e2.evaluate();
      double resultat3   = e3.evaluate();
      
      System.out.println("13: " + udtryk1 + "  =>  " + resultat1);
      System.out.println("13: " + udtryk2 + "  =>  " + resultat2);
      System.out.println("13: " + udtryk3 + "  =>  " + resultat3);

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Looks up a function through a FunctionManager set up with a package list, instead of the
   * default, and then evaluates a call to it.
   */
  public void eksempel_14() {
    try {
      FunctionManager fm = new FunctionManager();
      // The package list is one string with ';' between entries, and this manager is handed to the
      // NumExpression constructor below.
      fm.setFunctionPackages("a;com.vellatra.jdaf.expression.functions;b");
      
      String  udtryk = "altid_Ti()";
      NumExpression e   = new NumExpression(udtryk,fm);
      double resultat        = e.evaluate();

      System.out.println("14: " + udtryk + "  =>  " + resultat);


    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }



 /**
  * Contrasts setNull with a column that is never set: the second row never sets navn and the
  * fourth never sets alder, while the third and fifth call setNull explicitly; because of the or,
  * a row yields true when either column counts as null.
  */
 public void eksempel_15() {
    try {
      String  udtryk  = "IsNull(alder) or IsNull(navn)";
      Predicate p   = new Predicate(udtryk);

      ColumnMetadata[] cm  = {  new ColumnMetadata("navn",ColumnTypes.STRING),
                                new ColumnMetadata("alder",ColumnTypes.DOUBLE)};
      RowList rl            = new RowList(new RowMetadata("", cm));

      Row r = rl.createRow();
      r.column("navn").set("Anna");
      r.column("alder").set(40);

      r = rl.createRow();
      r.column("alder").set(28);

      r = rl.createRow();
      r.column("navn").setNull();
      r.column("alder").set(40);

      r = rl.createRow();
      r.column("navn").set("Carl");

      r = rl.createRow();
      r.column("navn").set("Dorte");
      r.column("alder").setNull();

      for (int i=0;i<rl.size();i++) {
        boolean res           = p.evaluate(new RowAdapter(rl.row(i),i));
        System.out.println("15: (" + udtryk + ") " + "  AND  navn=" + rl.row(i).column("navn").toString() + "  AND  alder=" + rl.row(i).column("alder").toString() + "   =>  " + res);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * The text uses double-quoted literals and contains a line break before endif, so it tests
   * if-then-else across lines.
   */
  public void eksempel_16() {
    try {
      String  udtryk = " if isDefined(\"module.emdb.horingsliste.queryfile\") then \"[module.emdb.horingsliste.queryfile]\" else \"[module:emdb.dir]/queries/spatialqueries.xml\" \n  endif ";

      NumExpression e  = new NumExpression(udtryk);
      double resultat      = e.evaluate();
      System.out.println("16: " + udtryk + "  =>  " + resultat);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
 
 
 /**
  * The else branch holds a second if, yet the text has only one endif for the two ifs; with 3=1
  * false and 3=3 true, the selected branch is the middle value 2.
  */
 public void eksempel_17() {
    try {
      String  udtryk = "if 3=1 then 1 else if 3=3 then 2 else 3 endif";

      NumExpression e  = new NumExpression(udtryk);
      double resultat      = e.evaluate();
      System.out.println("17: " + udtryk + "  =>  " + resultat);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * The condition is a boolean or of literals, and the branches are string literals chosen by a
   * StringExpression.
   */
  public void eksempel_18() {
    try {
      String  udtryk = "if true or false then 'Anna' else 'Eva' endif";

      StringExpression e  = new StringExpression(udtryk);
      String resultat      = e.evaluate();
      System.out.println("18: " + udtryk + "  =>  " + resultat);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * udtryk is declared outside the try so the catch can print it; the messages there say this
   * expression must be invalid, so reaching the catch is the expected outcome.
   */
  public void eksempel_19() {
    String  udtryk = "ToNumber ( if true then '1' else '2' endif)";
    try {
      StringExpression e  = new StringExpression(udtryk);
      String resultat      = e.evaluate();
      System.out.println("19: " + udtryk + "  =>  " + resultat);
    }
    catch (Exception e) {
      System.out.println("19: Fejl i '" + udtryk + "' ==> OK (udtrykket skal være ugyldigt)");
      System.err.println("19: *** Her skal der komme en exception da udtrykket '" + udtryk + "' er ugyldigt ***");
      e.printStackTrace();
    }
  }


  /**
   * Like eksempel_19 but it catches Throwable, so Errors count as the expected failure as well as
   * Exceptions; var is referenced while evaluate gets no row or namespace to resolve it.
   */
  public void eksempel_20() {
    String  udtryk = "if length(var)>0 then 'findes' else 'findes ikke' endif";
    try {
      StringExpression e  = new StringExpression(udtryk);
      String resultat      = e.evaluate();
      System.out.println("20: " + udtryk + "  =>  " + resultat);
    }
    catch (Throwable e) {
      System.out.println("20: Fejl i '" + udtryk + "' ==> OK (udtrykket skal være ugyldigt)");
      System.err.println("20: *** Her skal der komme en exception da udtrykket '" + udtryk + "' er ugyldigt ***");
      e.printStackTrace();
    }
  }



/**
 * FormatDecimal gets the pattern first and a number that ToNumber parses from a string; that
 * number has ten integer digits against a pattern with five #.
 */
public void eksempel_21() {
    try {
      String  udtryk = "FormatDecimal('#####.00',ToNumber('3546727213.98575'))";
      StringExpression e  = new StringExpression(udtryk);
      String resultat      = e.evaluate();
      System.out.println("21: " + udtryk + "  =>  " + resultat);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Tests the IsDefined family against one Row: findes is a column with no value for the first
   * eight evaluations, sand and falsk hold the strings "true" and "false", and findes_ikke is not
   * a column at all.
   */
  public void eksempel_22() {
    try {
      String  udtryk1 = "if IsDefined(findes)      then 'FINDES' else 'FINDES IKKE' endif";
      String  udtryk2 = "if IsDefined(findes_ikke) then 'FINDES' else 'FINDES IKKE' endif";
      String  udtryk3 = "if IsDefinedAndTrue(sand) then 'SAND' else 'FALSK' endif";
      String  udtryk4 = "if IsDefinedAndTrue(falsk) then 'SAND' else 'FALSK' endif";
      String  udtryk5 = "if IsDefinedAndTrue(findes_ikke) then 'FINDES' else 'FINDES IKKE' endif";
      String  udtryk6 = "if IsDefinedAndFalse(falsk) then 'FALSK' else 'SAND' endif";
      String  udtryk7 = "if IsDefinedAndFalse(sand) then 'FALSK' else 'SAND' endif";
      String  udtryk8 = "if IsDefinedAndFalse(findes_ikke) then 'FINDES' else 'FINDES IKKE' endif";
      // These four texts contain tab characters before then, so the lexer must treat tabs as
      // whitespace.
      String  udtryk9 = "if IsDefinedAndEquals(findes,'same_value') \t\t\t\t\tthen 'FINDES' else 'FINDES IKKE' endif";
      String  udtryk10 = "if IsDefinedAndEquals(findes,'not_same_value') \t\t\tthen 'FINDES' else 'FINDES IKKE' endif";
      String  udtryk11 = "if IsDefinedAndEquals(findes_ikke,'same_value') \t\t\tthen 'FINDES' else 'FINDES IKKE' endif";
      String  udtryk12 = "if IsDefinedAndEquals(findes_ikke,'not_same_value') \tthen 'FINDES' else 'FINDES IKKE' endif";

      StringExpression p1  = new StringExpression(udtryk1);
      StringExpression p2  = new StringExpression(udtryk2);
      StringExpression p3  = new StringExpression(udtryk3);
      StringExpression p4  = new StringExpression(udtryk4);
      StringExpression p5 = new StringExpression(udtryk5);
      StringExpression p6 = new StringExpression(udtryk6);
      StringExpression p7 = new StringExpression(udtryk7);
      StringExpression p8 = new StringExpression(udtryk8);
      StringExpression p9 = new StringExpression(udtryk9);
      StringExpression p10 = new StringExpression(udtryk10);
      StringExpression p11 = new StringExpression(udtryk11);
      StringExpression p12 = new StringExpression(udtryk12);

      ColumnMetadata[] cm       = {  new ColumnMetadata("findes",ColumnTypes.STRING),
                                     new ColumnMetadata("sand",ColumnTypes.STRING),
                                     new ColumnMetadata("falsk",ColumnTypes.STRING)};
      // A bare Row built from RowMetadata is enough here, since only one row is evaluated.
      Row             r         = new Row(new RowMetadata("", cm));
      r.column("sand").set("true");
      r.column("falsk").set("false");

      // Each call wraps the same Row in a new RowAdapter.
      String resultat1 = p1.evaluate(new RowAdapter(r));
      String resultat2 = p2.evaluate(new RowAdapter(r));
      String resultat3 = p3.evaluate(new RowAdapter(r));
      String resultat4 = p4.evaluate(new RowAdapter(r));
      String resultat5 = p5.evaluate(new RowAdapter(r));
      String resultat6 = p6.evaluate(new RowAdapter(r));
      String resultat7 = p7.evaluate(new RowAdapter(r));
      String resultat8 = p8.evaluate(new RowAdapter(r));
      // findes is set only now, so texts 1 to 8 saw it without a value and texts 9 to 12 see
      // same_value; moving this line earlier changes the first eight results.
      r.column("findes").set("same_value");
      String resultat9 = p9.evaluate(new RowAdapter(r));
      String resultat10 = p10.evaluate(new RowAdapter(r));
      String resultat11 = p11.evaluate(new RowAdapter(r));
      String resultat12 = p12.evaluate(new RowAdapter(r));
      System.out.println("22: " + udtryk1 + " = " +  resultat1);
      System.out.println("22: " + udtryk2 + " = " +  resultat2);
      System.out.println("22: " + udtryk3 + " = " +  resultat3);
      System.out.println("22: " + udtryk4 + " = " +  resultat4);
      System.out.println("22: " + udtryk5 + " = " +  resultat5);
      System.out.println("22: " + udtryk6 + " = " +  resultat6);
      System.out.println("22: " + udtryk7 + " = " +  resultat7);
      System.out.println("22: " + udtryk8 + " = " +  resultat8);
      System.out.println("22: " + udtryk9 + " = " +  resultat9);
      System.out.println("22: " + udtryk10 + " = " +  resultat10);
      System.out.println("22: " + udtryk11 + " = " +  resultat11);
      System.out.println("22: " + udtryk12 + " = " +  resultat12);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * LookUp takes a key, then key/result pairs, then an optional trailing default; the first six
   * texts have three pairs plus '*default*', and the last has no default for its key 1.623456789,
   * which is checked against '1.0'. Key 'a' meets pair key 'A', so case matters, and texts 5 and 6
   * compare numbers with string keys.
   */
  public void eksempel_23() {
    try {
      String  udtryk1 = "LookUp ('a', 'A', '*A*', 'b', '*B*', 'c', '*C*', '*default*')";
      String  udtryk2 = "LookUp ('b', 'A', '*A*', 'b', '*B*', 'c', '*C*', '*default*')";
      String  udtryk3 = "LookUp ('c', 'A', '*A*', 'b', '*B*', 'c', '*C*', '*default*')";
      String  udtryk4 = "LookUp ('d', 'A', '*A*', 'b', '*B*', 'c', '*C*', '*default*')";
      String  udtryk5 = "LookUp (1,   '1.0', '*A*', 'b', '*B*', 'c', '*C*', '*default*')";
      String  udtryk6 = "LookUp (1.623456789, '1.623456789', '*A*', 'b', '*B*', 'c', '*C*', '*default*')";
      String  udtryk7 = "LookUp (1.623456789, '1.0', '*A*', 'b', '*B*', 'c', '*C*')";

      StringExpression p1  = new StringExpression(udtryk1);
      StringExpression p2  = new StringExpression(udtryk2);
      StringExpression p3  = new StringExpression(udtryk3);
      StringExpression p4  = new StringExpression(udtryk4);
      StringExpression p5  = new StringExpression(udtryk5);
      StringExpression p6  = new StringExpression(udtryk6);
      StringExpression p7  = new StringExpression(udtryk7);

      System.out.println("23: " + udtryk1 + " = " + p1.evaluate());
      System.out.println("23: " + udtryk2 + " = " + p2.evaluate());
      System.out.println("23: " + udtryk3 + " = " + p3.evaluate());
      System.out.println("23: " + udtryk4 + " = " + p4.evaluate());
      System.out.println("23: " + udtryk5 + " = " + p5.evaluate());
      System.out.println("23: " + udtryk6 + " = " + p6.evaluate());
      System.out.println("23: " + udtryk7 + " = " + p7.evaluate());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Geometry functions on WKT: the 2x2 square at the origin shares the cell from 1 to 2 on both
   * axes with the square shifted by 1, but nothing with the square from 10 to 30; the unit square
   * lies inside the 2x2 one, so their intersection is the unit square, with area 1 and perimeter
   * 4.
   */
  public void eksempel_24() {
    try {
      String  udtryk1 = "Overlaps ( 'POLYGON ((0 0, 0 2, 2 2, 2 0, 0 0 ))', 'POLYGON ((1 1, 1 3, 3 3, 3 1, 1 1 ))')";
      String  udtryk2 = "Overlaps ( 'POLYGON ((0 0, 0 2, 2 2, 2 0, 0 0 ))', 'POLYGON ((10 10, 10 30, 30 30, 30 10, 10 10 ))')";
      String  udtryk3 = "CommonInteriorPoint ( ToGeometry('POLYGON ((0 0, 0 2, 2 2, 2 0, 0 0 ))'), ToGeometry('POINT (1 1)'))";
      String  udtryk4 = "ToString (  Intersection    ( ToGeometry  ('POLYGON ((0 0, 0 2, 2 2, 2 0, 0 0 ))'),      ToGeometry  ('POLYGON ((0 0, 0 1, 1 1, 1 0, 0 0 ))')   ))";
      // The whole ToString(Intersection(...)) text is pasted in, nesting one expression inside
      // another.
      String  udtryk5 = "GeometryArea (" + udtryk4 + ")";
      String  udtryk6 = "GeometryLength (" + udtryk4 + ")";
      String  udtryk7 = "Buffer('POINT(0 0)', ToNumber(10))";

      // Overlaps receives raw WKT strings while CommonInteriorPoint gets ToGeometry results, so
      // both argument forms are used.
      Predicate     p1  = new Predicate(udtryk1);
      Predicate     p2  = new Predicate(udtryk2);
      Predicate     p3  = new Predicate(udtryk3);
      StringExpression p4  = new StringExpression(udtryk4);
      NumExpression p5  = new NumExpression(udtryk5);
      NumExpression p6  = new NumExpression(udtryk6);
      StringExpression p7  = new StringExpression(udtryk7);

      System.out.println("24: " + udtryk1 + " = " + p1.evaluate());
      System.out.println("24: " + udtryk2 + " = " + p2.evaluate());
      System.out.println("24: " + udtryk3 + " = " + p3.evaluate());
      System.out.println("24: " + udtryk4 + " = " + p4.evaluate());
      System.out.println("24: " + udtryk5 + " = " + p5.evaluate());
      System.out.println("24: " + udtryk6 + " = " + p6.evaluate());
      System.out.println("24: " + udtryk6 + " = " + p6.evaluate());
      System.out.println("24: " + udtryk7 + " = " + p7.evaluate());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Applies infix geometry set operators between a, the 2x2 square, and b, a shifted square
   * buffered by 50*2 = 100, and then runs IsValid, GeometryError and GeometryErrorPosition on a
   * malformed polygon.
   */
  public void eksempel_25() {
    try {
      // viser kombination med funktioner

      String a = "ToGeometry('POLYGON ((0 0, 0 2, 2 2, 2 0, 0 0 ))')";
      String b = "buffer (ToGeometry('POLYGON ((1 1, 1 3, 3 3, 3 1, 1 1 ))'), 50*2)";
      // The ring comes back to 0 0 before its end and then retraces the edge to 2 0 and back, so
      // the boundary touches itself.
      String errorGeometry = "ToGeometry('POLYGON ((0 0, 0 2, 2 2, 2 0, 0 0, 2 0, 0 0 ))')";

      String udtryk1 = a + " intersection " + b;
      String udtryk2 = a + " union " + b;
      String udtryk3 = a + " difference " + b;
      String udtryk4 = a + " symdifference " + b;
      // Four operators chained without parentheses, so the result depends on how the parser groups
      // them.
      String udtryk5 = a + " difference " + b + " union " + b + " difference " + a;
      String udtryk6 = "IsValid (" + errorGeometry + ")";
      String udtryk7 = "GeometryError (" + errorGeometry + ")";
      String udtryk8 = "GeometryErrorPosition (" + errorGeometry + ")";

      GeometryExpression   g1  = new GeometryExpression(udtryk1);
      GeometryExpression   g2  = new GeometryExpression(udtryk2);
      GeometryExpression   g3  = new GeometryExpression(udtryk3);
      GeometryExpression   g4  = new GeometryExpression(udtryk4);
      GeometryExpression   g5  = new GeometryExpression(udtryk5);
      Predicate            g6  = new Predicate(udtryk6);
      StringExpression     g7  = new StringExpression(udtryk7);
      GeometryExpression   g8  = new GeometryExpression(udtryk8);

      System.out.println("25: " + udtryk1 + " = " + g1.evaluate());
      System.out.println("25: " + udtryk2 + " = " + g2.evaluate());
      System.out.println("25: " + udtryk3 + " = " + g3.evaluate());
      System.out.println("25: " + udtryk4 + " = " + g4.evaluate());
      System.out.println("25: " + udtryk5 + " = " + g5.evaluate());
      System.out.println("25: " + udtryk6 + " = " + g6.evaluate());
      System.out.println("25: " + udtryk7 + " = " + g7.evaluate());
      System.out.println("25: " + udtryk8 + " = " + g8.evaluate());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Tries each pairing of string and number around +, then longer chains: if + adds numbers until
   * a string appears, 1+2+'c'+4 read left to right gives 3c4, while 1+(2+('c'+4)) builds 'c4',
   * then '2c4', then '12c4'; the last text applies minus in a string-typed expression.
   */
  public void eksempel_26() {
    try {
      String  udtryk1 = "'a' + 'b'"; 
      String  udtryk2 = "'a' + 2";
      String  udtryk3 = "1 + 'b'";
      String  udtryk4 = "1 + 2";
      String  udtryk5 = "1 + 2 + 'c' + 4";
      String  udtryk6 = "1 + (2 + ('c' + 4))";
      String  udtryk7 = "1 - 2 - 3";

      StringExpression e1  = new StringExpression(udtryk1);
      StringExpression e2  = new StringExpression(udtryk2);
      StringExpression e3  = new StringExpression(udtryk3);
      StringExpression e4  = new StringExpression(udtryk4);
      StringExpression e5  = new StringExpression(udtryk5);
      StringExpression e6  = new StringExpression(udtryk6);
      StringExpression e7  = new StringExpression(udtryk7);

      System.out.println("26: " + udtryk1 + " = " + e1.evaluate());
      System.out.println("26: " + udtryk2 + " = " + e2.evaluate());
      System.out.println("26: " + udtryk3 + " = " + e3.evaluate());
      System.out.println("26: " + udtryk4 + " = " + e4.evaluate());
      System.out.println("26: " + udtryk5 + " = " + e5.evaluate());
      System.out.println("26: " + udtryk6 + " = " + e6.evaluate());
      System.out.println("26: " + udtryk7 + " = " + e7.evaluate());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  public void eksempel_27() {
    try {
      String xml = "<parm id='123'><name>anna</name></parm>";
      String expr1 = " xpath (\"" + xml + "\", '/parm/name' )";
      String expr2 = " xpath (\"" + xml + "\", '/parm/@id' )";
      StringExpression nameExpr  = new StringExpression(expr1);
      StringExpression idExpr    = new StringExpression(expr2);
      System.out.println("27: " + expr1 + " = " + nameExpr.evaluate());
      System.out.println("27: " + expr2 + " = " + idExpr.evaluate());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Evaluates one expression against two rows at once: each row is registered under a prefix in a
   * NamespaceAdapter, and the expression qualifies column names with that prefix.
   */
  public void eksempel_28() {
    try {
      ColumnMetadata[] cm  = {new ColumnMetadata("navn",ColumnTypes.STRING),
                              new ColumnMetadata("antal",ColumnTypes.LONG)};

      RowMetadata rm        = new RowMetadata("", cm);
      Row r1                = rm.createRow();
      Row r2                = rm.createRow();

      r1.column("navn").set("abc");
      // antal is a LONG column but is set from the strings "1" and "22"; added as numbers they
      // give 23.
      r1.column("antal").set("1");
      r2.column("navn").set("def");
      r2.column("antal").set("22");
      
      NamespaceAdapter na = new NamespaceAdapter();
      na.addNamespace("row1", new RowAdapter(r1));
      na.addNamespace("row2", new RowAdapter(r2));
      
      String expr = "row1.antal + row2.antal";
      NumExpression e = new NumExpression(expr);
      System.out.println("28: " + expr + " = " + e.evaluate(na));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * The Predicate's value comes from an if-then-else with boolean branches instead of a
   * comparison.
   */
  public void eksempel_29() {
    try {
      String  udtryk  = "if true then true else false endif";
      Predicate p   = new Predicate(udtryk);
      boolean resultat           = p.evaluate();
      System.out.println("29: " + udtryk + "  =>  " + resultat);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


 
  /**
   * InList with a space separator: 'theme-test' is both a whole item and the start of
   * 'theme-test_ny', so the two texts tell a whole-item match from a prefix match, and the leading
   * true and leaves the result to InList.
   */
  public void eksempel_30() {
    try {
      String  udtryk1 = "true and InList('theme-test',    'theme-test theme-test_ny', ' ')";
      String  udtryk2 = "true and InList('theme-test_ny', 'theme-test theme-test_ny', ' ')";

      Predicate p1  = new Predicate(udtryk1);
      Predicate p2  = new Predicate(udtryk2);

      boolean resultat1   = p1.evaluate();
      boolean resultat2   = p2.evaluate();

      System.out.println("30: " + udtryk1 + "  =>  " + resultat1);
      System.out.println("30: " + udtryk2 + "  =>  " + resultat2);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Builds literals that contain quote characters through Lexer.escapeText, turns the static
   * escaping default on before parsing them, and then parses the first text again with escaping
   * off, which the printed line announces as expected to fail.
   */
  public void eksempel_31() {
    try {
      String   udtryk1   = "'Dette er Anna" + Lexer.escapeText("'s") + " PC'"; 
      String   udtryk2   = "'Han hedder " + Lexer.escapeText("\"Anna\"") + "'"; 
      // In Java source each \\ is one backslash, so the expression text holds single backslashes
      // inside the literal.
      String   udtryk3   = "'c:\\temp\\file.ext'";
      // A static default, so it affects expressions parsed afterwards until it is reset further
      // down.
      Lexer.setDefaultUseEscaping(true);
      
      StringExpression e1  = new StringExpression(udtryk1);
      StringExpression e2  = new StringExpression(udtryk2);
      StringExpression e3  = new StringExpression(udtryk3);

      String resultat1  = e1.evaluate();
      String resultat2  = e2.evaluate();
      String resultat3  = e3.evaluate();

      System.out.println("31: " + udtryk1 + "  =>  " + resultat1);
      System.out.println("31: " + udtryk2 + "  =>  " + resultat2);
      System.out.println("31: " + udtryk3 + "  =>  " + resultat3);

      System.out.println("Følgende skal fejle");
      // Reset before e4 is built, so the escaped text is read without escaping, and the resulting
      // exception ends the method in the outer catch.
      Lexer.setDefaultUseEscaping(false);
      StringExpression e4  = new StringExpression(udtryk1);
      e4.evaluate();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * The arguments are themselves expressions: the text is 'a'+'b'+'def', and the numbers are
   * (1+3)/2 = 2 and 1+2 = 3.
   */
  public void eksempel_32() {
    try {
      String udtryk1 = "SubStr ('a' + 'b' + 'def', (1+3)/2, 1+2)";
      StringExpression e1     = new StringExpression(udtryk1);

      String resultat1     = e1.evaluate();
      System.out.println("32: " + udtryk1 + "  =>  " + resultat1);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The pattern skips leading whitespace, commas and zeros, captures the next run of non-space
   * characters and absorbs trailing whitespace, so for '    0000120a    ' the capture group holds
   * '120a'; \\s in Java source is \s in the expression.
   */
  public void eksempel_33() {
    try {
      String udtryk1 = "Regex('    0000120a    ', '[\\s,0]*(\\S*)\\s*')";
      StringExpression e1     = new StringExpression(udtryk1);

      String resultat1     = e1.evaluate();
      System.out.println("33: " + udtryk1 + "  =>  " + resultat1);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  
  
  /**
   * Time takes six numeric arguments, and the result is read back as a java.sql.Timestamp through
   * TimestampExpression.
   */
  public void eksempel_34() {
    try {
      String udtryk1 = "Time(2009, 10, 17, 18, 31, 15)";
      TimestampExpression e1     = new TimestampExpression(udtryk1);
      Timestamp resultat1          = e1.evaluate();
      System.out.println("34: " + udtryk1 + "  =>  " + resultat1);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }  



  /**
   * Calls evaluateExpr twice: with short-circuiting on, the false left side can settle the and
   * before navn, which has no row behind it, is read; the second call turns short-circuiting off
   * inside its own try, so a failure prints only its message and the method continues.
   */
  public void eksempel_35() {
    try {
      String  udtryk    = "false and navn='abc'";
      Predicate p       = new Predicate(udtryk);
      boolean resultat  = false;

      p.useShortCircuitEvaluation(true);
      System.out.println("35: " + udtryk + " med shortcircuit evaluering   =>  " + p.evaluateExpr());

      try {
        p.useShortCircuitEvaluation(false);
        System.out.println("35: " + udtryk + " uden shortcircuit evaluering   =>  " + p.evaluateExpr());
      }
      catch(Exception e) {
        System.out.println("35: " + udtryk + " uden shortcircuit evaluering  =>  " + e.getMessage());
      }

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
  * Eksempel på ListValue
  */
  public void eksempel_36() {
    // The first text uses the default separator and its items contain spaces, while the second
    // passes ' ' explicitly, so its items are single words.
    try {
      String  udtryk1  = "ListValue ('Anna, Anna Holm, Eva', 2)";
      String  udtryk2  = "ListValue ('Anna Eva Frode', 2, ' ')";

      StringExpression e1 = new StringExpression(udtryk1);
      StringExpression e2 = new StringExpression(udtryk2);
      System.out.println("36: " + udtryk1 + "  =>  " + e1.evaluate());
      System.out.println("36: " + udtryk2 + "  =>  " + e2.evaluate());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Fills a 100-slot array and counts filled slots in i, which ends at 29, so the loop reads only
   * filled slots. The division-by-zero terms sit after terms that already settle the and or or; in
   * 1=0 and 1/0>0, for example, the false left side fixes the result.
   */
  public void eksempel_37() {
    try {
       Predicate[]           p          = new Predicate[100];
       int                   i            = 0;

      p[i++]  = new Predicate("1=0 and 1=0");
      p[i++]  = new Predicate("1=0 and 1=1");
      p[i++]  = new Predicate("1=1 and 1=0");
      p[i++]  = new Predicate("1=1 and 1=1");

      p[i++]  = new Predicate("1=0 and not 1=0");
      p[i++]  = new Predicate("1=0 and not 1=1");
      p[i++]  = new Predicate("1=1 and not 1=0");
      p[i++]  = new Predicate("1=1 and not 1=1");
  
      p[i++]  = new Predicate("1=0 or  1=0");
      p[i++]  = new Predicate("1=0 or  1=1");
      p[i++]  = new Predicate("1=1 or  1=0");
      p[i++]  = new Predicate("1=1 or  1=1");

      p[i++]  = new Predicate("1=0 or  not 1=0");
      p[i++]  = new Predicate("1=0 or  not 1=1");
      p[i++]  = new Predicate("1=1 or  not 1=0");
      p[i++]  = new Predicate("1=1 or  not 1=1");

      p[i++]  = new Predicate("1=0 and 1=0 and 1=0");
      p[i++]  = new Predicate("1=0 and 1/0>0");
      p[i++]  = new Predicate("1=2 and 3=4 and 5/0>6");
      p[i++]  = new Predicate("1=2 and 3=4 and 5=6 and 7/0>8");
      p[i++]  = new Predicate("1=1 and 2=2 and 5=6 and 7/0>8 and 9=9");
      p[i++]  = new Predicate("1=1 and 2=2 and 5=6 and (7/0>8 and 9=9)");
      
      p[i++]  = new Predicate("1=1 or  1/0>0");
      p[i++]  = new Predicate("1=1 or  1=1 or  1/0>0");
      p[i++]  = new Predicate("1=0 or  1=0 or  1/0>0");
      p[i++]  = new Predicate("1=0 or  1=0 or  1=0 or 1/0>0");
      p[i++]  = new Predicate("1=0 or  1=0 or  1=1 or 1/0>0");
      // In the first text the parenthesised group is settled inside by 2=1, while in the second
      // 2=2 is true, so the group must reach its 1/0 term before the final 1=1.
      p[i++]  = new Predicate("1=0 or 1=0 or 1=0 or (2=1 and 1/0>0) or 1=1");
      p[i++]  = new Predicate("1=0 or 1=0 or 1=0 or (2=2 and 1/0>0) or 1=1");

      for (int h=0; h<i; h++) {
        p[h].useShortCircuitEvaluation(true);
        System.out.print("37: " + p[h].getExpressionString() + "  =>  ");
        // Flushing before evaluate makes the expression text appear before whatever the evaluation
        // prints or throws.
        System.out.flush();
        // Each predicate has its own try, so one failure prints its message and the loop goes on.
        try {
          System.out.println(p[h].evaluate());
        }
        catch(Exception e) {
          System.out.println(e.getMessage());
        }
        System.out.flush();

      }
      
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Times repeated evaluation over three rows with short-circuiting off and then on; count starts
   * at 1 and stops below max, so each timing covers 99,999 passes rather than 100,000.
   */
  public void eksempel_38() {
    try {
      String  udtryk = "Alder=40 and (navn='anna' or navn='bent') or (Alder=40 and not navn='carl') and alder>0 and navn<>'per'";
      Predicate p   = new Predicate(udtryk);

      ColumnMetadata[] cm  = {  new ColumnMetadata("navn",ColumnTypes.STRING),
                                new ColumnMetadata("alder",ColumnTypes.DOUBLE)};
      RowList rl            = new RowList(new RowMetadata("", cm));

      Row r = rl.createRow();
      r.column("navn").set("Anna");
      r.column("alder").set(40);

      r = rl.createRow();
      r.column("navn").set("Bent");
      r.column("alder").set(28);

      r = rl.createRow();
      r.column("navn").set("Carl");
      r.column("alder").set(40);

      long start;      
      long max = 100000;

      p.useShortCircuitEvaluation(false);
      start = System.currentTimeMillis();
      for (int count=1; count<max; count++) {
        for (int i=0;i<rl.size();i++) {
          p.evaluate(new RowAdapter(rl.row(i),i));
        }
      }
      // Milliseconds divided by 1000.0 give seconds as a double, and integer division by 1000
      // would drop the fraction.
      System.out.println("38: " + udtryk + " uden shortcircuit evaluering  =>  " + (System.currentTimeMillis()-start)/1000.0);
    

      p.useShortCircuitEvaluation(true);
      start = System.currentTimeMillis();
      for (int count=1; count<max; count++) {
        for (int i=0;i<rl.size();i++) {
          p.evaluate(new RowAdapter(rl.row(i),i));
        }
      }
      System.out.println("38: " + udtryk + " med shortcircuit evaluering  =>  " + (System.currentTimeMillis()-start)/1000.0);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Evaluates a StringExpression directly on a Row instead of a RowAdapter, with a test against
   * null in the condition and name concatenated in the else branch.
   */
  public void eksempel_39() {
    try {
      ColumnMetadata[] cm  = {  new ColumnMetadata("name",ColumnTypes.STRING)};

      RowMetadata rm        = new RowMetadata("", cm);
      Row r                 = rm.createRow();

      r.column("name").set("Anna");

      String udtryk = "if name=null then 'name is null' else 'name contains ' + name endif ";
      StringExpression e = new StringExpression(udtryk);
      String resultat = e.evaluate(r);

      System.out.println("39: " + udtryk + "  =>  " + resultat);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }


  /**
   * The printed value or the stack trace shows how the evaluator treats division by zero.
   */
  public void eksempel_40() {
    try {
      String  udtryk         = "1/0";
      
      NumExpression e   = new NumExpression(udtryk);
      double resultat           = e.evaluate();

      System.out.println("40: " + udtryk + "  =>  " + resultat);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  


  /**
   * Runs 100 random trials, each evaluating the same generated boolean text with and without
   * short-circuiting; OK or FEJL on each line shows whether the two results agree, and each trial
   * has its own try.
   */
  public void eksempel_41() {

    for (int count=0; count<100; count++) {
  
      try {
        // initialisering
        
        int             noTerms     = (int)(Math.random()*4)+1;
        String          udtryk      = "";

        // noTerms is 1 to 4: Math.random() is below 1, so (int)(x*4) is 0 to 3.
        for (int i=0; i<noTerms; i++) {
          String  operand = Math.random()>0.5 ? "true" : "false";
          // The thresholds give or above 0.6 (40%), and not below 0.1 (10%), or not from 0.1 to
          // 0.2 (10%), and plain and otherwise (40%).
          double  test    = Math.random();
          String  operator =  " and ";
          if (test>0.6) {
            operator = " or ";
          }
          else if (test<0.1) {
            operator = " and not ";
          }
          else if (test<0.2) {
            operator = " or not ";
          }
          udtryk += operand + operator;
          // The parenthesis opens after term noTerms/2 and the closing one is always added after
          // the last operand, so the text holds exactly one balanced pair; noTerms 1 gives like
          // true and (false), and noTerms 3 gives a op b op (c op d).
          if (i==noTerms/2) {
            udtryk += "(";
          }
        }
        udtryk += Math.random()>0.5 ? "true" : "false";
        udtryk += ")";
        
        // Two separate Predicates from the same text, so the short-circuit setting on one cannot
        // affect the other.
        Predicate p1  = new Predicate(udtryk);
        Predicate p2  = new Predicate(udtryk);
          
        p1.useShortCircuitEvaluation(true);
        p2.useShortCircuitEvaluation(false);
  
        boolean r1   = p1.evaluate();
        boolean r2   = p2.evaluate();
  
        String  ok    = r1==r2 ? "OK  " : "FEJL";
        System.out.println("41: " + ok + "    (" + r1 + ")   " + udtryk + "  =>  " + r1 + " = " + r2);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }    
  

  /**
   * Dotted comparison operators alongside !=; each comparison is true under its usual meaning
   * (1=1, 1≠2, 1<2, 1≤1, 2>1, 2≥1, 1≠2), so the and-chain is true only if every operator is read
   * that way.
   */
  public void eksempel_42() {

    try {
      String  udtryk  = "1 .eq. 1 and 1 .ne. 2 and 1 .lt. 2 and 1 .le. 1 and 2 .gt. 1 and 2 .ge. 1 and 1!=2";
      Predicate p   = new Predicate(udtryk);

      boolean resultat  = p.evaluate();
      System.out.println("42: " + udtryk + "  =>  " + resultat);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Same XML and paths as eksempel_27 but through XPathValue.
   */
  public void eksempel_43() {
    try {
      String xml = "<parm id='123'><name>anna</name></parm>";
      String expr1 = " XPathValue (\"" + xml + "\", '/parm/name' )";
      String expr2 = " XPathValue (\"" + xml + "\", '/parm/@id' )";
      StringExpression nameExpr  = new StringExpression(expr1);
      StringExpression idExpr    = new StringExpression(expr2);
      System.out.println("43: " + expr1 + " = " + nameExpr.evaluate());
      System.out.println("43: " + expr2 + " = " + idExpr.evaluate());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * The XML has four name children under list, so the XPath /list/name matches four nodes.
   */
  public void eksempel_44() {
    try {
      String xml = "<list><name>anna</name><name>eva</name><name>grete</name><name>hans</name></list>";
      String expr = " XPathCount (\"" + xml + "\", '/list/name' )";
      NumExpression numExpr  = new NumExpression(expr);
      System.out.println("44: " + expr + " = " + numExpr.evaluate());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Formats the result of Systemtime in local time and in UTC, first with the default format and
   * then with an explicit pattern as the second argument.
   */
  public void eksempel_45() {
    try {
      String            expr      = "FormatTimestampLocal(Systemtime())"; // formatter systemtime in local time
      StringExpression  e         = new StringExpression(expr);
      String            result    = e.evaluate();
      System.out.println("45: " + expr + " = " + result);

      expr                        = "FormatTimestampUTC(Systemtime())";   // formaterer systemtime i utc
      e                           = new StringExpression(expr);
      result                      = e.evaluate();
      System.out.println("45: " + expr + " = " + result);

      expr                        = "FormatTimestampLocal(Systemtime(), \"yyyy-MMM-dd hh:mm\")";
      e                           = new StringExpression(expr);
      result                      = e.evaluate();
      System.out.println("45: " + expr + " = " + result);

      expr                        = "FormatTimestampUTC(Systemtime(), \"yyyy-MMM-dd hh:mm\")";
      e                           = new StringExpression(expr);
      result                      = e.evaluate();
      System.out.println("45: " + expr + " = " + result);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * A bare number parsed as a StringExpression, then FormatDecimal with no pattern, with a pattern
   * after the number, and with the arguments swapped.
   */
  public void eksempel_46() {
    try {
      String            expr    = "123.45";
      StringExpression  e       = new StringExpression(expr);
      String            result  = e.evaluate();
      System.out.println("46: " + expr + " = " + result);

      expr                      = "FormatDecimal(123.45)";   
      e                         = new StringExpression(expr);
      result                    = e.evaluate();
      System.out.println("46: " + expr + " = " + result);

      expr                      = "FormatDecimal(123.45, \"0.000\")";   
      e                         = new StringExpression(expr);
      result                    = e.evaluate();
      System.out.println("46: " + expr + " = " + result);

      expr                      = "FormatDecimal(\"0.000\", 123.45)"; // argumenterne står i omvendt rækkefølge
      e                         = new StringExpression(expr);
      result                    = e.evaluate();
      System.out.println("46: " + expr + " = " + result);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Timestamp.toString prints in the JVM's default time zone, so a value built as UTC from the
   * same six fields shows up moved by the local offset.
   */
  public void eksempel_47() {
    try {
      String              expr      = "timestamputc(2011,10,21,14,41,30)";
      TimestampExpression e         = new TimestampExpression(expr);
      Timestamp result              = e.evaluate();
      System.out.println("47: " + expr + " = " + result);

      expr                          = "timestamp(2011,10,21,14,41,30)"; // local tid
      e                             = new TimestampExpression(expr);
      result                        = e.evaluate();
      System.out.println("47: " + expr + " = " + result);

      expr                          = "timestamplocal(2011,10,21,14,41,30)"; // local tid
      e                             = new TimestampExpression(expr);
      result                        = e.evaluate();
      System.out.println("47: " + expr + " = " + result);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }




  /**
   * Parses the same text as a default, local and UTC timestamp, then converts a 17-digit number
   * and a Systemtime result.
   */
  public void eksempel_48() {
    try {
      String              expr      = "totimestamp(\"2011-10-21 14:56:30.123\")"; // default lokale tid
      TimestampExpression e         = new TimestampExpression(expr);
      Timestamp result              = e.evaluate();
      System.out.println("48: " + expr + " = " + result);

      expr                          = "totimestamplocal(\"2011-10-21 14:56:30.123\")";
      e                             = new TimestampExpression(expr);
      result                        = e.evaluate();
      System.out.println("48: " + expr + " = " + result);

      expr                          = "totimestamputc(\"2011-10-21 14:56:30.123\")";
      e                             = new TimestampExpression(expr);
      result                        = e.evaluate();
      System.out.println("48: " + expr + " = " + result);

      // 12345678912345678 exceeds 2^53 = 9,007,199,254,740,992, so if it is held as a double it
      // cannot keep all of its digits.
      expr                          = "totimestamplocal(12345678912345678)";
      e                             = new TimestampExpression(expr);
      result                        = e.evaluate();
      System.out.println("48: " + expr + " = " + result);

      expr                          = "totimestamplocal(Systemtime())";
      e                             = new TimestampExpression(expr);
      result                        = e.evaluate();
      System.out.println("48: " + expr + " = " + result);

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }




  /**
   * Builds a WKT ring from 360 points on a circle of radius 100 and tests NumPoints, CoordX and
   * CoordY, plus both simplifications at tolerances 20 and 100.
   */
  public void eksempel_49() {
    try {
      String  wkt = "POLYGON((";
      int[] x = new int[360];
      int[] y = new int[360];
            
      for (int a=0; a<360; a++) {
        double r = Math.toRadians(a);
        // The int cast truncates toward zero: at 45 degrees, 100*cos is 70.71 and becomes 70, and
        // at 90 degrees the tiny cosine becomes 0.
        x[a] = (int) (Math.cos(r)*100);
        y[a] = (int) (Math.sin(r)*100);
      }
      for (int a=0; a<360; a++) {
        wkt += x[a] + " " + y[a] + ",";
      }
      // The first point is added again to close the ring, giving 361 coordinate pairs; the loop
      // above already left the trailing comma.
      wkt += (x[0] + " " + y[0]) + "))";

      // Each part repeats the whole WKT text, so the circle is parsed three times in one
      // expression.
      String expr1 = "'NumPoints=' + NumPoints(ToGeometry('" + wkt + "')) + "
                   + "' x[1]=' + CoordX(ToGeometry('" + wkt + "'),1) + "
                   + "' y[1]=' + CoordY(ToGeometry('" + wkt + "'),1)";

      String expr2 = "ToString(Simplify(ToGeometry('" + wkt + "'),20))";
      String expr3 = "ToString(SimplifyPreserve(ToGeometry('" + wkt + "'),20))";
      String expr4 = "ToString(Simplify(ToGeometry('" + wkt + "'),100))";
      String expr5 = "ToString(SimplifyPreserve(ToGeometry('" + wkt + "'),100))";

      StringExpression e1 = new StringExpression(expr1);
      StringExpression e2 = new StringExpression(expr2);
      StringExpression e3 = new StringExpression(expr3);
      StringExpression e4 = new StringExpression(expr4);
      StringExpression e5 = new StringExpression(expr5);

      String  result1 = e1.evaluate();
      String  result2 = e2.evaluate();
      String  result3 = e3.evaluate();
      String  result4 = e4.evaluate();
      String  result5 = e5.evaluate();
      
      System.out.println("49 " + result1);
      System.out.println("49 Simplify (wkt,20):         " + result2);
      System.out.println("49 SimplyfyPreserve(wkt,20):  " + result3);
      System.out.println("49 Simplify (wkt,100):        " + result4);
      System.out.println("49 SimplyfyPreserve(wkt,100): " + result5);
    }
    
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  
  /**
  * Starter programmet
  */
  public Test1()  {
    // Runs only eksempel_6; no other method is called from here.
    eksempel_6();
  }
  
  
  public static void main(String[] args) {
    // The constructor does all the work, and main only creates the object.
    new Test1();
  }
}
