package de.dordedor.inxmail.persistence;

import de.dordedor.business.ChainableException;

/**
 * PersistenceManagerFactory can be used to instantiate a set of specific
 * PersistenceManager classes.
 * It is assumed that the classes required for persistence management all reside in
 * one package per DBMS (e.g. de.dordedor.inxmail.persistence.oracle).
 * The classes are named according to a fixed scheme:
 * DbmsTypePersistenceManager
 * e.g.: <code>OracleAgentPersistenceManager</code>
 * It is assumed that all necessary classes do exist, and implement the required interfaces.
*/
public final class PersistenceManagerFactory
{
    // CONSTANTS

    private static final String PACKAGE_PREFIX = "de.dordedor.inxmail.persistence.";
    private static final String PERSISTENCE_MANAGER_SUFFIX = "PersistenceManager";

    // VARIABLES

    private static AgentDao agentManager;
    /**
     * One holder per manager kind, where null means not created or already closed. These static
     * fields are read and written without synchronization.
     */
    private static AttributePersistence attributeManager;
    private static ListContextPersistence listContextManager;
    private static MemberPersistence memberManager;
    private static PropertyPersistence propertyManager;
    private static ListPersistence taskManager;
    private static TextModulePersistence textModuleManager;

    // CLEANUP METHODS


    /**
     * Closes all existing models
     */
    public static void closePersistenceManagers()
    {
        // Each close is independent, and a manager that was never created is skipped. An unchecked
        // exception from one run() stops the remaining closes.
        closeAgentPersistenceManager();
        closeAttributePersistenceManager();
        closeListContextPersistenceManager();
        closeMemberPersistenceManager();
        closePropertyPersistenceManager();
        closeTaskPersistenceManager();
        closeTextModulePersistenceManager();
    }

    /**
     * Closes the Agent PersistenceManager (if existing)
     */
    public static void closeAgentPersistenceManager()
    {
        // Closing means calling run() on the module. The reference is cleared only afterwards, so
        // if run() throws, the manager stays registered.
        if (agentManager != null)
        {
            ((AbstractModule)agentManager).run();
            agentManager = null;
        }
    }

    /**
     * Closes the Attribute PersistenceManager (if existing)
     */
    public static void closeAttributePersistenceManager()
    {
        // Same close pattern as the agent manager.
        if (attributeManager != null)
        {
            ((AbstractModule)attributeManager).run();
            attributeManager = null;
        }
    }

    /**
     * Closes the ListContext PersistenceManager (if existing)
     */
    public static void closeListContextPersistenceManager()
    {
        if (listContextManager != null)
        {
            ((AbstractModule)listContextManager).run();
            listContextManager = null;
        }
    }

    /**
     * Closes the Member PersistenceManager (if existing)
     */
    public static void closeMemberPersistenceManager()
    {
        if (memberManager != null)
        {
            ((AbstractModule)memberManager).run();
            memberManager = null;
        }
    }

    /**
     * Closes the Property PersistenceManager (if existing)
     */
    public static void closePropertyPersistenceManager()
    {
        if (propertyManager != null)
        {
            ((AbstractModule)propertyManager).run();
            propertyManager = null;
        }
    }

    /**
     * Closes the Task PersistenceManager (if existing)
     */
    public static void closeTaskPersistenceManager()
    {
        if (taskManager != null)
        {
            ((AbstractModule)taskManager).run();
            taskManager = null;
        }
    }

    /**
     * Closes the TextModule PersistenceManager (if existing)
     */
    public static void closeTextModulePersistenceManager()
    {
        if (textModuleManager != null)
        {
            ((AbstractModule)textModuleManager).run();
            textModuleManager = null;
        }
    }

    // SETUP METHODS =====


