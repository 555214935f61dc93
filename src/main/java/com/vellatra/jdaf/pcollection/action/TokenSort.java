/*
 * Orders rows by number: for each sort column it splits the cell text on delim, ";" by default,
 * and compares the token at position token as a double.
 */
package com.vellatra.jdaf.pcollection.action;

import com.vellatra.jdaf.pcollection.Row;

public class TokenSort extends Sort {

private int token = 0;
private String delim = ";";


public void setToken(int index) {
  token = index;
}

public void setDelimiter(String delimiter) {
  delim = delimiter;
}

protected int compare(Row r1, Row r2) {
  int c= 0;
  for (int i= 0; i<count; i++) {
    c= 0;
    int oi= orderIdx[i];

    StringTokenUtil st1 = new StringTokenUtil(r1.column(oi).toString(), delim, token + 1);
    StringTokenUtil st2 = new StringTokenUtil(r2.column(oi).toString(), delim, token + 1);
    double d1 = Double.parseDouble(st1.getToken(token));
    double d2 = Double.parseDouble(st2.getToken(token));
    
    if (d1 < d2 ) {
      c = -1;
    } else if (d1 > d2) {
      c = 1;
    } else {
      c = 0;
    }
    
    // The first unequal column decides: for "1;5" against "2;3" with token 1, 5 > 3 gives 1, which
    // is negated when that column sorts descending.
    if (c!=0) {
      if (orderAsc[i]) return c;  else return -c;
    }
  }
  return 0;
}


public static void main(String[] args) {
    new TokenSort();
    
}

}
