/*
 * Manual driver that writes one ERROR entry through each of four write overloads (plain, with
 * duration, with exception, with both) to a Log2RowList wrapping a Log2File, then prints the
 * collected rows.
 */
package com.vellatra.jdaf.log.pub;

class Test1 {
	
	public void log(LogInterface l) {
		Exception e = null;
		try {
			int a = 0;
			// Dividing by zero raises an ArithmeticException, giving the exception overloads a
			// real stack trace.
			a = 1/a;
		}
		catch (Exception e2) {
			e = e2;
		}
		l.write(Logger.ERROR, "f1", "msg2", "msg3");
		l.write(Logger.ERROR, "f2", "msg2", "msg3", 1100L);
		l.write(Logger.ERROR, "f3", "msg2", "msg3", e);
		l.write(Logger.ERROR, "f4", "msg2", "msg3", 2200L, e);		
	}
	
	public Test1() {
		try {
			Log2File log1 = new Log2File("D:\\temp\\test.log"); 
			Log2RowList log2 = new Log2RowList(log1);
			log(log2);
			log1.close();
			System.out.println(log2.getRowList());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		System.out.println("Start");
		new Test1();
		System.out.println("Slut");
	}	
}
