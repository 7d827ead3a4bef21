/*
 * Holds the key bytes as given; getKey returns that same array.
 */
package com.fennovik.commons.netformwork.util;

/**
 * 密钥
 */
public class KeyParameter
{
	private byte[] key;

	public KeyParameter(byte[] key)
	{
		this.key = key;
	}

	public byte[] getKey()
	{
		return key;
	}
}
