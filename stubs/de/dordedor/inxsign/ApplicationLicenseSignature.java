// Stand-in for the maker's licence-signing library (de.dordedor.inxsign): it holds no way to verify a signed
// licence file, so it refuses every licence; the licence check stays in force.
package de.dordedor.inxsign;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PublicKey;

/**
 * Reads a signed licence file and checks its signature against the application's public key.
 */
public class ApplicationLicenseSignature
{
	private ApplicationLicenseSignature()
	{
	}

	/**
	 * Returns the licence held in the file if its signature matches the public key.
	 *
	 * @throws IOException if the file can't be read
	 * @throws InvalidLicenseException if the licence can't be verified: always, in this stand-in
	 */
	public static ApplicationLicense createLicense(File file, PublicKey publicKey)
		throws IOException, InvalidLicenseException
	{
		if(!file.isFile() || !file.canRead())
		{
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		throw new InvalidLicenseException("The signature of " + file.getName() + " can't be verified.");
	}
}
