/*
 * Offers the inherited XPathValue evaluation under the older function name xpath.
 */
package com.vellatra.jdaf.expression.functions;

// deprecated
public class XPath extends XPathValue
{
  @Deprecated
  public String getName()
  {
    return "xpath";
  }
}
