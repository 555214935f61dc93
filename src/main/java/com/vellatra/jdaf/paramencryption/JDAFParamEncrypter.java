package com.vellatra.jdaf.paramencryption;

/**
 * JDAFParamEncrypter
 * 
 * An example implementation of ParamEncrypter using AES-128/CTR+HMAC-SHA1/128
 *
 */
public class JDAFParamEncrypter extends ParamEncrypter
{
	/**
	 * Tagged parameters are handled by JDAFStringEncrypter with its default algorithm and key.
	 */
	public JDAFParamEncrypter()
	{
		super(new JDAFStringEncrypter());
	}
}
