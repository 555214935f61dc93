/*
 * Benchmark driver: builds a RowList of generated rows and runs pcollection actions on it,
 * printing elapsed seconds and heap use. The constructor calls danRowList, predicateUpdate,
 * statistic, statisticSumExpr and sort in that order on one list, each preceded by System.gc and
 * timed with currentTimeMillis before showMem. The selection and grouping helpers print their
 * result counts through showMsg.
 */
package com.vellatra.jdaf.pcollection;

import com.vellatra.jdaf.expression.NumExpression;
import com.vellatra.jdaf.expression.Predicate;
import com.vellatra.jdaf.expression.StringExpression;
import com.vellatra.jdaf.pcollection.action.Group;
import com.vellatra.jdaf.pcollection.action.PredicateGroup;
import com.vellatra.jdaf.pcollection.action.PredicateSelectRows;
import com.vellatra.jdaf.pcollection.action.SelectRows;
import com.vellatra.jdaf.pcollection.action.Sort;
import com.vellatra.jdaf.pcollection.action.Statistic;
import com.vellatra.jdaf.pcollection.action.Update;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;

public class Test1 {


  /**
   * Used heap is total minus free, e.g. total 64000000 and free 40000000 prints 24000000 for
   * Forbrug.
   */
  public static void showMem(){

    final long totalMem = Runtime.getRuntime().totalMemory();
    final long freeMem  = Runtime.getRuntime().freeMemory();
    showMsg("");
    System.out.println("Total mem. "+totalMem);
    System.out.println("Free  mem. "+freeMem);
    System.out.println("Forbrug    "+(totalMem-freeMem));
  }

  /**
   * The text line is skipped when empty, so showMsg("") prints only the separator.
   */
  public static void showMsg(String s){
    System.out.println("-----------------------------------------------");
    if (s.length()>0) System.out.println(s);
  }



  public RowList danRowList(int max){
    RowMetadata rm = new RowMetadata(4);
    rm.set(0, new ColumnMetadata("navn",ColumnTypes.STRING));
    rm.set(1, new ColumnMetadata("alder",ColumnTypes.INT));
    rm.set(2, new ColumnMetadata("gift", ColumnTypes.BOOLEAN));
    rm.set(3, new ColumnMetadata("loen", ColumnTypes.DOUBLE));
    RowList rl = rm.createRowList();
    while (rl.size()<max){
      // The inner counter restarts at 0 every million rows, so with max 200000 loen holds the row
      // index 0 to 199999 and navn alternates Egon, Ilse.
      for (int i=0; i<1000*1000 && rl.size()<max; i++){
        Row r = rl.createRow();
        if (i%2==0) r.column(0).set("Egon");
        else 		r.column(0).set("Ilse");
        // alder is (i*111+157)%100, e.g. i=1 gives 268%100=68; multiples of 100 leave it unset and
        // multiples of 113 set it null, so i=0 ends null.
        if (i%100!=0) r.column(1).set((i*111+157)%100);
        if (i%113==0) r.column(1).setNull();
        if (i%3==0)   r.column(2).set(true);
        else          r.column(2).set(false);
        r.column(3).set(i);
      }
    }
    return rl;
  }


  /**
   * Column 3 is loen, so this picks rows by loen between 15000 and 25000 and prints their count as
   * Antal.
   */
  public RowList selectRows(RowList rl){
    SelectRows s = new SelectRows();
    s.setColumn(3);
    s.addSelection(15000L, 25000L);
    RowList result = s.execute(rl).toRowList();
    showMsg("Antal = "+result.size());
    return result;
  }


  /**
   * An error in parsing or executing the predicate is printed and null is returned.
   */
  public RowList predicateSelectRows(RowList rl){
    try{
      PredicateSelectRows s = new PredicateSelectRows();
      s.setPredicate(new Predicate("15000<=loen and loen<=25000"));
      RowList result = s.execute(rl).toRowList();
      showMsg("Antal = "+result.size());
      return result;
    }
    catch (Exception e){ e.printStackTrace(); }
    return null;
  }



  /**
   * Column 1 is alder; the printed line is group count / total rows over all groups.
   */
  public PComposite group(RowList rl){
    try{
      Group g = new Group();
      g.setDisjunctive(true);
      g.setColumn(1);
      g.addGroup(0L,9L); g.addGroup(10L,19L); g.addGroup(20L,29L); g.addGroup(30L,39L);
      g.addGroup(40L,49L); g.addGroup(50L,59L); g.addGroup(60L,69L); g.addGroup(70L,79L);
      g.addGroup(80L,89L); g.addGroup(90L,100L);
      PComposite result = g.execute(rl).toPComposite();

      int count=0;
      for (int i=0; i<result.size(); i++) count += result.get(i).toRowList().size();
      showMsg("Count: "+result.size()+" / "+count);
      return result;
    }
    catch (Exception e){ e.printStackTrace(); }
    return null;
  }

