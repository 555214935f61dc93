package com.vellatra.jdaf.paramencryption;

import com.vellatra.jdaf.pcollection.Base64;

/**
 * String encrypter
 * 
 * Deals with taking an encrypted string through an arbitrary algorithm/key.
 * Transmits an algorithm id/key id allong with the ciphertext so that 
 * different algorithms/keys can be selected at run-time
 * 
 * Format:
 * $<algoid>$<keyid>$<base64-ciphertext> 
 *
 */
public abstract class StringEncrypter
{
	/**
	 * Algorithm and key picked for one id pair by getAlgoKeyPair.
	 */
	class AlgoKeyPair
	{
		StringEncrypterInterface algo; 
		byte[] key;
		
		public AlgoKeyPair(StringEncrypterInterface algo, byte[] key)
		{
			this.algo = algo;
			this.key = key;
		}
		
		StringEncrypterInterface getAlgo() { return algo; } 

		byte[] getKey() { return key; }
	}
	
	public String encrypt(String plaintext) throws Exception
	{
		int algoid = getDefaultAlgoId();
		int keyid  = getDefaultKeyId();
		AlgoKeyPair akp = getAlgoKeyPair(algoid, keyid);
		StringEncrypterInterface algo = akp.getAlgo();
		
		// getBytes here and new String in decrypt both use the platform default charset, so both
		// ends must share it.
		byte[] ciphertext = algo.encrypt(akp.getKey(), plaintext.getBytes());
			
		// Encode raw binary ciphertext into Base64
		return "$"+algoid+"$"+keyid+"$"+Base64.encodeBytes(ciphertext, 8);
	}
	
	public String decrypt(String ciphertext) throws Exception
	{
		int algoid = 0;
		int keyid  = 0;
		
		// split will produce four fields: "", algoid, keyid, base64 ciphertext 
		String[] fields = ciphertext.split("\\$");
		// The leading '$' gives an empty first field. A '$' inside any field gives extra fields
		// and is rejected.
		if(fields.length != 4 || fields[0].length()!=0 || fields[1].length()<1 || fields[2].length()<1 || fields[3].length()<1)
			throw new Exception("Invalid ciphertext \"" + ciphertext + "\"");
		
		// Check whether the two algo/key fields start with digits
		if(!Character.isDigit(fields[1].charAt(0)) || !Character.isDigit(fields[2].charAt(0))) 
			throw new Exception("Invalid ciphertext \"" + ciphertext + "\"");
		
		try
		{
			// A leading digit does not guarantee a parse, for example "1x" or an overflowing
			// value. If only keyid fails, algoid keeps its value, so getAlgoKeyPair must reject id
			// 0.
			algoid = Integer.parseInt(fields[1]);
			keyid = Integer.parseInt(fields[2]);
		}
		catch(NumberFormatException e)
		{
			// Not a valid int: ids stay 0 and the lookup below fails
		}
		
		// Unknown ids throw here, before any Base64 decoding.
		AlgoKeyPair akp = getAlgoKeyPair(algoid, keyid);
		StringEncrypterInterface algo = akp.getAlgo();
		
		byte[] raw = Base64.decode(fields[3]);
		
		return new String(algo.decrypt(akp.getKey(), raw));
	}
	
	// Default algorithm getter - decides which algorithm to use when encrypting
	abstract int getDefaultAlgoId();
	abstract int getDefaultKeyId();
	
	abstract AlgoKeyPair getAlgoKeyPair(int algoid, int keyid) throws Exception;
	
	
	/**
	 * Encrypt and decryt a plaintext and verify that the plaintext is the same at output as at input
	 * 
	 * @param text Plaintext
	 * @throws Exception if encryption or decryption fails
	 */
	public void testEncryption(String text) throws Exception
	{
		// Round trip only; the ciphertext differs on every call because of the random IV and
		// padding.
		String ciphertext = encrypt(text);
		String plaintext = decrypt(ciphertext);
		if(!plaintext.equals(text)) throw new RuntimeException("encrypt/decrypt failed");
	}
}
