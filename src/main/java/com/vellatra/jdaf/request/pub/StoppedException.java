package com.vellatra.jdaf.request.pub;

/**
 * Sent when you want to stop an operation.
 * 
 */
public class StoppedException extends Exception {}
