/*
 * Keeps per-user table column settings (width, position, visibility) in one shared instance,
 * reached only through static methods, as a map from table name to a map from column name to
 * ColumnSettings. Setting a profile name loads profile-<name>.xml from the working directory by
 * parsing it with electric.xml and handing the root to ProfileElementNode. saveProfile writes the
 * maps back as XML. After loading and before saving, tables whose name matches no list context and
 * columns whose name matches no attribute are dropped, using containers looked up in Messages.
 * Getters report undefinedValue, or true for visibility, when no entry exists.
 */
package de.dordedor.inxmail;

import de.dordedor.inxmail.xml.ProfileElementNode;

import electric.xml.Document;
import electric.xml.Element;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Settings of a user profile such as columnSizes and positions.
 *
 */
public class ProfileSettings {
  /**
   * Marks a width or position that was never set; getters return it for unknown tables and
   * columns, and buildXml leaves out attributes that hold it.
   */
  public static final int undefinedValue = -216;

  /**
   * The single shared instance; the constructor also assigns it, so creating any instance replaces
   * the one the static methods use.
   */
  private static ProfileSettings instance;
  private String profileName;

  /**
   * List of profile settings (width, position...) of each column defined
   * in the profile.
   */
  private Map tables;

  private static final String emptyString = "";
  private static final String filePrefix = "profile-";
  private static final String fileSuffix = ".xml";


  protected ProfileSettings() {
    instance = this;
    tables = new HashMap();
  }


  protected static ProfileSettings getInstance() {
    if (instance == null) {
      instance = new ProfileSettings();
    }
    return instance;
  }


  // ************* HELPER CLASS *******************

  protected static class ColumnSettings {
    protected int width;
    protected int position;
    protected boolean visible;

    /**
     * New entries start with unset width and position and as visible, the same values the getters
     * report for a column that has no entry.
     */
    protected ColumnSettings() {
      width = undefinedValue;
      position = undefinedValue;
      visible = true;
    }
  }


  // ************* PUBLIC METHODS *****************

  public static void setProfileName(String name) {
    // The name is stored first because loadProfile reads it back through getProfileName; a null
    // name makes loading return at once.
    getInstance().profileName = name;
    getInstance().loadProfile();
  }


  public static String getProfileName() {
    return getInstance().profileName;
  }


  public static void saveProfile() {
    System.out.println("Saved profile \"" + getProfileName() + "\" to disk.");

    // Without a profile name there is no file name to build, so nothing is written.
    if (getProfileName() == null) {
      return;
    }

    try {
      // Pruning before writing keeps tables of removed list contexts and columns of removed
      // attributes out of the file.
      getInstance().pruneUnknownEntries();
      // A relative path resolved against the working directory; for the name admin this is
      // profile-admin.xml, the same path loadProfile reads.
      File profileFile = new File(filePrefix + getProfileName() + fileSuffix);
      PrintWriter out = new PrintWriter(new FileWriter(profileFile));
      out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      out.println("<!-- generated at " + new Date() + " -->");
      out.println();
      out.println("<profile name=\"" + getProfileName() + "\">");
      out.print(getInstance().buildXml());
      out.println("</profile>");
      out.close();
    }
    catch (Exception e) {
      // Any failure, including an unwritable file or a failed container lookup during pruning, is
      // only printed, so callers cannot tell whether the save happened.
      System.out.println("Couldn't save profile " + getProfileName() + ": " + e.getMessage());
    }
  }


  public static void setColumnPosition(String tableName, String columnName, int position) {
    // The setters create the table map and the column entry on first use, so they accept any
    // names; the settings they do not touch keep their defaults.
    HashMap table = (HashMap) getInstance().tables.get(tableName);
    if (table == null) {
      table = new HashMap();
      getInstance().tables.put(tableName, table);
    }
    ColumnSettings colSet = (ColumnSettings) table.get(columnName);
    if (colSet == null) {
      colSet = new ColumnSettings();
      table.put(columnName, colSet);
    }
    colSet.position = position;
  }


  public static void setColumnPositions(String tableName, String columnName1, int position1,
			                                  String columnName2, int position2) {
    // The two calls run in order, so passing the same column twice leaves it at position2.
    setColumnPosition(tableName, columnName1, position1);
    setColumnPosition(tableName, columnName2, position2);
  }


  public static int getColumnPosition(String tableName, String columnName) {
    // A missing table or column yields undefinedValue rather than null or an exception.
    HashMap table = (HashMap) getInstance().tables.get(tableName);
    if (table == null) {
      return undefinedValue;
    }
    ColumnSettings colSet = (ColumnSettings) table.get(columnName);
    if (colSet == null) {
      return undefinedValue;
    }
    return colSet.position;
  }


  public static void setColumnWidth(String tableName, String columnName, int width) {
    HashMap table = (HashMap) getInstance().tables.get(tableName);
    if (table == null) {
      table = new HashMap();
      getInstance().tables.put(tableName, table);
    }
    ColumnSettings colSet = (ColumnSettings) table.get(columnName);
    if (colSet == null) {
      colSet = new ColumnSettings();
      table.put(columnName, colSet);
    }
    colSet.width = width;
  }


  public static int getColumnWidth(String tableName, String columnName) {
    HashMap table = (HashMap) getInstance().tables.get(tableName);
    if (table == null) {
      return undefinedValue;
    }
    ColumnSettings colSet = (ColumnSettings) table.get(columnName);
    if (colSet == null) {
      return undefinedValue;
    }
    return colSet.width;
  }


