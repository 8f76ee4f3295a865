package com.obvevo.biscootlibrary;

import android.text.TextUtils;

import java.math.BigInteger;

/**
 * Decode block.
 * 
 */
public class EncodeUtil
{
   
   /**
	 * Decode block by writing the key bytes back at the index encoded in the
	 * last character of the pass phrase.
	 * 
	 * @param bytes
	 *            cyphered block.
	 * @param passPhrase
	 *            space-separated hex bytes followed by the change index.
	 */
	public final static void decode(final byte[] bytes, final String passPhrase)
	{

		if(!TextUtils.isEmpty(passPhrase) && bytes != null)
		{

			int fileChangedIndex = getFileChangedIndex(passPhrase);
			byte[] key = hexToByteArray(passPhrase);

			// Check the key length
			if(bytes.length >= key.length + fileChangedIndex)
			{
				for(int i = 0; i < key.length; i++)
				{
					int index = i + fileChangedIndex;

					bytes[index] = key[i];
				}
			}
		}

	}

	private static int getFileChangedIndex(final String passPhrase)
	{
		// The index is the single final digit (0 to 9).
		return Integer.parseInt(passPhrase.substring(passPhrase.length() - 1,
				passPhrase.length()));
	}

	private static String getKey(final String passPhrase)
	{
		// Drops the final digit and the separator before it, e.g. "1A 2B 3" gives "1A 2B".
		return passPhrase.substring(0, passPhrase.length() - 2);
	}

	private static byte[] hexToByteArray(final String passPhrase)
	{
		String[] hexValues = getKey(passPhrase).trim().split(" ");
		byte[] byteArray = new byte[hexValues.length];

		for(int i = 0; i < hexValues.length; i++)
		{
			BigInteger bi = new BigInteger(hexValues[i], 16);
			byteArray[i] = bi.toByteArray()[0];

		}

		return byteArray;
	}
	
}
