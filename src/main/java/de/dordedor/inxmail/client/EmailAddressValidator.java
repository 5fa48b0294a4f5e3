package de.dordedor.inxmail.client;

import de.dordedor.awt.InputValidationStrategy;

/**
 * Accepts only characters that may appear in an e-mail address: ASCII
 * letters and digits, '@', '.' and the special characters RFC 2822 allows
 * in the local part.
 */
public class EmailAddressValidator implements InputValidationStrategy 
{
	private static final String SPECIAL_CHARS = "@.!#$%&'*+-/=?^_`{|}~";

	public boolean isValidInsertion(String oldValue, String newValue, int position) 
	{
		if ( newValue == null )
		{
			return false;
		}
		for (int i=0; i<newValue.length(); i++) 
		{
			char c = newValue.charAt(i);
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
				|| SPECIAL_CHARS.indexOf(c) != -1))
			{
				return false;
			}
		}
		return true;
	}

}
