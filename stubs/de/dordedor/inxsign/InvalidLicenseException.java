// Stand-in for the maker's licence-signing library (de.dordedor.inxsign): thrown for a licence that doesn't verify.
package de.dordedor.inxsign;

/**
 * Thrown when a licence file or its signature is not valid.
 */
public class InvalidLicenseException extends Exception
{
	public InvalidLicenseException(String message)
	{
		super(message);
	}
}
