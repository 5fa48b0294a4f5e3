/*
 * Holds the keys under which wizard panels store and read shared values with addProperty and
 * getProperty. It also holds property change names, labels, delimiter and quote choices and mode
 * numbers. Classes implementing the interface use these unqualified, as both panels do with
 * PREVIEW_HEIGHT.
 */
package de.dordedor.inxmail.client.wizard.importer;

/**
 * Constants, common parameters, properties...
 */
public interface ImportConstants {

    public static final int MODE_SINGLE =1;
    public static final int MODE_MULTIPLE =2;

    /**
     * Its first character is DelimitedFileReader's default quote character.
     */
    public static final String NONE_LABEL = "{none}";
    /**
     * Both panels read the ImportTableModel stored under this key when they become active.
     */
    public static final String TABLE_MODEL_PROPERTY = "importTableModel";

    public static final String IMPORT_DATA_PROPERTY = "importData";

    /**
     * EMailFieldPanel stores a new OrderedColumnModel here when it is left. SelectFieldsPanel puts
     * it on its preview table when no exclusions are stored.
     */
    public static final String COLUMN_MODEL_PROPERTY = "tableColumnModel";
    public static final String LOG_FILE_PATH_PROPERTY = "logfilePath";
    public static final String LOGGED_ERRORS_PROPERTY = "loggedErrors";
    public static final String IMPORT_LOG_NAME = "import.log";
    public static final String DOT = ".";
    public static final String DOT_SEPARATOR = ".";
    public static final String EXPORT_FILE_PROPERTY = "exportFile";
    public static final String IMPORT_LIST_ID_PROPERTY = "importListID";
    public static final String EMAIL_KEY = "email";
    public static final String AVERAGE_BYTES_PER_LINE_PROPERTY = "averageBytesPerLine";
    public static final String IMPORT_IN_PROGRESS_PROPERTY = "importInProgress";
    public static final String EMAIL_COLUMN_PROPERTY = "eMailColumn";

    public static final String LIST_CONTEXT_NAME_PROPERTY = "listContextName";

    public static final String NEW_COLUMN_LABEL = "<new column>";
    public static final String DELIMITER_PROPERTY = "delimiterCharacter";
    public static final String TEXT_DELIMITER_PROPERTY = "textDelimiterCharacter";
    public static final String FIRST_LINE_META_DATA_PROPERTY = "firstLineMetaData";

    public static final String OTHER_LABEL = "Other";

    /**
     * Its first character is DelimitedFileReader's default delimiter.
     */
    public static final String COMMA = ",";
    public static final String SEMICOLON = ";";
    public static final String TAB = "\t";
    public static final String SPACE = " ";

    public static final String CURRENT_MEMBER_CONTAINER_PROPERTY = "currentMemberContainer";
    public static final String IMPORT_FILE_NAME_PROPERTY = "importFileName";

    public static final String PARENT_DIALOG_PROPERTY = "parentDialog";
    public static final String LIST_CONTEXT_PROPERTY = "listContext";

    public static final String QUOTE = "'";
    public static final String DOUBLE_QUOTE = "\"";

    public static final String DONT_IMPORT_LABEL = "Don't import";

    /**
     * Name of the property change that EMailFieldPanel fires with the chosen model column index.
     */
    public static final String EMAIL_COLUMN_INDEX_PROPERTY = "eMailColumnIndex";
    /**
     * The surrounding spaces are part of the name: the lists compare it exactly and trim it only
     * for display and messages.
     */
    public static final String EMAIL_COLUMN_NAME = " email ";

    public static final String COLUMN_NAME_PROPERTY = "columnName";
    public static final String IMPORT_LOG_FILE_NAME_PROPERTY = "importLogFileName";
    public static final String IMPORT_LOG_FILE = "import.log";

    public static final String IMPORT_ABORTED_PROPERTY = "importAbortedProperty";
    public static final Boolean TRUE_VALUE = Boolean.TRUE;
    public static final Boolean FALSE_VALUE = Boolean.FALSE;
    public static final String IMPORT_PROPERTY_CHANGE_SUPPORT_PROPERTY = "importPropertyChangeSupport";
    public static final String LAST_IMPORT_FILE_NAME_PROPERTY = "lastImportFileName";
    /**
     * Even without modifiers it is public, static and final, like every interface field. It sets
     * the preferred height of both preview scroll panes.
     */
    int PREVIEW_HEIGHT = 130;
    public static final int ZERO = 0;

    public static final String IMPORT_READY_PROPERTY = "importReadyProperty";
    public static final String IMPORT_PROGRESS_STATE_PROPERTY = "importProgressStateChanged";
    /**
     * SelectFieldsPanel stores its excluded-column model here when it is left, and EMailFieldPanel
     * clears that model when it is left.
     */
    public static final String EXCLUDED_COLUMNS_MODEL_PROPERTY = "excludedColumnsModel";
    public static final String MODE_PROPERTY = "modus";
    public static final String IMPORT_STARTED_PROPERTY = "importStarted";
    public static final String SHOW_IMPORT_STATUS_PROPERTY = "showImportStatus";
}
