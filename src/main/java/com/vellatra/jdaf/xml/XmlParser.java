package com.vellatra.jdaf.xml;

import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.request.pub.Request;
import com.vellatra.jdaf.request.pub.RequestFault;
import com.vellatra.jdaf.request.pub.RequestFaultInterface;
import com.vellatra.jdaf.session.pub.JDAFEnvelope;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX-parser wrapper class.
 * It offers a Sax based parsing utility to convert a message xml file
 * based on the jdaf.xml DTD to a Request object.
 *
 * This class can also be run from the command line; it then parses a
 * fixed input file and writes the rebuilt request to a fixed output file.
 *
 * Class XmlParser contains a number of utility methods useful for
 * parsing XML documents.
 *
 * WARNING:
 * This is among other things a symbol table, that is it tells apart called XML
 * constructs by converting them to numbers. Whenever changes are made to the
 * symbol names some related classes must be recompiled as follows:
 *  - XmlParser
 *  - RequestBuilder
 *
 */
public class XmlParser extends DefaultHandler
  implements LexicalHandler
{
  //========================================================================
  // SYMBOL TABLE
  // The following constants represent the symbol table for the incoming XML
  // content.
  //========================================================================

  // SOAP symbols
  static final int SOAPENVELOPE   = 101;
  static final int SOAPHEADER     = 102;
  static final int SOAPBODY       = 103;
  static final int SOAPFAULT      = 104;
  static final int SOAPFAULTCODE  = 105;
  static final int SOAPFAULTREASON= 106;
  static final int SOAPFAULTDETAIL= 107;

  // JDAF symbols
  static final int JDAFENVELOPE         =  0;
  static final int SIMPLEREQUEST        =  1;
  static final int COMPOSITEREQUEST     =  2;
  static final int INPUT                =  3;
  static final int OUTPUT               =  4;
  static final int FAULT                =  5;

  static final int ROWMETA              =  6;
  static final int COLMETA              =  7;
  static final int ROW                  =  8;
  static final int ROWLIST              =  9;
  static final int PCOMPOSITE           = 10;
  static final int COL                  = 11;
  static final int NULLELEMENT          = 12;

  static final int FAULT_MESSAGE_TYPE     = 13;
  static final int FAULT_MESSAGE_CODE     = 14;
  static final int FAULT_MESSAGE_SUBCODE  = 15;
  static final int FAULT_MESSAGE_TEXT     = 16;
  static final int FAULT_MESSAGE_EXCEPTION= 17;

  //========================================================================
  // DATA
  //========================================================================
  private static int    show      = 0;   // level of show 0-3

  private static Writer out       = null;
  private static String inputFile = "D:\\DATA\\Proteus\\java\\com\\carlbro\\jdaf\\xml\\jdaf.xml";
  private static String outputFile= "D:\\TEMP\\output.xml";
  private static String indentString = "    "; // Amount to indent
  private static int    indentLevel = 0;

  protected HashMap         symbolMap  = new HashMap();
  protected RequestBuilder  reqBuilder = new RequestBuilder();
  protected StringBuffer    charBuf    = new StringBuffer();
  protected RequestFaultInterface requestFault = null;
  protected int             elementType = -1;

  //========================================================================
  // CONSTRUCTOR
  //========================================================================
  /**
   * Constructor with a set symbol table.
   * The output channel is set and the symbol table is set up.
   */
  public XmlParser() throws Exception
  {
    // The writer is static, so each new instance replaces the one all instances print through. It
    // is UTF-8 over System.out and is never closed, because closing it would close System.out.
    out = new OutputStreamWriter(System.out, "UTF8");
    // The symbol table must be filled before any parse, since every element is dispatched through
    // symbol(); an empty table would send every element to the default branch.
    initSymbolMap();
  }

  //========================================================================
  // COMMAND LINE MAIN METHOD
  //========================================================================
  /**
   * Main program entry point for the command line utility.
   */
  public static void main(String argv[]) throws Exception
  {
    // The parse below builds its own factory in internalParse, with validation off and external
    // entities disabled.
    XmlParser parser = new XmlParser();
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setValidating(true);

    try {

      /******************************************************************
       * Read application specific files
       ******************************************************************/
      File input = new File(inputFile);
      parser.parse(input);
      System.out.println("INPUT OK - ingen fejl");

      File output = new File(outputFile);

      XmlBuilder xmlBuilder = new XmlBuilder();
      Writer writer = xmlBuilder.createWriter(output);
      xmlBuilder.buildRequest(parser.getRequest(), writer);
      writer.close();

      System.out.println("OUTPUT OK - ingen fejl");

    } catch (SAXParseException spe) {
      // Error generated by the parser
      System.out.println ("\n** Parsing error"
        + ", line " + spe.getLineNumber()
        + ", uri " + spe.getSystemId());
      System.out.println("   " + spe.getMessage() );
      // Use the contained exception, if any
      Exception x = spe;
      // A parse error is only stack-traced when it wraps another exception; otherwise the line,
      // uri and message printed above are all the output.
      if (spe.getException() != null) {
        x = spe.getException();
        x.printStackTrace();
      }
    } catch (SAXException sxe) {
      // Error generated by this application
      // (or a parser-initialization error)
      Exception x = sxe;
      // An application error is reported by the stack trace of its wrapped cause when there is
      // one, else by its own.
      if (sxe.getException() != null) {
        x = sxe.getException();
      }
      x.printStackTrace();
    } catch (ParserConfigurationException pce) {
      // Parser with specified options can't be built
      pce.printStackTrace();
    } catch (java.io.IOException ioe) {
      // I/O error
      ioe.printStackTrace();
    } catch (Exception e) {
       e.printStackTrace();
    }

    // The exit status is 0 whether the run succeeded or one of the handlers above printed an
    // error.
    System.exit(0);
  }

  //========================================================================
  // METHOD - parse
  //========================================================================
  /**
   * Parse the xml content of the input string as an xml stream.
   * @param input
   * @throws Exception
   */
  public void parse(String input)
    throws Exception
  {
    // The string is read as characters, so any encoding named in its XML declaration does not
    // change how it is decoded.
    InputSource inputSource = new InputSource(new StringReader(input));
    internalParse(inputSource);
  }

  //========================================================================
  // METHOD - parse
  //========================================================================
  /**
   * Parse the xml content of the input file.
   */
  public void parse(File input)
    throws Exception
  {
    internalParse(input);
  }

  //========================================================================
  // METHOD - parse
  //========================================================================
  /**
   * Parse the xml content of the input stream.
   */
  public void parse(InputStream input)
    throws Exception
  {
    internalParse(input);
  }

  //========================================================================
  // METHOD - parse
  //========================================================================
  /**
   * Parse the xml content of the SAX input source.
   */
  public void parse(InputSource input)
    throws Exception
  {
    internalParse(input);
  }

  //========================================================================
  // METHOD - internalParse
  //========================================================================
  /**
   * Internal parse. Parse the content of the xml input parameter, which may
   * be in the form of an InputStream, a File or a SAX InputSource.
   * @param input Parameter is either InputStream, a File or a SAX InputSource.
   * @throws Exception
   */
  private void internalParse(Object input)
    throws Exception
  {
    // A new factory and parser are made on every call. The builder and the fault field still
    // belong to this instance, so a second parse on the same instance adds to the earlier result.
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setValidating(false);
    // External entities are not resolved
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    SAXParser saxParser = factory.newSAXParser();
    XMLReader xmlReader = saxParser.getXMLReader();
    // This registration is what makes the parser deliver comment, CDATA, entity and DTD events to
    // this handler. Without it those methods are never called, and the level 2 tracing stays
    // silent.
    xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", this );
    // Namespace processing must stay on. startElement and endElement dispatch on the local name,
    // which SAX leaves empty when namespaces are off, and then no symbol would match.
    xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);

    // Only File, InputStream and InputSource are dispatched. Any other type returns without
    // parsing and without an error, and the getters then return whatever the builder already
    // holds.
    if (input instanceof File) {
      saxParser.parse((File)input, this);
    } else if (input instanceof InputStream) {
      saxParser.parse((InputStream)input, this);
    } else if (input instanceof InputSource) {
      saxParser.parse((InputSource)input, this);
    }
  }

  //========================================================================
  // METHOD - getJDAFEnvelope
  //========================================================================
  /**
   * Return the JDAFEnvelope object of the current JDAF message.
   * This method must be called when the parsing has finished ok.
   */
  public JDAFEnvelope getJDAFEnvelope()
  {
    return reqBuilder.getJDAFEnvelope();
  }

  //========================================================================
  // METHOD - getRequest
  //========================================================================
  /**
   * Return the top level Request object from the current JDAF message.
   * This method must be called when the parsing has finished ok.
   */
  public Request getRequest()
  {
    return reqBuilder.getTopRequest();
  }

  //========================================================================
  // METHOD - getPCollection
  //========================================================================
  /**
   * Return the top level PCollection object from the current JDAF message.
   * This method must be called when the parsing has finished ok.
   */
  public PCollection getPCollection()
  {
    return reqBuilder.getTopOutput();
  }

  //========================================================================
  // METHOD - getRequestFault
  //========================================================================
  /**
   * Return the last RequestFaultInterface object parsed from the current
   * JDAF message, or null. This method must be called when the parsing has
   * finished ok.
   */
  public RequestFaultInterface getRequestFault()
  {
    return requestFault;
  }

  //========================================================================
  // METHOD - setDocumentLocator
  //========================================================================
  /**
   * Recieve an object for locating the origin of SAX document events.
   *
   * <p>SAX parsers are strongly encouraged (though not absolutely
   * required) to supply a locator: if it does so, it must supply
   * the locator to the application by invoking this method before
   * invoking any of the other methods in the DocumentHandler
   * interface.</p>
   *
   * <p>The locator allows the application to determine the end
   * position of any document-related event, even if the parser is
   * not reporting an error.  Typically, the application will
   * use this information for reporting its own errors (such as
   * character content that does not match an application's
   * business rules).  The information returned by the locator
   * is probably not sufficient for use with a search engine.</p>
   *
   * <p>Note that the locator will return correct information only
   * during the invocation of the events in this interface.  The
   * application should not attempt to use it at any other time.</p>
   *
   * @param l An object that can return the location of
   *        any SAX document event.
   * @see org.xml.sax.Locator
   */
  public void setDocumentLocator(Locator l)
  {
    showSetDocumentLocator(l);
  }

  //========================================================================
  // METHOD - startDocument
  //========================================================================
  /**
   * Receive notification of the beginning of a document.
   * The SAX parser will invoke this method only once, before any
   * other methods in this interface.
   * @exception org.xml.sax.SAXException Any SAX exception, possibly
   *            wrapping another exception.
   */
  public void startDocument()
    throws SAXException
  {
    showStartDocument();
  }

  //========================================================================
  // METHOD - endDocument
  //========================================================================
  /**
   * Receive notification of the end of a document.
   * The SAX parser will invoke this method only once, and it will
   * be the last method invoked during the parse.  The parser shall
   * not invoke this method until it has either abandoned parsing
   * (because of an unrecoverable error) or reached the end of input.
   *
   * @exception org.xml.sax.SAXException Any SAX exception, possibly
   *            wrapping another exception.
   */
  public void endDocument()
    throws SAXException
  {
      showEndDocument();
  }

  //========================================================================
  // METHOD - startElement
  //========================================================================
  /**
   * Receive notification of the start of an element.
   *
   * @param namespaceURI The Namespace URI, or the empty string if the
   *        element has no Namespace URI or if Namespace
   *        processing is not being performed.
   * @param lName The local name (without prefix), or the
   *        empty string if Namespace processing is not being
   *        performed.
   * @param qName The qualified name (with prefix), or the
   *        empty string if qualified names are not available.
   * @param attrs The attributes attached to the element.  If
   *        there are no attributes, it shall be an empty
   *        Attributes object.
   * @exception org.xml.sax.SAXException Any SAX exception, possibly
   *            wrapping another exception.
   * @see org.xml.sax.ContentHandler#startElement
   * @see org.xml.sax.Attributes
   */
  public void startElement
    ( String namespaceURI
    , String lName
    , String qName
    , Attributes attrs)
    throws SAXException
  {
    try {
      // The text buffer is cleared at every element start, so the text seen at an end tag is only
      // what followed the last start tag. Text written before a child element is dropped.
      charBuf = null;
      showStartElement(namespaceURI, lName, qName, attrs);
      // The element type is kept in a field, and it is also what this switch dispatches on.
      // Unknown names give -1 and fall to the default branch, so those elements are skipped along
      // with their attributes.
      elementType = symbol(lName);

      switch (elementType) {

      case JDAFENVELOPE:
      case SOAPHEADER:
        // The JDAF envelope and the SOAP header both produce an envelope from the same attributes.
        // A missing session id or sequence becomes -1, and a missing action or direction becomes
        // an empty string.
        JDAFEnvelope envelope = new JDAFEnvelope();
        envelope.setAction(getString(attrs, "action", ""));
        envelope.setSessionId(getInt(attrs, "jdafsessionid", -1));
        envelope.setSequence(getInt(attrs, "sequence", -1));
        envelope.setDirection(getString(attrs, "direction", ""));
        reqBuilder.pushJDAFEnvelope(envelope);
        break;

      case SIMPLEREQUEST:
        // Name, output name and both transformations default to null when absent, while handler
        // and operation default to an empty string. The builder receives the difference.
        String name = getString(attrs, "name", null);
        String handler = getString(attrs, "handler", "");
        String operation = getString(attrs, "operation", "");
        String outputName = getString(attrs, "outputname", null);
        String outputTransformation = getString(attrs, "outputtransformation", null);
        String inputTransformation = getString(attrs, "inputtransformation", null);
        reqBuilder.pushSimpleRequest
          ( name
          , handler
          , operation
          , outputName
          , inputTransformation
          , outputTransformation );
        break;

      case COMPOSITEREQUEST:
        name = getString(attrs, "name", null);
        // A missing semantics attribute is passed as -1. A non-numeric value throws
        // NumberFormatException, which the catch below turns into a SAXException.
        int semantics = getInt(attrs, "semantics", -1);
        reqBuilder.pushCompositeRequest(name, semantics);
        break;

      case INPUT:
        // Mode 1 tells the builder that the collections which follow belong to the request input,
        // and mode 2 below to its output. The mode stays set until another INPUT or OUTPUT element
        // starts.
        reqBuilder.setPColectionMode(1);
        break;

      case OUTPUT:
        reqBuilder.setPColectionMode(2);
        break;

      case FAULT:
        // A fresh fault object is started for each fault element. The message elements fill it in
        // at their end tags, and the fault end hands it to the builder.
        requestFault = new RequestFault();
        break;

      case ROWMETA:
        String rowMetaId = getString(attrs, "rowmeta-id", "");
        String rowMetaName = getString(attrs, "name", "");
        // getInt returns an int, so the widening to long here and the narrowing casts below
        // neither add range nor lose any.
        long classId = getInt(attrs, "classid", -1);
        reqBuilder.createRowMetadata(rowMetaId, rowMetaName, classId);
        break;

      case COLMETA:
        long colIdx      = getInt(attrs, "colidx", -1);
        String colName   = getString(attrs, "name", "");
        // When columntype is absent, column metadata gets the literal text "null" here, while a
        // COL element below gets an empty string.
        String propName  = getString(attrs, "columntype", "null");

        long jtype       = getInt(attrs, "jtype", 0);
        String sqlType   = getString(attrs, "sqlType", "");
        long precision   = getInt(attrs, "precision",  0);
        long scale       = getInt(attrs, "scale",  0);
        boolean nullable = getBoolean(attrs, "nullable", true);
        reqBuilder.createColumnMetadata
          (
          ((int)colIdx -1)  // NB: make zero indexed
         ,colName
         ,propName
         ,(int)jtype
         ,sqlType
         ,(int)precision
         ,(int)scale
         ,nullable
         );
        break;

      case ROW:
        String refName   = getString(attrs, "rowmeta-ref","");
        String rowName   = getString(attrs, "name","");
        String pcolid    = getString(attrs, "pcolid",null);

        reqBuilder.pushRow(refName, rowName, pcolid);
        break;

      case ROWLIST:
        refName   = getString(attrs, "rowmeta-ref","");
        rowName   = getString(attrs, "name","");
        pcolid    = getString(attrs, "pcolid",null);
        reqBuilder.pushRowList(refName, rowName, pcolid);
        break;

      case PCOMPOSITE:
        name      = getString(attrs, "name", "");
        pcolid    = getString(attrs, "pcolid",null);
        reqBuilder.pushPCollection(name, pcolid);
        break;

      case COL:
        colName = getString(attrs, "name", "");
        propName = getString(attrs, "columntype", "");

        PCollection pcol = reqBuilder.peekPCollection();
        // Under a row, COL names an existing column, which is selected to take the value. Anywhere
        // else a new column collection is pushed, and endElement pops it again.
        if (pcol != null && pcol.isRow()) {
          reqBuilder.selectColumn(colName);
        } else {
          reqBuilder.pushColumn(colName, propName);
        }
        break;

      case NULLELEMENT:
        PCollection pc = reqBuilder.peekPCollection();
        // NULLELEMENT has an effect only when the innermost collection is a composite. Anywhere
        // else, including an empty stack, it is ignored.
        if (pc != null && pc.isPComposite()) {
          reqBuilder.pushPCollectionNull();
        }
        break;

      default:
        break;
      } // switch
    }
    catch (Exception e) {
      // Any failure while building is printed and then wrapped, so the parser stops and the
      // caller's parse call throws.
      e.printStackTrace();
      throw new SAXException(e);
    }
  } // startElement()


  //========================================================================
  // METHOD - endElement
  //========================================================================
  /**
   * Receive notification of the end of an element.
   *
   * @param namespaceURI The Namespace URI, or the empty string if the
   *        element has no Namespace URI or if Namespace
   *        processing is not being performed.
   * @param lName The local name (without prefix), or the
   *        empty string if Namespace processing is not being
   *        performed.
   * @param qName The qualified name (with prefix), or the
   *        empty string if qualified names are not available.
   * @exception org.xml.sax.SAXException Any SAX exception, possibly
   *            wrapping another exception.
   */
  public void endElement
    ( String namespaceURI
    , String lName
    , String qName)
    throws SAXException // org.xml.sax.SAXException
  {
    try {
      showEndElement(namespaceURI, lName, qName);

      // The end tag is looked up again by name instead of reusing elementType, because elementType
      // by now holds the type of the last started element, which may be a child.
      switch (symbol(lName)) {

      case JDAFENVELOPE:
        reqBuilder.popJDAFEnvelope();
        break;

      case SIMPLEREQUEST:
      case COMPOSITEREQUEST:
        reqBuilder.popRequest();
        break;

      case FAULT:
        // The fault is handed to the builder and kept for getRequestFault. A later fault element
        // starts from a new object.
        reqBuilder.setRequestFault(requestFault);
        break;

      case ROW:
      case ROWLIST:
      case PCOMPOSITE:
        reqBuilder.popPCollection();
        break;

      case COL:
        // An absent or empty body gives a null column value, so an empty string can never be
        // stored through this path. Whitespace-only text is kept as it is.
        if (charBuf == null || charBuf.length() == 0){
          reqBuilder.setColumnValue(null);
        } else {
          reqBuilder.setColumnValue(charBuf.toString());
        }
        PCollection pcol = reqBuilder.peekPCollection();
        // Only a column pushed in startElement is popped here. A column that was merely selected
        // inside a row leaves the row on the stack for the row's own end tag.
        if (pcol != null && pcol.isColumn()) {
          // Remove the col from the stack
          reqBuilder.popPCollection();
        }
        break;

      case FAULT_MESSAGE_TYPE:
        // Message type must be a decimal integer after trimming. A bad value throws
        // NumberFormatException, which becomes a SAXException below. Empty text leaves the field
        // unset.
        if (charBuf != null && charBuf.length() > 0) {
          // These setters are called on the object created when the fault element started, so they
          // depend on that element enclosing them.
          requestFault.setMessageType(
            Integer.parseInt(charBuf.toString().trim()));
        }
        break;

      case FAULT_MESSAGE_CODE:
        if (charBuf != null && charBuf.length() > 0) {
          requestFault.setMessageCode(charBuf.toString().trim());
        }
        break;

      case FAULT_MESSAGE_SUBCODE:
        if (charBuf != null && charBuf.length() > 0) {
          requestFault.setMessageSubcode(charBuf.toString().trim());
        }
        break;

      case FAULT_MESSAGE_TEXT:
        if (charBuf != null && charBuf.length() > 0) {
          // Message text is stored untrimmed to keep its whitespace, unlike the code and subcode
          // above.
          requestFault.setMessageText(charBuf.toString());
        }
        break;

      case SOAPENVELOPE:
        // The SOAP envelope end pops the envelope that was pushed for the SOAP header.
        reqBuilder.popJDAFEnvelope();
        break;

      default:
        break;
      } // switch
    }
    catch (Exception e) {
      // The buffer is cleared on the failure path too, so stale text cannot carry over into a
      // later element.
      charBuf = null;
      e.printStackTrace();
      throw new SAXException(e);
    }
    // Clearing after each end tag keeps a parent's closing text from including the text of its
    // children.
    charBuf = null;
  } // endElement()


  //========================================================================
  // METHOD - characters
  //========================================================================
  /**
   * Receive notification of character data.
   *
   * <p>The Parser will call this method to report each chunk of
   * character data.  SAX parsers may return all contiguous character
   * data in a single chunk, or they may split it into several
   * chunks; however, all of the characters in any single event
   * must come from the same external entity, so that the Locator
   * provides useful information.</p>
   *
   * <p>The application must not attempt to read from the array
   * outside of the specified range.</p>
   *
   * <p>Individual characters may consist of more than one Java
   * <code>char</code> value.  There are two important cases where this
   * happens, because characters can't be represented in just sixteen bits.
   * In one case, characters are represented in a <em>Surrogate Pair</em>,
   * using two special Unicode values. Such characters are in the so-called
   * "Astral Planes", with a code point above U+FFFF.  A second case involves
   * composite characters, such as a base character combining with one or
   * more accents.</p>
   *
   * <p>Note that some parsers will report whitespace using the
   * ignorableWhitespace() method rather than this one (validating
   * parsers <em>must</em> do so).</p>
   *
   * @param buf The characters from the XML document.
   * @param offset The start position in the array.
   * @param len The number of characters to read from the array.
   * @exception org.xml.sax.SAXException Any SAX exception, possibly
   *            wrapping another exception.
   */
  public void characters( char buf[], int offset, int len)
    throws SAXException
  {
    showCharacters(buf, offset, len);
    // The parser may split one text run into several calls, so chunks are appended. The buffer is
    // created lazily because startElement and endElement set it to null.
    if (charBuf == null) charBuf = new StringBuffer();
    charBuf.append(new String(buf, offset,len));
  }


  //========================================================================
  // METHOD - processesingInstruction
  //========================================================================
  /**
   * Receive notification of a processing instruction.
   *
   * <p>The Parser will invoke this method once for each processing
   * instruction found: note that processing instructions may occur
   * before or after the main document element.</p>
   *
   * <p>A SAX parser should never report an XML declaration
   * (XML 1.0, section 2.8) or a text declaration
   * (XML 1.0, section 4.3.1) using this method.</p>
   *
   * @param target The processing instruction target.
   * @param data The processing instruction data, or null if
   *        none was supplied.
   * @exception org.xml.sax.SAXException Any SAX exception, possibly
   *            wrapping another exception.
   */
  public void processingInstruction
    ( String target
    , String data)
    throws SAXException
  {
    showProcessingInstruction(target, data);
  }

  //========================================================================
  // METHOD - comment
  //========================================================================
  /**
   * Report an XML comment anywhere in the document.
   * @param ch An array holding the characters in the comment.
   * @param start The starting position in the array.
   * @param length The number of characters to use from the array.
   * @exception org.xml.sax.SAXException The application may raise an exception.
   */
  public void comment
    ( char[] ch
    , int start
    , int length)
    throws SAXException
  {
    showComment(ch, start, length);
  }

  //========================================================================
  // METHOD - startCDATA
  //========================================================================
  /**
   * Report the start of a CDATA section.
   *
   * @exception org.xml.sax.SAXException The application may raise an exception.
   * @see #endCDATA
   */
  public void startCDATA()
    throws SAXException
  {
    showStartCDATA();
  }

  //========================================================================
  // METHOD - endCDATA
  //========================================================================
  /**
   * Report the end of a CDATA section.
   *
   * @exception org.xml.sax.SAXException The application may raise an exception.
   * @see #startCDATA
   */
  public void endCDATA()
    throws SAXException
  {
    showEndCDATA();
  }

  //========================================================================
  // METHOD - startEntity
  //========================================================================
  /**
   * Report the start of an entity.
   *
   * @param name The name of the entity.  If it is a parameter entity,
   *   the name will begin with '%'.
   * @exception org.xml.sax.SAXException The application may raise an exception.
   * @see #endEntity
   * @see org.xml.sax.DTDHandler#unparsedEntityDecl
   * @see org.xml.sax.DTDHandler#notationDecl
   * @see org.xml.sax.XMLReader#setFeature
   */
  public void startEntity(String name)
    throws SAXException
  {
    showStartEntity(name);
  }

  //========================================================================
  // METHOD - endEntity
  //========================================================================
  /**
   * Report the end of an entity.
   *
   * @param name The name of the entity that is ending.
   * @exception org.xml.sax.SAXException The application may raise an exception.
   * @see #startEntity
   */
  public void endEntity(String name)
    throws SAXException
  {
    showEndEntity(name);
  }


  //========================================================================
  // METHOD - startDTD
  //========================================================================
  /**
   * Report the start of DTD declarations, if any.
   *
   * <p>This method is intended to report the beginning of the
   * DOCTYPE declaration; if the document has no DOCTYPE declaration,
   * this method will not be invoked.</p>
   *
   * <p>All declarations reported through
   * {@link org.xml.sax.DTDHandler DTDHandler} or
   * {@link org.xml.sax.ext.DeclHandler DeclHandler} events must appear
   * between the startDTD and {@link #endDTD endDTD} events.
   * Declarations are assumed to belong to the internal DTD subset
   * unless they appear between {@link #startEntity startEntity}
   * and {@link #endEntity endEntity} events.  Comments and
   * processing instructions from the DTD should also be reported
   * between the startDTD and endDTD events, in their original
   * order of (logical) occurrence; they are not required to
   * appear in their correct locations relative to DTDHandler
   * or DeclHandler events, however.</p>
   *
   * <p>Note that the start/endDTD events will appear within
   * the start/endDocument events from ContentHandler and
   * before the first startElement event.</p>
   *
   * @param name The document type name.
   * @param publicId The declared public identifier for the
   *        external DTD subset, or null if none was declared.
   * @param systemId The declared system identifier for the
   *        external DTD subset, or null if none was declared.
   * @exception org.xml.sax.SAXException The application may raise an
   *            exception.
   * @see #endDTD
   * @see #startEntity
   */
  public void startDTD(String name, String publicId, String systemId)
    throws SAXException
  {
    showStartDTD(name, publicId, systemId);
  }

  //========================================================================
  // METHOD - endDTD
  //========================================================================
  /**
   * Report the end of DTD declarations.
   *
   * @exception org.xml.sax.SAXException The application may raise an
   *            exception.
   * @see #startDTD
   */
  public void endDTD()
    throws SAXException
  {
    showEndDTD();
  }

  //========================================================================
  // METHOD - error
  //========================================================================
  /**
   * Receive notification of a recoverable parser error.
   * The error is rethrown, so parsing stops.
   *
   * @param e The error information encoded as an exception.
   * @exception org.xml.sax.SAXParseException The reported error.
   * @see org.xml.sax.ErrorHandler#error
   * @see org.xml.sax.SAXParseException
   */
  public void error(SAXParseException e)
    throws SAXParseException
  {
    // Rethrowing makes every recoverable error fatal, so a bad document never yields a partial
    // request.
    throw e;
  }

  //========================================================================
  // METHOD - warning
  //========================================================================
  /**
   * Receive notification of a parser warning.
   * The warning is printed to the console.
   *
   * @param err The warning information encoded as an exception.
   * @see org.xml.sax.ErrorHandler#warning
   * @see org.xml.sax.SAXParseException
   */
  public void warning(SAXParseException err)
    throws SAXParseException
  {
    // Warnings are printed to System.out and parsing continues.
    System.out.println("** Warning"
      + ", line " + err.getLineNumber()
      + ", uri " + err.getSystemId());
    System.out.println("   " + err.getMessage());
  }

  //========================================================================
  // METHOD - initSymbolMap
  //========================================================================
  /**
   * Initiate the symbol table mapping element names to symbol numbers.
   */
  private void initSymbolMap()
  {
    // jdaf symbols
    symbolMap.put("JDAFENVELOPE",     new Integer(JDAFENVELOPE));
    symbolMap.put("SIMPLEREQUEST",    new Integer(SIMPLEREQUEST));
    symbolMap.put("COMPOSITEREQUEST", new Integer(COMPOSITEREQUEST));
    symbolMap.put("INPUT",            new Integer(INPUT));
    symbolMap.put("OUTPUT",           new Integer(OUTPUT));
    symbolMap.put("FAULT",            new Integer(FAULT));

    symbolMap.put("MESSAGETYPE",      new Integer(FAULT_MESSAGE_TYPE));
    symbolMap.put("MESSAGECODE",      new Integer(FAULT_MESSAGE_CODE));
    symbolMap.put("MESSAGESUBCODE",   new Integer(FAULT_MESSAGE_SUBCODE));
    symbolMap.put("MESSAGETEXT",      new Integer(FAULT_MESSAGE_TEXT));
    symbolMap.put("EXCEPTION",        new Integer(FAULT_MESSAGE_EXCEPTION));

    symbolMap.put("ROWMETA",          new Integer(ROWMETA));
    symbolMap.put("COLMETA",          new Integer(COLMETA));
    symbolMap.put("ROW",              new Integer(ROW));
    symbolMap.put("ROWLIST",          new Integer(ROWLIST));
    symbolMap.put("PCOMPOSITE",       new Integer(PCOMPOSITE));
    symbolMap.put("COL",              new Integer(COL));
    symbolMap.put("NULLELEMENT",      new Integer(NULLELEMENT));

    // soap symbols
    symbolMap.put("ENVELOPE",         new Integer(SOAPENVELOPE));
    symbolMap.put("HEADER",           new Integer(SOAPHEADER));
    symbolMap.put("BODY",             new Integer(SOAPBODY));
    // The SOAP Fault element has the local name of the JDAF fault element, so it is read as one
    // under "FAULT" above and gives the fault of the envelope.
    symbolMap.put("CODE",             new Integer(SOAPFAULTCODE));
    symbolMap.put("REASON",           new Integer(SOAPFAULTREASON));
    symbolMap.put("DETAIL",           new Integer(SOAPFAULTDETAIL));
  }

  //========================================================================
  // METHOD - symbol
  //========================================================================
  /**
   * Get the symbol number of the xml token identified by the
   * parameter. Return the symbol number or -1.
   *
   * @param s The name of the symbol to resolv.
   */
  private int symbol(String s)
  {
    Object o = null;
    // The lookup trims the name and ignores case, so "row", "Row" and "ROW" all give ROW.
    // toUpperCase uses the default locale.
    o = symbolMap.get(s.trim().toUpperCase());
    if (o != null)
      return ((Integer)o).intValue();
    return -1;
  }

  //========================================================================
  // METHOD - showSetDocumentLocator
  //========================================================================
  /**
   * Output a message for the document locator.
   */
  protected void showSetDocumentLocator(Locator l)
  {
    // The show levels work like this. At 0 nothing is traced. At 1 document, element, character
    // and processing-instruction events are traced. At 2 or more the locator, comments, CDATA,
    // entities and DTD are traced as well.
    if (show <= 1) return;

    try {
      out.write("LOCATOR");
      out.write("\n SYS ID: "+ l.getSystemId());
      out.flush();
    } catch (java.io.IOException e) {
    }
  }

  //========================================================================
  // METHOD - showStartDocument
  //========================================================================
  /**
   * Output a message for the start document event.
   */
  protected void showStartDocument()
    throws SAXException
  {
    if (show <= 0) return;
    nl();
    nl();
    emit("START DOCUMENT");
    nl();
    emit("<?xml version='1.0' encoding='UTF-8'?>");
  }

  //========================================================================
  // METHOD - showEndDocument
  //========================================================================
  /**
   * Output a message for the end document event.
   */
  protected void showEndDocument()
    throws SAXException
  {
    if (show <= 0) return;

    nl();
    emit("END DOCUMENT");
    try {
      nl();
      out.flush();
    } catch (IOException e) {
      // At the end of the document an output failure surfaces as a SAXException.
      throw new SAXException("I/O error", e);
    }
  }

  //========================================================================
  // METHOD - showStartElement
  //========================================================================
  /**
   * Output a message for the start element event.
   */
  protected void showStartElement
    ( String namespaceURI
    , String lName
    , String qName
    , Attributes attrs)
    throws SAXException
  {
    if (show <= 0) return;

    // indentLevel is static, so it is shared by all instances. showEndElement decreases it again,
    // so each start and end trace must pair up.
    indentLevel++;

    String eName = lName; // element name
    // An empty local name is replaced by the qualified name, so a name is still shown.
    if ("".equals(eName)) eName = qName; // namespaceAware = false
    nl();
    emit("ELEMENT: ");
    emit("<" + eName + ">");

    if (attrs != null) {
      for (int i = 0; i < attrs.getLength(); i++) {
        nl();
        emit("    ATTR: ");
        emit(attrs.getQName(i));
        emit(" = ");
        emit(attrs.getValue(i));
        emit("\"");
      }
    }
  }

  //========================================================================
  // METHOD - showEndElement
  //========================================================================
  /**
   * Output a message for the end element event.
   */
  protected void showEndElement
    ( String namespaceURI
    , String lName
    , String qName)
    throws SAXException
  {
    if (show <= 0) return;

    String eName = lName; // element name
    if ("".equals(eName)) eName = qName; // namespaceAware = false

    nl();
    emit("END_ELM: ");
    emit("</" + qName + ">");
    indentLevel--;
  }

  //========================================================================
  // METHOD - showCharacters
  //========================================================================
  /**
   * Output a message for the characters event.
   */
  protected void showCharacters( char buf[], int offset, int len)
    throws SAXException
  {
    if (show <= 0) return;

    nl();
    emit("    CHARS: ");
    String s = new String(buf, offset, len);
    // Whitespace-only chunks print just the label, so layout whitespace between elements does not
    // clutter the trace.
    if (!(s.trim().equals("")))
      emit(s);
  }

  //========================================================================
  // METHOD - showProcessingInstruction
  //========================================================================
  /**
   * Output a message for the processingInstruction event.
   */
  protected void showProcessingInstruction
    ( String target
    , String data)
    throws SAXException
  {
    if (show <= 0) return;

    nl();
    emit("PROCESS: ");
    emit("<?" + target + " " + data + "?>");
  }

  //========================================================================
  // METHOD - showComment
  //========================================================================
  /**
   * Output a message for the comment event.
   */
  protected void showComment
    ( char[] ch
    , int start
    , int length)
    throws SAXException
  {
    if (show <= 1) return;

    String text = new String(ch, start, length);
    nl();
    emit("COMMENT: " + text);
  }

  //========================================================================
  // METHOD - showStartCDATA
  //========================================================================
  /**
   * Output a message for the start CDATA event.
   */
  protected void showStartCDATA()
    throws SAXException
  {
    if (show <= 1) return;

    nl();
    emit("START CDATA SECTION");
  }

  //========================================================================
  // METHOD - showEndCDATA
  //========================================================================
  /**
   * Output a message for the end CDATA event.
   */
  protected void showEndCDATA()
    throws SAXException
  {
    if (show <= 1) return;

    nl();
    emit("END CDATA SECTION");
  }

  //========================================================================
  // METHOD - showStartEntity
  //========================================================================
  /**
   * Output a message for the start entity event.
   */
  protected void showStartEntity(String name)
    throws SAXException
  {
    if (show <= 1) return;

    nl();
    emit("START ENTITY: " + name);
  }

  //========================================================================
  // METHOD - showEndEntity
  //========================================================================
  /**
   * Output a message for the end entity event.
   */
  protected void showEndEntity(String name)
    throws SAXException
  {
    if (show <= 1) return;

    nl();
    emit("END ENTITY: " + name);
  }

  //========================================================================
  // METHOD - showStartDTD
  //========================================================================
  /**
   * Output a message for the start DTD event.
   */
  protected void showStartDTD(String name, String publicId, String systemId)
    throws SAXException
  {
    if (show <= 1) return;

    nl();
    emit("START DTD: " + name
      + "\n           publicId=" + publicId
      + "\n           systemId=" + systemId);
  }

  //========================================================================
  // METHOD - showEndDTD
  //========================================================================
  /**
   * Output a message for the end DTD event.
   */
  protected void showEndDTD()
    throws SAXException
  {
    if (show <= 1) return;
    nl();
    emit("END DTD");
  }

  //########################################################################
  // OUTPUT HELPER METHODS
  //########################################################################

  //========================================================================
  // METHOD - emit
  //========================================================================
  /**
   * Write to out stream and handle the IO-exception.
   * @param s
   * @throws SAXException
   */
  private void emit(String s) throws SAXException {
    try {
      out.write(s);
      // Every emit is flushed, so trace output appears at once even when the parse fails later.
      out.flush();
    } catch (IOException e) {
      throw new SAXException("I/O error", e);
    }
  } // emit()

  //========================================================================
  // METHOD - nl
  //========================================================================
  /**
   * Output a newline character and indent to level.
   * @throws SAXException
   */
  private void nl() throws SAXException {
    // The platform line separator is used, so the trace's line endings depend on the system it
    // runs on.
    String lineEnd = System.getProperty("line.separator");
    try {
      out.write(lineEnd);
      for (int i=0; i < indentLevel; i++) {
        out.write(indentString);
      }
    } catch (IOException e) {
      throw new SAXException("I/O error", e);
    }
  } // nl()

  //========================================================================
  // LOCAL UTILITY METHODS
  //========================================================================
  /**
   * Get an attribute value identified by the local name.
   * @param attrs         The attribute set to search.
   * @param attrLocalName The local name of the attribute.
   * @param defaultValue  The value if the attribute is omitted.
   * Returns the string non-decoded value of the attribute.
   */
  private String getString
    ( Attributes attrs
    , String attrLocalName
    , String defaultValue)
  {
    String value = getValue(attrs, attrLocalName);
    if (value == null)
      return defaultValue;
    return value;
  }

  /**
   * Get the value of the first attribute with the local name, whatever its prefix, or null.
   */
  private String getValue(Attributes attrs, String attrLocalName)
  {
    for (int i = 0; i < attrs.getLength(); i++)
      if (attrLocalName.equals(attrs.getLocalName(i))) return attrs.getValue(i);
    return null;
  }

  //========================================================================
  // METHOD - getInt
  //========================================================================
  /**
   * Get an attribute value identified by the local name.
   * @param attrs         The attribute set to search.
   * @param attrLocalName The local name of the attribute.
   * @param defaultValue  The value if the attribute is omitted.
   * Returns the int (radix 10) value of the attribute.
   */
  private int getInt
    ( Attributes attrs
    , String attrLocalName
    , int defaultValue)
  {

    String value = getValue(attrs, attrLocalName);
    if (value == null) return defaultValue;
    // Only a plain decimal int is accepted. "12" gives 12, while "" or "1.5" throws
    // NumberFormatException to the calling handler.
    return Integer.parseInt(value);
  }

  //========================================================================
  // METHOD - getBoolean
  //========================================================================
  /**
   * Get an attribute value identified by the local name.
   * @param attrs         The attribute set to search.
   * @param attrLocalName The local name of the attribute.
   * @param defaultValue  The value if the attribute is omitted.
   * Returns true if the attribute value is "true", ignoring case.
   */
  private boolean getBoolean
    ( Attributes attrs
    , String attrLocalName
    , boolean defaultValue)
  {
    String value = getValue(attrs, attrLocalName);
    if (value == null) return defaultValue;
    // Only "true", after trimming and ignoring case, gives true. Any other present value, such as
    // "yes" or "1", gives false rather than the default.
    return value.trim().equalsIgnoreCase("true");
  }

}
