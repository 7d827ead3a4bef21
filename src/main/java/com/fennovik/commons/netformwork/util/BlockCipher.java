/*
 * Declares a block cipher: init sets direction and key, then processBlock transforms one block
 * from the input array into the output array.
 */
package com.fennovik.commons.netformwork.util;

public interface BlockCipher
{
	public abstract void init(boolean encrypting, KeyParameter params) throws IllegalArgumentException;
	
	public abstract String getAlgorithmName();

	public abstract int getBlockSize();

	public abstract int processBlock(byte[] in, int inOff, byte[] out,
			int outOff) throws IllegalStateException;

	public abstract void reset();
}
