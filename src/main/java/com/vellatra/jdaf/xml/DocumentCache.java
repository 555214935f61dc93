package com.vellatra.jdaf.xml;

import com.vellatra.jdaf.expression.Predicate;
import com.vellatra.jdaf.global.JDAFParam;
import com.vellatra.jdaf.global.StringUtil;
import com.vellatra.jdaf.log.server.JdafLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.xml.transform.Templates;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * A simple cache for XML DOM documents.
 * </p>
 * 
 * <p>
 * If the file has not been read from disk or if the file was modified on disk
 * Then the cacheDoc will - when getDocument is called - read the file from disk.
 * </p>
 * 
 * <p>
 * The cache can optionally process the xml file while reading the file from disk. So if you have includes, then the
 * includes will be made when the file is read.
 * </p>
 * 
 * <p>
 * If you enable  "processTags" (default is true), then several processing
 * instructions can be made while a document is read.
 * </p>
 * 
 * <p>
 * Processing instructions:
 * </p>
 * 
 * <pre>
 * <code>
 * <include src="../example.xml">xxxxxxxxxxxxxxxx</include>
 * Inserts the whole example.xml file into the document.
 * 
 * <include src="../example.xml" nodes="//sometag">xxxxxxxxxxxxxxxx</include>
 * Inserts all the sometag nodes found in the example.xml file.
 * The text xxxxxxxxxxxxxxxx between start- and end-tag is ignored.
 * 
 * <include src="../example.xml" nodes="//sometag" mustexist="false">xxxxxxxxxxxxxxxx</include>
 * Inserts all the sometag nodes found in the example.xml file, if the file exists. Otherwise nothing.
 * The text xxxxxxxxxxxxxxxx between start- and end-tag is ignored.
 * 
 * <include src="../example.xml" onlychildnodes="true">xxxxxxxxxxxxxxxx</include>
 * Inserts the child nodes of the example.xml file.
 * The text xxxxxxxxxxxxxxxx between start- and end-tag is ignored.
 * 
 * </code>
 * </pre>
 * 
 * 
 * Note: the chache can still return objects that has been loaded even though the file does not
 * exists anymore. If the file has not been read from disk since it was deleted. When the cache
 * has to check for modifications the file is deleted from cache if it doesn't exists on disk.
 * 
 * Typical use:
 * 
 * <pre>
 * <code>
 * DocumentCache c = DocumentCache.getInstance();
 * if (c.isDirty("main.gui")) {
 *   Document doc = c.getDocument("main.gui");
 *   doSomething(doc);
 * }
 * </code>
 * </pre>
 */
public class DocumentCache {
  private static final JdafLogger logger = new JdafLogger(DocumentCache.class);
  private static final String ONLYCHILDNODES = "onlychildnodes";
  private static final String IGNORE = "ignore";
  private static final String COMMENT = "comment";
  private static final String INCLUDE = "include";
  private static final String NODES = "nodes";
  private static final String SRC = "src";
  private static final String MUSTEXIST = "mustexist";
  private static DocumentCache instance = null;
  protected Hashtable fileInfo = null;
  protected String configDir = "";
  protected File tempDir = null;
  protected JDAFParam jdafParam = null;
  protected boolean processTags = true;
  protected boolean removeCommentNodes = true;
  protected boolean removeIgnoredNodes = true;
  protected long lastClearTime = 0;
  double processingTimeInSec = 0;
  protected double fileCheckProcessingTimeInSec = 0;
  protected long errorCount = 0;
  protected boolean isEmpty = true;
  protected TextReplacerInterface textReplacer = null;
  protected TextGuardInterface textGuard = null;
  protected TextWatchInterface textWatchBefore = null;
  protected TextWatchInterface textWatchAfter = null;
  protected FileWatchInterface fileWatch = null;
  protected ExpressionEvaluationInterface ignoreNodeEvaluator = null;
  protected Pattern xmlEncodingPattern = null;
  protected boolean ignoreFileChanges = false;
  public static final int OK = 0;
  public static final int NOT_IN_CACHE = 1;
  public static final int NOT_FOUND = 2;
  public static final int MODIFIED_ON_DISK = 3;
  public static final int DELETED_ON_DISK = 4;
  private static long MINIMUM_CLEAR_INTERVAL_IN_MILLIS = 0;
  private long deepCheckIntervalInSec = 5;

  public DocumentCache() {
    this(JDAFParam.getInstance(), 16);
  }

  public DocumentCache(int initialCapacity) {
    this(JDAFParam.getInstance(), initialCapacity);
  }

  public DocumentCache(JDAFParam jdafParam) {
    this(jdafParam, 16);
  }

  public DocumentCache(JDAFParam jdafParam, int initialCapacity) {
    this.jdafParam = jdafParam;
    fileInfo = new Hashtable(initialCapacity);
    xmlEncodingPattern = Pattern.compile("<?.*encoding\\s*\\=\\s*\"(.*)\".*?>");

    println("Creating new instance of DocumentCache '" + this + "'");
    lastClearTime = System.currentTimeMillis();
  }

