package com.vellatra.jdaf.request.pub;

/**
 * Only used as a latest resort when we want to get rid of all
 * threads.
 * 
 */
public class KilledException extends Exception {}
