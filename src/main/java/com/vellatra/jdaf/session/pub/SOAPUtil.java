/*
 * Empty class with no fields, methods or constructors.
 */
package com.vellatra.jdaf.session.pub;

public class SOAPUtil {

}
