/*
 * Checks whether a database holds a fixed set of tables and, if asked, builds the schema by
 * running a per-DBMS script file statement by statement while reporting progress to property
 * change listeners. The DBMS name is read once in the constructor and serves both as the
 * connection pool key and as the prefix of the script file name. installDatabase gets a pooled
 * connection, cleans and splits the script at semicolons, executes each statement and commits. It
 * then deletes a local agents data directory and creates persistence managers, adding translated
 * startup attributes and a text module before closing them.
 */
package de.dordedor.inxmail.persistence;

import de.dordedor.inxmail.AttributeContainer;
import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.agent.textmodule.TextModule;
import de.dordedor.inxmail.agent.textmodule.TextModuleContainer;
import de.dordedor.util.FileUtils;
import de.dordedor.util.StringUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

public class DatabaseInstaller
{
  private PropertyChangeSupport propertyChangeSupport;

  /**
   * Property names listeners receive: this one carries the statement total once before execution,
   * the next one fires once per executed statement.
   */
  public static final String maxStatementNumberProperty = "maxStatementNumber";
  public static final String statementExecutedProperty = "statementExecuted";

  /**
   * Matched with String.equals against the TABLE_NAME values the driver reports, so names must
   * agree in case.
   */
  private static final String[] requiredTableNames =
  {
    "agent",
    "attribute",
    "list",
    "list_agent",
    "list_property",
    "member",
    "member_attribute",
    "member_list",
    "property",
    "task",
    "text_module"
  };

  /**
   * Message keys whose translations become the attributes added after a successful install.
   */
  private static final String[] startupFieldKeys =
  {
    "Startup.firstname",
    "Startup.lastname",
    "Startup.sex"
  };

  private static final String listNameKey = "Startup.Listname";

  private String dbmsName;



  //********************************************************************
  //* Constructor
  //********************************************************************


  public DatabaseInstaller()
  {
    // The DBMS value picks both the connection pool and the script file, so it must name an entry
    // the pool manager accepts.
    dbmsName = ((Properties)Messages.get(
      "inxmail.properties")).getProperty("DBMS");

    propertyChangeSupport = new PropertyChangeSupport(this);
  }



  //********************************************************************
  //* Public methods
  //********************************************************************


  /**
   * Returns false, if at least one of
   * <code>DatabaseInstaller#requiredTableNames</code> could not be found
   * in the database.
   */
  public boolean hasRequiredTables()
    throws Exception
  {
    // Copies the fixed names into a list so containsAll can compare them; 11 is the initial
    // capacity, one slot per required table.
    ArrayList required = new ArrayList(Arrays.asList(requiredTableNames));
    ArrayList found = new ArrayList(11);

    try
    {
      // The pool is created lazily on first use; installDatabase does the same check.
      if( ! ConnectionPoolManager.instance().containsPool(dbmsName))
      {
        ConnectionPoolManager.instance().addConnectionPool(dbmsName);
      }

      Connection conn =
        ConnectionPoolManager.instance().requestConnection(dbmsName);

      // Null catalog, schema and name patterns match everything, and the type filter restricts
      // results to plain tables, so views are not counted.
      ResultSet tablesTuple = conn.getMetaData().getTables(
        null, null, null,
        new String[]{"TABLE"});

      while(tablesTuple.next())
      {
        found.add(tablesTuple.getString("TABLE_NAME"));
      }

      tablesTuple.close();

      ConnectionPoolManager.instance().returnConnection(conn, dbmsName);
    }
    catch(Exception e)
    {
      // Logged and rethrown so the caller sees that the check itself failed rather than a false
      // result.
      e.printStackTrace();
      throw e;
    }

    System.out.println(
      new StringBuffer("Database check found the following tables: ")
        .append(found).toString());

    // Extra tables do not matter; an empty database, or one missing any single required table,
    // yields false.
    if(found.containsAll(required))
    {
      return true;
    }

    return false;
  }



