/*
 * Serializes request envelopes, requests, faults and parameter collections into XML text, either
 * into a caller's Writer or into a String returned by the wrapper methods. The public build
 * methods go through buildRequest, buildMetadata and buildData, which recurse over composites, row
 * lists, rows and columns. All markup is written through the writeStartElm, writeAttr,
 * writeFinishStartElm and writeEndElm helpers, and text content and string attributes pass through
 * encode. Row metadata is written once as a rowmeta element with a generated id, and rows and row
 * lists point back to it through rowmeta-ref, so metadata must be written before the data that
 * references it. An instance keeps state between calls: the init flag lets only the first build
 * write the XML declaration, and the metadata id map and counter keep growing, so metadata written
 * by an earlier build on the same instance is not written again.
 */
package com.vellatra.jdaf.xml;

import com.vellatra.jdaf.pcollection.Column;
import com.vellatra.jdaf.pcollection.ColumnMetadata;
import com.vellatra.jdaf.pcollection.PCollection;
import com.vellatra.jdaf.pcollection.PComposite;
import com.vellatra.jdaf.pcollection.Row;
import com.vellatra.jdaf.pcollection.RowList;
import com.vellatra.jdaf.pcollection.RowMetadata;
import com.vellatra.jdaf.pcollection.types.ColumnTypes;
import com.vellatra.jdaf.request.pub.CompositeRequest;
import com.vellatra.jdaf.request.pub.Request;
import com.vellatra.jdaf.request.pub.RequestFaultInterface;
import com.vellatra.jdaf.request.pub.SimpleRequest;
import com.vellatra.jdaf.session.pub.JDAFEnvelope;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;



/**
 * The public constants are the element and attribute names of the produced XML; GT, LT and AMP are
 * the entity forms that encode substitutes for the three markup characters.
 */
public class XmlBuilder
{
    public static final String GT = "&gt;" ;
    public static final String LT = "&lt;" ;
    private static final String AMP = "&amp;" ;

    public static final String COL = "col" ;
    public static final String ROW = "row";
    public static final String NEWLINE = "\n" ;


    public static final String JDAFENVELOPE = "jdafenvelope" ;
    public static final String DIRECTION = "direction";
    public static final String PASSWORD = "password" ;
    public static final String USERNAME = "username";
    public static final String SEQUENCE = "sequence" ;
    public static final String JDAFSESSIONID = "jdafsessionid" ;
    public static final String ACTION = "action" ;
    public static final String HANDLER = "handler";
    public static final String OPERATION = "operation" ;
    public static final String OUTPUTNAME = "outputname" ;

    public static final String INPUT = "input" ;
    private static final String FAULT = "fault";
    public static final String SIMPLEREQUEST = "simplerequest" ;
    public static final String SEMANTICS = "semantics" ;
    public static final String COMPOSITEREQUEST = "compositerequest";

    public static final String MESSAGETYPE = "messagetype";
    public static final String MESSAGECODE = "messagecode";
    public static final String MESSAGESUBCODE = "messagesubcode";
    public static final String MESSAGETEXT = "messagetext" ;
    public static final String EXCEPTION = "exception" ;

    public static final String PCOLLECTION = "pcollection" ;
    public static final String METADATA = "metadata" ;
    public static final String OUTPUT = "output";
    public static final String ROWMETA_ID = "rowmeta-id" ;
    public static final String COLMETA = "colmeta";
    public static final String COLIDX = "colidx";
    public static final String COLUMNTYPE = "columntype" ;
    public static final String JTYPE = "jtype";
    public static final String PRECISION = "precision" ;
    public static final String SCALE = "scale";
    public static final String NULLABLE = "nullable" ;
    public static final String ROWMETA = "rowmeta" ;
    public static final String NULLELEMENT = "<nullelement/>";
    public static final String RM_ = "rm_";
    public static final String ROWMETA_REF = "rowmeta-ref";
    public static final String ROWLIST = "rowlist";
    public static final String ELEMENTTYPE = "elementtype";
    public static final String NAME = "name";
    public static final String PCOMPOSITE = "pcomposite";
    public static final String PCOLID = "pcolid";

    public static final String INPUTTRANSFORMATION = "inputtransformation";
    public static final String OUTPUTTRANSFORMATION = "outputtransformation";

    /**
     * Last id handed out by writeMetadata; it is incremented before use, so the first rowmeta gets
     * id 1 and the attribute value "rm_1".
     */
    private int rowMetaCount = 0;
    // RowMetadata -> numeric id used in the rowmeta-id / rowmeta-ref attributes
    private HashMap rowMetaHash = new HashMap();
    /**
     * Set until the first build writes the XML declaration and never set again, so a second build
     * on the same instance, or a nested buildRequest call, writes no declaration.
     */
    private boolean init = true ;
    /**
     * Each flag is false by default, which means the part is written; setting one drops the
     * matching block: input, output, fault, or the rowmeta elements together with the rowmeta-ref
     * attributes.
     */
    private boolean suppressInput, suppressOutput, suppressFault, suppressRowMeta ;
    /**
     * suppressDatatypes drops the columntype attribute on col elements only, not on colmeta;
     * suppressRowNames drops the name attribute of row elements when nameAsElement is off.
     */
    private boolean suppressDatatypes, suppressRowNames;
    private boolean suppressTimestamp = false;
    /**
     * Default true: columns holding a null or indicated-null value produce no element at all.
     */
    private boolean suppressNullColumns = true;

