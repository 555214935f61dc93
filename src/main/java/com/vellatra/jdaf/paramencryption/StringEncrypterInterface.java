package com.vellatra.jdaf.paramencryption;

/**
 * StringEncrypterInterface
 * 
 * Public interface for the algorithm behind an instance of StringEncrypter
 *
 */
public interface StringEncrypterInterface
{
	/**
	 * key is the raw array chosen by getAlgoKeyPair; decrypt throws on malformed or tampered
	 * input.
	 */
	public byte[] encrypt(byte[] key, byte[] plaintext);
	public byte[] decrypt(byte[] key, byte[] ciphertext) throws Exception;
}
