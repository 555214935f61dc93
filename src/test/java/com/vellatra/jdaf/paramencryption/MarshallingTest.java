/*
 * Test cases pair an int with the four big-endian bytes intToBytes should write, starting with
 * zero.
 */
package com.vellatra.jdaf.paramencryption;

import org.junit.Test;

public class MarshallingTest
{
	private void dotestIntToBytes(int value, byte[] expected)
	{
		assert expected != null;
		  
		byte[] dst = new byte[4]; 
		
		// @todo implement
	}

	@Test
	public void testIntToBytes()
	{
		dotestIntToBytes(0, new byte[] {0x00, 0x00, 0x00, 0x00});
	}
}