    /**
     * When true, encode also replaces a fixed set of accented and fraction characters with decimal
     * character references.
     */
    private boolean encodeSpecial = false ;
    /**
     * When true, buildMetadata empties each composite and row list after reading its metadata; see
     * buildMetadata for what later data output then shows.
     */
    private boolean clearInputDuringBuild = false ;

    /**
     * Written as column content for null columns that are not suppressed and for blob columns; it
     * passes through encode, so the default "&nbsp;" appears in the output as "&amp;nbsp;".
     */
    private String nullValue = "&nbsp;";

    /**
     * When true, collections and columns are written as elements named after themselves, with an
     * elementtype attribute giving the kind, instead of the fixed pcomposite, rowlist, row and col
     * names.
     */
    private boolean nameAsElement = false ;

    private boolean noHeader = false;
    /**
     * With limitColumnSize on, any column text longer than columnSizeLimit characters (default
     * 1024) is replaced by a comment giving its length, and none of the value is written.
     */
    private boolean limitColumnSize = false ;
    private boolean useDtd = true ;
    private int columnSizeLimit = 1024 ;

    private final String DTD = " SYSTEM \"jdaf.dtd\">\n";
    private String dtd = "" ;

    /**
     * Read by getXmlHeader and createWriter, so the declared encoding and the byte encoding of a
     * file written through createWriter match.
     */
    private String encoding = "UTF-8" ;
    private final String xmlHeader = "<?xml version='1.0' encoding='" + encoding + "'?>\n";
    private final String doctyperJDAFEnvelope = "<!DOCTYPE jdafenvelope";
    private final String doctypeJDAFSimpleRequest = "<!DOCTYPE simplerequest";
    private final String doctypeJDAFCompositeRequest = "<!DOCTYPE compositerequest";
    private final String doctypeJDAFPCollection = "<!DOCTYPE pcollection";


    private final String SOAPEnvNS = "SOAP-ENV";
    private final String SOAPEnvelopeNamespace = "http://www.w3.org/2003/05/soap-envelope";
    private final String JDAFNS = "JDAF";
    private final String JDAFNamespace =  "http://www.vendor.example/2003/1.1/jdaf-envelope";


    public XmlBuilder()
    {
        dtd = " SYSTEM \"jdaf.dtd\">\n";
    }



    
    public void setSuppressDatatypes(boolean suppress){this.suppressDatatypes = suppress;}
    public void setSuppressRowMetadata(boolean suppress){this.suppressRowMeta = suppress;}
    public void setSuppressInput(boolean suppress){this.suppressInput = suppress;}
    public void setSuppressOutput(boolean suppress){this.suppressOutput = suppress;}
    public void setSuppressFault(boolean suppress){this.suppressFault = suppress;}
    public void setSuppressRowNames(boolean suppress){this.suppressRowNames = suppress;}
    public void setSuppressNullColumns(boolean suppress){this.suppressNullColumns = suppress;}
    public void setSuppressTimestamp(boolean suppress){this.suppressTimestamp = suppress;}
    public void setNameAsElement(boolean nameAsElement){this.nameAsElement = nameAsElement;}

    public void setNullValue(String nullValue){this.nullValue = nullValue;}

    public void setEncodeSpecialASCII(boolean encode){this.encodeSpecial = encode;}


    /**
     * Passing useHeader as false stops every later build from writing the XML declaration; the
     * other two arguments are only stored.
     */
    public void setHeader(boolean useHeader, boolean useDtd, String dtdPathAndFilename)
    {
        this.noHeader = ! useHeader;
        this.useDtd = useDtd;
        this.dtd = dtdPathAndFilename;
    }

    public void setLimitColumnSize(boolean limitColumnSize){this.limitColumnSize = limitColumnSize;}
    public void setColumnSizeLimit(int columnSizeLimit){this.columnSizeLimit = columnSizeLimit;}



    /**
     * Opens the file for writing, truncating an existing file, with the builder's current
     * encoding; Charset.forName throws for an unknown encoding name. The caller owns the returned
     * writer and must flush and close it.
     */
    public BufferedWriter createWriter(File file) throws Exception
    {
        Charset charset = Charset.forName(encoding);
        FileOutputStream fos = new FileOutputStream(file);
        OutputStreamWriter osw = new OutputStreamWriter(fos, charset);
        return new BufferedWriter(osw);
    }



    /**
     * Builds into a StringWriter and returns its text; closing a StringWriter does not affect its
     * buffer, so the buffer still holds the text after close.
     */
    public String buildJDAFEnvelope(JDAFEnvelope envelope) throws Exception
    {
        StringWriter writer = new StringWriter() ;
        buildJDAFEnvelope(envelope, writer) ;
        StringBuffer buf = writer.getBuffer();
        writer.close();
        writer = null;
        return buf.toString();
    }