  public static DocumentCache getInstance() {
    return getInstance(16);
  }

  public static DocumentCache getInstance(int initialCapacity) {
    // Only the first call creates the instance. Later calls return it and ignore their capacity
    // and parameter arguments.
    if (instance == null) {
      instance = new DocumentCache(initialCapacity);
    }
    return instance;
  }

  public static DocumentCache getInstance(JDAFParam param, int initialCapacity) {
    if (instance == null) {
      instance = new DocumentCache(param, initialCapacity);
    }
    return instance;
  }

  public static DocumentCache getInstance(JDAFParam param) {
    if (instance == null) {
      instance = new DocumentCache(param);
    }
    return instance;
  }

  public synchronized boolean isEmpty() {
    return fileInfo.size() <= 0 ? true : false;
  }

  public synchronized void setProcessTags(boolean procesTags) {
    this.processTags = procesTags;
  }

  public synchronized void setInsertIncludes(boolean insertIncludes) {
    setProcessTags(insertIncludes);
  }

  public synchronized void setRemoveCommentNodes(boolean remove) {
    this.removeCommentNodes = remove;
  }

  public synchronized void setTextReplacer(TextReplacerInterface replacer) {
    this.textReplacer = replacer;
  }

  public synchronized TextReplacerInterface getTextReplacer() {
    return this.textReplacer;
  }

  public void setIgnoreNodeEvaluator(ExpressionEvaluationInterface ignoreNode) {
    this.ignoreNodeEvaluator = ignoreNode;
  }

  public ExpressionEvaluationInterface getIgnoreNodeEvaluator() {
    return this.ignoreNodeEvaluator;
  }

  private void println(String s) {
    if (isVerbose() || isDebug()) {
      logger.info(s);
    }
  }

  private void printlnDebug(String s) {
    if (isDebug()) {
      logger.debug(s);
    }
  }

  public synchronized void setParam(JDAFParam param) {
    this.jdafParam = param;
  }

  /**
   * @return the ignoreFileChanges
   */
  public boolean isIgnoreFileChanges() {
    return ignoreFileChanges;
  }

  /**
   * @param ignoreFileChanges the ignoreFileChanges to set
   */
  public void setIgnoreFileChanges(boolean ignoreFileChanges) {
    this.ignoreFileChanges = ignoreFileChanges;
  }

  public synchronized boolean isDirty(String filename) throws Exception {
    return isModifiedDeletedNew(filename);
  }

  /**
   * Checks whether a certain file has been modified on disk, deleted on disk or has not yet been cached.
   * 
   * @param filename
   * @return true if file is modified, deleted or not cached. Else false
   * 
   */
  public synchronized boolean isModifiedDeletedNew(String filename) throws Exception {
    long start = System.currentTimeMillis();

    try {
      int status = getDocumentStatusInCache(filename);

      return (status == MODIFIED_ON_DISK || status == DELETED_ON_DISK || status == NOT_IN_CACHE);
    } finally {
      // Time spent is added in seconds. Example: a call lasting 250 ms adds 0.25.
      processingTimeInSec += (System.currentTimeMillis() - start) / 1000.00;
    }
  }

  /**
   * Checks whether a certain file has been modified on disk or deleted on disk
   * 
   * @param filename
   * @return true if file is modified, deleted
   * 
   */
  public synchronized boolean isModifiedDeleted(String filename) throws Exception {
    long start = System.currentTimeMillis();

    try {
      int status = getDocumentStatusInCache(filename);

      return (status == MODIFIED_ON_DISK || status == DELETED_ON_DISK);
    } finally {
      processingTimeInSec += (System.currentTimeMillis() - start) / 1000.00;
    }
  }

  /**
   * Checks whether a certain file has not yet been cached.
   * 
   * @param filename
   * @return true if file is that file is new to the cache
   * @exception Exception
   */
  public synchronized boolean isNew(String filename) throws Exception {
    long start = System.currentTimeMillis();

    try {
      int status = getDocumentStatusInCache(filename);
      return (status == NOT_IN_CACHE);
    } finally {
      processingTimeInSec += (System.currentTimeMillis() - start) / 1000.00;
    }

  }

  /**
   * Checks whether a certain file has been modified on disk.
   * 
   * @param filename
   * @return true if file is modified
   * 
   */
  public synchronized boolean isModified(String filename) throws Exception {
    long start = System.currentTimeMillis();

    try {
      int status = getDocumentStatusInCache(filename);
      return (status == MODIFIED_ON_DISK);
    } finally {
      processingTimeInSec += (System.currentTimeMillis() - start) / 1000.00;
    }
  }

  public synchronized boolean isDeleted(String filename) throws Exception {
    long start = System.currentTimeMillis();

    try {
      int status = getDocumentStatusInCache(filename);
      return (status == DELETED_ON_DISK);
    } finally {
      processingTimeInSec += (System.currentTimeMillis() - start) / 1000.00;
    }
  }