    /**
     * Creates the required PersistenceManager objects.
     * @param dbmsName The name of the DBMS to use. This name is interserted to form the name of the
     * PersistenceManager class actually to be loaded.
     * @throws IllegalArgumentException when a system parameter does not contain a valid database name
     * @throws ManagerAlreadyCreatedException when an existing manager would be recreated
     * @throws ChainableException when errors occur while instantiating
     */
    public static void createPersistenceManagers(String dbmsName) throws ManagerAlreadyCreatedException, ChainableException
    {
        // If one creation throws, the managers created before it stay registered. Calling this
        // again then fails with ManagerAlreadyCreatedException, so call closePersistenceManagers
        // first.
        createAgentPersistenceManager(dbmsName);
        createAttributePersistenceManager(dbmsName);
        createListContextPersistenceManager(dbmsName);
        createMemberPersistenceManager(dbmsName);
        createPropertyPersistenceManager(dbmsName);
        createTaskPersistenceManager(dbmsName);
        createTextModulePersistenceManager(dbmsName);
    }

    /**
     * Creates the Agent PersistenceManager.
     * @param dbmsName The name of the DBMS to use. This name is interserted to form the name of the
     * PersistenceManager class actually to be loaded.
     * @throws IllegalArgumentException when the parameter does not contain a valid database name
     * @throws ManagerAlreadyCreatedException when the Agent Manager would be recreated
     * @throws ChainableException when errors occur while instantiating
     */
    public static void createAgentPersistenceManager(String dbmsName) throws ManagerAlreadyCreatedException, ChainableException
    {
        // Only one manager of each kind may exist until it is closed or cleared.
        if (agentManager != null)
        {
            throw new ManagerAlreadyCreatedException();
        }
        // The field is assigned before init(). If init() throws, the manager counts as created and
        // a retry is refused. A class that does not implement the interface fails here with a
        // ClassCastException.
        agentManager = (AgentDao)instantiatePersistenceManager(dbmsName, "Agent");
        ((AbstractModule)agentManager).init();
    }

    /**
     * Creates the Attribute PersistenceManager.
     * @param dbmsName The name of the DBMS to use. This name is interserted to form the name of the
     * PersistenceManager class actually to be loaded.
     * @throws IllegalArgumentException when the parameter does not contain a valid database name
     * @throws ManagerAlreadyCreatedException when the Attribute Manager would be recreated
     * @throws ChainableException when errors occur while instantiating
     */
    public static void createAttributePersistenceManager(String dbmsName) throws ManagerAlreadyCreatedException, ChainableException
    {
        if (attributeManager != null)
        {
            throw new ManagerAlreadyCreatedException();
        }
        // Same create pattern as the agent manager.
        attributeManager = (AttributePersistence)instantiatePersistenceManager(dbmsName, "Attribute");
        ((AbstractModule)attributeManager).init();
    }

    /**
     * Creates the ListContext PersistenceManager.
     * @param dbmsName The name of the DBMS to use. This name is interserted to form the name of the
     * PersistenceManager class actually to be loaded.
     * @throws IllegalArgumentException when the parameter does not contain a valid database name
     * @throws ManagerAlreadyCreatedException when the ListContext Manager would be recreated
     * @throws ChainableException when errors occur while instantiating
     */
    public static void createListContextPersistenceManager(String dbmsName) throws ManagerAlreadyCreatedException, ChainableException
    {
        if (listContextManager != null)
        {
            throw new ManagerAlreadyCreatedException();
        }
        listContextManager = (ListContextPersistence)instantiatePersistenceManager(dbmsName, "ListContext");
        ((AbstractModule)listContextManager).init();
    }

    /**
     * Creates the Member PersistenceManager.
     * @param dbmsName The name of the DBMS to use. This name is interserted to form the name of the
     * PersistenceManager class actually to be loaded.
     * @throws IllegalArgumentException when the parameter does not contain a valid database name
     * @throws ManagerAlreadyCreatedException when the Member Manager would be recreated
     * @throws ChainableException when errors occur while instantiating
     */
    public static void createMemberPersistenceManager(String dbmsName) throws ManagerAlreadyCreatedException, ChainableException
    {
        if (memberManager != null)
        {
            throw new ManagerAlreadyCreatedException();
        }
        memberManager = (MemberPersistence)instantiatePersistenceManager(dbmsName, "Member");
        ((AbstractModule)memberManager).init();
    }