    public void buildJDAFEnvelope(JDAFEnvelope envelope, Writer writer) throws Exception
    {

        // The declaration is written only by the first build on this instance, and only while
        // headers are switched on.
        if(init && !noHeader)
        {
            writeHeader("<!DOCTYPE jdafenvelope", writer);
            init = false;
        }

        // Date.toString supplies the local time text placed in the separator comment.
        Date date = new Date(System.currentTimeMillis());
        if(! suppressTimestamp)
        {
            writer.write(NEWLINE);
            writer.write("<!-- ====================  " + date + "  ==================== -->" + NEWLINE);
        }

        // Attributes are appended before writeFinishStartElm closes the start tag, so every
        // writeAttr call must come between writeStartElm and writeFinishStartElm. A null action or
        // direction string is skipped inside writeAttr.
        writeStartElm(writer, JDAFENVELOPE);
        writeAttr(writer, ACTION, envelope.getAction());
        // A negative session id or sequence is omitted; zero is written.
        writeAttrGEZ(writer, JDAFSESSIONID, envelope.getSessionId());
        writeAttrGEZ(writer, SEQUENCE, envelope.getSequence());
        writeAttr(writer, DIRECTION, envelope.getDirection());


        writeFinishStartElm(writer);
        // Only the request is nested; unlike buildSOAPEnvelope, no envelope-level fault is written
        // here.
        if(envelope.getRequest() != null) buildRequest(envelope.getRequest(), writer);
        writeEndElm(writer, JDAFENVELOPE);

    }



    /**
     * Same StringWriter wrapper as buildJDAFEnvelope(JDAFEnvelope), for the SOAP form.
     */
    public String buildSOAPEnvelope(JDAFEnvelope envelope) throws Exception
    {
        StringWriter writer = new StringWriter() ;
        buildSOAPEnvelope(envelope, writer) ;
        StringBuffer buf = writer.getBuffer();
        writer.close();
        writer = null;
        return buf.toString();
    }



    public void buildSOAPEnvelope(JDAFEnvelope envelope, Writer writer) throws Exception
    {

        if(init && !noHeader)
        {
            writeHeader(xmlHeader, writer);
            init = false;
        }

        // Declares both namespace prefixes on the root element so that the JDAF-prefixed header
        // attributes below resolve.
        writeStartElm(writer, SOAPEnvNS + ":Envelope");
        writeAttr(writer, "xmlns:" + SOAPEnvNS, SOAPEnvelopeNamespace);
        writeAttr(writer, "xmlns:" + JDAFNS, JDAFNamespace);
        writeFinishStartElm(writer);


        // The envelope fields become attributes of the Header element, which has no content: its
        // start tag is closed and immediately followed by its end tag.
        writeStartElm(writer, SOAPEnvNS + ":Header");
        writeAttr(writer, JDAFNS + ":" + ACTION, envelope.getAction());
        writeAttrGEZ(writer, JDAFNS + ":" + JDAFSESSIONID, envelope.getSessionId());
        writeAttrGEZ(writer, JDAFNS + ":" + SEQUENCE, envelope.getSequence());
        writeAttr(writer, JDAFNS + ":" + DIRECTION, envelope.getDirection());


        writeFinishStartElm(writer);

        writeEndElm(writer, SOAPEnvNS + ":Header");


        writeStartElm(writer, SOAPEnvNS + ":Body");
        writeFinishStartElm(writer);

        // A fault takes precedence. When the envelope carries both a fault and a request, only the
        // fault goes into the Body, as a SOAP Fault.
        if(envelope.getRequestFault() != null)
        {
            // The fault fields are written as children of SOAP-ENV:Fault under the builder's own
            // element names, through buildFault.
            writeStartElm(writer, SOAPEnvNS + ":Fault");
            writeFinishStartElm(writer);
            buildFault(envelope.getRequestFault(), writer);
            writeEndElm(writer, SOAPEnvNS + ":Fault");
        }
        else if(envelope.getRequest() != null) buildRequest(envelope.getRequest(), writer);

        writeEndElm(writer, SOAPEnvNS + ":Body");
        writeEndElm(writer, SOAPEnvNS + ":Envelope");
    }



    public String buildRequest(Request req) throws Exception
    {
        StringWriter writer = new StringWriter() ;
        buildRequest(req, writer) ;
        StringBuffer buf = writer.getBuffer();
        writer.close();
        writer = null;
        return buf.toString();
    }