  public synchronized boolean isDeletedNotFound(String filename) throws Exception {
    long start = System.currentTimeMillis();

    try {
      int status = getDocumentStatusInCache(filename);
      return (status == DELETED_ON_DISK || status == NOT_FOUND);
    } finally {
      processingTimeInSec += (System.currentTimeMillis() - start) / 1000.00;
    }
  }

  public synchronized boolean isNotfound(String filename) throws Exception {
    long start = System.currentTimeMillis();

    try {
      int status = getDocumentStatusInCache(filename);
      return (status == NOT_FOUND);
    } finally {
      processingTimeInSec += (System.currentTimeMillis() - start) / 1000.00;
    }
  }

  public synchronized long getDocumentVersion(String filename) throws Exception {
    long start = System.currentTimeMillis();

    try {
      filename = normalizeFilename(filename);

      FileInfo fi = (FileInfo)fileInfo.get(filename);
      if (fi == null) {
        return -1;
      }

      return fi.version;
    } finally {
      processingTimeInSec += (System.currentTimeMillis() - start) / 1000.00;
    }
  }

  /**
   * Returns the document, loading it if needed, with tags processed according to the processTags setting.
   * 
   * @param filename
   * @return
   * @throws Exception
   */
  public synchronized Document getDocument(String filename) throws Exception {
    return (getDocument(filename, processTags));
  }

  public synchronized Document getDocumentWithoutProcessing(String filename) throws Exception {

    getDocument(filename, processTags);
    // The document is loaded or refreshed first, so the unprocessed copy returned here is current.
    // The entry is looked up again by its normalized name.
    FileInfo fi = (FileInfo)fileInfo.get(normalizeFilename(filename));
    if (fi != null) {
      return fi.document;
    }
    return null;

  }

  public synchronized Document getDocumentWithoutIncludes(String filename) throws Exception {

    return getDocumentWithoutProcessing(filename);

  }

  /**
   * If the document is not yet present in the cache or if the document has been modified on disk, then the document
   * will be loaded.
   * 
   * @param filename
   * @return
   * @exception Exception
   */
  public synchronized Document getDocument(String filename, boolean processTags) throws Exception {

    long start = System.currentTimeMillis();

    try {
      filename = normalizeFilename(filename);
      FileInfo fi = (FileInfo)fileInfo.get(filename);

      long time = System.currentTimeMillis();

      int rc = cacheStatus(filename, doDeepCheck(fi, time));
      switch (rc) {
        case OK:
          // Ok the document is in cache
          return getCachedDocument(filename, processTags);

        case MODIFIED_ON_DISK:
          printlnDebug("File '" + filename + "' is modified.");
          // The codes passed to watch are 1 for modified or new, 2 for deleted and 3 for not
          // found.
          if (fileWatch != null) {
            fileWatch.watch(filename, 1);
          }
          // The file has been modified on disk so load it into cache
          return (reloadCachedDocument(filename, processTags));

        case NOT_IN_CACHE:
          // if this is a new entry
          // then call a watcher
          if (fileWatch != null) {
            fileWatch.watch(filename, 1);
          }
          return (reloadCachedDocument(filename, processTags));

        case DELETED_ON_DISK:
          if (fileWatch != null) {
            fileWatch.watch(filename, 2);
          }
          printlnDebug("File '" + filename + "' is deleted.");
          // A file deleted on disk is dropped from the cache, and null is returned as for a
          // missing file.
          removeCachedDocument(filename);
          return (null);

        case NOT_FOUND:
          if (fileWatch != null) {
            fileWatch.watch(filename, 3);
          }
          return (null);

        default:
          return (null);
      }
    } finally {
      processingTimeInSec += (System.currentTimeMillis() - start) / 1000.00;
    }
  }

  public synchronized Document getDocumentMustExist(String filename) throws Exception {
    Document result = getDocument(filename);
    if (result == null) {
      throw new Exception("File '" + filename + "' does not exist.");
    } else {
      return result;
    }
  }

  /**
   * @return Returns a clone of the document in cache. I expect the user to change the document so the original document
   *         stays in the cache unaltered.
   */
  public synchronized Document getDocumentCopy(String filename) throws Exception {
    Document doc = getDocument(filename);
    if (doc != null) {
      return (Document)doc.cloneNode(true);
    }
    return null;
  }

  /**
   * Removes the document from the cache.
   * 
   * @param filename
   * @exception Exception
   */
  public synchronized void removeDocumentFromCache(String filename) throws Exception {
    removeCachedDocument(filename);
  }

  public synchronized Templates getTemplates(String filename) throws Exception {
    getDocument(filename, processTags);
    long start = System.currentTimeMillis();

    try {
      filename = normalizeFilename(filename);
      FileInfo fi = (FileInfo)fileInfo.get(filename);
      if (fi == null) {
        return (null);
      }

      if (fi.templates == null) {
        // Templates are built lazily from the processed document. A reload creates a new FileInfo,
        // so old templates are never reused for a changed file.
        fi.templates = XSLProcessor.createTemplates(fi.documentProcessed);
      }

      return (fi.templates);
    } finally {
      processingTimeInSec += (System.currentTimeMillis() - start) / 1000.00;
    }
  }

