/*
 * Holds the settings for one database connection or pool: DBMS name, credentials, JDBC driver
 * class and URL, pool sizes and two flags. They sit in protected fields that subclasses fill in,
 * and the getters only read them. Each subclass decides through isEnabled whether the descriptor
 * is in use.
 */
package de.dordedor.inxmail.persistence;

public abstract class ConnectionDescriptor
  implements TaskDescriptor
{

  protected String dbmsName;
  protected String userName;
  protected String password;
  protected String driverClass;
  protected String connectionUrl;
  protected int initialConnections;
  protected int maxConnections;
  protected boolean pooled;
  protected boolean encrypted;

  public ConnectionDescriptor()
  {}

  //********************************************************************
  //* Inherited from TaskDescriptor
  //********************************************************************


  public String getConnectionUrl()
  {
    return connectionUrl;
  }


  public String getDriverClass()
  {
    return driverClass;
  }


  public String getDbmsName()
  {
    return dbmsName;
  }


  public String getUserName()
  {
    return userName;
  }


  public String getPassword()
  {
    return password;
  }


  public int getInitialConnections()
  {
    return initialConnections;
  }


  public int getMaxConnections()
  {
    return maxConnections;
  }


  public boolean isPooled()
  {
    return pooled;
  }


  public boolean isEncrypted()
  {
    return encrypted;
  }

  /**
   * True only when the driver class is exactly the JDBC-ODBC bridge class name; a driverClass that
   * was never set makes this throw NullPointerException.
   */
  public boolean isOdbcDriver()
  {
    return driverClass.equals("sun.jdbc.odbc.JdbcOdbcDriver");
  }


  public abstract boolean isEnabled();

  /**
   * Summary for logging; user name, password and the pooled and encrypted flags are left out, so
   * credentials never appear in this text.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("ConnectionDescriptor[");
    sb.append("DBMS Name=").append(dbmsName).append(", ")
      .append("connection URL=").append(connectionUrl).append(", ")
      .append("driver class=").append(driverClass).append(", ")
      .append("max. connections=").append(maxConnections).append(", ")
      .append("initial connections=").append(initialConnections)
      .append(']');

    return sb.toString();
  }
}