    /**
     * A null request writes nothing. A simple request writes its start tag with attributes, then
     * the metadata, input, output and fault blocks in that order, each optional. A composite
     * writes its name and semantics and calls this method again for each child, so the nesting
     * follows the request tree.
     */
    public void buildRequest(Request req, Writer writer) throws Exception
    {
        if(req != null)
        {
            if(init && !noHeader)
            {
                // Nested calls for the children of a composite reach this point with init already
                // false, so only the outermost request can write the declaration.
                if(req.isCompositeRequest()) writeHeader("<!DOCTYPE compositerequest", writer);
                else writeHeader("<!DOCTYPE simplerequest", writer);
                init = false;
            }

            if(req.isSimpleRequest())
            {
                SimpleRequest sr = req.toSimpleRequest();
                writeStartElm(writer, SIMPLEREQUEST);
                writeAttr(writer, NAME, sr.getName()) ;
                writeAttr(writer, HANDLER, sr.getHandlerName()) ;
                writeAttr(writer, OPERATION, sr.getOperationName()) ;
                // A null attribute value, such as an unset override output name, is skipped inside
                // writeAttr.
                writeAttr(writer, OUTPUTNAME, sr.getOverrideOutputName());


                if(sr.getInputTransformationSpecification() != null)
                    XmlBuilder.this.writeAttr(writer, INPUTTRANSFORMATION, sr.getInputTransformationSpecification());

                if(sr.getOutputTransformationSpecification() != null)
                    XmlBuilder.this.writeAttr(writer, OUTPUTTRANSFORMATION, sr.getOutputTransformationSpecification());


                writeFinishStartElm(writer);


                // Metadata must come before the input and output blocks, because buildData looks
                // up the rowmeta id that buildMetadata assigned, and a missing entry makes its
                // unboxing throw a NullPointerException. With suppressRowMeta set, buildData
                // writes no rowmeta-ref, so the order no longer matters.
                if(! suppressRowMeta)
                {
                   writeStartElm(writer, METADATA);
                   writeFinishStartElm(writer);
                   buildMetadata(writer, req);
                   writeEndElm(writer, METADATA);
                }

                // A null input writes no input element at all, not a nullelement; the same holds
                // for output below.
                if(sr.getInput() != null && ! suppressInput)
                {
                    writeStartElm(writer, INPUT);
                    writeFinishStartElm(writer);
                    buildData(writer, sr.getInput());
                    writeEndElm(writer, INPUT);
                }

                if(sr.getOutput() != null && ! suppressOutput)
                {
                    writeStartElm(writer, OUTPUT);
                    writeFinishStartElm(writer);
                    buildData(writer, sr.getOutput());
                    writeEndElm(writer, OUTPUT);
                }


                // The fault block follows the output block; its children come from buildFault.
                if(sr.getRequestFault() != null && ! suppressFault)
                {
                    writeStartElm(writer, FAULT);
                    writeFinishStartElm(writer);
                    buildFault(sr.getRequestFault(), writer);
                    writeEndElm(writer, FAULT);
                }

                writeEndElm(writer, SIMPLEREQUEST);

            } else
            {
                // Any request that is not simple is handled as a composite.
                CompositeRequest cr = req.toCompositeRequest();
                writeStartElm(writer, XmlBuilder.COMPOSITEREQUEST);
                writeAttr(writer, NAME, cr.getName());
                writeAttr(writer, SEMANTICS, cr.getSemantics());
                writeFinishStartElm(writer);


                // Children are written depth-first in index order; each simple child writes its
                // own metadata block, which holds only row metadata not already written for an
                // earlier sibling or build.
                for (int i = 0; i < cr.size() ; i++)
                    {
                              buildRequest(cr.get(i), writer);
                    }

                writeEndElm(writer, COMPOSITEREQUEST);
            }
        }
    }







    /**
     * Returns null rather than an empty string for a null fault.
     */
    protected String buildFault(RequestFaultInterface reqFault) throws Exception
    {
        if(reqFault != null)
        {
            StringWriter writer = new StringWriter() ;
            buildFault(reqFault, writer) ;
            StringBuffer buf = writer.getBuffer();
            writer.close();
            writer = null ;
            return buf.toString();
        }
        return null;
    }


    /**
     * messagetype is always written; the code, subcode and text elements appear only when their
     * values are non-null. Code and subcode are written as they are, while the message text and
     * the exception lines go through encode.
     */
    protected void buildFault(RequestFaultInterface reqFault, Writer writer) throws Exception
    {
        if(reqFault != null)
        {

            writeStartElm(writer, MESSAGETYPE);
            writeFinishStartElmNoNL(writer);
            // Concatenating with "" turns the value into its string form, whatever its type.
            writer.write("" + reqFault.getMessageType());
            writeEndElm(writer, MESSAGETYPE);

            if(reqFault.getMessageCode() != null)
            {
                writeStartElm(writer, MESSAGECODE);
                writeFinishStartElmNoNL(writer);
                writer.write("" + reqFault.getMessageCode());
                writeEndElm(writer, MESSAGECODE);
            }

            if(reqFault.getMessageSubcode() != null)
            {
                writeStartElm(writer, MESSAGESUBCODE);
                writeFinishStartElmNoNL(writer);
                writer.write("" + reqFault.getMessageSubcode());
                writeEndElm(writer, MESSAGESUBCODE);
            }

            if(reqFault.getMessageText() != null)
            {
                writeStartElm(writer, MESSAGETEXT);
                writeFinishStartElmNoNL(writer);
                writer.write(encode(reqFault.getMessageText()));
                writeEndElm(writer, MESSAGETEXT);
            }


            if(reqFault.getException() != null)
            {
                writeStartElm(writer, EXCEPTION);
                writeFinishStartElmNoNL(writer);
                Throwable e = reqFault.getException();
                // The exception element holds the Throwable's toString on the first line and then
                // one line per stack frame, each encoded and ended with a newline, so a trace with
                // 3 frames gives 4 lines.
                writer.write(encode(e.toString()) + NEWLINE);
                StackTraceElement [] s =  e.getStackTrace();
                for (int i = 0; s != null && i < s.length; i++)
                {
                    writer.write(encode(s[i].toString()) + NEWLINE);

                }
                writeEndElm(writer, EXCEPTION);
            }

        }
    }




