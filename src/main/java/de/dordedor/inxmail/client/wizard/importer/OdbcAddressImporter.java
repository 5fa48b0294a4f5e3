package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.mail.AddressParser;
import de.dordedor.util.RFCUtils;
import de.dordedor.wizard.Wizard;

import java.beans.PropertyChangeSupport;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Line batch importer.
 */
public class OdbcAddressImporter extends AbstractImporter
{

	/**
	 * Rows loaded in the constructor. Each row holds the query columns in order, then one Yes/No
	 * entry per keyword list.
	 */
	private List importedRows = new ArrayList();

	/**
	 * Each element is a Vector tested against the first column value (ID) of every row.
	 */
	private Vector uniqueValueLists;

	/**
	 * Initializes a new instance of OdbcAddressImporter.
	 */
	public OdbcAddressImporter(ImportSettings config, Wizard wizard) throws SQLException
	{
		// config must be an OdbcImporter. All rows are read from the database here, before any
		// import starts.
		super(config, wizard);

		uniqueValueLists = ((OdbcImporter) config).getKeywordMembers();

		loadAddressData();
	}

	/**
	 * Returns 1 without reading anything, because loadAddressData already filled importedRows.
	 */
	public int importLines() throws FileNotFoundException, IOException
	{
		// overwrite it here because we do not have to read the lines from a file
		// - actually the data is already loaded in loadAddressData()
		return 1;
	}

	/**
	 * Runs the whole import through importRows. Any exception thrown out of it yields false.
	 */
	public boolean isComplete()
	{
		try
		{
			completed = importRows();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			completed=false;
		}

		return completed;
	}
	/**
	 * Loads the address data from the ODBC data source.
	 * 
	 * @throws SQLException
	 */
	public void loadAddressData() throws SQLException
	{

		try
		{
			// If the bridge driver cannot be loaded, the method returns with no rows loaded and
			// fileLength untouched.
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		}
		catch(ClassNotFoundException e)
		{
            System.out.println("Failed to load JDBC/ODBC driver.");
            return;
		}

	    // Fixed data source name with empty user and password. The finally block closes the
	    // connection even if a query throws.
	    Connection con = DriverManager.getConnection("jdbc:odbc:inxmailDSN", "","");
		try
		{
		con.getMetaData();

		Statement stmt = con.createStatement(); 

		Statement fieldInfoStatement = con.createStatement(); 
		// Lists the non-system address fields, leaving out Notiz.
		boolean returnValue = fieldInfoStatement.execute("select FeldNameNativ from FeldInfos where TabName = 'Adressen' AND SystemFeld = 0 AND FeldNameNativ <> 'Notiz'");

		if(returnValue) 
		{
			ResultSet columns= fieldInfoStatement.getResultSet();
			// Builds "select ID, a, b, " and then cuts the trailing ", ". Fields Name and Ort give
			// "select ID, Name, Ort from Adressen". With no fields it is "select ID from
			// Adressen".
			String columnNames = "select ID, ";
			
			while(columns.next())
			{
				String temp=columns.getString(1);
				columnNames = columnNames + temp + ", ";
			}
			
			columnNames = columnNames.substring(0, columnNames.length() - 2) + " from Adressen";
			
			System.err.println("Executing statement: "+ columnNames);
			returnValue = stmt.execute(columnNames);
			if(returnValue) 
			{
				ResultSet results = stmt.getResultSet();

				int columnCount = results.getMetaData().getColumnCount();
				int lineNumber = 0;
				String address;
		
				while(results.next())
			{
				List line = new ArrayList();

				// copy all retrieved columns into the list
				
				address = "";
				for (int i = 1; i <= columnCount; i++)
				{
					try
					{
					  // A null becomes "", and a column that cannot be read is stored as "". This
					  // keeps every value at its column position.
					  String currentValue = results.getString(i);

					  if(currentValue ==null) currentValue ="";
					  if(i==1) address = currentValue;
					  line.add(currentValue);
					}
					catch(SQLException sqlException)
					{
						line.add("");
					}
				}

				// and now test, whether that row is in a key word list and add new row fields accordingly

				for(int n=0;n<uniqueValueLists.size(); n++)
				{
					// Membership is tested with the ID value held in address. Each keyword list
					// appends one Yes or No in list order.
					if (((Vector) uniqueValueLists.elementAt(n)).contains(address))
					{
						line.add(Messages.translate("Basic.Yes"));
					}
					else
					{
						line.add(Messages.translate("Basic.No"));
					}
				}

				// check if the email address is valid

				if(((String)line.get(emailColumnIndex)).indexOf('@') != -1) importedRows.add(line);
				else logMessage(lineNumber," - not imported !", "No valid E-Mail address.",false);

				// Counts every row, including rejected ones, so logged numbers are zero-based
				// positions in the result set.
				lineNumber++;
			}

			
			// now remember the number of imported rows

			this.fileLength = importedRows.size();
		  }
		}
		}
		finally
		{
			con.close();
		}
		
	}

