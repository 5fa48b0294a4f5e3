/*
 * Base class for agents. It holds an agent's name, list context, activation date, and active and
 * changed flags, and maps the agent onto directories on disk. The constructor reads the agents and
 * agents-data roots from the shared inxmail.properties registry entry and subscribes to the shared
 * system property-change support, so those Messages entries must exist before any agent is built.
 * A serverClosing event from the system is re-fired to the agent's own listeners until release is
 * called. Subclasses register required properties for a container to install, and supply event
 * handling and the UI class name.
 */
package de.dordedor.inxmail.agent;

import de.dordedor.business.DefaultBusinessObject;
import de.dordedor.inxmail.HtmlRenderable;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.SystemConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 
 * Abstract base class of agents.
 * 
 */
public abstract class AbstractAgent extends DefaultBusinessObject implements Agent, HtmlRenderable, PropertyChangeListener,
        SystemConstants {
    /**
     * Taken from the platform so that built paths use the local separator, for example
     * agents/defaults/Mailer on Unix.
     */
    private String fileSeparator = System.getProperty("file.separator");

    private String agentName;
    private ListContext listContext;
    private Date activationDate;
    private File agentsDirectory;
    private File agentsDataDirectory;
    /**
     * Subfolder of the agents directory in which getDefaultsFile looks for a file named after the
     * agent.
     */
    private String defaultsFolder = "defaults"; /* The agent files in this directory provide default settings */

    /**
     * Subfolder of the agents-data directory that holds one directory per agent name, used by
     * getGeneralDataDirectory.
     */
    private String generalFolder = "general"; /* General data that can be shared by the agents in different lists */

    private boolean active;
    /**
     * Only setChanged and isChanged set and read this flag; nothing in this class sets it on its
     * own.
     */
    private boolean changed = false;

    /** contains all properties needed by the agent. Could be needed when
        installing an agent - to create missing list properties for example
        */
    private Map requiredProperties;
    
    /**
     * Filled in by setListContext from the context's propertyContainer entry, and null until a
     * list context is set.
     */
    protected ListContextHolder propertyContainer;

    /**
     * The system-wide support shared through Messages. release sets it to null, which stops the
     * forwarding of serverClosing.
     */
    private PropertyChangeSupport systemPropertyChangeSupport;
    /**
     * Owned by this agent, with the agent as event source, for listeners added through
     * addAgentPropertyChangeListener.
     */
    private PropertyChangeSupport agentPropertyChangeSupport;

    public AbstractAgent(String agentName_) {
        agentName = agentName_;
        requiredProperties = new HashMap();
        // The registry entry must be a Properties object. A missing AGENTS_DIRECTORY or
        // AGENTS_DATA_DIRECTORY key gives a null path, and the File constructor then throws
        // NullPointerException.
        Properties props = (Properties) Messages.get("inxmail.properties");
        agentsDirectory = new File(props.getProperty("AGENTS_DIRECTORY"));
        agentsDataDirectory = new File(props.getProperty("AGENTS_DATA_DIRECTORY"));
        systemPropertyChangeSupport = (PropertyChangeSupport) Messages.get("systemPropChgEventSupport");
        // Registering here means every constructed agent hears system events from the start,
        // before any list context is set.
        systemPropertyChangeSupport.addPropertyChangeListener(this);
        agentPropertyChangeSupport = new PropertyChangeSupport(this);
    }

    public void release() {
        // Only drops the reference, so the agent stays registered with the system support. From
        // then on propertyChange ignores serverClosing because of its null check.
        this.systemPropertyChangeSupport = null;
    }

    public void addAgentPropertyChangeListener(PropertyChangeListener l) {
        agentPropertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removeAgentPropertyChangeListener(PropertyChangeListener l) {
        agentPropertyChangeSupport.removePropertyChangeListener(l);
    }

    public void propertyChange(PropertyChangeEvent evt) {

        // Only serverClosing is passed on; every other system property name is ignored.
        if (evt.getPropertyName().equals("serverClosing")
                && systemPropertyChangeSupport != null) {
            // An old value of null makes PropertyChangeSupport fire every time, so the event is
            // never suppressed as unchanged.
            agentPropertyChangeSupport.firePropertyChange("serverClosing", null,
                    Boolean.TRUE);
        }

    }

    /* (non-Javadoc)
     * @see de.dordedor.inxmail.agent.Agent#setListContext(de.dordedor.inxmail.ListContext)
     */
    public void setListContext(ListContext listContext_) {
        listContext = listContext_;
        // The context must be non-null and its propertyContainer entry must be a
        // ListContextHolder, or the cast fails.
        propertyContainer = (ListContextHolder) listContext.get("propertyContainer");
    }

    /* (non-Javadoc)
     * @see de.dordedor.inxmail.agent.Agent#isChanged()
     */
    public boolean isChanged() {
        return changed;
    }

    /* (non-Javadoc)
     * @see de.dordedor.inxmail.agent.Agent#setChanged(boolean)
     */
    public void setChanged(boolean b) {
        changed = b;
    }

    /* (non-Javadoc)
     * @see de.dordedor.inxmail.agent.Agent#getListContext()
     */
    public ListContext getListContext() {
        return listContext;
    }

    /* (non-Javadoc)
     * @see de.dordedor.inxmail.agent.Agent#getAgentName()
     */
    public String getAgentName() {
        return agentName;
    }

    /* (non-Javadoc)
     * @see de.dordedor.inxmail.agent.Agent#setAgentName(java.lang.String)
     */
    public void setAgentName(String agentName_) {
        agentName = agentName_;
    }

    /* (non-Javadoc)
     * @see de.dordedor.inxmail.agent.Agent#getActivationDate()
     */
    public Date getActivationDate() {
        return activationDate;
    }

    /* (non-Javadoc)
     * @see de.dordedor.inxmail.agent.Agent#setActivationDate(java.util.Date)
     */
    public void setActivationDate(Date date_) {
        this.activationDate = date_;
    }

    /**
     * String representation.
     * 
     * @returns Agentname
     */
    public String toString() {
        return getAgentName();
    }

    /* (non-Javadoc)
     * @see de.dordedor.inxmail.agent.Agent#isActive()
     */
    public boolean isActive() {
        return active;
    }

    /* (non-Javadoc)
     * @see de.dordedor.inxmail.agent.Agent#setActive(boolean)
     */
    public void setActive(boolean active_) {
        active = active_;
    }

    /* (non-Javadoc)
     * @see de.dordedor.inxmail.agent.Agent#getRequiredProperties()
     */
    public Property[] getRequiredProperties() {
        // Values come out in HashMap order, which is not the order of the addRequiredProperty
        // calls.
        Property[] req = new Property[requiredProperties.size()];
        requiredProperties.values().toArray(req);
        return req;
    }

    /**
     * adds a property to the list of required properties<p>
     * 
     * Properties need list id!
     * 
     * @param property
     */
    protected void addRequiredProperty(Property property) {
        // Keyed by property name, so adding a second property with the same name replaces the
        // first.
        requiredProperties.put(property.getName(), property);
    }

    /**
     * default impl - always return false .. needed handled in subclass..
     */
    public boolean isBusy() {
        // AgentContainerImpl asks this on serverClosing to decide whether to warn the user before
        // shutdown.
        return false;
    }

    /**
     * Returns the agent's defaults file, or null if it does not exist.
     */
    public File getDefaultsFile() {
        // Built as agentsDirectory/defaults/agentName; for an agent named Mailer under agents,
        // that is agents/defaults/Mailer.
        File defaults = new File(this.agentsDirectory + this.fileSeparator + this.defaultsFolder
                + this.fileSeparator + getAgentName());
        if (defaults.exists() == false) {
            return null;
        }
        return defaults;
    }

    /**
     * Returns the data directory of this agent in its list, creating it if needed.
     * Returns null if there is no list or id, or the directory cannot be created.
     */
    public File getOrCreateDataDirectory() {
        // Without a list, or with an id of 0, null is returned without touching the disk.
        if (this.listContext == null || getIntId() == 0) {
            return null;
        }
        int agentId = getIntId();
        // The layout is agentsDataDirectory/listId/agentId, so list 7 and agent 3 give data/7/3.
        // The same agent therefore gets a separate directory in each list.
        File agentData = new File(this.agentsDataDirectory + this.fileSeparator
                + this.listContext.getIntId() + this.fileSeparator + agentId);
        boolean f = false;
        if (agentData.exists() == false) {
            try {
                // mkdirs also creates missing parents, such as the list directory the first time
                // any agent of that list asks.
                f = agentData.mkdirs();
                if (f == false) {
                    System.out.println("Error creating Agents directory: "
                            + agentData.getAbsolutePath());
                }
            } catch (SecurityException e) {
                System.out.println("Error creating Agents directory: "
                        + agentData.getAbsolutePath() + "\n Permitted by Security Manager.");
            }
            // f stays false when mkdirs failed or a SecurityException was thrown, so both cases
            // return null.
            if (f == false) {
                return null;
            }
            return agentData;
        }
        // An existing path is returned without checking that it is a directory.
        return agentData;
    }

    /**
     * Deletes the files of this agent's data directory and then the directory itself.
     */
    public boolean deleteDataDirectory() {
        if (this.listContext == null || getId() == null) {
            return false;
        }
        int agentId = getIntId();
        File agentData = new File(this.agentsDataDirectory + this.fileSeparator
                + this.listContext.getIntId() + this.fileSeparator + agentId);
        if (agentData.exists() == false) {
            // A missing directory counts as deleted, so the call can be repeated.
            return true;
        }
        // f records whether any delete failed; the method returns its negation.
        boolean f = false;
        File[] files = agentData.listFiles();
        // Only entries directly inside are deleted. A non-empty subdirectory fails its delete and
        // marks the whole call as failed.
        for (int i = 0; i < files.length; i++) {
            try {
                if (files[i].delete() == false) {
                    f = true;
                }
            } catch (SecurityException e) {
                System.out.println("error deleting directory: " + e.getMessage());
                f = true;
            }
        }
        // The directory itself is removed only when all its entries went, since File.delete
        // refuses a non-empty directory.
        if (!f) {
            try {
                f = !agentData.delete();
            } catch (SecurityException e) {
                f = true;
                System.out.println("error deleting directory: " + e.getMessage());
            }
        }
        return !f;
    }

    /**
     * Returns the directory for data shared by this agent across lists, creating it if needed.
     */
    public File getGeneralDataDirectory() {
        // Shared across lists: the path is agentsDataDirectory/general/agentName. It needs neither
        // a list nor an id, so it works before setListContext.
        File agentData = new File(this.agentsDataDirectory + this.fileSeparator
                + this.generalFolder + this.fileSeparator + getAgentName());
        boolean f = false;
        if (agentData.exists() == false) {
            try {
                f = agentData.mkdirs();
                if (f == false) {
                    System.out.println("Error creating Agents directory: "
                            + agentsDataDirectory.getAbsolutePath());
                }
            } catch (SecurityException e) {
                System.out.println("Error creating Agents directory: "
                        + agentsDataDirectory.getAbsolutePath()
                        + "\n Permitted by Security Manager.");
            }
            // Returns null when creation failed or was refused.
            if (f == false) {
                return null;
            }
            return agentData;
        }
        return agentData;
    }

    /* (non-Javadoc)
     * @see de.dordedor.inxmail.HtmlRenderable#writeHtml(java.io.PrintWriter, int)
     */
    public void writeHtml(PrintWriter out, int level_) throws IOException {
        String pre = "";
        // One tab per level, so level 2 prefixes each line with two tabs.
        for (int i = 0; i < level_; i++) {
            pre += "\t";
        }
        // Writes an empty agent element holding the name and the concrete class name, with index
        // fixed at -1.
        out.println(pre + "<agent name=\"" + getAgentName() + "\" class=\""
                + this.getClass().getName() + "\" index=\"-1\">");
        out.println(pre + "</agent>");
    }

    /* (non-Javadoc)
     * @see de.dordedor.inxmail.agent.Agent#handleEvent(java.util.EventObject)
     */
    public abstract void handleEvent(EventObject event_);

    /* (non-Javadoc)
     * @see de.dordedor.inxmail.agent.Agent#getUIClassName()
     */
    public abstract String getUIClassName();

}
