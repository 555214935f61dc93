package com.vellatra.jdaf.paramencryption;

import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * JDAFStringEncrypter
 * 
 * An example implementation of StringEncrypter with clear algorithm<->id and key<->id links
 * 
 * In this case with one symmetric algorithm using pre-shared keys, each read as 32 hex digits
 * from the system property named for its id
 *  
 * 	1. AES128/CTR with HMAC-SHA1/128
 *
 */
public class JDAFStringEncrypter extends StringEncrypter
{
	private StringEncrypterInterface aes128ctr = new AES128CTREncrypter();
	
	private static final String[] aes128ctrkeys =
	{
		// Key #0
		null,
		
		// Key #1
		"jdaf.paramencryption.key1"
	};
	
	// Default algo and key
	int getDefaultAlgoId() { return 1; }
	int getDefaultKeyId() { return 1; }
	
	AlgoKeyPair getAlgoKeyPair(int algoid, int keyid) throws Exception
	{
		switch(algoid)
		{
		case 1:
			if(keyid<1 || keyid>=aes128ctrkeys.length) throw new NoSuchAlgorithmException();
			String key = System.getProperty(aes128ctrkeys[keyid]);
			if(key==null) throw new Exception("Parameter key #"+keyid+" is missing: set the system property "+aes128ctrkeys[keyid]);
			return new AlgoKeyPair(aes128ctr, HexFormat.of().parseHex(key));
		default:
			throw new NoSuchAlgorithmException();
		}
	}
}