  public synchronized Vector getDocumentNames() {
    Vector v = new Vector();
    Enumeration k = fileInfo.keys();
    List keyList = Collections.list(k);
    Collections.sort(keyList);
    Enumeration sortedEnum = Collections.enumeration(keyList);

    while (sortedEnum.hasMoreElements()) {
      Object o = sortedEnum.nextElement();
      if (o != null) {
        String key = o.toString();
        v.add(key);
      }
    }

    return (v);
  }

  // ----------------------------------------------------------------------------------------------------
  // Private methods
  // ----------------------------------------------------------------------------------------------------

  /**
   * 
   * @param filename File name to check
   * @return Status one of the integer constants NOT_IN_CACHE, NOT_FOUND, MODIFIED_ON_DISK, DELETED_ON_DISK, OK
   */
  private int getDocumentStatusInCache(String filename) throws Exception {
    filename = normalizeFilename(filename);
    FileInfo fi = (FileInfo)fileInfo.get(filename);
    return cacheStatus(filename, doDeepCheck(fi, System.currentTimeMillis()));

  }

  /**
   * Normalize the file name and relocate filename if needed.
   *
   * WARNING: The caller of this function must catch any thrown Exceptions
   */
  private String normalizeFilename(String filename) throws Exception {
    if (filename == null) {
      throw new Exception("Filename is null in DocumentCache");
    }

    filename = filename.trim();

    // Check on which system we are. If we are on linux then change the
    // \ to / and vice versa.
    if ('\\' != File.separatorChar) {
      // Both separator styles are accepted in names, so the same name maps to the same cache key
      // on every platform.
      filename = StringUtil.replaceAll(filename, "\\", File.separator);
    } else if ('/' != File.separatorChar) {
      filename = StringUtil.replaceAll(filename, "/", File.separator);
    }

    // If the filename is relative then relocate it into the config dir
    if (!new File(filename).isAbsolute() && !isRessource(filename)) {
      // configDir is prepended as a plain string, so a non-empty configDir needs a trailing
      // separator. Resources are not relocated, because they are looked up by base name.
      filename = configDir + filename;
    }

    return (filename);
  }

  /**
   * Builds the document and put it into the cache.
   * 
   * @param filename
   * @param insertIncludes
   * @return
   * @exception Exception
   */
  private Document reloadCachedDocument(String filename, boolean insertIncludes) throws Exception {
    long start = System.currentTimeMillis();
    Document doc = null;

    try {
      if (isFile(filename)) {
        if (isDebug()) {
          String s = "";
          if (insertIncludes) {
            s = " with includes";
          }
          printlnDebug("Reloading file '" + filename + "'" + s);
        }

        if (insertIncludes) {
          Document baseDoc = readDocument(filename);
          Document docWithIncludes = XMLTools.createDomDocument();
          Node n = null;

          NodeList nl = baseDoc.getChildNodes();
          for (int i = 0; nl != null && i < nl.getLength(); i++) {
            // DOM cannot import a DOCTYPE, so it is left out of the copy
            if (nl.item(i).getNodeType() == Node.DOCUMENT_TYPE_NODE) continue;
            n = docWithIncludes.importNode(nl.item(i), true);
            docWithIncludes.appendChild(n);
          }

          // 1st set old doc in cache before loading includes or removing ignored nodes.
          // Otherwise circular reference check cannot be performed since the dependency repository is missing.

          setCachedDocument(filename, baseDoc, docWithIncludes);
          if (removeCommentNodes) {
            removeCommentNodes(docWithIncludes);
          }
          // Comment nodes are removed and ignored nodes are evaluated before includes are
          // inserted. Included content has already had the same steps applied by its own load.
          removeIgnoredNodes(docWithIncludes);
          loadAndInsertIncludes(filename, docWithIncludes);
          doc = docWithIncludes;

        } else {
          doc = readDocument(filename);
          setCachedDocument(filename, doc, doc);
        }
      }

      // What if it is a resource i.e in a jar
      else {
        if (isDebug()) {
          printlnDebug("Reloading resource '" + filename + "'");
        }

        InputStream stream = getRessourceStream(filename);

        if (stream != null) {
          doc = XSLProcessor.buildDocument(stream);
          if (doc != null) {
            setCachedDocument(filename, doc, doc);
          }
        }
      }

      // Load time in seconds
      setLoadtime(filename, (System.currentTimeMillis() - start) / 1000.0);
      return (doc);
    } catch (Exception e) {
      errorCount++;
      String msg = "Error loading document '" + filename + "'. " + e.getMessage();
      println(msg);
      // After a failed load the entry is dropped, so the next call tries to load again. The
      // wrapper keeps the original stack trace.
      removeCachedDocument(filename);
      Exception wrapped = new Exception(msg, e);
      wrapped.setStackTrace(e.getStackTrace());
      throw (wrapped);
    }
  }