    public String buildPCollection(PCollection pcol) throws Exception
    {
        StringWriter writer = new StringWriter() ;
        buildPCollection(pcol, writer) ;
        StringBuffer buf = writer.getBuffer();
        writer.close();
        writer = null;
        return buf.toString();
    }

    /**
     * Like buildPCollection(PCollection), but returns the StringWriter's own buffer, so the caller
     * gets the StringBuffer without a String copy.
     */
    public StringBuffer buildPCollectionSB(PCollection pcol) throws Exception
    {
        StringWriter writer = new StringWriter() ;
        buildPCollection(pcol, writer) ;
        StringBuffer buf = writer.getBuffer();
        writer.close();
        writer = null;
        return buf;
    }

    /**
     * A null collection writes nothing here, whereas buildData writes a nullelement for null.
     * Metadata for every row list and row in the tree is written first, then the data directly
     * inside the pcollection element.
     */
    public void buildPCollection(PCollection pcol, Writer writer) throws Exception
    {
        if(pcol != null)
        {
            if(init && !noHeader)
            {
                writeHeader("<!DOCTYPE pcollection", writer);
                init = false;
            }

            writeStartElm(writer, PCOLLECTION);

            writeFinishStartElm(writer);

            if(! suppressRowMeta)
            {
               writeStartElm(writer, METADATA);
               writeFinishStartElm(writer);
               buildMetadata(writer, pcol);
               writeEndElm(writer, METADATA);
            }

            buildData(writer, pcol);

            writeEndElm(writer, PCOLLECTION);

        }
    }





    /**
     * Writes the metadata block before the output element as a sibling, not inside it, and unlike
     * buildPCollection writes no declaration.
     */
    protected void buildOutput(PCollection pcol, Writer writer) throws Exception
    {
        if(pcol != null)
        {
            if(! suppressRowMeta)
            {
               writeStartElm(writer, METADATA);
               writeFinishStartElm(writer);
               buildMetadata(writer, pcol);
               writeEndElm(writer, METADATA);
            }

            writeStartElm(writer, OUTPUT);
            writeFinishStartElm(writer);
            buildData(writer, pcol);
            writeEndElm(writer, OUTPUT);
        }
    }







    /**
     * Walks the request tree and writes metadata for each simple request's input collection and
     * then its output collection; a composite recurses per child. A null input or output adds
     * nothing, since the PCollection overload returns on null.
     */
    protected void buildMetadata(Writer writer, Request req) throws Exception
    {
        if(req == null) return;

        if(req.isSimpleRequest())
        {
            buildMetadata(writer, req.toSimpleRequest().getInput());

            buildMetadata(writer, req.toSimpleRequest().getOutput());

        }else  if(req.isCompositeRequest())
        {
           for (int i = 0; i < req.toCompositeRequest().size() ; i++)
            {
                buildMetadata(writer, req.toCompositeRequest().get(i));
            }
        }
    }


    /**
     * Recurses through composites and row lists and writes a rowmeta element for each RowMetadata
     * not yet in rowMetaHash, so metadata shared by several rows or lists, or written in an
     * earlier build, is written once. Standalone columns carry no row metadata and produce
     * nothing.
     */
    protected void buildMetadata(Writer writer, PCollection pcol) throws Exception
    {
        if(pcol == null) return;

        if(pcol.isPComposite())
        {
           PComposite pc = pcol.toPComposite();
            for (int i = 0; i < pc.size() ; i++)
            {
                buildMetadata(writer, pc.get(i));

                // With clearInputDuringBuild, each composite entry is set to null once its
                // metadata is written, so a later buildData of the same composite writes a
                // nullelement in its place.
                if(clearInputDuringBuild) pc.set(i, null);
            }
        }
        else if(pcol.isColumn()) return ;
        else if(pcol.isRowList())
        {
            RowList rl = pcol.toRowList();
            RowMetadata rm = rl.getMetadata();
            // The rows inside the list are visited as well, and any row whose metadata is not yet
            // in the map gets its own rowmeta.
            if(rowMetaHash.get(rm) == null) writeMetadata(writer, rm);

            for (int i = 0; i < rl.size(); i++)
            {
                buildMetadata(writer, rl.row(i));
            }
            
            // Removes the rows after their metadata is written, so a later buildData of the list
            // writes an empty rowlist element.
            if(clearInputDuringBuild)
            	rl.removeAll();
            
        } else if(pcol.isRow())
        {
            RowMetadata rm = pcol.toRow().getMetadata();
            if(rowMetaHash.get(rm) == null) writeMetadata(writer, rm);
        }
    }



