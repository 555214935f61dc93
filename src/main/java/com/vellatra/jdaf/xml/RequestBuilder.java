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

import java.util.HashMap;
import java.util.Stack;

/**
 * Builds envelopes, requests and collections from the SAX events of XmlParser, so that
 * what XmlBuilder writes comes back as the same tree.
 *
 * Open envelopes, requests and collections are kept on stacks; the outermost of each parse
 * stays available after it is popped. Row metadata is kept under its rowmeta-id for the life
 * of the builder, as XmlBuilder writes each rowmeta only once.
 */
public class RequestBuilder
{
  /**
   * Raw stacks, so every peek is cast to the type that was pushed.
   */
  private Stack envelopes = new Stack();
  private Stack requests = new Stack();
  private Stack pcollections = new Stack();
  private JDAFEnvelope topEnvelope = null;
  private Request topRequest = null;
  private PCollection topOutput = null;
  private HashMap rowMetaMap = new HashMap();
  private RowMetadata currentRowMeta = null;
  private Column selectedColumn = null;
  private int pcolMode = 0;   // 1 = input, 2 = output of the open simple request

  //========================================================================
  // Envelopes
  //========================================================================
  public void pushJDAFEnvelope(JDAFEnvelope envelope)
  {
    // Each new outermost envelope replaces the previous top one.
    if (envelopes.isEmpty()) topEnvelope = envelope;
    envelopes.push(envelope);
  }

  public void popJDAFEnvelope()
  {
    // A pop on an empty stack is ignored, so an extra end event does not throw.
    if (!envelopes.isEmpty()) envelopes.pop();
  }

  public JDAFEnvelope getJDAFEnvelope()
  {
    return topEnvelope;
  }

  //========================================================================
  // Requests
  //========================================================================
  public void pushSimpleRequest
    ( String name
    , String handler
    , String operation
    , String outputName
    , String inputTransformation
    , String outputTransformation )
  {
    SimpleRequest sr = new SimpleRequest(handler, operation);
    sr.setName(name);
    sr.setOverrideOutputName(outputName);
    sr.setInputTransformationSpecification(inputTransformation);
    sr.setOutputTransformationSpecification(outputTransformation);
    pushRequest(sr);
  }

  /**
   * A semantics of -1 means the attribute was absent: the composite gets its default.
   */
  public void pushCompositeRequest(String name, int semantics)
  {
    CompositeRequest cr = (semantics == -1) ? new CompositeRequest() : new CompositeRequest(semantics);
    cr.setName(name);
    pushRequest(cr);
  }

  private void pushRequest(Request req)
  {
    // A child is added only when the parent is a composite. Under a simple request it is pushed
    // but attached nowhere.
    if (!requests.isEmpty()) {
      Request parent = (Request) requests.peek();
      if (parent.isCompositeRequest()) parent.toCompositeRequest().add(req);
    } else {
      // The outermost request also becomes the request of the open envelope.
      topRequest = req;
      if (!envelopes.isEmpty()) ((JDAFEnvelope) envelopes.peek()).setRequest(req);
    }
    requests.push(req);
    // The mode is reset so that a collection is not taken as input or output until
    // setPColectionMode is called again.
    pcolMode = 0;
  }

  public void popRequest()
  {
    if (!requests.isEmpty()) requests.pop();
    pcolMode = 0;
  }

  public Request getTopRequest()
  {
    return topRequest;
  }

  public void setPColectionMode(int mode)
  {
    pcolMode = mode;
  }

  /**
   * The fault belongs to the open simple request, or else to the open envelope.
   */
  public void setRequestFault(RequestFaultInterface fault)
  {
    // Inside a composite request the fault goes to the envelope, not to the composite.
    if (!requests.isEmpty() && ((Request) requests.peek()).isSimpleRequest()) {
      ((Request) requests.peek()).toSimpleRequest().setRequestFault(fault);
    } else if (!envelopes.isEmpty()) {
      ((JDAFEnvelope) envelopes.peek()).setRequestFault(fault);
    }
  }

  //========================================================================
  // Metadata
  //========================================================================
  public void createRowMetadata(String id, String name, long classId)
  {
    // A repeated id replaces the earlier entry. The following createColumnMetadata calls fill this
    // metadata.
    currentRowMeta = new RowMetadata(name, 0);
    rowMetaMap.put(id, currentRowMeta);
  }