  private Document readDocument(String filename) throws Exception {
    String newFilename = null;
    try {
      newFilename = processAndCreateTempFile(filename);
      return XSLProcessor.buildDocument(newFilename);
    } finally {
      // The processed temp file exists only for the parse and is removed even when parsing throws.
      if (newFilename != null) {
        File f = new File(newFilename);
        f.delete();
        f = null;
      }

    }
  }

  private boolean isFile(String filename) {
    File file = new File(filename);
    return file.exists();
  }

  private boolean isRessource(String filename) {
    try {
      InputStream stream = getRessourceStream(filename);
      if (stream == null) {
        return (false);
      }
      stream.close();
      return (true);
    } catch (Exception e) {
      return false;
    }
  }

  private InputStream getRessourceStream(String filename) {
    File file = new File(filename);
    filename = file.getName();
    // Only the base name is used, and it is resolved relative to this class's package on the
    // classpath. Any directories in the name are ignored.
    return getClass().getResourceAsStream(filename);
  }

  /**
   * 
   * @param filename
   * @param deepCheck
   * @return
   * @throws Exception
   * 
   */
  private int cacheStatus(String filename, boolean deepCheck) throws Exception {
    long start = System.currentTimeMillis();

    try {
      int rc = OK;
      filename = normalizeFilename(filename);
      FileInfo fi = (FileInfo)fileInfo.get(filename);

      boolean inCache = (fi != null);

      // With ignoreFileChanges set, a cached entry is always OK and the disk is not touched. Files
      // not yet cached are still looked up.
      if (inCache && ignoreFileChanges) {
        return (OK);
      }

      File file = new File(filename);
      boolean exist = file.exists();

      if (!exist) {
        // A classpath resource counts as existing. A File that does not exist reports lastModified
        // 0, so a cached resource never shows as modified.
        if (isRessource(filename)) {
          exist = true;
        }
      }

      if (exist) {
        if (inCache) {
          long fileLastModified = file.lastModified();

          if (isDebug()) {
            Date fileDate = new Date(fileLastModified);
            Date cacheDate = new Date(fi.version);
            printlnDebug("File '" + filename + "'. File date = " + fileDate.toString() + ", cache date = " + cacheDate);
          }

          // version is the time the entry was put in the cache, not the file's own timestamp. A
          // file edited after loading therefore has a later lastModified and counts as modified.
          if (fileLastModified > fi.version) {
            rc = MODIFIED_ON_DISK;
          } else {
            rc = OK;
          }
        } else {
          rc = NOT_IN_CACHE;
        }
      } else {
        if (inCache) {
          rc = DELETED_ON_DISK;
        } else {
          rc = NOT_FOUND;
        }
      }

      if (fi != null) {
        // Include files are checked only when the file itself is OK. A modified or deleted parent
        // already forces a reload or a removal, so its includes need no check.
        if (rc == OK && deepCheck && fi.dependency != null) {
          // Now check include files
          printlnDebug("Dependency checking file '" + filename + "'");
          rc = fi.dependency.getStatus();
          if (rc == OK) {
            // The interval clock restarts only after a check that passes. A failing include keeps
            // lastStatus non-OK, so the next call checks again.
            fi.lastDeepCheck = System.currentTimeMillis();
          } else {
            // A changed, deleted or missing include means the parent itself must be rebuilt.
            rc = MODIFIED_ON_DISK;
          }
        }
        fi.lastStatus = rc;
      }

      return (rc);
    } finally {
      fileCheckProcessingTimeInSec += (System.currentTimeMillis() - start) / 1000.0;
    }
  }

  private boolean doDeepCheck(FileInfo fi, long time) throws Exception {
    boolean check = true;

    if (fi != null) {
      // If there are no dependencies then there is no need
      // to do the deep check
      check = (fi.dependency != null && (fi.lastStatus != OK || (time - (deepCheckIntervalInSec * 1000) > fi.lastDeepCheck)));
    }

    return (check);
  }

  private Document getCachedDocument(String filename, boolean processTags) throws Exception {
    FileInfo fi = (FileInfo)fileInfo.get(filename);
    if (fi != null) {
      if (processTags) {
        return fi.documentProcessed;
      } else {
        return fi.document;
      }
    }
    return null;
  }

  private void setCachedDocument(String filename, Document doc, Document docWithIncludes) throws Exception {
    // Remove the old entry
    removeCachedDocument(filename);

    FileInfo fi = new FileInfo();
    // The new entry gets a fresh version and lastDeepCheck, and it has no dependency until
    // includes are added again during this load.
    fileInfo.put(filename, fi);
    fi.filename = filename;
    fi.document = doc;
    fi.documentProcessed = docWithIncludes;
    fi.lastDeepCheck = System.currentTimeMillis();
    fi.version = System.currentTimeMillis();
    fi.lastStatus = OK;
    fi.loadtime = 0;
  }

  private void setLoadtime(String filename, double loadtime) throws Exception {
    filename = normalizeFilename(filename);
    FileInfo fi = (FileInfo)fileInfo.get(filename);
    if (fi != null) {
      fi.loadtime = loadtime;
    }
  }