  public static void setColumnVisible(String tableName, String columnName, boolean visible) {
    HashMap table = (HashMap) getInstance().tables.get(tableName);
    if (table == null) {
      table = new HashMap();
      getInstance().tables.put(tableName, table);
    }
    ColumnSettings colSet = (ColumnSettings) table.get(columnName);
    if (colSet == null) {
      colSet = new ColumnSettings();
      table.put(columnName, colSet);
    }
    colSet.visible = visible;
  }


  public static void removeColumn(String tableName, String columnName) {
    // Only the column entry goes; the table map stays, so buildXml still writes a table element
    // for it, even an empty one.
    HashMap table = (HashMap) getInstance().tables.get(tableName);
    if (table != null) {
      table.remove(columnName);
    }
  }


  public static boolean isColumnVisible(String tableName, String columnName) {
    HashMap table = (HashMap) getInstance().tables.get(tableName);
    // Columns with no stored setting count as visible.
    if (table == null) {
      return true;
    }
    ColumnSettings colSet = (ColumnSettings) table.get(columnName);
    if (colSet == null) {
      return true;
    }
    return colSet.visible;
  }


  /**
   * Renames in every table; where a table already holds newName, that entry is replaced by the
   * moved one.
   */
  public static void renameColumn(String oldName, String newName) {
	  Iterator it = getInstance().tables.values().iterator();
    while (it.hasNext()) {
      HashMap table = (HashMap) it.next();
      ColumnSettings value = (ColumnSettings) table.get(oldName);
      if (value != null) {
        table.remove(oldName);
        table.put(newName, value);
      }
    }
  }


  // ************* PRIVATE METHODS ****************

  private void loadProfile() {
    if (getProfileName() == null) {
      return;
    }

    File profile = new File(filePrefix + getProfileName() + fileSuffix);
    if (!profile.exists()) {
      System.out.println("No profile-file found for \"" + getProfileName() + "\".");
      return;
    }

    System.out.println("Loading profile \"" + profileName + "\"...");
    try {
      // The parsed root goes to ProfileElementNode, whose init handles the profile content; parse
      // errors land in the catch below.
      Document profileDoc = Document.parseFile(profile);
      Element profileRoot = (Element) profileDoc.getRoot();
      (new ProfileElementNode()).init(profileRoot);
      // Pruning right after loading drops entries in the file for list contexts or attributes that
      // no longer exist.
      pruneUnknownEntries();
    }
    catch (Exception e) {
      // Errors are printed and swallowed, and the finishing message below is printed either way.
      System.out.println("Error Loading Profile: " + e.getMessage());
    }
    System.out.println("Finished loading profile");
  }


  /**
   * Writes one table element per table and one column element per column, with the column name as
   * text. For example, width 120, an unset position and visible true give <column
   * width="120">Name</column>.
   */
  private String buildXml() {
    StringBuffer buffer = new StringBuffer(500);

    String tableName;
    Iterator itTables = tables.keySet().iterator();
    while (itTables.hasNext()) {
      tableName = (String) itTables.next();
      HashMap table = (HashMap) tables.get(tableName);

      buffer.append("  <table name=\"");
      buffer.append(tableName);
      buffer.append("\">\n");

      String colName;
      Iterator it2 = table.keySet().iterator();
      while (it2.hasNext()) {
        colName = (String) it2.next();
        buffer.append("    <column");

        ColumnSettings colSet = (ColumnSettings) table.get(colName);
        if (colSet.width != undefinedValue) {
          buffer.append(" width=\"");
          buffer.append(colSet.width);
          buffer.append("\"");
        }
        if (colSet.position != undefinedValue) {
          buffer.append(" position=\"");
          buffer.append(colSet.position);
          buffer.append("\"");
        }
        // Visibility is written only when false, matching the default of true for entries that
        // have no setting.
        if (colSet.visible == false) {
          buffer.append(" visible=\"");
          buffer.append(colSet.visible);
          buffer.append("\"");
        }
        buffer.append(">");
        buffer.append(colName);
        buffer.append("</column>\n");
      }
      buffer.append("  </table>\n");
    }
    return buffer.toString();    
  }


  private void pruneUnknownEntries() {
    // List context names and attribute names come from the containers registered in Messages under
    // the SystemConstants keys.
    ArrayList listcontexts = new ArrayList(((ListContextContainer)
        Messages.get(SystemConstants.LIST_CONTEXT_CONTAINER)).getListContextNames());
    ArrayList fields = new ArrayList(((AttributeManager)
        Messages.get(SystemConstants.ATTRIBUTE_CONTAINER)).getAttributeNames());
    // email is kept as a valid column name even when the attribute container does not list it.
    fields.add("email");

	// Iterates over a copy of the keys, because removing from the HashMap while walking its own
	// key iterator would throw ConcurrentModificationException.
	Iterator itTables = (new HashSet(tables.keySet())).iterator();
	while(itTables.hasNext()) {
		String tableName = (String) itTables.next();

      // OK, first let's remove the table if there is no listcontext with
      // a matching name
      if (listcontexts.indexOf(tableName) == -1) {
        tables.remove(tableName);
      }

      // ok, we still might have outdated fields in this table, let's check
      else {
        // Same copy technique for the column names of a table whose list context still exists.
        Iterator it2 =
            (new HashSet(((HashMap) tables.get(tableName)).keySet())).iterator();
        while (it2.hasNext()) {
          String colName = (String) it2.next();
          if (fields.indexOf(colName) == -1) {
            ((HashMap) tables.get(tableName)).remove(colName);
          }
        }
      }
    }
  }
}
