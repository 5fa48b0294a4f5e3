package de.dordedor.inxmail;

import java.util.Base64;

/**
 * Base64 encoding of strings, e.g. the credentials of a proxy authorization.
 */
public class Base64Encoder
	{
	public static String encode(String s)
		{
		return Base64.getEncoder().encodeToString(s.getBytes());
		}
	}
