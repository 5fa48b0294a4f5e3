/*
 * Collects string keys and default values shared across the program. The container names are
 * registry keys: ProfileSettings and Property use them to look up the list context and attribute
 * containers in Messages. As interface fields they are implicitly public, static and final, and
 * classes that implement the interface can use them unqualified.
 */
package de.dordedor.inxmail;

public interface SystemConstants {

/**
 * Same value as INSTANTDB below.
 */
public static final String DEFAULT_DBMS = "instantdb";
public static final String  LIST_CONTEXT_CONTAINER          = "systemListContextContainer";

public static final String MAILBOX_CONTAINER            = "systemMailboxContainer";
public static final String SESSION_CONTAINER            = "systemSessionContainer";
public static final String ATTRIBUTE_CONTAINER        = "systemAttributeContainer";
public static final String TEXT_MODULE_CONTAINER       = "systemTextModuleContainer";
public static final String AGENT_DESCRIPTOR_LIST              = "systemAgentDescriptorList";
/**
 * From here the container keys no longer start with system.
 */
public static final String TASK_CONTAINER      = "taskContainert";
public static final String AGENT_CONTAINER           = "agentContainer";

public static final String MEMBER_CONTAINER           = "memberContainer";
public static final String PROPERTY_CONTAINER       = "propertyContainer";

/**
 * Matches the literal system that Property uses to recognise the system list context.
 */
public static final String SYSTEM_LIST_CONTEXT             = "system";
public static final Integer SYSTEM_LIST_CONTEXT_ID               = new Integer(1);

public static final String INSTANTDB = "instantdb";
// property-names:

public static final String PROPERTY_CHANGE_SUPPORT = "systemPropChgEventSupport";

public static final String SERVER_ACTIVE         = "serverActive";
public static final String SERVER_CLOSING        = "serverClosing";
public static final String CLIENT_BUSY         = "clientBusy";

public static final String MAILBOX_PROPERTY                = "mailboxProperty";
public static final String MEMBER_CONTAINER_POPULATED       = "memberContainerPopulated";
public static final String MEMBER_CONTAINER_FILTERED         = "memberContainerFiltered";
public static final String REMOTE_EVENTS_DISTRIBUTED    = "remoteEventsDistributed";
public static final String CHANGED_EXPLORER_TREE        = "changedExplorerTree";
public static final String UI_ALLOCATED             = "UIAllocated";


// file-names for properties etc.
public static final String  PROPERTIES_FILE = "inxmail.properties";
/**
 * Most values in this group repeat the constant's own name, so they read as keys rather than file
 * names like the one PROPERTIES_FILE holds.
 */
public static final String  LOG_FILE_IMPORT              = "LOG_FILE_IMPORT";
public static final String  LAST_IMPORT_FILE               = "LAST_IMPORT_FILE";  // last name in filechooser
public static final String  SERVER_SETTINGS_FILE                 = "SERVER_SETTINGS_FILE";
public static final String  DBMS                              = "DBMS";
/**
 * Unlike its neighbours, this key carries a prefix, so it differs from the constant name.
 */
public static final String  LOOK_AND_FEEL             = "INXMAIL_LOOK_AND_FEEL";
public static final String  AGENTS_DIRECTORY            = "AGENTS_DIRECTORY";
public static final String  AGENTS_DATA_DIRECTORY       = "AGENTS_DATA_DIRECTORY";
public static final String  SETUP_WIZARD_DATE_RUN       = "SETUP_WIZARD_DATE_RUN";
/**
 * The key contains spaces; lookups must use this exact string.
 */
public static final String  ADMINISTRATOR_EMAIL        = "administrator e-mail address";

// system-properties
public static final String  BUILD      = "inxmailBuild";
public static final String  VERSION      = "inxmailVersion";
public static final String  LICENSE    = "inxmailLicense";

// other system settings
public static final String  CONFIG_FILE      = "inxmail.xml";
public static final String  MIME_TYPE                  = "mime-type";
public static final String  TASK_CLIPBOARD           = "taskClipBoard";
public static final String  MEMBER_CLIPBOARD         = "memberClipBoard";
public static final String  AGENTS               = "agents";
public static final String  DATA               = "data";

public static final String  HELP_BROKER = "HELP_BROKER";

// persistent default properties
public static final String  STRING_BUFFER_POOL       = "stringBufferPool";
public static final String  DEBUG               = "debug";  // log debug
/**
 * 5 * 60 * 1000 gives 300000 milliseconds, five minutes; the long literal makes the last
 * multiplication a long.
 */
public static final long    DEFAULT_INTERVAL_MILLIS           = 5*60*1000l;
/**
 * 3000 milliseconds, three seconds.
 */
public static final int     DEFAULT_DELAY_MILLIS                     = 3000;


public static final String  HTTP_PROXY                        = "HTTP_PROXY";
public static final String  HTTP_PROXY_PROPERTY                = "HTTP_PROXY_PROPERTY";
public static final String  USE_HTTP_PROXY            = "USE_HTTP_PROXY";

public static final String  TEMPLATE_DIRECTORY        = "template-directory";
/**
 * Includes the leading dot, so it can be appended to a base name as it is.
 */
public static final String  TEMPLATE_EXTENSION       = ".tmpl";
}
