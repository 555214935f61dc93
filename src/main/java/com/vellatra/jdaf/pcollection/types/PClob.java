/*
 * Holds the text of a character large object in one of three forms: a CLOB handle, a plain string,
 * or deflated UTF-8 bytes. The string constructor and setString call compress, which keeps short
 * text as a string and deflates text over the limit. toString calls decompress, which returns
 * whichever form is present. equals and compareTo both work on that text.
 */
package com.vellatra.jdaf.pcollection.types;

import java.io.Serializable;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import oracle.sql.CLOB;

public class PClob implements Serializable,Comparable {
	CLOB clob =null;
    String data = null;
    byte [] b = null;
	int stringLen=0;
	/**
	 * Strings longer than this many characters are deflated; shorter strings and null are kept as
	 * plain text in data, and b is cleared.
	 */
	static final int LIMIT = 1000;

	public PClob(CLOB clob){
		this.clob = clob;
	}
    
    public PClob(String data) {
        compress(data);
    }
    
    public void setString(String data) {
        compress(data);
    }
    
    public String toString() {
        return decompress();
    }
    
    private void compress(String data) {
        if (data != null && data.length() > LIMIT) {
            try {
                byte [] bytes = data.getBytes("UTF-8");
                stringLen = bytes.length;
                // The buffer is 100 bytes larger than the input as headroom for the deflate
                // output, which is then copied into a b array of exactly len bytes.
                byte [] temp = new byte[stringLen + 100];
                Deflater compresser = new Deflater();
                compresser.setInput(bytes);
                compresser.finish();
                int len = compresser.deflate(temp);
                b = new byte[len];
                for (int i=0;i<len;i++)  {
                    b[i] = temp[i];
                }
                temp = null;
                // Clearing data makes decompress take the inflate path, and stringLen sizes its
                // output buffer.
                this.data = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
            
       } else {
            this.data = data;
            b = null;
       }
        
    }
    
    private String decompress() {
        // Plain text is checked first, then the compressed bytes, and only then the CLOB, so a
        // CLOB is read only when neither text form has been set.
        if (data != null) return data;
        if(b != null && stringLen > 0) {
            Inflater decompresser = new Inflater();
            decompresser.setInput(b,0,b.length);
            byte [] result = new byte [stringLen + 100];
            try {
                int resultLength = decompresser.inflate(result);
                decompresser.end();
                return new String(result, 0, resultLength, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        } else if (clob != null) {
			try {
				// CLOB positions start at 1, so this reads the whole content from the first
				// character to its full length.
				return clob.getSubString(1, (int) clob.length());
			} catch (Exception e) {
				throw new RuntimeException("Error reading CLOB. "+e.getMessage(),e);
			}
        }
        return null;
    }
    
	public CLOB getClob(){
		return clob;
	}

	public void setClob(CLOB clob){
		this.clob = clob;
	}
	public boolean equals(Object o) {
		return compareTo(o) == 0;
	}
	public int compareTo(Object o) {
		if (o instanceof PClob) {
			// A PClob argument is turned into its String and compared through the else branch, so
			// both sides compare by text; a null argument gives 1.
			return compareTo(((PClob)o).toString());
		} else {
			if (o == null) return 1;
			return toString().compareTo(o.toString());
		}
	}
}
