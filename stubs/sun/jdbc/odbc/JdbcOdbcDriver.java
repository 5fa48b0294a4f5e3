// Stand-in for Java's JDBC-ODBC bridge (gone since Java 8): opens jdbc:odbc:<dsn> URLs on the file that the
// stand-in de.dordedor.inxmail.NativeODBCManager recorded under the data-source name (system property
// "odbc.dsn.<dsn>"), handing on to the Jet/Access JDBC driver UCanAccess (net.sf.ucanaccess:ucanaccess).
package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A JDBC driver for jdbc:odbc:&lt;dsn&gt; URLs; registers itself with the DriverManager when loaded.
 */
public class JdbcOdbcDriver implements Driver
{
	private static final String URL_PREFIX = "jdbc:odbc:";

	static
	{
		try
		{
			Class.forName("net.ucanaccess.jdbc.UcanaccessDriver");
			DriverManager.registerDriver(new JdbcOdbcDriver());
		}
		catch(Exception e)
		{
			throw new RuntimeException("Couldn't register the JDBC-ODBC driver: " + e.getMessage());
		}
	}

	public JdbcOdbcDriver()
	{
	}

	public boolean acceptsURL(String url) throws SQLException
	{
		return url != null && url.startsWith(URL_PREFIX);
	}

	/**
	 * Opens the Access database registered under the data-source name of the URL.
	 */
	public Connection connect(String url, Properties info) throws SQLException
	{
		if(!acceptsURL(url))
		{
			return null;
		}
		String dsn = url.substring(URL_PREFIX.length());
		if(dsn.indexOf(';') != -1)
		{
			dsn = dsn.substring(0, dsn.indexOf(';'));
		}
		String file = System.getProperty("odbc.dsn." + dsn);
		if(file == null)
		{
			throw new SQLException("Data source name not found: " + dsn, "IM002");
		}
		return DriverManager.getConnection("jdbc:ucanaccess://" + file, info);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 2;
	}

	public int getMinorVersion()
	{
		return 1;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
