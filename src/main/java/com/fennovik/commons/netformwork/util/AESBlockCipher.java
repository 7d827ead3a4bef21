/*
 * Adapts javax.crypto AES to the one-block-at-a-time BlockCipher interface. init builds a
 * no-padding Cipher in encrypt or decrypt mode from the key bytes. Each processBlock runs doFinal
 * over exactly 16 bytes at the given offsets, so blocks do not affect one another. Checked
 * security exceptions are rethrown unchecked; a key that is not 16, 24 or 32 bytes fails in init.
 */
package com.fennovik.commons.netformwork.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES block cipher, one 16-byte block at a time, handed on to javax.crypto.
 */
public class AESBlockCipher implements BlockCipher
{
	private Cipher cipher;

	public void init(boolean encrypting, KeyParameter params) throws IllegalArgumentException
	{
		try
		{
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(encrypting ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(params.getKey(), "AES"));
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	public String getAlgorithmName()
	{
		return "AES";
	}

	public int getBlockSize()
	{
		return 16;
	}

	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws IllegalStateException
	{
		try
		{
			// Writes 16 bytes and returns 16; init must have been called first.
			return cipher.doFinal(in, inOff, getBlockSize(), out, outOff);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void reset()
	{
		// ECB keeps no state between blocks.
	}
}
