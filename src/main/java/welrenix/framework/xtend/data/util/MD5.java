package welrenix.framework.xtend.data.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hash of text: feed it with Update, then read the hash with asHex.
 */
public class MD5
{
	private MessageDigest digest;

	public MD5()
	{
		try
		{
			digest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			// every Java platform has MD5
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adds the bytes of s in the given charset. An unknown charset throws
	 * UnsupportedEncodingException.
	 */
	public void Update(String s, String charsetName) throws UnsupportedEncodingException
	{
		digest.update(s.getBytes(charsetName));
	}

	/**
	 * The hash of everything added so far as 32 lowercase hex digits. The digest then starts over
	 * empty.
	 */
	public String asHex()
	{
		byte[] hash = digest.digest();
		StringBuffer sb = new StringBuffer(hash.length * 2);
		for (int i = 0; i < hash.length; i++)
		{
			int b = hash[i] & 0xff;
			if (b < 0x10)
			{
				sb.append('0');
			}
			sb.append(Integer.toHexString(b));
		}
		return sb.toString();
	}
}
