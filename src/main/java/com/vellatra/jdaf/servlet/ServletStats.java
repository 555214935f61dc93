package com.vellatra.jdaf.servlet;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * This class handles some kind of statistics.
 * Anything that's updated should be updated synchronized with low controll overhead.
 */
public class ServletStats {

    /**
     * Both tables are keyed by trimmed, lowercased names. Request timings and error timings are
     * kept apart.
     */
    private Hashtable errorHash   = new Hashtable();
    private Hashtable requestHash = new Hashtable();
    private Date      initTimestamp;

    /**
     * Constructor.
     */
    public ServletStats() {
        // Store the instantiation 
        initTimestamp = new Date();
    }

    /**
     * Return the init timestamp
     */
    public Date getInitTimestamp() { 
        return initTimestamp;
    }


    /**
     * Update the timing stats for a request.
     */
    public synchronized void updateStats(String statName, long totalElapsed) {
        if (statName == null) {
            return;
        }
        // " Total" and "total" share one element, and the element keeps the name from its first
        // update.
        String          key  = statName.trim().toLowerCase();
        StatsElement    element = (StatsElement)requestHash.get(key);
        if (element == null) {
            element = new StatsElement(statName);
            requestHash.put(key, element);
        }
        element.addCount();
        element.addElapsed(totalElapsed);
    }

    /**
     * Get an element
     */
    public StatsElement getStats (String statName) {
        if (statName != null) {
            String          key  = statName.trim().toLowerCase();
            return (StatsElement)requestHash.get(key);
        }
        return null;
    }

    /**
     * Update the timing stats for an error.
     */
    public synchronized void updateError(String statName, long totalElapsed) {
        if (statName == null) {
            return;
        }
        String          key  = statName.trim().toLowerCase();
        StatsElement    element = (StatsElement)errorHash.get(key);
        if (element == null) {
            element = new StatsElement(statName);
            errorHash.put(key, element);
        }
        element.addCount();
        element.addElapsed(totalElapsed);
    }

    /**
     * Return an iterator over a sorted copy of the current stats.
     */
    public Iterator getStatsIterator() {
        // The TreeMap copy sorts by key. Later additions do not show in the iterator, but its
        // elements are the live StatsElement objects.
        return new TreeMap(requestHash).values().iterator();
    }

    /**
     * Return an iterator over a sorted copy of the current error stats.
     */
    public Iterator getErrorIterator() {
        // trick to sort the error output
        return new TreeMap(errorHash).values().iterator();
    }
}
