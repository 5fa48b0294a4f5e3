/*
 * Registers the import file as the ODBC data source "inxmailDSN" and reads it through the
 * JDBC-ODBC bridge to fill the import preview. loadData first collects, per keyword, the address
 * IDs linked to it. It then builds an address query from the non-system field rows in FeldInfos,
 * maps native column names to display names, and reads up to previewRowCount rows. Each row gains
 * a Yes/No cell per keyword. handleChange keeps columnNames in step when the email column moves or
 * a column is renamed, and reset removes the data source.
 */
package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.NativeODBCManager;

import java.beans.PropertyChangeEvent;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class OdbcImporter extends ImportSettings {
	/**
	 * Holds one Vector of address IDs per keyword, appended in step with keywordNames in loadData.
	 */
	private Vector keywordMembers = new Vector();
	
	public void loadData(ImportTableModel candidate) throws Exception {
		NativeODBCManager.addDataSource(importFileName, "inxmailDSN");   

		// Loading the bridge driver class lets DriverManager resolve the jdbc:odbc URL below; the
		// connection uses an empty user and password.
		Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");

		String url = "jdbc:odbc:inxmailDSN";
		Connection con = DriverManager.getConnection(url, "", "");		
    
		try {
		DatabaseMetaData meta = con.getMetaData();
    
		// Load keyword information
		Statement stmt = con.createStatement();
		String statement = "select Stichwort, Adressen.ID from Adressen,  Stichw\u00f6rter, Stichwortliste where Stichw\u00f6rter.OBERID = Adressen.ID AND Stichw\u00f6rter.STICHWORTID = Stichwortliste.ID";
		
		// execute returns true when the statement produced a ResultSet.
		if(stmt.execute(statement)) {
			ResultSet rs = stmt.getResultSet();
    		String keywordName = "";
			Vector keywordNames = new Vector();
			Vector n = null;
			while(rs.next()) {
				keywordName = rs.getString(1);
				// A new keyword appends its name to keywordNames and a new ID vector to
				// keywordMembers in the same step. A known keyword adds the ID to the vector at
				// the index where its name was found.
				int index = keywordNames.indexOf(keywordName);
				if(index == -1) { // first member of this keyword
					keywordNames.add(keywordName);
					n = new Vector();
					n.add(rs.getString(2));
					keywordMembers.add(n);
				} else {
					((Vector) keywordMembers.elementAt(index)).add(rs.getString(2));
				}
			}
			System.out.println("Vector keywordMembers: "+keywordMembers);
    	
			Statement fieldInfoStatement = con.createStatement();
			HashMap keywordNameKeys = new HashMap();
    	
			String fieldInfoQuery = "select FeldNameNativ, FeldName from FeldInfos where TabName = 'Adressen' AND SystemFeld = 0 AND FeldNameNativ <> 'Notiz'";
      
			if(fieldInfoStatement.execute(fieldInfoQuery)) {
				ResultSet fieldInfos = fieldInfoStatement.getResultSet();
				String addressQuery = "select ID, ";
				// Maps native field names to display names, with ID shown as "Id".
				keywordNameKeys.put("ID", "Id");
				String fieldNameNativ = "";
    
				while(fieldInfos.next()) {
					fieldNameNativ = fieldInfos.getString(1);
					keywordNameKeys.put(fieldNameNativ, fieldInfos.getString(2));	
					addressQuery += fieldNameNativ+", ";
				}
    	
				// Strips the trailing ", "; for example "select ID, Name, " becomes "select ID,
				// Name". Only addresses with an ID below 30 are queried.
				addressQuery = addressQuery.substring(0, (addressQuery.length()-2));
				addressQuery+=" from Adressen where ID < 30";
	    	
				System.out.println("Executing statement: "+addressQuery);
				// Re-executing stmt closes the keyword ResultSet, which has been fully read by
				// this point.
				if(stmt.execute(addressQuery)) { 
					ResultSet addresses = stmt.getResultSet();

					ResultSetMetaData addressMetaData = addresses.getMetaData();
					int colCount = addressMetaData.getColumnCount();
					System.out.println("Column Count: "+colCount);
    	
					String columnName = "";
					Object guiName = null;
					// A column with a display name uses it and removes it from systemAttributes,
					// so it is not offered again. oldEmailColumnName is set when i equals
					// selectedColumn, unless it holds the "old eMail column" marker. A column
					// without a display name is named by its 1-based position.
					for(int i=1; i<=colCount; i++) {
						columnName = addressMetaData.getColumnName(i);
						guiName = keywordNameKeys.get(columnName);
						
						if(guiName != null) {
							columnNames.add(guiName);
							if((i == selectedColumn) && !oldEmailColumnName.equals("old eMail column")) {
								oldEmailColumnName = (String) guiName;
							}
							if(systemAttributes.contains(guiName)) {
								systemAttributes.remove(guiName);
							}
						} else {
							System.out.println("guiName is null: "+columnName);
							columnNames.add(String.valueOf(i));
						}
					}

					// add keyword column headers
					columnNames.addAll(keywordNames);
					System.out.println("columnNames size: "+columnNames.size());
					
					// read the preview rows
					List row = new ArrayList();
					// Reads at most previewRowCount rows and stops early at the end of the result.
					// Null values become "", and a cell that throws SQLException becomes "". The
					// first column, ID, is kept to look up keyword membership.
					for(int rowCnt=0; rowCnt < previewRowCount; rowCnt++) {
						if(addresses.next()) {
							row = new ArrayList();
							String memberNativeID = "";
							for(int j=1; j<=colCount; j++) {
								try {
									String value = addresses.getString(j);
									if(value == null) {
										value = "";
									}
        	    
									if(j==1) {
										memberNativeID = value;
									}
        	    							 
									row.add(value);
                    
								} catch (SQLException e) {
									String value = "";
									row.add("");
	        							 
									System.out.println(e);
								}
							} // end inner loop
							
							// Appends one translated Yes or No per keyword, in the same order as
							// the keyword headers added to columnNames.
							for(int p=0; p < keywordMembers.size(); p++) {
								if (((Vector) keywordMembers.elementAt(p)).contains(memberNativeID))  {     
									row.add(Messages.translate("Basic.Yes"));
								} else {
									row.add(Messages.translate("Basic.No"));
								}
							}
				             
							
							columnMappings.add(row);
						} else {
							break;
						}
					} // end outer loop
				}
			}
		}
		} finally {
			// The connection is closed whether or not loading succeeds.
			con.close();
		}
	}
	
	public void handleChange(PropertyChangeEvent evt, ImportTableModel preImportModel) {
		String propertyName = evt.getPropertyName();
		Object oldValue = evt.getOldValue();
		Object newValue = evt.getNewValue();
		// The old email column gets its saved name back. The new column's name is saved and
		// replaced by the " email " marker, and -1 means no email column. Example: columns [Name,
		// Mail] with index 1 become [Name, " email "], saving "Mail"; moving to 0 restores "Mail"
		// and saves "Name".
		if (propertyName.equals("eMailColumnIndex")) {
			if (selectedColumn != -1) {
				columnNames.set(selectedColumn, oldEmailColumnName);
			}

			selectedColumn = ((Integer) newValue).intValue();

			if (selectedColumn != -1) {
				try{
					oldEmailColumnName = (String)(columnNames.get(selectedColumn));
				} catch (IndexOutOfBoundsException e) {
					System.out.println("The eMailColumnIndex is greater than the number of columns: " + e);
				}

				if (oldEmailColumnName.equals(" email ")) {
					oldEmailColumnName = "old eMail column";
				}

				columnNames.set(selectedColumn, " email ");
			}

			preImportModel.fireTableStructureChanged();
			System.out.println("setting ImportTableModel.eMailColumnIndex to " + selectedColumn);
		} else if (propertyName.startsWith("columnName")) {
			int selectedColumn = Integer.parseInt(propertyName.substring("columnName".length()));

			systemAttributes.add(oldValue);
			systemAttributes.remove(newValue);
			columnNames.set(columnNames.indexOf(oldValue), newValue);
		}
	}
	
	/**
	 * Removes the data source registered by loadData.
	 */
	public void reset() {
		NativeODBCManager.removeDataSource("inxmailDSN");
	}

	public Vector getKeywordMembers() {
		return keywordMembers;
	}

	public void setKeywordMembers(Vector vector) {
		keywordMembers = vector;
	}

}