  public PComposite predicateGroup(RowList rl){
    try{
      PredicateGroup g = new PredicateGroup();
      g.setDisjunctive(true);

      // Rows whose alder is null get their own group ahead of the ten ranges.
      g.addGroup(new Predicate(" IsNull(alder)"));

      g.addGroup(new Predicate(" 0<=alder and alder<= 9"));
      g.addGroup(new Predicate("10<=alder and alder<=19"));
      g.addGroup(new Predicate("20<=alder and alder<=29"));
      g.addGroup(new Predicate("30<=alder and alder<=39"));
      g.addGroup(new Predicate("40<=alder and alder<=49"));
      g.addGroup(new Predicate("50<=alder and alder<=59"));
      g.addGroup(new Predicate("60<=alder and alder<=69"));
      g.addGroup(new Predicate("70<=alder and alder<=79"));
      g.addGroup(new Predicate("80<=alder and alder<=89"));
      g.addGroup(new Predicate("90<=alder and alder<=99"));
      PComposite result = g.execute(rl).toPComposite();
      // An error recorded by execute is printed from getLastError.
      if (g.getLastError()!=null) g.getLastError().printStackTrace();

      int count=0;
      for (int i=0; i<result.size(); i++) count += result.get(i).toRowList().size();
      showMsg("Count: "+result.size()+" / "+count);
      return result;
    }
    catch (Exception e){ e.printStackTrace(); }
    return null;
  }

  public void statistic(PCollection pc){
    try{
      Statistic s = new Statistic();
      s.addColumn(1);
    }
    catch (Exception e){ e.printStackTrace(); }
  }


  public void statisticSumExpr(PCollection pc){
    try{
      NumExpression expr = new NumExpression("loen/alder");
      Statistic s = new Statistic();
      s.addColumn(1);
      // Column 3 is paired with the numeric expression loen/alder.
      s.addColumn(3, expr);
    }
    catch (Exception e){ e.printStackTrace(); }
  }

  /**
   * Ascending keys are added for columns 0 to 3 in that order.
   */
  public void sort(RowList rl){
    Sort s = new Sort();
    s.addColumnAsc(0);
    s.addColumnAsc(1);
    s.addColumnAsc(2);
    s.addColumnAsc(3);
    s.execute(rl);
  }




  public void predicateUpdate(RowList rl){
    try{
      Update     p    = new Update();

      p.addExpression("navn", new StringExpression("navn  + ' Jensen'"));
      p.addExpression("alder", new NumExpression("alder + 1"));
      p.execute(rl);

    }
    catch (Exception e){ e.printStackTrace(); }
  }


  /**
   * pc stays null, so statistic receives null while statisticSumExpr gets rl.
   */
  public Test1(int max, boolean show) {
    showMsg("Start");
    showMem();
    PComposite   pc = null;
    // Requesting a collection first makes the later showMem figures less affected by garbage from
    // the previous step.
    System.gc();
    showMsg("Danner rowlist");
    long s1 = System.currentTimeMillis();
    RowList rl = danRowList(max);
    long s2 = System.currentTimeMillis();
    // Milliseconds over 1000.0 give seconds, e.g. 1534 ms prints 1.534.
    showMsg("Tid : "+((s2-s1)/1000.0));
    showMem();

    System.out.println("Size: "+rl.size());

    if (show) System.out.println(rl);

    System.gc();
    showMsg("PredicateUpdate");
    s1 = System.currentTimeMillis();
    predicateUpdate(rl);
    s2 = System.currentTimeMillis();
    showMsg("Tid : "+((s2-s1)/1000.0));
    showMem();
    showMsg("");

    if (show) System.out.println(rl);

    System.gc();
    showMsg("Statistic");
    s1 = System.currentTimeMillis();
    statistic(pc);
    s2 = System.currentTimeMillis();
    showMsg("Tid : "+((s2-s1)/1000.0));
    showMem();


    pc = null;   System.gc();
    showMsg("Statistic with sum expression");
    s1 = System.currentTimeMillis();
    statisticSumExpr(rl);
    s2 = System.currentTimeMillis();
    showMsg("Tid : "+((s2-s1)/1000.0));
    showMem();

    pc = null;   System.gc();
    showMsg("Sort");
    s1 = System.currentTimeMillis();
    sort(rl);
    s2 = System.currentTimeMillis();
    showMsg("Tid : "+((s2-s1)/1000.0));
    showMem();
    showMsg("");
  }


  /**
   * Only args[1] is read: show is true when it equals -show ignoring case.
   */
  public static void main(String[] args){
    int max = 200000;
    boolean show = false;
    if (args.length>1 && args[1]!=null){
      show = args[1].equalsIgnoreCase("-show");
    }
      new Test1(max,show);
  }
}