  public synchronized double getLoadtime(String filename) throws Exception {
    filename = normalizeFilename(filename);
    FileInfo fi = (FileInfo)fileInfo.get(filename);
    if (fi != null) {
      return (fi.loadtime);
    }
    return 0;
  }

  public synchronized void removeCachedDocument(String filename) throws Exception {
    filename = normalizeFilename(filename);
    FileInfo fi = (FileInfo)fileInfo.get(filename);
    if (fi != null) {
      fi.dependency = null;
      fi.document = null;
      fi.documentProcessed = null;
      fi.templates = null;
      fi.dependency = null;
      fileInfo.remove(filename);
    }
  }

  public synchronized void clearCache() throws Exception {
    long l = System.currentTimeMillis();

    // Prevent clearing too often
    if (l - lastClearTime > MINIMUM_CLEAR_INTERVAL_IN_MILLIS) {
      fileInfo.clear();
      lastClearTime = System.currentTimeMillis();
      // Clearing also resets the error count but not the timing totals.
      errorCount = 0;
    } else {
      println("Did not clear the cache. It is not " + (MINIMUM_CLEAR_INTERVAL_IN_MILLIS / 100.0)
          + " seconds since last clear.");
    }

  }

  public synchronized void addDependencyTo(String parentFileName, String childFileName) throws Exception {
    parentFileName = normalizeFilename(parentFileName);
    childFileName = normalizeFilename(childFileName);

    // The parent is loaded first. If it does not exist, no dependency is recorded.
    Document doc = getDocument(parentFileName);

    if (doc == null) {
      return;
    }

    FileInfo fi = (FileInfo)fileInfo.get(parentFileName);
    if (fi != null) {
      if (fi.dependency == null) {
        fi.dependency = new Dependency(this);
      }
      fi.dependency.addIncludes(parentFileName, childFileName);
    }

  }

  // ==========================================================================================
  // private
  // ------------------------------------------------------------------------------------------

  private boolean isVerbose() {
    return (jdafParam.getLocalBooleanValue("jdaf.verbose"));
  }

  private boolean isDebug() {
    return (jdafParam.getLocalBooleanValue("jdaf.debug"));
  }

  public String processAndCreateTempFile(String filename) throws Exception {

    String encoding;
    if (isDebug()) {
      printlnDebug("Reading file '" + filename + "'");
    }
    Charset charset = null;
    XmlReader xmlReader = null;
    try {
      // recognize XML file encoding
      xmlReader = new XmlReader(new File(filename));
      encoding = xmlReader.getEncoding();
      charset = null;

      if (encoding != null) {
        charset = Charset.forName(encoding);
      }

      boolean debug = isDebug();

      return replaceTextAndCreateTempfile(filename, charset, debug);

    } finally {
      if (xmlReader != null) {
        xmlReader.close();
      }
    }
  }

  public synchronized String replaceTextAndCreateTempfile(String filename, Charset charset, boolean debug)
      throws IOException, FileNotFoundException, Exception {
    // set up temp file filehandle for holding processed input file
    File temp = null;
    if (tempDir != null) {
      temp = File.createTempFile("jdaf_doccache_", ".xml", tempDir);
    } else {
      temp = File.createTempFile("jdaf_doccache_", ".xml");
    }
    // The temp file is deleted right after parsing, and deleteOnExit is a second chance if that
    // delete does not happen.
    temp.deleteOnExit();

    FileReader fr = null;
    FileWriter fw = null;
    BufferedReader br = null;
    BufferedWriter bw = null;
    FileInputStream fis = null;
    InputStreamReader isr = null;
    FileOutputStream fos = null;
    OutputStreamWriter osw = null;

    try {
      // Without a detected encoding, FileReader and FileWriter use the platform default charset
      // for both reading and writing. With an encoding, the same charset is used for both sides,
      // so the XML declaration still matches the bytes.
      if (charset == null) {
        fr = new FileReader(filename);
        fw = new FileWriter(temp.getAbsolutePath());
        br = new BufferedReader(fr);
        bw = new BufferedWriter(fw);
      } else {
        fis = new FileInputStream(filename);
        isr = new InputStreamReader(fis, charset);
        br = new BufferedReader(isr);
        fos = new FileOutputStream(temp.getAbsolutePath());
        osw = new OutputStreamWriter(fos, charset);
        bw = new BufferedWriter(osw);
      }

      // Reset text guard inner states
      if (textGuard != null) {
        textGuard.reset();
      }

      boolean eof = false;
      String s;
      String replacedLine;
      int lineNumber = 0;

      while (!eof) {
        s = br.readLine();

        if (s == null) {
          eof = true;
        } else {
          lineNumber++;

          if (textWatchBefore != null) {
            textWatchBefore.watch(s, lineNumber, filename);
          }

          // Replace all local parameters before the guard and replacer logic is done
          replacedLine = jdafParam.replaceLocalVars(s);

          if (textGuard != null) {
            if (!textGuard.use(replacedLine)) {
              if (debug) {
                printlnDebug("Skipping line: " + s);
              }
              // A line rejected by the guard is not written to the temp file, but it still counts
              // in lineNumber, so the line numbers passed to the watchers match the source file.
              continue;
            }
          }

          // The replacer runs only on lines containing "[" or "{{". Other lines pass through with
          // only the local variables replaced.
          if ((textReplacer != null) && ((replacedLine.indexOf("[") > -1) || (replacedLine.indexOf("{{") > -1))) {
            replacedLine = textReplacer.replace(replacedLine);
          }

          if (textWatchAfter != null) {
            // The after-watcher is passed the original line, not the replaced one.
            textWatchAfter.watch(s, lineNumber, filename);
          }

          // Every written line ends with CRLF, whatever the platform or the line endings of the
          // source.
          bw.write(replacedLine + "\r\n");

          if (debug) {
            if (!s.equals(replacedLine)) {
              printlnDebug("Replacing params - before: " + s);
              printlnDebug("Replacing params - after : " + replacedLine);
            }
          }
        }
      }

    } finally {
      // close the file
      if (br != null) {
        br.close();
        br = null;
      }

      if (bw != null) {
        bw.close();
        bw = null;
      }

      if (fr != null) {
        fr.close();
        fr = null;
      }

      if (fw != null) {
        fw.close();
        fw = null;
      }

      if (fis != null) {
        fis.close();
        fis = null;
      }

      if (isr != null) {
        isr.close();
        isr = null;
      }

      if (fos != null) {
        fos.close();
        fos = null;
      }

      if (osw != null) {
        osw.close();
        osw = null;
      }
    }

    return temp.getAbsolutePath();
  }