  /**
   * Runs a batch installation using the delivered install script for
   * the configured DBMS.
   */
  public String installDatabase()
    throws Exception
  {
    if( ! ConnectionPoolManager.instance().containsPool(dbmsName))
    {
      ConnectionPoolManager.instance().addConnectionPool(dbmsName);
    }
    Connection conn =
      ConnectionPoolManager.instance().requestConnection(dbmsName);

    // With a DBMS named mysql on a Unix-like system the path becomes ./db/mysql_db_script.txt,
    // resolved against the working directory.
    String filenameSeparator = System.getProperty("file.separator");
    // Despite its name this holds the line separator; it is used to fold multi-line statements
    // into one line.
    String statementDelimiter = System.getProperty("line.separator");
    String scriptFile =
      new StringBuffer().append(".")
                        .append(filenameSeparator)
                        .append("db")
                        .append(filenameSeparator)
                        .append(dbmsName)
                        .append("_db_script.txt").toString();

    String stmt = null;
    Statement s = null;
    StringTokenizer st;
    StringBuffer sb = null;

    // A missing connection is reported as a translated message instead of an exception.
    if(conn == null)
    {
      return new StringBuffer().append(
        Messages.translate("DBInstaller.Connection_Error"))
                  .append("\n")
                  .append(Messages.translate(
                            "DBInstaller.Installation_Terminated"))
                  .toString();
    }

    String script;
    try
    {
      script = FileUtils.readWholeFile(scriptFile);
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
      return new StringBuffer().append(
        Messages.translateFormat("DBInstaller.Script_Error",
                                 new StringBuffer()
                                   .append("'")
                                   .append(scriptFile)
                                   .append("'").toString()))
                  .append("\n")
                  .append(Messages.translate(
                            "DBInstaller.Installation_Terminated"))
                  .toString();
    }
    // Any semicolon ends a statement, including one inside a quoted literal, because the tokenizer
    // knows nothing of SQL syntax.
    st = new StringTokenizer(script, ";", false);
    sb = new StringBuffer(script.length());

    while(st.hasMoreTokens())
    {
      String str = st.nextToken();

      if(str == null)
      {
        continue;
      }

      // Fragments that are empty after trimming or begin with a slash are dropped whole, so text
      // after a leading slash up to the next semicolon is skipped too.
      str = StringUtils.replaceAll(str, statementDelimiter, " ").trim();
      if( (str.length() == 0) | str.startsWith("/") )
      {
        continue;
      }

      // The semicolon is restored so the second tokenizer splits the cleaned script at the same
      // places.
      sb.append(new StringBuffer().append(str).append(";").toString());
    }
    st = new StringTokenizer(sb.toString(), ";", false);
    // The reported maximum is one less than the statement count; a script with 5 statements
    // reports 4.
    Integer maxStatements = new Integer(st.countTokens() - 1);

    propertyChangeSupport.firePropertyChange(
      maxStatementNumberProperty, null, maxStatements);

    System.out.println(
      new StringBuffer()
        .append("Using ").append(scriptFile)
        .append(" to setup Mailcaster database.").toString());

    try
    {
      long userTime = 0;
      long dt = 0;

      s = conn.createStatement();
      int count = 0;

      while (st.hasMoreTokens())
      {
        try
        {
          // Each statement takes at least 100 ms: one that runs in 30 ms is followed by a 70 ms
          // sleep, which paces the progress events.
          userTime = System.currentTimeMillis();
          stmt = st.nextToken();
          s.executeUpdate(stmt);
          dt = System.currentTimeMillis() - userTime;

          if(dt < 100)
          {
            Thread.sleep(100 - dt);
          }
        }
        catch(SQLException sqle)
        {
          // Failures of statements containing DROP TABLE are ignored, letting a script drop tables
          // that do not yet exist; any other failure leaves the loop and triggers the rollback
          // below.
          if(stmt.indexOf("DROP TABLE") == -1)
          {
            throw sqle;
          }
        }
        catch(InterruptedException ie)
        {
          // An interrupted sleep ends the install with a failure message and no commit.
          return Messages.translate("DBInstaller.Installation_Failed");
        }

        // Also fires after a tolerated DROP TABLE failure, since that path falls through to here.
        propertyChangeSupport.firePropertyChange(
          statementExecutedProperty,
          new Integer(++count),
          new Integer(--count));
      }

      // The schema is committed before agent files are deleted and before persistence managers are
      // created from it.
      conn.commit();

      s.close();

      deleteAgentData();

      ConnectionPoolManager.instance().returnConnection(conn, dbmsName);

      createPersistenceManagers(dbmsName);

      return Messages.translate("DBInstaller.Installation_Complete");
    }
    catch (SQLException se)
    {
      // stmt still holds the last token read, so the log shows the statement that failed.
      System.out.println("Unable to create Mailcaster database.");
      System.out.println(new StringBuffer().append(
        "Error was: ").append(se.getMessage()).toString());
      System.out.println(
        new StringBuffer().append("Statement producing error was: ")
          .append(stmt).toString());
      System.out.println("Running rollback.");

      // A failed rollback is only logged; the failure message is returned either way.
      try
      {
        conn.rollback();
        ConnectionPoolManager.instance().returnConnection(conn, dbmsName);
      }
      catch(Exception e)
      {
        System.out.println("Rollback failed");
      }

      return Messages.translate("DBInstaller.Installation_Failed");
    }
  }