    /**
     * Assigns the next id, records it against rm before writing anything, then writes one
     * self-closing colmeta element per column inside the rowmeta element. The id attribute is the
     * prefix plus the number, so the third metadata written by this instance gets
     * rowmeta-id="rm_3".
     */
    private void writeMetadata(Writer writer, RowMetadata rm) throws Exception, IOException
    {

        rowMetaCount++;
        int id = rowMetaCount;
        rowMetaHash.put(rm, new Integer(id));
        writeStartElm(writer, ROWMETA);
        writeAttr(writer, ROWMETA_ID, RM_ + id);
        
        if(rm.getName() != null)
        	writeAttr(writer, NAME, rm.getName());

        writeFinishStartElm(writer);

        for (int i = 0; i < rm.size(); i++)
        {
            ColumnMetadata cm = rm.column(i);
            writeStartElm(writer, COLMETA);
            // colidx is 1-based: the column at position 0 gets colidx="1".
            writeAttr(writer, COLIDX, (i+1));
            writeAttr(writer, NAME, cm.getName());
            writeAttr(writer, COLUMNTYPE, ColumnTypes.getTypeName(cm.getType().getIndex()).toLowerCase());
            // A jtype of 0 is left out; precision and scale are written only when positive, and
            // nullable only when false, so a nullable column carries no nullable attribute.
            if(cm.getJType() != 0) writeAttr(writer, JTYPE, cm.getJType());
            writeAttrGTZ(writer, PRECISION, cm.getPrecision());
            writeAttrGTZ(writer, SCALE, cm.getScale());
            writeAttrNotTrue(writer, NULLABLE, cm.getNullable());
            writer.write("/>" + NEWLINE);
        }

        writeEndElm(writer, ROWMETA);
    }







    /**
     * Writes the data tree: null becomes "<nullelement/>", composites and row lists recurse, rows
     * write their columns, and a standalone column goes through buildColumn. Each element closes
     * with the same name it opened with, as chosen by nameAsElement.
     */
    protected void buildData(Writer writer, PCollection pcol) throws Exception
    {
       if(pcol == null)
       {
           writer.write(NULLELEMENT);
       }
       else if(pcol.isPComposite())
       {
           PComposite pc = pcol.toPComposite();
           if(nameAsElement) {
               // With nameAsElement, a null or blank collection name makes writeStartElm and
               // writeEndElm both fall back to "unnamed", so the tags still match.
               writeStartElm(writer,  pcol.getName()); writeAttr(writer, ELEMENTTYPE, "pcomposite");
           }
           else { writeStartElm(writer,  PCOMPOSITE); writeAttr(writer, NAME, pcol.getName()); }

           if(pcol.getId() != null) writeAttr(writer, PCOLID, pcol.getId().toString());
           writeFinishStartElm(writer);
           for (int i = 0; i < pc.size(); i++)
           {
               buildData(writer, pc.get(i));
           }
           if(nameAsElement) writeEndElm(writer, pcol.getName()); else  writeEndElm(writer, PCOMPOSITE);

       } else if(pcol.isRowList())
       {
           if(nameAsElement) {
               writeStartElm(writer,  pcol.getName()); writeAttr(writer, ELEMENTTYPE, "rowlist");
           }
           else { writeStartElm(writer,  ROWLIST); writeAttr(writer, NAME, pcol.getName()); }


           // Requires buildMetadata to have registered this list's metadata already; a missing map
           // entry makes the unboxing below throw a NullPointerException.
           if(! suppressRowMeta)
           {
               Object o = rowMetaHash.get(pcol.toRowList().getMetadata());
               int id = ((Integer)o).intValue();
               writeAttr(writer, ROWMETA_REF, RM_ + id);
           }


           if(pcol.getId() != null) writeAttr(writer, PCOLID, pcol.getId().toString());

           writeFinishStartElm(writer);
           for (int i = 0; i < pcol.toRowList().size(); i++)
           {
               buildData(writer, pcol.toRowList().row(i));
           }
           if(nameAsElement) writeEndElm(writer, pcol.getName()); else  writeEndElm(writer, ROWLIST);

       } else if(pcol.isRow())
       {
           Row row = pcol.toRow();
           if(nameAsElement) {
               writeStartElm(writer,  pcol.getName()); writeAttr(writer, ELEMENTTYPE, "row");
           }
           else { writeStartElm(writer,  ROW); if(! suppressRowNames) writeAttr(writer, NAME, row.getName()); }

           // Same precondition as for row lists: the row's metadata id must already be in
           // rowMetaHash.
           if(! suppressRowMeta)
           {
               Object o = rowMetaHash.get(row.getMetadata());
               int id = ((Integer)o).intValue();
               writeAttr(writer, ROWMETA_REF, RM_ + id);
           }

           if(pcol.getId() != null) writeAttr(writer, PCOLID, pcol.getId().toString());

           writeFinishStartElm(writer);
           // Each column goes through buildColumn, which can skip null columns, so a row element
           // may be left empty.
           for (int i = 0; i < row.size(); i++)
           {
               buildColumn(writer, row.column(i));
           }
           if(nameAsElement) writeEndElm(writer, pcol.getName()); else  writeEndElm(writer, ROW);



       }else if(pcol.isColumn())
           {
                 Column col = pcol.toColumn();
                 buildColumn(writer, col);

           }
    }



