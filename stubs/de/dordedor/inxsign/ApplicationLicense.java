// Stand-in for the maker's licence-signing library (de.dordedor.inxsign): the content of a verified licence.
// The stand-in ApplicationLicenseSignature verifies none, so no instance is ever made.
package de.dordedor.inxsign;

import java.util.Date;

/**
 * The data of a signed licence: the application and edition it is for, its holder and its term.
 */
public class ApplicationLicense
{
	private String applicationName;
	private String licenseType;
	private String userName;
	private String company;
	private String serialID;
	private Date validUntil;

	private ApplicationLicense()
	{
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public String getLicenseType()
	{
		return licenseType;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getCompany()
	{
		return company;
	}

	public String getSerialID()
	{
		return serialID;
	}

	/**
	 * Returns the last day of the licence, or null for an unlimited licence.
	 */
	public Date getValidUntil()
	{
		return validUntil;
	}

	public boolean isUnlimitedLicense()
	{
		return validUntil == null;
	}

	public boolean isValid()
	{
		return isUnlimitedLicense() || new Date().before(validUntil);
	}
}
