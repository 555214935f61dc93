/*
 * Accumulates count, total, minimum and maximum elapsed milliseconds for one named stat.
 * ServletStats calls addCount and then addElapsed under its own lock for each sample, so callers
 * must pair the two calls to keep the average correct.
 */
package com.vellatra.jdaf.servlet;

/**
 * A helper class
 */
public class StatsElement {

    private String name;
    private long   count;         // how many times
    private long   totalElapsed;  // in millis
    /**
     * Extreme sentinels let the first addElapsed set both the minimum and the maximum; the getters
     * report 0 while a sentinel is untouched.
     */
    private long   minElapsed = java.lang.Long.MAX_VALUE;
    private long   maxElapsed = java.lang.Long.MIN_VALUE;

    public StatsElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getCount() {
        return count;
    }

    public void addCount() {
        count++; 
    }

    public long getTotalElapsed() {
        return totalElapsed;
    }

    public long getMinElapsed() {
        if (minElapsed == java.lang.Long.MAX_VALUE) {
            return 0;
        }
        return minElapsed;
    }

    public long getMaxElapsed() {
        if (maxElapsed == java.lang.Long.MIN_VALUE) {
            return 0;
        }
        return maxElapsed;
    }

    /**
     * Integer division truncates, so a total of 25 ms over 2 samples gives 12; with a count of
     * zero this throws ArithmeticException.
     */
    public long getAvgElapsed() {
        return (totalElapsed / count);
    }

    /**
     * Updates only the timing fields; the count is raised separately through addCount.
     */
    public void addElapsed(long millis) {
        if (millis < minElapsed) {
            minElapsed = millis;
        }
        if (millis > maxElapsed) {
            maxElapsed = millis;
        }
        totalElapsed += millis; 
    }
}