  //********************************************************************
  //* Private methods
  //********************************************************************


  private void deleteAgentData()
  {
    StringBuffer sb = new StringBuffer(30);

    String fileSeparator = System.getProperty("file.separator");

    // Clearing an empty buffer changes nothing; the resulting path is ./agents/data relative to
    // the working directory.
    sb.delete(0, sb.length());
    sb.append(".");
    sb.append(fileSeparator);
    sb.append("agents");
    sb.append(fileSeparator);
    sb.append("data");

    File f = new File(sb.toString());
    try
    {
      // A missing directory is not an error, and removal errors are only logged, so the install
      // still reports completion.
      if(f.exists())
      {
        System.out.println(
          new StringBuffer().append(
            "Deleting directory ").append(
              f.toString()).toString());
        FileUtils.rmdir(f);
      }
    }
    catch(Exception e)
    {
      String msg = "Error deleting: ";

      if(e.getMessage() != null)
      {
        msg = new StringBuffer().append(msg).append(e.getMessage()).toString();
      }

      System.out.println(msg);
    }
  }



  /**
   * The parameter shadows the field of the same name and receives the same value from
   * installDatabase.
   */
  private void createPersistenceManagers(String dbmsName)
  {
    try
    {
      // Managers are created before the attribute and text module containers are used and closed
      // after them; any exception here is printed, not propagated.
      PersistenceManagerFactory.createAgentPersistenceManager(dbmsName);
      PersistenceManagerFactory.createAttributePersistenceManager(dbmsName);
      PersistenceManagerFactory.createListContextPersistenceManager(dbmsName);
      PersistenceManagerFactory.createMemberPersistenceManager(dbmsName);
      PersistenceManagerFactory.createPropertyPersistenceManager(dbmsName);
      PersistenceManagerFactory.createTaskPersistenceManager(dbmsName);
      PersistenceManagerFactory.createTextModulePersistenceManager(dbmsName);

      AttributeManager am = new AttributeContainer();
      for(int i = 0; i < startupFieldKeys.length; i++)
      {
        // Each startup key is translated first, so attribute names follow the active message
        // bundle.
        am.addAttribute(Messages.translate(startupFieldKeys[i]));
      }

      String tmName = Messages.translate("Startup.textmodule.name");
      String tmContent = Messages.translate("Startup.textmodule.content");
      TextModule tm = new TextModule(tmName, tmContent);
      TextModuleContainer tmc = new TextModuleContainer();
      tmc.add(tm);

      PersistenceManagerFactory.closePersistenceManagers();

    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }



  //********************************************************************
  //* Property change support
  //********************************************************************


  public PropertyChangeSupport getPropertyChangeSupport()
  {
    // Listeners added directly to this object receive the same progress events as those added
    // through the methods below.
    return propertyChangeSupport;
  }



  public void addPropertyChangeListener(PropertyChangeListener pcl)
  {
    propertyChangeSupport.addPropertyChangeListener(pcl);
  }



  public void removePropertyChangeListener(PropertyChangeListener pcl)
  {
    propertyChangeSupport.removePropertyChangeListener(pcl);
  }
}
