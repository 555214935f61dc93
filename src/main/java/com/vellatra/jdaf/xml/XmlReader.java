package com.vellatra.jdaf.xml;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlReader {

	// XML files can be encoded (among others) in UTF_8, UTF_16 & UTF_16BE and UTF_16LE.
	private static final String UTF_8 = "UTF-8";
	private static final String UTF_16LE = "UTF-16LE"; // (Little Endian)
	private static final String UTF_16BE = "UTF-16BE"; // (Big Endian)
	private static final String UTF_32 = "UTF-32";

	private File file = null;
	private BufferedInputStream is = null;
	private HttpURLConnection httpUrlConnection = null; 
	private Pattern xmlEncodingPattern = null;	
	private Pattern httpHeaderEncodingPattern = null;

	/*
	 * Example to illustrate how the encoding is specified tag in the xml decleration: 
	 * <?xml version="1.0" encoding="UTF-8" ?>
	 */
	public XmlReader()
	{
		// Captures the encoding name between quotes in a declaration, e.g. "UTF-8" from
		// encoding="UTF-8".
		xmlEncodingPattern = Pattern.compile("<?xml .*\\s+encoding\\s*\\=\\s*[\\\"']\\s*(\\S*)\\s*[\\\"'].*?>");	
		// Captures the non-space text after "charset=", without surrounding double quotes; for
		// "text/xml; charset=UTF-8" the group is "UTF-8". A whitespace character must come before "charset".
		httpHeaderEncodingPattern = Pattern.compile(".*\\s+charset\\s*\\=\\s*\"?([^\\s\"]*).*");
	}
	
	/**
	 * Creates a new XmlReader for reading a XML file
	 * @param file the XML file to read
	 */
	public XmlReader(File file)
	{
		this();
		this.file = file;
	}
	
	/**
	 * Creates a new XmlReader for reading a XML file from a stream
	 * @param connection the http connection
	 * @throws Exception
	 */
	public XmlReader(HttpURLConnection connection) throws Exception
	{
		this();
		this.is = new BufferedInputStream( connection.getInputStream() );
		this.httpUrlConnection = connection;
	}
	
	/**
	 * Creates a new XmlReader for reading a XML file from a stream
	 * @param is the input binary stream
	 */
	public XmlReader(InputStream is)
	{
		this();
		this.is = new BufferedInputStream(is);
	}
	
	/**
	 * Close the input stream or the file, and disconnect the http connection if any
	 * @throws Exception
	 */
	public void close() throws Exception {
		if (is != null) {
			is.close();
			is = null;
		}
		if (httpUrlConnection != null) {
			httpUrlConnection.disconnect();
			httpUrlConnection = null;
		}
	}
	
	/**
	 * Reads and returns the xml file or stream as a string
	 * @return the xml file/stream as a string
	 * @throws Exception
	 */
	public String readXml() throws Exception
	{
		if (this.is == null)
		{		
			this.is = new BufferedInputStream(new FileInputStream(this.file));
		}
		
		// The stream comes back positioned at the document start, minus any UTF-8 BOM, so the
		// reader decodes from there.
		String encoding = this.getEncoding(this.is);
		
		Charset charset = null;
		if(encoding != null)
		{
			// An unknown name from the header or declaration throws here before any text is read.
			charset = Charset.forName(encoding);
		}
		
		BufferedReader br = null;
		try
		{
			InputStreamReader isr = null;
			if(charset == null)
			{	
				// With no detected encoding the XML default, UTF-8, is used.
				isr = new InputStreamReader(this.is, Charset.forName(UTF_8));
			}
			else
			{	
				isr = new InputStreamReader(this.is, charset);
			}
			br = new BufferedReader(isr);
			StringBuffer result = new StringBuffer();
			char[] buf = new char[4096];
			int count = br.read(buf);
			// read returns -1 at end of stream; a 0 would also end the loop.
			while (count > 0)
			{
				result.append(buf, 0, count);
				count = br.read(buf);
			}
			return result.toString();
			
	    } 
		finally
		{
	    	if(br != null)
	    	{
	    		// Closing the reader also closes the wrapped stream, so this reader cannot read
	    		// again without a new stream.
	    		br.close();
	    		br = null;
	    	}
	    }
	}

	public String getEncoding() throws Exception {
		// With only a File, the stream is opened here and kept for a later readXml call.
		if (this.is == null)
		{		
			FileInputStream fis = new FileInputStream(this.file);
			this.is = new BufferedInputStream(fis);
		}
		return this.getEncoding(this.is);
	}
	
	/**
	 * Returns null when neither the header, a byte signature nor a declaration names an encoding.
	 */
	public String getEncoding(BufferedInputStream is) throws Exception {
		String encoding = null;

		// A charset from the HTTP Content-Type header takes precedence over any byte sniffing of
		// the body.
		if (encoding == null && this.httpUrlConnection != null) {
			String contentType = this.httpUrlConnection.getContentType();
			if (contentType != null) {
				Matcher m = this.httpHeaderEncodingPattern.matcher(contentType);
				boolean found = m.find();
				if (found) {
					encoding = m.group(1);
				}
			}
		}

		if (encoding == null)
		{
			int skip_byte_count = 0;
			byte[] b = {0,0,0,0};
			
			try
			{
				// The mark allows 1024 bytes before reset fails; the declaration scan reads at
				// most 2 + 1000 bytes, which stays inside it.
				is.mark(1024);

				// A stream shorter than 4 bytes leaves the rest of b as zeros from its
				// initializer.
				is.read(b, 0, 4);
				is.reset();
				
				// If the first 2(3) bytes equals 0xefbbbf ("1110 1111 1011 1011 1011 1111") = (ï»¿) - binary order mark (BOM) for UTF-8 files - then ignore it
				if (matches(b, (byte) 0x00, (byte) 0x00, (byte) 0xfe, (byte) 0xff) || 		// 00 00 FE FF = UCS-4, Big Endiann (4-byte groups and big-endian)
						matches(b, (byte) 0x00, (byte) 0x00, (byte) 0xff, (byte) 0xfe)  ||	// 00 00 FF FE = UCS-4, unusual octet order (2143)
						matches(b, (byte) 0xff, (byte) 0xfe, (byte) 0x00, (byte) 0x00) ||  // FF FE 00 00 = UCS-4, Little Endien (4-byte groups) Decoder has to treat this as UCS-4?
						matches(b, (byte) 0xfe, (byte) 0xff, (byte) 0x00, (byte) 0x00) ||	// FE FF 00 00 = UCS-4, unusual octet order (3412)
						matches(b, (byte) 0x3c, (byte) 0x00, (byte) 0x00, (byte) 0x00) || 	// 3C 00 00 00 = UCS-4 or other encoding with a 32-bit code unit and ASCII characters encoded as ASCII values, in respectively Little Endian (4-bit groups and little-endian) or big-endian (2143) byteorder
						matches(b, (byte) 0x00, (byte) 0x3c, (byte) 0x00, (byte) 0x00) || 	// 00 3C 00 00 = UCS-4 or other encoding with a 32-bit code unit and ASCII characters encoded as ASCII values, in unusual octet order (2143) or in respectively unusual octet orders (3412)
						matches(b, (byte) 0x00, (byte) 0x00, (byte) 0x3c, (byte) 0x00) ||	// 00 00 3C 00 = UCS-4 or other encoding with a 32-bit code unit and ASCII characters encoded as ASCII values, in unusual octet order (3412) or in respectively little-endian (4-bit groups and little-endian) and big-endian (2143) byteorder
						matches(b, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x3c)) // 00 00 00 3C = UCS-4 or other encoding with a 32-bit code unit and ASCII characters encoded as ASCII values, in big-endian (4-bit and big-endian)
				{
					// All four-byte UCS-4 signatures and '<' patterns map to one UTF-32 name,
					// whose decoder reads big-endian unless a BOM says otherwise.
					encoding = UTF_32;
				} else  if (matches_byte_2_and_3_not_both_zero(b, (byte) 0xfe, (byte) 0xff) || 	// FEFF = UTF-16, big-endian
						matches_byte_2_and_3_not_both_zero(b, (byte) 0xff, (byte) 0xfe)) 		// FFFE = UFT-16, little-endian
				{
					encoding = "UTF-16";
				} else if (matches(b , (byte) 0x00, (byte) 0x3c, (byte) 0x00, (byte) 0x3f)) // First char in the file must be '<'(0x3C)(>), then the encoding must be UTF-16BE.
				{ 	
					encoding = UTF_16BE;
				} else if (matches(b, (byte) 0x3c,(byte) 0x00,(byte) 0x3f,(byte) 0x00)) // First char in the file must be '<'(0x3C)(>),then the encoding must be UTF-16LE.
				{
					encoding = UTF_16LE;
					// Skipping UTF-8 ByteOrderMarker (BOM)
				} else if (matches(b , (byte) 0xef, (byte) 0xbb, (byte) 0xbf)) { // 0xefbbbf = "1110 1111 1011 1011 1011 1111"
					encoding = UTF_8;
					skip_byte_count= 3;
					is.read(b, 0, skip_byte_count);
				} else if (matches(b, (byte) 0x3c, (byte) 0x3f, (byte) 0x78, (byte) 0x6d)) { // '<?xm' = XML declaration
					encoding = null; // Then the encoding must be read from the XML decleration
				}

				if (encoding == null) {
					byte[] buf = new byte[2];
					int c1 = is.read(buf, 0, 2);
					if (c1 == 2 && buf[0] == (byte) 0x3c && buf[1] == (byte) 0x3f) { // '<?'
						// The buffer starts with "<!" in place of the consumed "<?"; in the
						// pattern, the "?" after "<" makes "<" optional, so the leading characters
						// do not block a match.
						StringBuffer sb = new StringBuffer("<!"); // Add <! to make it an xml decleration tag
						int i = 0;
						// Stops after the first '>' or 1000 bytes, whichever comes first, so a
						// missing '>' cannot scan the whole stream.
						while (i < 1000 && buf[0] != (byte) 0x3e) { // 0x3e is the character '>'
							int p = is.read(buf, 0, 1);
							if (p < 1) {
								break;
							} else {
								sb.append((char) buf[0]);
							}
							i++;
						}

						if (sb != null) {
							Matcher m = this.xmlEncodingPattern.matcher(sb);
							boolean found = m.find();
							if (found) {
								encoding = m.group(1);
							}
						}
					}
				}
			}
			finally
			{
				// Rewinds to the mark set before the 4-byte peek, so the declaration scan never
				// consumes input; for a UTF-8 BOM the 3 BOM bytes are then read again so the
				// decoder starts after them.
				is.reset();
				if(skip_byte_count > 0)
				{
					is.read(b, 0, skip_byte_count);
				}
			}
		}
		return encoding;
	}
	
	/**
	 * b must hold at least 4 bytes.
	 */
	private boolean matches(byte[] b, byte b0, byte b1, byte b2, byte b3) {
		return (b[0] == b0 && b[1] == b1 && b[2] == b2 && b[3] == b3);
	}
	
	private boolean matches(byte[] b, byte b0, byte b1, byte b2) {
		return (b[0] == b0 && b[1] == b1 && b[2] == b2);
	}
	
	private boolean matches_byte_2_and_3_not_both_zero(byte[] b, byte b0, byte b1) {
		return ( b[0] == b0 && b[1] == b1 && (b[2] != 0x00 || b[3] != 0x00));
	}
	
}
