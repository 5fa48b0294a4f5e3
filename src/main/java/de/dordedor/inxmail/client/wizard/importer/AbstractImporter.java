package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.inxmail.AttributeManager;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberAttribute;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.wizard.Wizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.DefaultListModel;

/**
 * translates Strings that respresent a file format (class ImportSettings), into a list and attributes
 * and then imports that into the lists database (class Member-Container/MemberFactory)
 */
public abstract class AbstractImporter implements ImportStatus, PropertyChangeListener, ImportConstants, SystemConstants {
    /**
     * MEMBER_EXISTS_MESSAGE is matched against exception text and INTERRUPTED_MESSAGE against log
     * codes, so editing these strings changes how duplicates and interruptions are handled.
     */
    protected static final String MEMBER_EXISTS_MESSAGE = "Member already exists.";
    protected static final String DB_ERROR_MESSAGE = "problems with saving data to database";
    protected static final String NOT_IMPORTED_SUFFIX = " - not imported !";
    protected static final String PARSING_ERROR_MESSAGE = "parsing error";
    protected static final String INTERRUPTED_MESSAGE = "import was interrupted, last imported line was";
    protected static final String EMPTY_STRING = "";
    /** name of the import log file, that will contain detailed info on errors during the import */
    protected String logFileName;
    protected final MemberRepository memberContainer; // the member container of the list to import into
    protected final String fileName;
    protected boolean completed = false;
    protected boolean ready = false;
    protected boolean errorsLogged = false; // true if any messages have been written to the log-file
    protected int lineNumber = 0; // the number of the line last read from the input-file
    protected long fileLength = 0;
    protected FileWriter logWriter; // the writer of the log-file
    protected int lastErrorLine = -1; // the line in the input-file, for that an error was last logged
    protected int lastLogLine = -1;
    protected int readCount = 0;
    protected boolean started = false; // flag to indicate, that the import has started
    AttributeManager attributeContainer;
    protected List excludedColumnIndexes; // indexes of the columns we want to exclude
    protected List columnNames; // list of Strings, names of the columns as read from the input-file
    protected ListContext listContext; // the list-context we are currently operating on
    protected int emailColumnIndex; // index of the designated e-mail address column
    protected int lineCount = 0;
    protected String[] fieldNames;
    protected Map attributeMap;
    protected boolean interrupted;
    protected boolean finished;
    protected List ignoredLines;
    protected int duplicateMode = 0;
    protected Thread importThread; // the import thread
    protected boolean threadInterrupted = false;
    /**
     * constructor of the abstract importer
     * 
     * @param settings
     * @param wizard
     */
    public AbstractImporter(ImportSettings settings, Wizard wizard) {
        // Column index and duplicate mode are copied once, when the importer is built.
        this.fileName = settings.getImportFileName();
        columnNames = settings.getColumnNames();
        this.emailColumnIndex = settings.getSelectedColumn();
        this.duplicateMode = settings.getDuplicateMode();
        listContext = (ListContext) wizard.getProperty("listContext");
        memberContainer = (MemberRepository) listContext.get("memberContainer");
        this.excludedColumnIndexes = new ArrayList();
        DefaultListModel excludedColumnsModel = (DefaultListModel) wizard.getProperty("excludedColumnsModel");
        if (excludedColumnsModel != null) {
            // Excluded columns are matched by name, so every column whose name is in the model is
            // excluded, including columns that share a name.
            for (int i = 0; i < columnNames.size(); i++) {
                if (excludedColumnsModel.contains(columnNames.get(i))) {
                    excludedColumnIndexes.add(new Integer(i));
                }
            }
        }
        Properties properties = (Properties) Messages.get("inxmail.properties");
        // The import file name is recorded in the shared properties at construction, before any
        // line is imported.
        properties.put("lastImportFileName", fileName);
        logFileName = ((Properties) Messages.get("inxmail.properties")).getProperty("LOG_FILE_IMPORT");
        // Without a configured name, the log goes to "import.log", relative to the working
        // directory.
        if (logFileName == null) logFileName = "import.log";
        attributeContainer = (AttributeManager) Messages.get("systemAttributeContainer");
        // and how much bytes should we read
        fileLength = new File(fileName).length();
    }
    public boolean isFinished() {
        return finished;
    }
    public String getFileName() {
        return fileName;
    }
    public boolean isCompleted() {
        return completed;
    }
    /**
     * the line number currently being imported; implementation of the ImportStatus interface
     */
    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }
    public int getLineCount() {
        return lineCount;
    }
    /**
     * the implementing class must implement this method to do the actual import work
     * 
     * @return int the number of lines currently imported
     * @throws FileNotFoundException
     * @throws IOException
     */
    public abstract int importLines() throws FileNotFoundException, IOException;
    /**
     * returns the filename of the log file, to which messages are written when isErrorsLogged() == true
     */
    public String getLogFileName() {
        return logFileName;
    }
    /**
     * returns true if messages have been written to the log;
     * note that, if this method returns true, import may still be going, so this method should be checked periodically
     */
    public boolean isErrorsLogged() {
        return errorsLogged;
    }
    public boolean isStarted() {
        return started;
    }
    public long getFileLength() {
        return fileLength;
    }
    /**
     * returns true if the import is complete (and successful), false otherwise
     */
    public abstract boolean isComplete();
    protected abstract String formatLineData(List lineData);
    /**
     * trys to add the given member to the database; if the member already exists, it is handled
     * according to the duplicate mode
     * 
     * @param toAdd the member to add
     * @param lineData the line data the member was created from, used for logging
     * @return true if the member was added or updated
     */
    protected boolean addMember(Member toAdd, List lineData) throws InterruptedException {
        boolean success = false;
        try {
            toAdd.setIntId(0); // make sure the object is new, so it gets inserted and not updated
            memberContainer.add(toAdd);
            success = true;
        } catch (ChainableException ex) {
            // Thread.interrupted clears the interrupt flag; the interruption is passed on as an
            // InterruptedException instead.
            if (Thread.interrupted()) {
                interrupted = true;
                threadInterrupted = false;
                throw new InterruptedException();
            }
            // Duplicates are recognised only by this exact message. Any other ChainableException
            // is logged as an existing member.
            if (ex.getMessage().equals(MEMBER_EXISTS_MESSAGE)) {
                int duplicateCount = 0;
                int intAttributeDataId = 0;
                success = false;
                // look up the already existing member in the system list
                ListContext systemListContext = (ListContext) ((ListContextContainer) Messages.get("systemListContextContainer")).findByName("system");
                MemberRepository systemMemberContainer = (MemberRepository) systemListContext.get("memberContainer");
                Member existingMember = (Member) systemMemberContainer.findByName(toAdd.getEmail());
                // A duplicate missing from the system list counts as not added, and nothing is
                // logged.
                if (existingMember == null) return false;
                boolean update = false; // whether the member has to be updated in the list's member container
                // Mode 1 only acts when the member is not yet in this list. Mode 0 and unknown
                // modes do nothing, so the line counts as not added and is not logged.
                switch (duplicateMode) {
                case 1: // add the existing member to this list
                    if (!existingMember.belongsToList(listContext.getIntId())) {
                        existingMember.addToList(listContext.getIntId());
                        toAdd = existingMember;
                        update = true;
                    }
                    break;
                case 2: // replace the existing member's data, emptying attributes missing in the new data
                    toAdd.setId(((DefaultBusinessObject) existingMember).getId()); // for update
                    toAdd.addListsFrom(existingMember); // keep the existing list memberships
                    Iterator attributeIds = existingMember.iterateAttributeIds();
                    while (attributeIds.hasNext()) {
                        Integer attributeId = (Integer) attributeIds.next();
                        if (!toAdd.hasAttribute(attributeId)) {
                            toAdd.addAttribute(new MemberAttribute(attributeId, EMPTY_STRING));
                        }
                    }
                    update = true;
                    break;
                case 3: // copy the new attributes onto the existing member
                    existingMember.copyAttributesFrom(toAdd);
                    toAdd = existingMember;
                    update = true;
                    break;
                case 4: // copy the existing attributes onto the new member
                    toAdd.setId(((DefaultBusinessObject) existingMember).getId()); // needed for update
                    toAdd.copyAttributesFrom(existingMember);
                    update = true;
                    break;
                default:
                    break;
                }
                if (update) {
                    try {
                        ((MemberRepository) listContext.get("memberContainer")).update(toAdd);
                        success = true;
                    } catch (Exception dbEx3) {
                        // The log carries the message of the original duplicate exception, not of
                        // the failed update.
                        logMessage(lineCount, DB_ERROR_MESSAGE, ex.getMessage() + " " + formatLineData(lineData), true);
                    }
                }
            } else {
                logMessage(lineCount, MEMBER_EXISTS_MESSAGE, formatLineData(lineData), true);
            }
        } catch (Exception ex3) {
            ex3.printStackTrace();
            logMessage(lineCount, NOT_IMPORTED_SUFFIX, formatLineData(lineData), true);
        }
        return success;
    }
    /**
     * inserts an array of member objects into the database, using the saveMembers implementation of the
     * memberContainer; the member at which saving fails is added on its own, the members before and after it
     * are inserted recursively
     * 
     * @throws InterruptedException if the thread was interrupted
     * @return for each member whether it was added successfully
     */
    protected boolean[] addMembers(Member[] toAdd, List[] lineNumbers) throws InterruptedException {
        // saveMembers returns the index of the first member it could not save, or -1. Example:
        // five members failing at index 2: members 0 and 1 go through a recursive call, member 2
        // goes through addMember, and members 3 and 4 go through a second recursive call. Each
        // call gets a shorter array, so the recursion ends.
        boolean[] added = new boolean[toAdd.length]; // true if the member #i was added successfully
        try {
            try {
                // The interrupt is checked once per batch. When set, interrupted is raised and the
                // batch returns with no member marked as added.
                if (Thread.interrupted()) {
                    interrupted = true;
                    Arrays.fill(added, false);
                    throw new InterruptedException();
                }
                int addedMembersCount = -1;
                try {
                    // index of the first member that could not be saved, -1 if no failure was reported
                    addedMembersCount = memberContainer.saveMembers(toAdd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // If saveMembers throws, every entry of the batch stays false.
                    return added;
                }
                if (addedMembersCount != -1) {
                    Member[] successfullyAdded = new Member[addedMembersCount];
                    List[] successfullyAddedData = new List[addedMembersCount];
                    for (int i = 0; i < addedMembersCount; i++) {
                        successfullyAdded[i] = toAdd[i];
                        successfullyAddedData[i] = lineNumbers[i];
                    }
                    if (successfullyAdded.length > 0) {
                        boolean[] result = addMembers(successfullyAdded, successfullyAddedData);
                        for (int i = 0; i < result.length; i++)
                            added[i] = result[i];
                    }
                    // the failing member is added on its own, so duplicates and errors are handled
                    added[addedMembersCount] = addMember(toAdd[addedMembersCount], lineNumbers[addedMembersCount]);
                    // the members after the failing one
                    Member[] addedToRetry = new Member[toAdd.length - successfullyAdded.length - 1];
                    List[] addedToRetryData = new List[addedToRetry.length];
                    for (int i = addedMembersCount + 1; i < toAdd.length; i++) {
                        addedToRetry[i - addedMembersCount - 1] = toAdd[i];
                        addedToRetryData[i - addedMembersCount - 1] = lineNumbers[i];
                    }
                    boolean[] retried = addMembers(addedToRetry, addedToRetryData);
                    for (int i = addedMembersCount + 1; i < toAdd.length; i++)
                        added[i] = retried[i - addedMembersCount - 1];
                    return added;
                } else { // everything has been added successfully
                    Arrays.fill(added, true);
                    return added;
                }
            } catch (InterruptedException ex) {
                throw ex;
            } catch (Exception ex2) {
                ex2.printStackTrace();
                return added;
            }
        } catch (Throwable t) {
            // Anything thrown here returns the flags filled so far.
            return added;
        }
    }
    /**
     * creates a member object
     * 
     * @param email
     * @param data
     */
    protected Member createMember(String email, List data, MemberRepository memberContainer) {
        // create a Member object
        Member m = new Member(email);
        try {
            // Column i is looked up through fieldNames[i] and attributeMap, so both must cover
            // every imported column. The first failure is caught outside the loop, so the
            // remaining columns are skipped but the member is still returned.
            for (int r_y = 0; r_y < data.size(); r_y++) { // iterate through the columns/attributes to import
                String value = ((String) data.get(r_y)).trim();
                if (value != null && value.length() > 0 && r_y != emailColumnIndex) { // do not add empty values
                                                                                      // and skip the e-mail column
                    if (!excludedColumnIndexes.contains(new Integer(r_y))) {
                        m.addAttribute(new MemberAttribute((Integer) attributeMap.get(fieldNames[r_y]), value));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // List membership is added even when reading the attributes failed.
        m.addToList(((BusinessObject) memberContainer.getListContext()).getIntId()); // register the member in the list
        return m;
    }
    /**
     * writes an error or information message to the import log file and publishes "loggedErrors"
     * 
     * @param errorLine - line number in the source-file of the import; -1 if the message is not associated with a line
     * @param genericMsgCode - the message giving the reason
     * @param lineData - the data the message refers to
     * @param error - true for an error (the line is not imported), false for an information
     */
    protected void logMessage(int errorLine, String genericMsgCode, String lineData, boolean error) {
        // Example: (12, PARSING_ERROR_MESSAGE, "a;b", true) writes " ERR: parsing error - not
        // imported !, in line: 12, line-data: a;b".
        errorsLogged = true;
        String loggedText;
        String prefix = " ";
        if (error) {
            prefix = prefix + "ERR: ";
        } else {
            prefix = prefix + "INFO: ";
        }
        loggedText = prefix + genericMsgCode;
        // The interruption message never gets the not-imported suffix.
        if (!genericMsgCode.equals(INTERRUPTED_MESSAGE) && error) {
            loggedText = loggedText + NOT_IMPORTED_SUFFIX;
        }
        if (errorLine != -1) { // the message is associated with a line in the source-file of the import
            loggedText = loggedText + ", in line: " + errorLine + ", line-data: " + lineData;
        } else {
            loggedText = loggedText + ": " + lineData;
        }
        // Published on every call, so the UI can see that errors were logged while the import is
        // still running.
        Messages.put("loggedErrors", new Boolean(errorsLogged));
        try {
            // The log is opened on the first message and truncated, because FileWriter is not in
            // append mode, so each importer overwrites the previous log. A date header is written
            // first.
            if (logWriter == null) {
                logWriter = new FileWriter(logFileName);
                // write a date header
                logWriter.write(new Date(System.currentTimeMillis()).toString(), 0, new Date(System.currentTimeMillis()).toString().length());
                logWriter.write("\n", 0, 1);
            }
            logWriter.write(loggedText, 0, loggedText.length());
            logWriter.write("\n", 0, 1);
            // Flushed after every line so the file can be read while the import runs.
            logWriter.flush();
        } catch (Exception iex) {
            // Write failures are only printed; the import continues.
            System.out.println("\t XXX error writing log-file" + iex.getMessage());
        }
        lastErrorLine = errorLine;
    }
    protected void closeLog() {
        if (logWriter != null) { // if the log has been written to...
            try {
                logWriter.close();
            } catch (Exception ex2) {
                System.err.println("error closing log-file" + ex2.getMessage());
            }
        }
    }
    public void propertyChange(PropertyChangeEvent e) {
        // The interrupt goes to the thread that delivers this event. addMember and addMembers
        // notice it only when that is the thread doing the import.
        if (e.getPropertyName().equals("importAbortedProperty") && e.getNewValue().equals(TRUE_VALUE)) {
            Thread.currentThread().interrupt();
        }
    }
}
