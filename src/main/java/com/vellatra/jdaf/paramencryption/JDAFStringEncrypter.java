package com.vellatra.jdaf.paramencryption;

import java.security.NoSuchAlgorithmException;

/**
 * JDAFStringEncrypter
 * 
 * An example implementation of StringEncrypter with clear algorithm<->id and key<->id links
 * 
 * In this case with one symmetric algorithm using pre-shared keys
 *  
 * 	1. AES128/CTR with HMAC-SHA1/128
 *
 */
public class JDAFStringEncrypter extends StringEncrypter
{
	private StringEncrypterInterface aes128ctr = new AES128CTREncrypter();
	
	/**
	 * The array index is the key id. Slot 0 is null and never returned, because getAlgoKeyPair
	 * rejects keyid < 1.
	 */
	private static final byte[][] aes128ctrkeys =
	{
		// Key #0
		null,
		
		// Key #1
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
	};
	
	// Default algo and key
	int getDefaultAlgoId() { return 1; }
	int getDefaultKeyId() { return 1; }
	
	AlgoKeyPair getAlgoKeyPair(int algoid, int keyid) throws Exception
	{
		switch(algoid)
		{
		case 1:
			// An unknown key id is reported the same way as an unknown algorithm.
			if(keyid<1 || keyid>=aes128ctrkeys.length) throw new NoSuchAlgorithmException();
			return new AlgoKeyPair(aes128ctr, aes128ctrkeys[keyid]);
		default:
			throw new NoSuchAlgorithmException();
		}
	}
}
