package com.vellatra.jdaf.xml;

import org.w3c.dom.Document;

/**
 * Base configuration class for xml based objects. 
 */
public class XmlConfig {
	
	private String filename = null;			// Xml filename
	private long version = 0;				// Document Version of cached object
	
	
	public XmlConfig() {
		
	}
	
	/**
	 * Creates a new xml config object and sets filename.
	 * 
	 * @param newFilename
	 */
	public XmlConfig(String newFilename) {
		filename = newFilename;
	}


	/**
	 * Sets xml Filename.
	 * Does not remove any previousely cached documents!
	 * 
	 * @param newFilename
	 */
	public void setFilename(String newFilename) {
		// The version is left as it is, so isChanged compares the new file's cache version with
		// the old file's recorded version until the next fetch.
		filename = newFilename;
	}
	
	/**
	 * Resets filename and version of this config object.
	 */
	public void remove() throws Exception {
		filename = null;
		version = 0;
	}
	
	/**
	 * Returns xml Filename.
	 * 
	 * @return Xml Filename
	 */
	public String getFilename() {
		return filename;
	}
	
	
	/**
	 * Retrieves Document from document cache,
	 * using the filename as qualifier.
	 * 
	 * @param docCache A Document Cache
	 * @return A Document
	 */
	public Document getDocument(DocumentCache docCache) throws Exception {
		
		// The version is recorded at fetch time, so a later isChanged compares against this exact
		// document. A miss resets it to 0.
		Document doc = docCache.getDocument(filename);
		if (doc!=null) {
			// Version of document, may change.
			version = docCache.getDocumentVersion(filename);
		}
		else {
			version = 0;
		}
		
		return doc;
	}
	
	/**
	 * Retrieves a copy of the Document from document cache,
	 * using the filename as qualifier.
	 * 
	 * @param docCache A Document Cache
	 * @return A Document
	 */
	public Document getDocumentCopy(DocumentCache docCache) throws Exception {
		
		Document doc = docCache.getDocumentCopy(filename);
		if (doc!=null) {
			// Version of document, may change.
			version = docCache.getDocumentVersion(filename);
		}
		else {
			version = 0;
		}
		
		return doc;
	}
	
	/**
	 * Removes document from Document Cache.
	 * 
	 * @param docCache A Document Cache
	 */
	public void removeFromCache(DocumentCache docCache) throws Exception {
		docCache.removeCachedDocument(filename);
		// Resetting to 0 makes the next isChanged compare against version 0 until the document is
		// fetched again.
		version = 0;
	}
	
	/**
	 * Checks Document Cache for changes to document, returns true if the document have been changed.
	 * 
	 * @param docCache A Document Cache
	 * @return true, if Document has been changed.
	 */
	public boolean isChanged(DocumentCache docCache) throws Exception {
		// A document counts as changed either when the cache marks it dirty or when its cached
		// version differs from the version recorded by the last getDocument or getDocumentCopy. A
		// config that has not fetched since creation, remove() or removeFromCache holds version 0,
		// so any nonzero cached version reports a change.
		return docCache.isDirty(filename) ||
				version != docCache.getDocumentVersion(filename);
	}
}
