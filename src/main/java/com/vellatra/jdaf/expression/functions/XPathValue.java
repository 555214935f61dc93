/*
 * Returns the value XMLTools reads at an XPath expression in an XML text, parsing the first
 * argument into a DOM document on each call and evaluating the second against it.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.xml.XMLTools;

import org.w3c.dom.Document;

public class XPathValue extends AbstractFunction
{
  public String getName()
  {
    return "xpathvalue";
  }

  //.................................................................................................................

  public String getReturnType()
  {
    return "java.lang.String";
  }

  public String evaluateString(Object[] parm, ValueInterface v) throws ExprException
  {

    // Checked before the try, so this error is not rewrapped; parse and lookup failures get the
    // xpathvalue prefix with the exception text.
    if (parm.length != 2) throw super.evaluationException("Function xpath: 2 string arguments expected (varname and xpath-expression");

    try
    {
      String xml = (String) parm[0];
      String xpath = (String) parm[1];

      Document doc = XMLTools.createDomDocument(xml);
      return XMLTools.getNodeValue(doc, xpath);
    }catch (Exception e)
    {
      throw super.evaluationException("Function xpathvalue: " + e);
    }

  }

}