  /**
   * Appends a column to the row metadata last created; the type is looked up by its name.
   */
  public void createColumnMetadata
    ( int idx
    , String name
    , String columnType
    , int jtype
    , String sqlType
    , int precision
    , int scale
    , boolean nullable ) throws Exception
  {
    // createRowMetadata must have been called first, or currentRowMeta is null.
    int typeIdx = ColumnTypes.getTypeIdx(columnType);
    currentRowMeta.add(new ColumnMetadata(name, typeIdx, jtype, sqlType, precision, scale, nullable));
  }

  private RowMetadata rowMetadata(String ref)
  {
    RowMetadata rm = (RowMetadata) rowMetaMap.get(ref);
    // A collection whose rowmeta has not been read yet fails here, so each rowmeta must come
    // before its first use.
    if (rm == null) throw new IllegalArgumentException("Unknown rowmeta-ref \"" + ref + "\"");
    return rm;
  }

  //========================================================================
  // Collections
  //========================================================================
  public void pushRow(String ref, String name, String pcolid)
  {
    pushPCollection(new Row(name, rowMetadata(ref)), pcolid);
  }

  public void pushRowList(String ref, String name, String pcolid)
  {
    pushPCollection(new RowList(name, rowMetadata(ref)), pcolid);
  }

  public void pushPCollection(String name, String pcolid)
  {
    pushPCollection(new PComposite(name), pcolid);
  }

  /**
   * A null element of the open composite; nothing is pushed.
   */
  public void pushPCollectionNull()
  {
    // Nothing is pushed, so no popPCollection must follow.
    attach(null);
  }

  /**
   * A column of its own, not of a row; an empty type (datatypes suppressed) is a string.
   */
  public void pushColumn(String name, String columnType)
  {
    int typeIdx = "".equals(columnType) ? ColumnTypes.STRING : ColumnTypes.getTypeIdx(columnType);
    pushPCollection(new Column(new ColumnMetadata(name, typeIdx)), null);
  }

  private void pushPCollection(PCollection pcol, String pcolid)
  {
    // Attach before pushing, so that the parent found is the element below and not pcol itself.
    if (pcolid != null) pcol.setId(pcolid);
    attach(pcol);
    pcollections.push(pcol);
  }

  /**
   * Attaches to the open row list or composite, or else to the open request by the mode,
   * or else as the top output.
   */
  private void attach(PCollection pcol)
  {
    if (!pcollections.isEmpty()) {
      PCollection parent = (PCollection) pcollections.peek();
      // Under a row list only a Row is accepted; anything else fails the cast. Under a Row or a
      // Column the new collection is pushed but attached nowhere.
      if (parent.isRowList()) parent.toRowList().add((Row) pcol);
      else if (parent.isPComposite()) parent.toPComposite().add(pcol);
    } else if (!requests.isEmpty()) {
      Request req = (Request) requests.peek();
      // With mode 0, or under a composite request, the collection attaches nowhere.
      if (req.isSimpleRequest() && pcolMode == 1) req.toSimpleRequest().setInput(pcol);
      else if (req.isSimpleRequest() && pcolMode == 2) req.toSimpleRequest().setOutput(pcol);
    } else {
      // Each outermost collection outside any request replaces the previous top output.
      topOutput = pcol;
    }
  }

  public void selectColumn(String name)
  {
    // Needs an open Row. An empty stack throws EmptyStackException.
    selectedColumn = ((PCollection) pcollections.peek()).toRow().column(name);
  }

  /**
   * Sets the value of the open column, or of the column selected in the open row. A PBLOB
   * is written as a placeholder only, so its value is left unset.
   */
  public void setColumnValue(String value)
  {
    PCollection pcol = peekPCollection();
    Column col = (pcol != null && pcol.isColumn()) ? pcol.toColumn() : selectedColumn;
    // The selection lasts for one value only, so each value needs its own selectColumn.
    selectedColumn = null;
    // A null value sets the column to null rather than to an empty string.
    if (col == null || col.getMetadata().getType().getIndex() == ColumnTypes.PBLOB) return;
    if (value == null) col.setNull();
    else col.set(value);
  }

  public PCollection peekPCollection()
  {
    return pcollections.isEmpty() ? null : (PCollection) pcollections.peek();
  }

  public void popPCollection()
  {
    if (!pcollections.isEmpty()) pcollections.pop();
  }

  public PCollection getTopOutput()
  {
    return topOutput;
  }
}
