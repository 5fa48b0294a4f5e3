// Stand-in for the Java face of the Windows DLL NativeODBCManager, which registers a file as an ODBC data source
// with Windows' ODBC. Here it records the file under the data-source name in the system property
// "odbc.dsn.<name>", where the stand-in JDBC-ODBC bridge sun.jdbc.odbc.JdbcOdbcDriver (stubs/) looks it up.
package de.dordedor.inxmail;

/**
 * Registers and removes ODBC data sources.
 */
public class NativeODBCManager
{
	private NativeODBCManager()
	{
	}

	/**
	 * Registers the database file under the data-source name.
	 */
	public static void addDataSource(String file, String dsn)
	{
		System.setProperty("odbc.dsn." + dsn, file);
	}

	/**
	 * Removes the data source of the given name.
	 */
	public static void removeDataSource(String dsn)
	{
		System.getProperties().remove("odbc.dsn." + dsn);
	}
}
