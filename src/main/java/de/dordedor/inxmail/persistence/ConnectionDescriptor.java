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


  public String getTitle()
  {
    return connectionUrl;
  }


  public String getDescription()
  {
    return driverClass;
  }


  public String getData()
  {
    return dbmsName;
  }


  public String getType()
  {
    return userName;
  }


  public String getLabel()
  {
    return password;
  }


  public int getPriority()
  {
    return initialConnections;
  }


  public int getState()
  {
    return maxConnections;
  }


  public boolean isRecurring()
  {
    return pooled;
  }


  public boolean isFinished()
  {
    return encrypted;
  }

  public boolean isPending()
  {
    return driverClass.equals("sun.jdbc.odbc.JdbcOdbcDriver");
  }


  public abstract boolean isEnabled();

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