    /**
     * Creates the Property PersistenceManager.
     * @param dbmsName The name of the DBMS to use. This name is interserted to form the name of the
     * PersistenceManager class actually to be loaded.
     * @throws IllegalArgumentException when the parameter does not contain a valid database name
     * @throws ManagerAlreadyCreatedException when the Property Manager would be recreated
     * @throws ChainableException when errors occur while instantiating
     */
    public static void createPropertyPersistenceManager(String dbmsName) throws ManagerAlreadyCreatedException, ChainableException
    {
        if (propertyManager != null)
        {
            throw new ManagerAlreadyCreatedException();
        }
        propertyManager = (PropertyPersistence)instantiatePersistenceManager(dbmsName, "Property");
        ((AbstractModule)propertyManager).init();
    }

    /**
     * Creates the Task PersistenceManager.
     * @param dbmsName The name of the DBMS to use. This name is interserted to form the name of the
     * PersistenceManager class actually to be loaded.
     * @throws IllegalArgumentException when the parameter does not contain a valid database name
     * @throws ManagerAlreadyCreatedException when the Task Manager would be recreated
     * @throws ChainableException when errors occur while instantiating
     */
    public static void createTaskPersistenceManager(String dbmsName) throws ManagerAlreadyCreatedException, ChainableException
    {
        if (taskManager != null)
        {
            throw new ManagerAlreadyCreatedException();
        }
        // The "Task" class name maps to the ListPersistence type.
        taskManager = (ListPersistence)instantiatePersistenceManager(dbmsName, "Task");
        ((AbstractModule)taskManager).init();
    }

    /**
     * Creates the TextModule PersistenceManager.
     * @param dbmsName The name of the DBMS to use. This name is interserted to form the name of the
     * PersistenceManager class actually to be loaded.
     * @throws IllegalArgumentException when the parameter does not contain a valid database name
     * @throws ManagerAlreadyCreatedException when the TextModule Manager would be recreated
     * @throws ChainableException when errors occur while instantiating
     */
    public static void createTextModulePersistenceManager(String dbmsName) throws ManagerAlreadyCreatedException, ChainableException
    {
        if (textModuleManager != null)
        {
            throw new ManagerAlreadyCreatedException();
        }
        textModuleManager = (TextModulePersistence)instantiatePersistenceManager(dbmsName, "TextModule");
        ((AbstractModule)textModuleManager).init();
    }

    // Instantiates a single PersistenceManager
    private static Object instantiatePersistenceManager(String dbmsName, String className) throws ChainableException
    {
        // check for correct parameters
        if ((dbmsName == null) || (dbmsName.trim().length() == 0))
        {
            // Rejects null, empty and whitespace-only names. The name itself is not trimmed, so
            // surrounding spaces end up in the class name.
            throw new IllegalArgumentException("No valid DBMS name found.");
        }

        // Assemble class name
        String lowerCaseDbmsName = dbmsName.toLowerCase();
        // Example: "ORACLE" with "Attribute" gives
        // de.dordedor.inxmail.persistence.oracle.OracleAttributePersistenceManager. The package
        // part is always lower case, and the prefix has only its first letter upper case.
        StringBuffer classNameBuffer = new StringBuffer(96);
        classNameBuffer.append(PACKAGE_PREFIX);
        classNameBuffer.append(lowerCaseDbmsName);
        classNameBuffer.append('.');
        // The className starts with an upper case letter
        classNameBuffer.append(Character.toUpperCase(lowerCaseDbmsName.charAt(0)));
        classNameBuffer.append(lowerCaseDbmsName.substring(1));
        classNameBuffer.append(className);
        classNameBuffer.append(PERSISTENCE_MANAGER_SUFFIX);

        System.out.println("creating PersistenceManager " + classNameBuffer.toString());

        // instantiate manager
        try
        {
            // The class needs an accessible no-argument constructor. The three reflective checked
            // exceptions are wrapped, while exceptions thrown by the constructor itself pass
            // through unwrapped.
            return Class.forName(classNameBuffer.toString()).newInstance();
        }
        catch (InstantiationException ie)
        {
            throw new ChainableException("Error creating " + classNameBuffer.toString(), ie);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new ChainableException("Error creating " + classNameBuffer.toString(), cnfe);
        }
        catch (IllegalAccessException iae)
        {
            throw new ChainableException("Error creating " + classNameBuffer.toString(), iae);
        }
    }