  // ------------------------------------------------------------------------------------------
  // private methods
  // ------------------------------------------------------------------------------------------
  private void loadAndInsertIncludes(String filename, Document doc) throws Exception {
    NodeList nl = XMLTools.getNodeList(doc, "//" + INCLUDE);
    if ((nl == null) || (nl.getLength() == 0)) {
      return;
    }

    int count = nl.getLength();
    // count is fixed before the loop, because nodes in the document are replaced and removed while
    // the loop runs.
    for (int i = 0; nl != null && i < count; i++) {
      Node oldNode = nl.item(i);
      if (oldNode == null) {
        continue;
      }

      String mustExistStr = XMLTools.getAttribute(oldNode, MUSTEXIST, 1);
      // A missing or empty mustexist attribute means true, so an include whose file is missing
      // throws unless mustexist is set to a false value.
      boolean mustExist =
          (mustExistStr == null || StringUtil.isTrue(mustExistStr) || mustExistStr.equals("") ? true : false);

      String source = XMLTools.getAttribute(oldNode, SRC);
      String xpathExpr = XMLTools.getAttribute(oldNode, NODES, 1);
      boolean onlyChildNodes = StringUtil.isTrue(XMLTools.getAttribute(oldNode, ONLYCHILDNODES, 1));

      if (onlyChildNodes && (xpathExpr == null || xpathExpr.equals(""))) {
        xpathExpr = "/*/*";
      }

      if (isDebug()) {
        printlnDebug("Including file '" + source + "'");
      }

      source = normalizeFilename(source);

      // all include files should be loaded from the cache
      Document newDoc = getDocument(source, true);

      if (newDoc == null) {
        if (mustExist) {
          throw (new Exception("Include file '" + source + "' does not exist."));
        }
      } else {

        Node newNode = null;
        Node parentNode = oldNode.getParentNode();

        if ((xpathExpr != null) && (xpathExpr.trim().equals("") == false)) {

          NodeList newNodeList = XMLTools.getNodeList(newDoc, xpathExpr);

          // The matched nodes are imported and inserted before the include element in document
          // order. The include element is removed afterwards, so it marks the insert position
          // until then.
          for (int nlCount = 0; nlCount < newNodeList.getLength(); nlCount++) {
            newNode = newNodeList.item(nlCount);
            newNode = doc.importNode(newNode, true);
            parentNode.insertBefore(newNode, oldNode);
          }

          parentNode.removeChild(oldNode);

        } else {

          // Without an expression, the first child node of the included document replaces the
          // include element.
          newNode = newDoc.getFirstChild();
          newNode = doc.importNode(newNode, true);

          oldNode.getParentNode().replaceChild(newNode, oldNode);

        }

        // The dependency is recorded after the content is inserted. addIncludes throws on a
        // circular reference, and that fails the whole load.
        addDependencyTo(filename, source);
      }
    }
  }

  private void removeCommentNodes(Document doc) throws Exception {
    NodeList nl = XMLTools.getNodeList(doc, "//" + COMMENT);
    if ((nl == null) || (nl.getLength() == 0)) {
      return;
    }

    int count = nl.getLength();

    for (int i = 0; nl != null && i < count; i++) {
      Node n = nl.item(i);
      if (n == null) {
        continue;
      }

      Node parentNode = n.getParentNode();
      if (parentNode == null) {
        continue;
      }

      parentNode.removeChild(n);
    }

  }

