/*
 * Counts the nodes an XPath expression selects in an XML text. XMLTools parses the first argument
 * into a DOM document, the second is evaluated against it, and a null node list counts as zero.
 */
package com.vellatra.jdaf.expression.functions;

import com.vellatra.jdaf.expression.ExprException;
import com.vellatra.jdaf.expression.ValueInterface;
import com.vellatra.jdaf.xml.XMLTools;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XPathCount extends AbstractFunction
{
  public String getName()
  {
    return "xpathcount";
  }

  //.................................................................................................................

  public String getReturnType()
  {
    return "double";
  }

  public double evaluateDouble(Object[] parm, ValueInterface v) throws ExprException
  {

    // Checked outside the try, so the catch below does not rewrap this error, while parse or XPath
    // failures are wrapped there with the exception text.
    if (parm.length != 2) throw super.evaluationException("Function xpathcount: 2 string arguments expected (varname and xpath-expression");

    try
    {
      String xml = (String) parm[0];
      String xpath = (String) parm[1];

      Document doc = XMLTools.createDomDocument(xml);
      NodeList nl = XMLTools.getNodeList(doc, xpath);
      if (nl == null) return 0;
      return (double) nl.getLength();
    }catch (Exception e)
    {
      throw super.evaluationException("Function xpathcount: " + e);
    }

  }

}
