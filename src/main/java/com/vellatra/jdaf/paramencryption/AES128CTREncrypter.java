package com.vellatra.jdaf.paramencryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES128/CTR encrypter with HMAC-SHA1/128 to detect tamper (using SHA1PRNG for IV generation) 
 * 
 * Protects the confidentiality and integrity of the data using authenticated encryption:
 * 	1. Integrity using HMAC-SHA1/128 over the plaintext
 * 	2. Confidentiality using AES-128/CTR with a random IV from SHA1PRNG
 *  
 * Binary format:
 * | iv | encrypted( plaintext | padding | hmac ) | 
 * 
 *
 */
public class AES128CTREncrypter implements StringEncrypterInterface
{
	public static final String S_SHA1PRNG = "SHA1PRNG";
	private static final String HMAC_SHA1 = "HmacSHA1";
	public static final String S_AES = "AES";
	// ECB mode without padding - the counter mode and padding are handled here
	public static final String S_AESECB = "AES/ECB/Nopadding";

	/**
	 * Shared by all instances; the first constructor call creates it and later calls reuse it.
	 */
	private static SecureRandom csprng;

	public static final int BLOCKSIZE = 16; // For AES
	public static final int IVSIZE = 16; // For AES
	/**
	 * Only the first 16 of the 20 SHA-1 output bytes are stored and compared.
	 */
	public static final int HMACSIZE = 16; // HMAC-SHA1 truncated to 16 bytes
	