    // ACCESSOR METHODS =====

    /**
     * Returns the Agent PersistenceManager instance
     * @throws ManagerNotCreatedException when the Agent PersistenceManager has not yet been
     * created
     */
    public static AgentDao getAgentPersistenceManager() throws ManagerNotCreatedException
    {
        // Throws instead of returning null, so callers must create the managers first.
        if (agentManager == null)
        {
            throw new ManagerNotCreatedException();
        }
        return agentManager;
    }

    /**
     * Returns the Attribute PersistenceManager instance
     * @throws ManagerNotCreatedException when the Attribute PersistenceManager has not yet been
     * created
     */
    public static AttributePersistence getAttributePersistenceManager() throws ManagerNotCreatedException
    {
        if (attributeManager == null)
        {
            throw new ManagerNotCreatedException();
        }
        return attributeManager;
    }

    /**
     * Returns the ListContext PersistenceManager instance
     * @throws ManagerNotCreatedException when the ListContext PersistenceManager has not yet been
     * created
     */
    public static ListContextPersistence getListContextPersistenceManager() throws ManagerNotCreatedException
    {
        if (listContextManager == null)
        {
            throw new ManagerNotCreatedException();
        }
        return listContextManager;
    }

    /**
     * Returns the Member PersistenceManager instance
     * @throws ManagerNotCreatedException when the Member PersistenceManager has not yet been
     * created
     */
    public static MemberPersistence getMemberPersistenceManager() throws ManagerNotCreatedException
    {
        if (memberManager == null)
        {
            throw new ManagerNotCreatedException();
        }
        return memberManager;
    }

    /**
     * Returns the Property PersistenceManager instance
     * @throws ManagerNotCreatedException when the Property PersistenceManager has not yet been
     * created
     */
    public static PropertyPersistence getPropertyPersistenceManager() throws ManagerNotCreatedException
    {
        if (propertyManager == null)
        {
            throw new ManagerNotCreatedException();
        }
        return propertyManager;
    }

    /**
     * Returns the Task PersistenceManager instance
     * @throws ManagerNotCreatedException when the Task PersistenceManager has not yet been
     * created
     */
    public static ListPersistence getTaskPersistenceManager() throws ManagerNotCreatedException
    {
        if (taskManager == null)
        {
            throw new ManagerNotCreatedException();
        }
        return taskManager;
    }

    /**
     * Returns the TextModule PersistenceManager instance
     * @throws ManagerNotCreatedException when the TextModule PersistenceManager has not yet been
     * created
     */
    public static TextModulePersistence getTextModulePersistenceManager() throws ManagerNotCreatedException
    {
        if (textModuleManager == null)
        {
            throw new ManagerNotCreatedException();
        }
        return textModuleManager;
    }

    // DEBUGGING METHODS =====

    /**
     * Clears a single manager reference without closing the manager.
     * To release resources use:
     * <code>PersistenceManagerFactory.closePersistenceManagers(); </code>
     */
    static void clearAgentManager()
    {
        // These helpers only drop the reference, without run(). The attribute and property
        // managers have no such helper.
        agentManager = null;
    }

    static void clearListContextManager()
    {
        listContextManager = null;
    }

    static void clearMemberManager()
    {
        memberManager = null;
    }

    static void clearTaskManager()
    {
        taskManager = null;
    }

    static void clearTextModuleManager()
    {
        textModuleManager = null;
    }
}
