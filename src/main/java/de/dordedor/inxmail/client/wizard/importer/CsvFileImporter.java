/*
 * Reads a delimited text file and turns its records into members, either to estimate the average
 * record length or to run the full import. The constructor copies the delimiter, quote character
 * and header flag from the settings, which must be a CsvImporter. isComplete runs importRows,
 * which maps column names to attribute ids and reads each record. Rows whose email passes
 * RFCUtils.getEMailConformity are handed to addMembers in batches of 50, and every row that is not
 * imported is logged. When the import ends, listeners on the shared "importPropertyChangeSupport"
 * receive "importReadyProperty" and the log is closed.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CsvFileImporter extends AbstractImporter {

	private String separator = ","; // default: comma separated list (CSV)
	/**
	 * The literal "{none}" is the marker that formatLineData treats like null, meaning log lines
	 * get no quote characters.
	 */
	private String quote = "{none}"; // default: no delimiter
	private final boolean hasHeaderRow;
	
	public CsvFileImporter(ImportSettings importSettings, Wizard wizard) {
		super(importSettings, wizard);
		// These casts throw ClassCastException unless the settings object is a CsvImporter.
		separator = ((CsvImporter) importSettings).getDelimiter();
		quote = ((CsvImporter) importSettings).getTextDelimiter();
		hasHeaderRow = ((CsvImporter) importSettings).isFirstLineMetaData();			
	}
	
	/**
	 * Returns the average characters per record over up to 10 non-empty records. Each cell counts
	 * its length plus one for the separator, plus two for quotes whenever quote is non-null.
	 * Example with a non-null quote: records ["ab","c"] and ["xyz"] give 5+4+6=15, and 15/2 = 7.
	 */
	public int importLines() throws FileNotFoundException, IOException {
		DelimitedFileReader reader = new DelimitedFileReader(fileName);
		reader.setDelimiter( separator);
		reader.setQuoteCharacter( quote);

		// skip leading empty lines
		List metaLine = null;
		// A record with zero cells is skipped; null means end of file, which also ends the
		// measuring loop.
		do {
			metaLine = reader.readRecord();				
		} while ( metaLine != null && metaLine.size() < 1);

		// test length of next lines
		int lineTestCount = 10;				
		int charCount     =  0;
		int i             =  0;
		for ( i = 0; i < lineTestCount && metaLine != null; i++) {
			for ( Iterator it = metaLine.iterator(); it.hasNext(); ) {
				String cell = (String) it.next();					
				charCount += cell.length() + 1;
				if (quote != null) charCount += 2;
			}
			// skip empty lines
			do {
				metaLine = reader.readRecord();				
			} while ( metaLine != null && metaLine.size() < 1);
		}
		// i is the number of records measured. The zero check avoids dividing by zero when the
		// file has no non-empty record, and the integer division truncates.
		return charCount == 0 ? 0 : charCount / i;					
	}
	
	/**
	 * Runs the whole import on every call; any exception is printed and the result stored in
	 * completed becomes false.
	 */
	public boolean isComplete() {
		try {
			completed = importRows();
		} catch (Exception e) {
			e.printStackTrace();
			completed = false;
		}
		return completed;
	}
	
    /** Use <b>reader<b/> and the column and field names to import the data and return whether the
     *  import completed fully or not.  */
    private boolean importRows() throws ChainableException, FileNotFoundException, IOException {
        // The PropertyChangeSupport is shared through Messages, and this importer registers itself
        // as a listener on each import.
        PropertyChangeSupport propertyChangeSupport = (PropertyChangeSupport) Messages.get("importPropertyChangeSupport");
        propertyChangeSupport.addPropertyChangeListener(this);
        long startTime = System.currentTimeMillis();
        boolean completed = true;

        // Four parallel buffers of 50 slots, indexed by rowIndex: the member, its raw record, its
        // add result and its source line number.
        Member[] memberObjects =    new Member[50];
	    List[] lineData =            new List[50]; // array of member data rows
        boolean[] memberAdded =   new boolean[50];
        int[] rowNumbers =  new int[50]; //array to know the rownumbers of a memberObject-buffer

	    List singleLine = null;
        String errorAddress = null;
        interrupted = false;
        DelimitedFileReader reader = new DelimitedFileReader(fileName);
        try {
        	// attributeMap is rebuilt on every import, mapping each known attribute name to its
        	// id.
        	attributeMap = new HashMap();
        	List attributeKeys = new ArrayList(attributeContainer.getAttributeNames());
        	for (Iterator it = attributeKeys.iterator(); it.hasNext(); ) {
        		String attributeKey = (String) it.next();
        		attributeMap.put(attributeKey, attributeContainer.getAttributeId(attributeKey));
        	}

	        String keyAttribute = null;
	    
	        ((BusinessObject)listContext).getIntId();
	    
	        // Maps every column that is not excluded, not the " email " marker and not already an
	        // attribute name. A known id (not -1) is used directly. Otherwise a case-insensitive
	        // match is tried: column "Name" with attribute "name" maps "Name" to the id of "name"
	        // and drops the "name" key. Unmatched columns are excluded and logged.
	        for (int i = 0, max = columnNames.size(); i < max; i++) {
	            String columnName = (String) columnNames.get(i);
	            if ( (! excludedColumnIndexes.contains(new Integer(i))) && (!columnName.equals(" email ")) && !attributeKeys.contains(columnName)) {
	                if (attributeContainer.getAttributeId(columnName).intValue() != -1) {
	                    attributeMap.put(columnName, attributeContainer.getAttributeId(columnName));
	                } else {
	                    // look for an attribute whose name differs only in case
	                    String columnNameGroup = null;
	                    boolean virtattr = false;
	                    for (int j = 0; j < attributeKeys.size(); j++) {
	                        columnNameGroup = (String) attributeKeys.get(j);
	                        if (columnNameGroup.equalsIgnoreCase(columnName)) {
	                        	attributeMap.remove(columnNameGroup);
	                        	attributeMap.put(columnName, attributeContainer.getAttributeId(columnNameGroup));	                                
	                            virtattr = true;
	                            logMessage(0, "Importing column '" + columnName + "' into column '" + columnNameGroup + "'.", columnNames.toString(), false);
	                            break;
	                        }
	                    }
	                    if (!virtattr) {
	                        excludedColumnIndexes.add(new Integer(i));
	                        logMessage(0, "Column '" + columnName + "'", columnNames.toString(), true);
	                    }
	                }
	            }
	        }

	        // fieldNames keeps the column names in the same order as the record cells.
	        fieldNames = new String[columnNames.size()];

	        for (int i = 0; i < columnNames.size(); i++) {
		        fieldNames[i] = (String)columnNames.get(i);
	        }
        
	        // The reader must be configured before the header record is read and discarded.
	        reader.setDelimiter( separator);
	        reader.setQuoteCharacter( quote);
	        // First line contains meta data?
	        if (hasHeaderRow) {
	            singleLine = reader.readRecord();
	        }
        
	        String memberData  = null;
	        boolean emailValid = false;
	        int rowIndex = 0;
	        int rowCount =0;
	        // Each record is read straight into the buffer slot at rowIndex, so that slot keeps it
	        // for addMembers and for logging. The loop ends at end of file or when interrupted is
	        // set.
	        while (((lineData[rowIndex] = reader.readRecord()) != null) && !interrupted) {
	            lineCount++;
	            singleLine = lineData[rowIndex];
		        // Thread.interrupted also clears the thread's interrupt status. The thrown
		        // InterruptedException jumps to the catch that logs the last line read.
		        if (Thread.interrupted()) {
		            interrupted = true;
		            threadInterrupted = false;
		            throw new InterruptedException();
		        }
	            // skip empty lines
	            if ((singleLine.size() >= 1) && (!(( singleLine.size()==1) && ( "".equals( singleLine.get( 0)))))) {
					String email = null;
	
					memberAdded[rowIndex] = false;

	                try {
	                    // Only the first parsed address is used. The
	                    // ArrayIndexOutOfBoundsException catch must come before its superclass
	                    // IndexOutOfBoundsException. It covers an empty parse result, which falls
	                    // back to the trimmed raw cell. A missing email column gives "".
	                    email = (AddressParser.parseAddresses((String)singleLine.get(emailColumnIndex))) [0];
	                } catch (ArrayIndexOutOfBoundsException e) {
	                    // not parseable as address: use the trimmed raw value
	                    try {
	                        email = ((String)singleLine.get(emailColumnIndex)).trim();
				        } catch (IndexOutOfBoundsException e4) {
				        	email = "";
				        }
	                } catch (IndexOutOfBoundsException e3) {
	                    // line has no email column
	                    email="";
	                }
	    
	                //do NOT import a member if the email adress has invalid format!
	                int dialogResult = RFCUtils.getEMailConformity(email);
	                // Only a conformity result of 1 counts as valid; any other value rejects the
	                // row.
	                if (dialogResult == 1) {
	                    emailValid = true;
	                } else {
	                    emailValid = false;
	                }
	
	                if (emailValid) {
	                    memberObjects[rowIndex] = createMember(email, singleLine, memberContainer);
	    		        // lineCount counts every record after the header, empty ones included, so
	    		        // logged numbers match those records.
	    		        rowNumbers[rowIndex] = lineCount;
	                } else {
	    		        // After logging, rowIndex is decremented and then incremented again, so it
	    		        // stays put and the next valid row overwrites this slot.
	    		        logMessage(lineCount, " - not imported !", formatLineData( singleLine), false);
	                    //if not imported the corresponding buffers remain on the last position
	                    //this has to be reduced that later on a member can be added in this buffer position
	                    rowIndex--;
	                }
	                //increase the index
	                rowIndex++;
	    
	                //save data if bulk size has been reached
	                if (rowIndex >= memberObjects.length) {
	                    //add the buffered members
					    memberAdded = addMembers(memberObjects, lineData);
	                    //reset index
	                    rowIndex=0;
	                    //handle returned boolean array of the insert process
	                    for (int i = 0; i < memberObjects.length; i++) {
	    			        // addMembers returns one flag per buffer slot; each false slot is
	    			        // logged with the line number saved when it was buffered.
	    			        if (memberAdded[i] == false) {
	                			logMessage(rowNumbers[i], " - not imported !", formatLineData( lineData[i]), false);
	                        }
	                    }
	    		        // Clearing is required: the final flush finds the filled part of the
	    		        // buffer by scanning memberObjects up to the first null.
	    		        Arrays.fill(lineData,     null);
	    		        Arrays.fill(memberObjects, null);
	                }
	                // The post-increment compares the old value, so System.gc runs on every 1002nd
	                // non-empty row.
	                if (rowCount++ > 1000) {
	                    System.gc();
	                    rowCount = 0;
	                }
	            }
	        }

	        // finished is set only if this extra read returns null; the read stores into the first
	        // unused slot of lineData.
	        if ((lineData[rowIndex] = reader.readRecord()) == null) {
	        	finished = true;
	        }
	        
	        //store the remaining buffered members unless interrupted
	        if (!interrupted) {
	            int bufferLength = 0;
	            // Counts the leading non-null members, which are the rows buffered since the last
	            // flush.
	            while (memberObjects[bufferLength] != null) {
	            	bufferLength++;
	            }
	
	            Member[] memberBuffer = new Member[bufferLength];
	            for (int i = 0; i < memberBuffer.length; i++) {
	                memberBuffer[i] = memberObjects[i];
	            }
	    
	            // The whole lineData array is passed, but only the first bufferLength flags are
	            // checked below.
	            memberAdded = addMembers(memberBuffer, lineData);
			
	            //logging that single members have not been saved
	            for (int i = 0; i < memberBuffer.length; i++) {
	    	        if (memberAdded[i] == false) {
	        	        logMessage(rowNumbers[i], " - not imported !", formatLineData( lineData[i]), false);
	                }
	            }
	        }
		} catch (InterruptedException e) {

			// An interrupted import leaves completed unchanged, so it still returns true after
			// logging the last line.
			logMessage(lineCount, "import was interrupted, last imported line was", formatLineData( singleLine), false);
		} catch (Exception e) {
			// Any other failure is logged as an error with the current line count and makes the
			// import return false.
			logMessage(lineCount, "Error during import " + lineCount, formatLineData( singleLine), true);
			e.printStackTrace();
			completed = false;
		} finally {
			// The finally block runs on every path: it closes the reader, notifies listeners, logs
			// the duration, closes the log, and its return supplies the result.
			reader.close();
	        //tell the listeners that the import is finished
	        propertyChangeSupport.firePropertyChange("importReadyProperty", false, true);
	
	        long durationTime = System.currentTimeMillis() - startTime;
	        // Example: 90000 ms becomes 90 s, which is 1.5 min.
	        float durationMinutes = ((float)durationTime/1000F)/60F;
	
	        String timeMessage = "imported " + lineCount + " lines within " + durationTime + " ms";
	        logMessage(-1, "IMPORT_TIME", timeMessage + ", " + durationMinutes + " min ", false);
	        closeLog();
	        threadInterrupted = false;
	        return completed;
		}
    }

    //format lines for the log file
    protected String formatLineData(List singleLine) {
        // Each cell is prefixed with the separator and wrapped in the quote string. Example:
        // ["a","b"] with "," and a double quote gives ,"a","b". A null list gives "".
        StringBuffer lineString = new StringBuffer();
        String stringSeperator = null;
        //maybe there was no quoteCharacter chosen
        if (quote == null || quote.equals( "{none}")) {
            stringSeperator = "";
        } else {
            stringSeperator = quote;
        }
        if (singleLine != null) {
        	int i = 0;
            for (Iterator it = singleLine.iterator(); it.hasNext(); i++) {
                lineString.append( separator);
                lineString.append( stringSeperator);
                String data = it.next().toString();
                lineString.append( data);
                lineString.append( stringSeperator);
            }
        }
        return lineString.toString();
    }


}