    /**
     * A null column reference is always skipped. Columns whose value is null or indicated null are
     * skipped entirely while suppressNullColumns is set (the default). Otherwise they are written
     * with nullValue as content.
     */
    protected void buildColumn(Writer writer, Column col) throws Exception
    {
        boolean isNull = col == null || col.isNull() || col.isIndicatedNull();
        if(col != null && (! isNull  || ! suppressNullColumns))
        {
            if(nameAsElement) {writeStartElm(writer,  col.getName()); writeAttr(writer, ELEMENTTYPE, COL); }
            else { writeStartElm(writer,  COL); writeAttr(writer, NAME, col.getName()); }

            // The type comes from the column's own metadata; suppressDatatypes removes only this
            // attribute.
            if(! suppressDatatypes)
            {
               writeAttr(writer, COLUMNTYPE, ColumnTypes.getTypeName(col.getMetadata().getType().getIndex()).toLowerCase());
            }


            // No newline follows the start tag, so the value sits directly between the tags.
            writeFinishStartElmNoNL(writer);
            String s = "" ;
            // columns of type index 7 are always written with the null value
            if(!isNull  && col.getMetadata().getType().getIndex() != ColumnTypes.PBLOB   ) s = col.toString();
            else                                        s = nullValue;

            // The length check uses the unencoded text: with the default limit of 1024, a
            // 1024-character value is written in full, while a 1025-character value becomes only
            // the truncation comment. Encoding can still make the written text longer than the
            // limit.
            if(limitColumnSize && s.length() > columnSizeLimit)
                writer.write("<!-- Column truncated, size=" + s.length() + "-->");
            else
                writer.write(encode(s));

            // Closes with "col" or the column name, matching the start tag chosen above.
            if(nameAsElement) writeEndElm(writer, col.getName()); else  writeEndElm(writer, "col");
        }
    }





    /**
     * Reverses encode's three entities. &amp; is replaced last so "&amp;lt;" yields "&lt;" and not
     * "<", undoing exactly one level.
     */
    protected String decode(String text)
    {
        // replaceAll treats its first argument as a regular expression; the three entity strings
        // contain no regex metacharacters, so they match literally.
        if(text != null)
        {
            text  = text.replaceAll(GT, ">");
            text  = text.replaceAll(LT, "<");
            text  = text.replaceAll(AMP, "&");
            return text;
        }
        return null;
    }


    /**
     * Uses the builder's encodeSpecial setting.
     */
    protected String encode(String text) { return encode(text, encodeSpecial); }


    /**
     * Escapes <, > and & as entities one character at a time and leaves quotes untouched; for
     * example "a<b&c" becomes "a&lt;b&amp;c". Returns null for null input.
     */
    public static String encode(String text, boolean encodeSpecial)
    {
        if(text == null) return null;

        char [] x = text.toCharArray() ;

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < x.length; i++)
        {
            switch(x[i])
            {
                case '<': sb.append(LT); break;
                case '>': sb.append(GT); break;
                case '&': sb.append(AMP); break;
                default:
                            // Each listed character is replaced by its decimal character
                            // reference; any other character is copied as it is.
                            if(encodeSpecial)
                            {
                                            switch(x[i])
                                            {
                                                case '\u00E5' : sb.append("&#229;");break;
                                                case '\u00E6' : sb.append("&#230;");break;
                                                case '\u00F8' : sb.append("&#248;");break;

                                                case '\u00C6' : sb.append("&#198;");break;
                                                case '\u00C5' : sb.append("&#197;");break;
                                                case '\u00D8' : sb.append("&#216;");break;

                                                case '\u00E9' : sb.append("&#233;");break;
                                                case '\u00C9' : sb.append("&#201;");break;
                                                case '\u00BD' : sb.append("&#189;");break;
                                                default :       sb.append(x[i]);
                                          }
                             }else  sb.append(x[i]);
            }
        }

