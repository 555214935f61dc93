/*
 * Converts ints and longs to and from big-endian bytes, most significant first, at an offset in a
 * caller-supplied array, with offset-free overloads using 0. AES128CTREncrypter writes its block
 * counter into the counter block's last four bytes this way.
 */
package com.vellatra.jdaf.paramencryption;

public class Marshalling {
	private Marshalling() {}

	public static byte[] intToBytes(int n, byte[] dst)
	{
		return Marshalling.intToBytes(n, dst, 0);
	}
	
	/**
	 * Writes bytes offset to offset+3 and returns dst itself: 0x01020304 gives 01 02 03 04, and -1
	 * gives FF FF FF FF.
	 */
	public static byte[] intToBytes(int n, byte[] dst, int offset)
	{
		dst[offset++] = (byte)(n>>>24);
		dst[offset++] = (byte)(n>>>16);
		dst[offset++] = (byte)(n>>>8);
		dst[offset++] = (byte)(n>>>0);
		
		return dst;
	}
	
	public static int bytesToInt(byte[] bytes)
	{
		return Marshalling.bytesToInt(bytes, 0);
	}
	
	public static int bytesToInt(byte[] bytes, int offset)
	{
		// Masking with 0xFF stops sign extension, since byte 0x80 would otherwise become -128 and
		// set every higher bit.
		int n = bytes[offset++] & 0xFF;
		n = (n << 8) | (bytes[offset++] & 0xFF);
		n = (n << 8) | (bytes[offset++] & 0xFF);
		n = (n << 8) | (bytes[offset++] & 0xFF);
		
		return n;
	}

	public static byte[] longToBytes(long n, byte[] dst)
	{
		return Marshalling.longToBytes(n, dst, 0);
	}
	
	public static byte[] longToBytes(long n, byte[] dst, int offset)
	{
		dst[offset++] = (byte)(n>>>56);
		dst[offset++] = (byte)(n>>>48);
		dst[offset++] = (byte)(n>>>40);
		dst[offset++] = (byte)(n>>>32);
		
		dst[offset++] = (byte)(n>>>24);
		dst[offset++] = (byte)(n>>>16);
		dst[offset++] = (byte)(n>>>8);
		dst[offset++] = (byte)(n>>>0);
		
		return dst;
	}
	
	public static long bytesToLong(byte[] bytes)
	{
		return Marshalling.bytesToLong(bytes, 0);
	}
	
	public static long bytesToLong(byte[] bytes, int offset)
	{
		long n = bytes[offset++] & 0xFF;
		n = (n << 8) | (bytes[offset++] & 0xFF);
		n = (n << 8) | (bytes[offset++] & 0xFF);
		n = (n << 8) | (bytes[offset++] & 0xFF);
		n = (n << 8) | (bytes[offset++] & 0xFF);
		n = (n << 8) | (bytes[offset++] & 0xFF);
		n = (n << 8) | (bytes[offset++] & 0xFF);
		n = (n << 8) | (bytes[offset++] & 0xFF);
		
		return n;
	}
}
