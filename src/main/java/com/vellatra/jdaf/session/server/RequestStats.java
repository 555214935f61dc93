/*
 * Accumulates statistics for one request key: a call count, an error count and a total elapsed
 * time, with the latest sample kept apart in lastTime; the key is the lowercased names joined by
 * dots.
 */
package com.vellatra.jdaf.session.server;

public class RequestStats{
	private String[] names=null;
	private long count=0;
	private long errorCount=0;
	private double elapsedTime=0;
	private double lastTime=0;

	public RequestStats(String[] names){
		this.names=names;
	}

	/**
	 * For {"Orders","Find"} this returns "orders.find"; a null array gives an empty key.
	 */
	public static String constructKey(String[] names){
		StringBuffer key=new StringBuffer();

		for(int i=0;names!=null && i<names.length;i++){
			if(i>0){
				key.append(".");
			}
			key.append(names[i].toLowerCase());
		}

		return key.toString();
	}

	public String getKey(){
		return constructKey(names);
	}

	public long getCount(){
		return this.count;
	}

	public void setCount(long count){
		this.count=count;
	}

	public void addCount(long count){
		this.count+=count;
	}

	public long getErrorCount(){
		return this.errorCount;
	}

	public void setErrorCount(long count){
		this.errorCount=count;
	}

	public void addErrorCount(long count){
		this.errorCount+=count;
	}

	public double getElapsedTime(){
		// Rounds to four decimals, e.g. 1.234567 becomes 1.2346.
		return (double) Math.round(elapsedTime * 10000) / 10000;
	}

	public double getLastTime(){
		return (double) Math.round(lastTime * 10000) / 10000;
	}

	/**
	 * Average per call, and 0 when no calls are counted, e.g. 5.0 over 4 calls gives 1.25.
	 */
	public double getAvgElapsedTime(){
		if(count>0){
			return (double) Math.round((elapsedTime/count) * 10000) / 10000;
		}
		return 0;
	}

	public void setElapsedTime(double elapsedTime){
		this.elapsedTime=elapsedTime;
		this.lastTime=elapsedTime;
	}

	public void addElapsedTime(double elapsedTime){
		this.elapsedTime+=elapsedTime;
		this.lastTime=elapsedTime;
	}

	public String[] getNames(){
		return names;
	}
}