	public AES128CTREncrypter()
	{
		try
		{
			if(csprng==null)
			{
				// if not set, init csprng for IV generation
				csprng = SecureRandom.getInstance(S_SHA1PRNG);
			}
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e.toString());
		}
	}
	
	/**
	 * Output is IV, then plaintext, padding and truncated HMAC, all encrypted. The padding varies
	 * at random, so equal plaintexts give different lengths and bytes on each call.
	 */
	public byte[] encrypt(byte[] keybytes, byte[] plaintext)
	{
		// Example: 5 bytes gives (5+1+15)/16 = 1 block, and 16 bytes gives 2 blocks, so there is
		// always at least one padding byte.
		int plaintextblocks = (plaintext.length + 1 + BLOCKSIZE - 1 )/ BLOCKSIZE; // plaintext plus at least one padding byte, rounded up to whole blocks
		// Add a random number of extra padding blocks so the ciphertext size varies
		int paddingblocks = csprng.nextInt(4);

		
		byte[] iv = new byte[IVSIZE];
		
		// Get next IV from pseudorandom number generator
		csprng.nextBytes(iv);
		
		// Compute HMAC-SHA1 over *plaintext*
		byte[] hmac;
		try 
		{
			Mac hmacsha1 = Mac.getInstance(HMAC_SHA1);
			hmacsha1.init(new SecretKeySpec(keybytes, HMAC_SHA1));
			hmac = hmacsha1.doFinal(plaintext);
		} catch (Exception e) 
		{
			throw new RuntimeException(e.toString());
		} 
		

		// Example: 5 bytes of plaintext with paddingblocks 0 gives 16 + 16 + 16 = 48 bytes and
		// padlen 11. The largest padlen is 16 + 3*16 = 64, which fits in one byte.
		int ctsize = IVSIZE // IV
					 +(plaintextblocks+paddingblocks) * BLOCKSIZE // encrypted chunk, incluing padding
					 +HMACSIZE; // HMAC-SHA1
		
		// Allocate space for ciphertext
		byte[] ciphertext = new byte[ctsize];
		
		// Copy plaintext
		System.arraycopy(plaintext, 0, ciphertext, IVSIZE, plaintext.length);
		
		// Add padding bytes, and make the chunk incl. HMAC a multiple of blocks
		// The count byte equals the number of bytes to throw away.  This adds an extra block if the plaintext is a multiple of the block size
		int padlen = ctsize-IVSIZE-plaintext.length-HMACSIZE;
		// Every padding byte holds the count, so decrypt can read it from the last one and check
		// the rest.
		for(int i=0; i<padlen; i++)
		{
			ciphertext[IVSIZE+plaintext.length+i] = (byte)padlen;
		}
		
		// Copy tag to end of message
		System.arraycopy(hmac, 0, ciphertext, ctsize-HMACSIZE, HMACSIZE);
		// The tag has been copied into the output, so the local copy is zeroed.
		burn(hmac);
		
		// Encrypt from end of IV to end of HMAC - this includes padding
		applykeystream(keybytes, iv, ciphertext, IVSIZE, ctsize-IVSIZE);

		// Copy IV to start of ciphertext
		System.arraycopy(iv, 0, ciphertext, 0, IVSIZE);
		burn(iv);
		
		return ciphertext;
	}
	
	public byte[] decrypt(byte[] key, byte[] ciphertext) throws Exception
	{
		// IV and HMAC
		byte[] iv = new byte[IVSIZE];
		byte[] hmac = new byte[HMACSIZE];
		
		// 48 bytes is the least encrypt can produce: IV, one block and the tag.
		if(ciphertext.length<IVSIZE+BLOCKSIZE+HMACSIZE) throw new Exception("Ciphertext too short");
		
		// Get IV prefix
		System.arraycopy(ciphertext, 0, iv, 0, IVSIZE);
		

		// Get padded plaintext only
		int ptsize = ciphertext.length - IVSIZE;
		// The length after the IV must be whole blocks, or applykeystream would write past the
		// end. HMACSIZE equals BLOCKSIZE, so the tag keeps this true.
		if( ptsize%BLOCKSIZE !=0 ) throw new Exception("Ciphertext is not a multiple of " + BLOCKSIZE);
		byte[] plaintext = new byte[ptsize]; 
		System.arraycopy(ciphertext, IVSIZE, plaintext, 0, ciphertext.length - IVSIZE);
		
		// Decrypt ciphertext here
		applykeystream(key, iv, plaintext, 0, ptsize);
		
		// Copy HMAC from decrypted message
		System.arraycopy(plaintext, plaintext.length-HMACSIZE, hmac, 0, HMACSIZE); // at last index, get last bytes
		
		
		// Get padding
		int padlen = plaintext[plaintext.length-HMACSIZE-1] & 0xFF; // at last index-HMAC, get padding length
		// Padding can't reach back past the start of the data.
		int maxpadlen = plaintext.length-HMACSIZE;
		boolean padok = padlen>=1 && padlen<=maxpadlen;
		// When the count is out of range, one byte is still checked, so a bad count fails together
		// with the HMAC check and not earlier.
		int checklen = padok ? padlen : 1;
		
		// Check padding (all bytes are examined, the result is reported together with the HMAC check)
		int paddiff = 0;
		for(int i=checklen-1; i>=0; i--)
		{
			// Any byte that differs from the count sets a bit in paddiff.
			paddiff |= plaintext[maxpadlen-checklen+i] ^ (byte)padlen;
		}
		padok = padok && paddiff==0;
		
		// Cut out hmac and padding from plaintext
		int nopadlen = padok ? maxpadlen-padlen : maxpadlen;
		
		byte[] nopadding = new byte[nopadlen];
		
		System.arraycopy(plaintext, 0, nopadding, 0, nopadlen);
		
		// Compute HMAC-SHA1 over *plaintext*
		byte[] newhmac = new byte[HMACSIZE];
		try 
		{
			Mac hmacsha1 = Mac.getInstance(HMAC_SHA1);
			hmacsha1.init(new SecretKeySpec(key, HMAC_SHA1));
			// Truncated to 16 bytes to match the stored tag.
			System.arraycopy(hmacsha1.doFinal(nopadding), 0, newhmac, 0, HMACSIZE);
		} catch (Exception e) 
		{
			throw new RuntimeException(e.toString());
		} 
		
		// Compare HMAC
		boolean hmacok = MessageDigest.isEqual(hmac, newhmac);
		// The non-short-circuit & needs both results, and either failure gives the same message.
		if(!(padok & hmacok)) throw new Exception("HMAC-SHA1-" + 8*HMACSIZE + " validation failed");
		
		return nopadding;
	}
	
	/**
	 * Counter mode: the counter block is AES(iv) with its last 4 bytes replaced by a big-endian
	 * counter from 0. XOR makes encryption and decryption the same call. length must be a multiple
	 * of BLOCKSIZE.
	 */
	private void applykeystream(byte[] keybytes, byte[] iv, byte[] data, int offset, int length)
	{
		byte[] ctrblock;
		try
		{
			SecretKeySpec key = new SecretKeySpec(keybytes, S_AES);
			
			Cipher aes128ecb = Cipher.getInstance(S_AESECB);
			aes128ecb.init(Cipher.ENCRYPT_MODE, key);
			
			// The first 12 bytes of this block stay fixed for the whole message.
			ctrblock = aes128ecb.doFinal(iv);
			int blockstart = 0;
			int ctr = 0;
			while(blockstart<length)
			{
				// Put counter in last 4 bytes
				Marshalling.intToBytes(ctr, ctrblock, BLOCKSIZE-4);
				
				// Get keystream from encrypted ctr block
				byte[] keystream = aes128ecb.doFinal(ctrblock);
				
				for(int i=0; i<BLOCKSIZE; i++)
				{
					data[offset+blockstart+i] ^= keystream[i];
					// Destroy keystream bytes
					keystream[i] = 0;
				}
				blockstart += BLOCKSIZE;
				ctr++;
			}
		
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		
		// destroy counter block
		burn(ctrblock);
	}
	
	/**
	 * Zeroes in place; a null array throws NullPointerException.
	 */
	public void burn(byte[] bytes)
	{
		for(int i=0; i<bytes.length; i++)
		{
			// Destroy bytes
			bytes[i] = 0;
		}	
	}
}
