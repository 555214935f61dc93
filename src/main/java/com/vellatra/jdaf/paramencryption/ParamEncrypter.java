package com.vellatra.jdaf.paramencryption;

/**
 * ParamEncrypter
 * 
 * Adds tags to the ciphertext in order to be able to determine whether a string is encrypted or not 
 */
public class ParamEncrypter
{
	private StringEncrypter strenc;
		
	public ParamEncrypter(StringEncrypter enc)
	{
		strenc = enc;
	}
	
	/**
	 * Encrypt a parameter
	 * 
	 * @param plaintext Plaintext
	 * @return Wire-format tagged ciphertext
	 * @throws Exception
	 */
	public String encrypt(String plaintext) throws Exception
	{
		return strenc.encrypt(plaintext);
	}
	
	/**
	 * Decrypt a parameter
	 * 
	 * A string with $ prefix is treated as encrypted and decrypted; a string with \ prefix is plaintext
	 * and has the prefix removed; any other string is returned unchanged
	 * 
	 * @param ciphertext Plaintext paramter or tagged ciphertext
	 * @return Decrypted plaintext parameter
	 * @throws Exception 
	 */
	public String decrypt(String ciphertext) throws Exception
	{
		// A leading '$' marks the format StringEncrypter produces. A leading backslash escapes a
		// literal value, so "\$x" returns "$x" without decrypting. An empty string is returned
		// unchanged.
		if(ciphertext.length()>0 && ciphertext.charAt(0)=='$') return strenc.decrypt(ciphertext);
		else if(ciphertext.length()>0 && ciphertext.charAt(0)=='\\') return ciphertext.substring(1);
			
		return ciphertext;
	}
}
