/*
 * Holds the JDBC settings for one named database: driver class, URL, login, and initial and
 * maximum pool sizes. They are built either from explicit values or from a database-connection XML
 * element. writeHtml writes them back in that same element layout, with the password encrypted and
 * flagged so the XML constructor decrypts it on reload. isEnabled checks reachability by loading
 * the driver and opening a connection, and remembers a success in the inherited pooled flag.
 */
package de.dordedor.inxmail.persistence;

import de.dordedor.inxmail.HtmlRenderable;
import de.dordedor.inxmail.MemberContainerImpl;
import de.dordedor.util.Cryptographer;
import de.dordedor.util.StringUtils;

import electric.xml.Attribute;
import electric.xml.Element;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;

/** Holds all information needed to make a connection to a JDBC database
 **/
public class DatabaseConnectionConfig extends ConnectionDescriptor implements HtmlRenderable
{	
	/**
	 * These names match the tags writeHtml emits, so its output can be parsed by the Element
	 * constructor.
	 */
	private static final String NAME_ATTRIBUTE = "name";
	private static final String DRIVER_CLASS_ELEMENT = "driver-class";
	private static final String CONNECTION_ELEMENT = "connection";
	private static final String LOGIN_NAME_ELEMENT = "login-name";
	private static final String ENCRYPTION_ATTRIBUTE = "encryption";
	private static final String YES_VALUE = "yes";
	private static final String LOGIN_PASSWORD_ELEMENT = "login-password";
	private static final String INITIAL_CONNECTIONS_ELEMENT = "initial-connections";
	private static final String MAXIMUM_CONNECTIONS_ELEMENT = "maximum-connections";
	
	public DatabaseConnectionConfig(String dbmsName, String connectionUrl, String driverClass,
									String userName, String password, int initialConnections,
									int maxConnections)
	{
		this.dbmsName = dbmsName;
		this.connectionUrl = connectionUrl;
		this.driverClass = driverClass;
		this.userName = userName;
		this.password = password;
		this.initialConnections = initialConnections;
		this.maxConnections = maxConnections;
	}
	
	public DatabaseConnectionConfig(Element dbElement)
	{
		dbmsName = dbElement.getAttributeValue(NAME_ATTRIBUTE);
		driverClass = dbElement.getElement(DRIVER_CLASS_ELEMENT).getTextString();
		connectionUrl = dbElement.getElement(CONNECTION_ELEMENT).getTextString();
		userName = dbElement.getElement(LOGIN_NAME_ELEMENT).getTextString();
		
		Attribute encrypted = dbElement.getElement(LOGIN_PASSWORD_ELEMENT).getAttribute(ENCRYPTION_ATTRIBUTE);
		
		// A missing or empty encryption attribute, or any value other than "yes", means the
		// password text is taken as plain.
		if (encrypted == null || encrypted.getValue().length() == 0)
		{
			password = dbElement.getElement(LOGIN_PASSWORD_ELEMENT).getTextString();
		}
		else if (encrypted.getValue().equals(YES_VALUE))
		{
			password = Cryptographer.decrypt(dbElement.getElement(LOGIN_PASSWORD_ELEMENT).getTextString());
		}
		else
		{
			password = dbElement.getElement(LOGIN_PASSWORD_ELEMENT).getTextString();
		}
		
		//defaults of 1 for initial pool size and -1 for max pool size,
		//used in case the values from the config xml are not integers or don't exist
		initialConnections = 1;
		// A parse failure or missing element keeps these defaults, e.g.
		// <initial-connections>abc</initial-connections> leaves 1.
		maxConnections = -1;
		
		try
		{
			initialConnections = Integer.parseInt(dbElement.getElement(INITIAL_CONNECTIONS_ELEMENT).getTextString());
		}
		catch (Exception e)
		{
			//apparently the XML isn't valid
		}
		
		try
		{
			maxConnections = Integer.parseInt(dbElement.getElement(MAXIMUM_CONNECTIONS_ELEMENT).getTextString());
		}
		catch (Exception e)
		{
			//apparently the XML isn't valid
		}
	}
	
	public boolean isEnabled()
	{
		//try to establish connection with given parameters
		Connection con = null;

		// After one successful test, later calls return true without opening a connection.
		if (pooled) return true;
		
		System.out.println("Testing " + this);
		
		try
		{
			// Loading the driver class lets it register with DriverManager before the URL is
			// resolved.
			Class.forName(driverClass);
			con = DriverManager.getConnection(connectionUrl);
			con.setAutoCommit(false);
			// The connection is closed at once; only the ability to connect is checked.
			con.close();
			con = null;
			pooled = true;
			encrypted = true;
			System.out.println("Test succeeded.");
			return true;
		}
		catch (Exception e)
		{
			// pooled stays false here, so the next call tests again.
			System.out.println("Error testing connection: " + e.getMessage());
			System.out.println("Test failed.");
			return false;
		}
	}
	
	public void writeHtml(PrintWriter pw, int indentLevel) throws IOException
	{
		String tabs = "";
		
		// One tab per level, e.g. level 2 puts two tabs before the element and three before its
		// children.
		for (int i=0; i < indentLevel; i++)
		{
			tabs += "\t";
		}
		
		pw.println(tabs + "<database-connection name=\"" + MemberContainerImpl.escapeXml(dbmsName) + "\">");
		pw.println(tabs + "\t<driver-class>" + MemberContainerImpl.escapeXml(driverClass) + "</driver-class>");
		pw.println(tabs + "\t<connection>" + MemberContainerImpl.escapeXml(connectionUrl) + "</connection>");
		pw.println(tabs + "\t<login-name>" + MemberContainerImpl.escapeXml(StringUtils.neverNull(userName)) + "</login-name>");
		
		// A null password is written with encryption="no" and no text.
		if (password != null)
		{
			pw.println(tabs +
					"\t<login-password encryption=\"yes\">" + Cryptographer.encrypt(password) + "</login-password>");
		}
		else
		{
			pw.println(tabs + "\t<login-password encryption=\"no\"></login-password>");
		}
		
		// The pool sizes are written as plain numbers, including the -1 default maximum.
		pw.println(tabs + "\t<initial-connections>" + initialConnections + "</initial-connections>");
		pw.println(tabs + "\t<maximum-connections>" + maxConnections + "</maximum-connections>");
		
		pw.println(tabs + "</database-connection>");
		pw.println();
	}
}