  private void removeIgnoredNodes(Document doc) throws Exception {
    if (ignoreNodeEvaluator == null) {
      return;
    }

    // Only elements carrying an ignore attribute are candidates. The attribute value is evaluated
    // as a predicate, and the element is removed when the predicate is true.
    NodeList nl = XMLTools.getNodeList(doc, "//*[@" + IGNORE + "]");
    if ((nl == null) || (nl.getLength() == 0)) {
      return;
    }

    int count = nl.getLength();

    for (int i = 0; nl != null && i < count; i++) {
      Node n = nl.item(i);

      if (n == null) {
        continue;
      }

      String ignoreStr = XMLTools.getAttribute(n, IGNORE);
      Predicate ignorePredicate = new Predicate(ignoreStr);

      boolean ignore = ignoreNodeEvaluator.evaluate(ignorePredicate);

      if (ignore == false) {
        continue;
      }

      Node parentNode = n.getParentNode();

      if (parentNode == null) {
        continue;
      }

      parentNode.removeChild(n);
    }

  }

  private class Dependency {
    private DocumentCache cache = null;
    public Vector includes = new Vector();

    public Dependency(DocumentCache documentCache) {
      this.cache = documentCache;
    }

    public void addIncludes(String parentFileName, String filename) throws Exception {
      // Check for circular references
      if (parentFileName.equals(filename) || this.isCircularReference(parentFileName, filename)) {
        // A file is circular when it includes itself or leads back to the including file through
        // the recorded include chains.
        throw (new Exception("Circular reference to includefile '" + filename + "'"));
      }

      // If the dependency to the file already exists then ignore
      for (int i = 0; i < includes.size(); i++) {
        String f = (String)includes.get(i);
        // A file already in the list is not added twice, so repeated includes of the same file do
        // not grow the list.
        if (f != null && f.equals(filename)) {
          return;
        }
      }

      includes.add(filename);

    }

    public Vector getIncludes() {
      return (includes);
    }

    int getStatus() throws Exception {
      int stat;
      for (int i = 0; includes != null && i < includes.size(); i++) {
        // Each include is checked with a deep check, so changes are found through nested include
        // chains. The first status that is not OK is returned as the parent's status.
        stat = cache.cacheStatus((String)includes.get(i), true);
        if (stat != OK) {
          return (stat);
        }
      }
      return (OK);
    }

    /**
     * This follows the include lists depth-first from filename2 and is true as soon as filename1
     * appears anywhere below it.
     */
    private boolean isCircularReference(String filename1, String filename2) {
      FileInfo fi = (FileInfo)fileInfo.get(filename2);
      String includeFile;

      if (fi != null && fi.dependency != null) {
        for (int i = 0; i < fi.dependency.getIncludes().size(); i++) {
          includeFile = (String)fi.dependency.getIncludes().get(i);
          if (filename1.equals(includeFile)) {
            return (true);
          } else {
            if (isCircularReference(filename1, includeFile)) {
              return (true);
            }
          }
        }
      }
      return (false);
    }
  }

  // End of inner class than handles the dependencies

  public String getTempDir() throws Exception {
    if (tempDir != null) {
      return tempDir.getCanonicalPath();
    }
    return null;
  }

  public void setTempDir(String dir) throws Exception {
    this.tempDir = new File(dir);

    if (!tempDir.exists()) {
      // A directory that does not exist leaves tempDir null, so temp files go to the system
      // default temp directory.
      tempDir = null;
      logger.warn("Temp. dir '" + dir + "' does not exist. Using default temp. dir instead.");
    }
  }

  private class FileInfo {
    String filename = null;
    Document document = null;
    Document documentProcessed = null;
    Templates templates = null;
    long lastDeepCheck = 0;
    long version = 0;
    int lastStatus = OK;
    Dependency dependency = null;
    double loadtime = 0;
  }

  public TextGuardInterface getTextGuard() {
    return textGuard;
  }

  public void setTextGuard(TextGuardInterface textGuard) {
    this.textGuard = textGuard;
  }

  public TextWatchInterface getTextWatchBefore() {
    return textWatchBefore;
  }

  public void setTextWatchBefore(TextWatchInterface textWatch) {
    this.textWatchBefore = textWatch;
  }

  public TextWatchInterface getTextWatchAfter() {
    return textWatchAfter;
  }

  public void setTextWatchAfter(TextWatchInterface textWatch) {
    this.textWatchAfter = textWatch;
  }

  /**
   * @return the fileWatch
   */
  public FileWatchInterface getFileWatch() {
    return fileWatch;
  }

  /**
   * @param fileWatch the fileWatch to set
   */
  public void setFileWatch(FileWatchInterface fileWatch) {
    this.fileWatch = fileWatch;
  }

  public long getErrorCount() {
    return errorCount;
  }

  public double getProcessingTimeInSec() {
    return processingTimeInSec;
  }

  public double getFileCheckProcessingTimeInSec() {
    return fileCheckProcessingTimeInSec;
  }

  public long getDeepCheckIntervalInSec() {
    return deepCheckIntervalInSec;
  }

  public void setDeepCheckIntervalInSec(long secs) {
    this.deepCheckIntervalInSec = secs;
  }
}