	/**
	 * Performs the actual import procedure.
	 * 
	 * @throws ChainableException
	 */
	private boolean importRows() throws ChainableException, FileNotFoundException, IOException
	{ 
		((PropertyChangeSupport)Messages.get("importPropertyChangeSupport")).addPropertyChangeListener(this);	

		long startOfImport = System.currentTimeMillis();

		boolean returnValue = true;

		// import in chunks of 50 members

		Member[] members = new Member[50];
		// Parallel arrays indexed by the chunk slot i: the source row, whether addMembers accepted
		// it, and its line number for logging.
		List[] specialFieldsRows = new List[members.length];
		boolean[] membersAdded = new boolean[members.length];
		int[] errorLineNumbers = new int[members.length]; 
		interrupted = false;

		List lineData = null;

		int someNumber = 0;
		try 
		{	
			// all system attributes are mapped by their own name; columns whose name
			// differs from a system attribute only in case are mapped onto that attribute

			attributeMap = new HashMap();			

			ArrayList sysAttribs = new ArrayList(attributeContainer.getAttributeNames());
			String attribName = null;
			String systemAttributeName = null;
			Iterator it = sysAttribs.iterator();
			while(it.hasNext())
			{
				attribName = (String)it.next();			
				attributeMap.put(attribName,attributeContainer.getAttributeId(attribName));
				
			}

			((BusinessObject)listContext).getIntId();
	
			for( int i=0; i < columnNames.size(); i++)
			{
				attribName = (String) columnNames.get(i); 

				// Excluded columns, the email column and exact system names are skipped, since the
				// system names were already mapped above.
				if(excludedColumnIndexes.contains(new Integer(i)) || attribName.equals(" email ") || sysAttribs.contains(attribName))
				{
					continue;
				}

				// An id of -1 means the column name is not a known attribute.
				if(attributeContainer.getAttributeId(attribName).intValue() != -1)
				{
					attributeMap.put(attribName,attributeContainer.getAttributeId(attribName));
				}
				else
				{
					boolean attbinMappingsmitgeneriert = false;
					Iterator sysit = sysAttribs.iterator();
					while(sysit.hasNext())
					{
						systemAttributeName = (String)sysit.next();	
						if(systemAttributeName.equalsIgnoreCase(attribName))
						{
							// A case-only match replaces the system name's entry with the column
							// name, pointing at the same id. For example, column "vorname" takes
							// over "Vorname".
							attributeMap.remove(systemAttributeName);
							attributeMap.put(attribName,attributeContainer.getAttributeId(systemAttributeName));
							attbinMappingsmitgeneriert = true;
							logMessage(0, "Importing column '" + attribName + "' into column '" + systemAttributeName + "'." , columnNames.toString(),  false);
							break;
						}
					}

					// columns without a matching attribute are not imported
					if(!attbinMappingsmitgeneriert)
					{
						// A column with no matching attribute is excluded from the import and
						// logged.
						excludedColumnIndexes.add(new Integer(i));
						logMessage(0,"Column '" + attribName + "'", columnNames.toString(), true);
					}
				}
			}

			fieldNames = new String[ columnNames.size()]; 
			
			for( int i=0; i < columnNames.size(); i++)
			{
				fieldNames[i] = (String) columnNames.get(i);
			}

			int i = 0;

			// lineCount is not reset here, so the loop continues from its current value.
			while(lineCount < importedRows.size())
			{
				if(interrupted)
				{
					break;
				}

				// 1. assign next row to be imported
				specialFieldsRows[i] = (List) importedRows.get(lineCount);
				lineData = specialFieldsRows[i];

				// 2. import a row, stop if interrupted
				if(Thread.interrupted())
				{	
					interrupted = true;
					throw new InterruptedException();
				}

				// skip all empty lines
				if(lineData.size() >= 1 && (lineData.size() != 1 || !"".equals(lineData.get(0))))
				{
					membersAdded[i] = false;

					// the email address could consist of name and address
					String emailAddress = null;
					try
					{
						// The field may hold a name plus address, so the first parsed address is
						// taken. If the parser returns none, the trimmed raw value is used. A
						// missing column gives "".
						emailAddress = AddressParser.parseAddresses((String)lineData.get(emailColumnIndex))[0];
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						try
						{
							emailAddress = ((String)lineData.get(emailColumnIndex)).trim();
						}
						catch(IndexOutOfBoundsException ee)
						{
							emailAddress = "";
						}
					}
					catch(IndexOutOfBoundsException ae)
					{
						emailAddress = "";
						ae.printStackTrace();
					}

					// Only a conformity result of 1 is accepted.
					if(RFCUtils.getEMailConformity(emailAddress) == 1)
					{
						// 3. assign imported rows to specifc member
						members[i] = createMember(emailAddress, lineData, memberContainer);
						errorLineNumbers[i] = lineCount;
					}
					else
					{
						logMessage(lineCount	, " - not imported !", formatLineData(lineData),  false);
						// Steps back so the i++ below leaves the same slot free for the next row.
						--i;				
					}

					// The post-increment tests the old value. Filling slot 49 (49 >= 49) flushes
					// the chunk of 50 and restarts at slot 0.
					if(i++ >= members.length - 1)
					{
						// 4. if the chunk size is reached, add the members of the chunk

						i = 0;

						// One flag per slot replaces membersAdded. Unaccepted slots are logged
						// with their saved line numbers.
						membersAdded = addMembers(members, specialFieldsRows);

						for(int k = 0; k < members.length; k++)	
						{	
							if(!membersAdded[k])
							{	
								logMessage(errorLineNumbers[k], " - not imported !", 
												 formatLineData(specialFieldsRows[k]),false);
							} 											
						} 
						// Clearing the arrays keeps this chunk's entries from being counted again
						// in the final partial chunk.
						Arrays.fill(specialFieldsRows, null);
						Arrays.fill(members, null);
					}

				// Requests a garbage collection about every 1000 non-empty rows.
				if (someNumber++ > 1000)
				{
						someNumber = 0;
						System.gc();
				}
				}

				// counter for the User
				lineCount++;
		} // end of while-loop

			//mark import as finished
		finished = true;

		if(!interrupted)
		{
			//import the last members in the members[]- Array which had not enough entries, so that 
			//they weren't imported in the while-loop
			int lastIndex = 0;
			// Counts the leading filled slots of the last, partial chunk. After a flush at most 49
			// can be filled, so the scan stops at a null.
			while(members[lastIndex] != null)//look for last member in array
			{
				lastIndex++;
			}

			Member[] lastMembers = new Member[lastIndex];
			for(int j = 0; j<lastMembers.length; j++)
			{
				lastMembers[j] = members[j];
			}
			boolean[] addedmember = addMembers(lastMembers, specialFieldsRows);

			for(int k = 0; k<lastMembers.length; k++)		
			{
				if(!addedmember[k])
				{
					logMessage(errorLineNumbers[k], " - not imported !", 
								formatLineData(specialFieldsRows[k]),false);
				}
			}
		}
	}
	// end of try - block
	catch(InterruptedException e)
	{
		// An interruption is logged but leaves returnValue true.
		logMessage(lineCount, "import was interrupted, last imported line was", formatLineData(lineData), false);
		e.printStackTrace();
	}
	catch(Exception e)
	{
		// Any other exception makes importRows return false.
		logMessage(lineCount, "Error during import " + lineCount, formatLineData(lineData), true);
		e.printStackTrace();
		returnValue = false;
	}
	finally
	{
		long duration = System.currentTimeMillis() - startOfImport;
		// Converts milliseconds to minutes: 90000 ms gives 1.5.
		float durationMinutes = ((float) duration) / 1000 / 60; // durch 1000 Millisekunden und durch 60 Sekunden
		String message = "imported " + lineCount + " lines within " + duration + " ms";
		logMessage(-1, "IMPORT_TIME", message + ", " + durationMinutes + " min ", false);

		closeLog();
		this.threadInterrupted = false;

		// returning here also ends the import quietly when an error was thrown
		return returnValue;
	}
}
	/**
	 * Returns a formatted representation of the specified LineData.
	 * 
	 * @param lineData
	 */
	protected String formatLineData(List lineData)
	{
		// A null list yields an empty string.
		String separator = "";
		StringBuffer lineDataString = new StringBuffer();
		if(lineData != null)
		{
			for(Iterator i = lineData.iterator(); i.hasNext();)
			{
				lineDataString.append(separator).append(i.next().toString());
			}
			lineDataString.deleteCharAt(lineDataString.length()-1);
		}
		return lineDataString.toString();
	}
}