        return (sb.toString());
    }



    protected void writeStartElm(Writer writer, String name) throws Exception
    {
        // A null or blank name writes "<unnamed"; names are trimmed, so " row " becomes "<row".
        if (name == null || name.trim().equals("") ) writer.write( "<unnamed");
        else                                         writer.write("<" + name.trim());
    }


    protected void writeFinishStartElm(Writer writer) throws Exception
    {
       // Closes a start tag and starts a new line for the child elements.
       writer.write(">\n");
    }


    /**
     * Used before text content, so no whitespace is added to the value.
     */
    protected void writeFinishStartElmNoNL(Writer writer) throws Exception
    {
        writer.write(">");
    }


    protected void writeEndElm(Writer writer, String name) throws Exception
    {
        if (name == null || name.trim().equals(""))        writer.write( "</unnamed>" + NEWLINE);
        else                                        writer.write("</" + name.trim() + ">" + NEWLINE);
    }


    /**
     * A null name or value writes nothing. Double quotes are turned into single quotes before
     * encoding, because encode leaves quotes alone and a raw double quote would end the attribute;
     * for example, say "hi" becomes say 'hi'.
     */
    protected void writeAttr(Writer writer, String name, String value) throws Exception
    {
        if( name == null || value == null ) return;
        value = value.replaceAll("\"", "\'");
        writer.write(" " + name.trim() + "=\"" + encode(value) + "\"");
    }


    /**
     * Numeric attributes are written without encoding, since digits and a sign need none.
     */
    protected void writeAttr(Writer writer, String name, long value) throws Exception
    {
        writer.write(" " + name.trim() + "=\"" + value + "\"");
    }


    /**
     * Writes only non-negative values, so -1 is omitted and 0 is written.
     */
    protected void writeAttrGEZ(Writer writer, String name, long value) throws Exception
    {
        if(value >= 0) writeAttr(writer, name, value);
    }


    /**
     * Writes only positive values, so 0 and negative values are omitted.
     */
    protected void writeAttrGTZ(Writer writer, String name, long value) throws Exception
    {
        if(value > 0) writeAttr(writer, name, value);
    }


    /**
     * The int overloads widen to long and delegate, so the same rules apply.
     */
    protected void writeAttr(Writer writer, String name, int value) throws Exception
    {
        writeAttr(writer, name, (long) value);
    }

    protected void writeAttrGEZ(Writer writer, String name, int value) throws Exception
    {
        writeAttrGEZ(writer, name, (long) value);
    }


    protected void writeAttrGTZ(Writer writer, String name, int value) throws Exception
    {
        writeAttrGTZ(writer, name, (long) value);
    }





    /**
     * NaN is written as an empty attribute value; other values use Java's double text form, so 1.5
     * is written as "1.5".
     */
    protected void writeAttr(Writer writer, String name, double value) throws Exception
    {
       if(Double.isNaN(value))
           writer.write(" " + name.trim() + "=\"" + "" + "\"");
       else
            writer.write(" " + name.trim() + "=\"" + value + "\"");

    }


    /**
     * Always writes the attribute, as "true" or "false".
     */
    protected void writeAttr(Writer writer, String name, boolean value) throws Exception
    {
        if(value)
            writer.write(" " + name.trim() + "=\"true\"");
        else
          writer.write(" " + name.trim() + "=\"false\"");
    }


    protected void writeAttrNotFalse(Writer writer, String name, boolean value) throws Exception
    {
        if(value)
              writeAttr(writer, name, value);
    }

    /**
     * Writes the attribute only when the value is false, giving for example nullable="false".
     */
    protected void writeAttrNotTrue(Writer writer, String name, boolean value) throws Exception
    {
        if(! value)
              writeAttr(writer, name, value);
    }


    /**
     * Writes getXmlHeader's declaration followed by a newline.
     */
    protected void writeHeader(String doctype, Writer writer) throws Exception
    {
       writer.write(getXmlHeader() + "\n");
    }

    /**
     * Built from the current encoding on each call, so setEncoding affects later declarations.
     */
    protected String getXmlHeader(){ return "<?xml version='1.0' encoding='" + encoding + "'?>"; }

    public String getEncoding(){ return encoding; }

    /**
     * Affects later declarations and later writers from createWriter; the name is looked up as a
     * Charset only in createWriter.
     */
    public void setEncoding(String encoding){ this.encoding = encoding; }
    
    /**
     * Times encode with special-character encoding on: the loop starts at 1 and so runs numLoops -
     * 1 = 1499 times, then the last result and the elapsed milliseconds are printed.
     */
    public static void main(String [] args)
    {
         XmlBuilder xml =  new XmlBuilder();

         xml.setEncodeSpecialASCII(true);
         String x = ">>>>><<<<<<&&&&&&&&&&&&&&kljsfdjskjsdafkdsfjkdjsf>>>\u00e6\u00f8\u00e5\u00e6\u00f8\u00e5\u00e6\u00f8\u00e5>><<<<<<&&&\u00e9\u00c9&&&&&&&&&&&sjkasjksajdkjs>>>>><<<<<<&&&&&&&&&&&&&&";
         int numLoops = 1500;
         System.out.println("Starting evaluation of encode");

         String s = "";
         long start = 0, slut=0;
         System.out.println("Chararray encode");
         start = System.currentTimeMillis();
         for (int i = 1; i < numLoops; i++)
         {
           s = xml.encode(x);
         }
         slut = System.currentTimeMillis();
         System.out.println("s = " + s);
         System.out.println("Result = " + (slut-start));
    }

    /**
     * Must be set before building; it makes buildMetadata empty the collections it visits, which
     * changes what buildData later writes for them.
     */
    public void setClearInputDuringBuild(boolean clearInputDuringBuild)
    {
    	this.clearInputDuringBuild = clearInputDuringBuild;
    }

}
