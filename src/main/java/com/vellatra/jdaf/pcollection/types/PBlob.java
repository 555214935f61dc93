package com.vellatra.jdaf.pcollection.types;

import java.io.Serializable;

import oracle.sql.BLOB;

/**
 * This is PBlob, wraps the BLOB object from Oracle. It provides serialization
 * and the possibility to recreate the Blob object from the data
 * in a blob.<br>
 * The base class ByteArray contains the data read from the BLOB. If null
 * we assume that the BLOB must be read from the database when needed.
 * The possibility to set the data is needed when working directly against
 * the database.
 */
public class PBlob extends ByteArray implements Serializable {
	/**
	 * Held as Object and cast on read. It is only set by the BLOB constructor or setBlob, and
	 * stays null when built from bytes.
	 */
	private Object blob;

	public PBlob(BLOB blob){
		this.blob = blob;
	}

	public PBlob(byte [] data){
		super(data);
	}

	public BLOB getBlob(){
		return (BLOB)blob;
	}

	public void setBlob(BLOB blob){
		this.blob = blob;
	}
	
	public String toString() {
		// A null data array is reported as 0 bytes, for example a blob that has not been read yet.
		return "PBlob( "+(data != null ? data.length : 0)+" bytes )";
	}

}
