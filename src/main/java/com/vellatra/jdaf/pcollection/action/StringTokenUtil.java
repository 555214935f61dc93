/*
 * Splits a string into at most size tokens on any character of the delimiter, or on a space when
 * the delimiter is null. It pads the list with null slots to exactly size entries, toString
 * rejoins the slots with the delimiter, and setToken replaces one slot.
 */
package com.vellatra.jdaf.pcollection.action;

import java.util.StringTokenizer;
import java.util.Vector;

public class StringTokenUtil {

String  delim;
StringTokenizer st;
Vector v = new Vector();
int no;

public StringTokenUtil(String newString, String delimiter, int size) {
    if (delimiter != null) {
        delim = delimiter;
    } else {
        delim = " ";
    }
    st = new StringTokenizer(newString, delim);
    no = size;
    for (int i = 0; (st.hasMoreTokens() && i < size); i++ ){
        v.add(st.nextToken() );
    }
    //Set the size of the vector to origin size if no
    //of tokens was less than the specified size
    v.setSize(no);
}

public String toString() {
    String s = new String();
    for (int i = 0; i < v.size(); i++ ) {
        if (i > 0) {
            s = s.concat(delim);
            System.out.println(s);
        }
        s += v.get(i);
    }
    return s;

}

public void setToken(String stringElement, int index) {
    // Rejects values containing the delimiter, which would break into extra tokens if the joined
    // text were split again.
    if ((stringElement.indexOf(delim) < 0) && index < no) {
        v.setElementAt(stringElement, index);
    }
}

public String getToken(int index) {
 return v.elementAt(index).toString();
} 

public static void main(String[] args) {
    StringTokenUtil t= new StringTokenUtil("test     kmig for;søren da; jeg, df,dfs ", " ", 12);
    System.out.println(t.toString());
    t.setToken("nytelement", 10);
    System.out.println(t.toString());
    
}

}
