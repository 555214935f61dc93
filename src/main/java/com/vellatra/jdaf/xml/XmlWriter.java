package com.vellatra.jdaf.xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains methods to write a xml file to disk or stream.
 */
public class XmlWriter {

	private File file = null;
	private OutputStream os = null;
	private Pattern xmlEncodingPattern = null;	

	/*
	 *  Example to illustrate how the encoding is specified tag in the xml decleration:
	 * <?xml version="1.0" encoding="UTF-8" ?>
	 */
	public XmlWriter()
	{
		// A value in double or single quotes preceded by a space matches.
		this.xmlEncodingPattern = Pattern.compile(" encoding\\s*\\=\\s*[\"']([^\"']*)");	
	}
	
	/**
	 * Creates a new XmlWriter, where the xml file (as a string) is written to a file
	 * @param file the file to write to
	 */
	public XmlWriter(File file)
	{
		this();
		this.file = file;
	}
	
	/**
	 * Creates a new XmlWriter, where the xml file (as a string) is written to a binary stream
	 * @param os the stream to write to
	 */
	public XmlWriter(OutputStream os)
	{
		this();
		this.os = os;
	}
	
	/**
	 * Writes the xml (as a string) to the file/stream given in the constructor
	 * @param xmlString the xml to write
	 * @throws Exception
	 */
	public void writeXml(String xmlString) throws Exception
	{
		String encoding = this.getEncoding(xmlString);
		
		Charset charset = null;
		if(encoding != null)
		{
			charset = Charset.forName(encoding);
		}
		
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try
		{
			if (this.os == null)
			{
				// With only a File, the stream is opened on first write; it is closed below, so a
				// second call writes to a closed stream.
				this.os = new FileOutputStream(this.file);
			}
			if (charset == null)
			{
				// With no declared encoding the platform default charset is used.
				osw = new OutputStreamWriter(this.os);
			}
			else
			{
				osw = new OutputStreamWriter(this.os, charset);
			}
			bw = new BufferedWriter(osw);
			bw.write(xmlString);
	    } 
		finally
		{
	    	if(bw != null)
	    	{
	    		// Closing the writer flushes the buffered text and also closes the stream given in
	    		// the constructor.
	    		bw.close();
	    	}
	    }
	}

	/**
	 * Returns the encoding of the given xml string. If no encoding is found, null is returned.
	 * @param xmlString the xml string
	 * @return the encoding (null if no encoding found)
	 */
	public String getEncoding(String xmlString)
	{
		String encoding = null;
		
		// Only a string starting with "<?" is searched, so an encoding attribute later in the
		// document is not picked up.
		if (xmlString != null && xmlString.indexOf("<?") == 0) 
		{
			Matcher m = this.xmlEncodingPattern.matcher(xmlString);
			boolean found = m.find();
			if(found)
			{
				encoding = m.group(1);
			} 
		} 
		return encoding;
	}

}
