/*
 * Keeps the agents of one list in memory, keyed and sorted by name, and mirrors changes into the
 * agent DAO. populate reads the list's agent names from the database and builds each agent by
 * reflection without writing back. add with saving calls update, which links the agent to the list
 * in the database and installs its required properties in the property container of this list or
 * of the system list. remove unlinks the agent in the database first, and only then drops and
 * releases it. As a listener, the container can veto server shutdown for busy agents and switches
 * agents on or off when the server's active state changes.
 */
package de.dordedor.inxmail.agent;

import de.dordedor.business.AbstractPersistentBOContainer;
import de.dordedor.business.BOContainer;
import de.dordedor.business.BOContainerListener;
import de.dordedor.business.BusinessObject;
import de.dordedor.business.ChainableException;
import de.dordedor.business.PersistentBOContainer;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.persistence.AgentDao;
import de.dordedor.inxmail.persistence.PersistenceManagerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

/**
 * 
 * Defaultimplementation of the AgentContainer Container.
 *
 */
public class AgentContainerImpl
        extends AbstractPersistentBOContainer
        implements
            PropertyChangeListener,
            PersistentBOContainer,
            AgentContainer {

    /**
     * Same keys as in AgentContainer; createBusinessObject reads the interface's copies.
     */
    public static final String AGENT_CLASS_NAME = "agentClass";

    public static final String AGENT_NAME = "agentName";

    private ListContext listContext;

    /**
     * Static, so every container instance shares one listener list; the synchronized wrapper
     * serialises add and remove across threads.
     */
    private static List listenerList = Collections.synchronizedList(new ArrayList());

    /**
     * A TreeMap keeps agents in the natural order of their names, so iteration is alphabetical,
     * with upper-case names before lower-case ones.
     */
    private TreeMap agentsByName = new TreeMap();

    private AgentDao persistenceManager;

    public AgentContainerImpl(ListContext listContext_) throws Exception {
        this.listContext = listContext_;
        this.persistenceManager = PersistenceManagerFactory.getAgentPersistenceManager();
    }

    /**
     * Retrieves the names of all agents assigned to this list from database and
     * returns them as an ArrayList.
     * 
     * @return ArrayList of String, or null on a database error
     */
    public ArrayList getAgentList() {
        // Names come from the keys of this list's precedence map, in that map's iteration order. A
        // list with no agents gives an empty result.
        ArrayList ret = new ArrayList();
        try {
            Map pm = this.persistenceManager.getAgentPrecedences(listContext.getIntId());
            Iterator i = pm.keySet().iterator();
            while (i.hasNext()) {
                String agentName = (String) i.next();
                ret.add(agentName);
            }
            return ret;
        } catch (ChainableException e) {
            e.printStackTrace();
            return null;
        }
    }

    public BusinessObject createBusinessObject(String name_) {
        Agent agent = null;
        try {
            // Looks up the stored id by name, then the info map that holds the class name and the
            // agent name.
            int agentId = persistenceManager.getAgentIdByName(name_);
            Map agentInfoMap = persistenceManager.getAgentInfo(agentId);
            if (agentInfoMap != null) {
                String className = (String) agentInfoMap.get(AgentContainer.AGENT_CLASS_NAME);
                if (className != null) {
                    Class agentClass = null;
                    // A class name without the Impl suffix gets one, so pkg.Mailer loads
                    // pkg.MailerImpl.
                    if (className.endsWith("Impl")) {
                        agentClass = Class.forName(className);
                    } else {
                        // append "Impl" - so we'll always use the default impl class
                        agentClass = Class.forName(className + "Impl");
                    }
                    // Needs an accessible no-argument constructor. The name set next comes from
                    // the database record, not from name_.
                    agent = (Agent) agentClass.newInstance();
                    agent.setIntId(agentId);
                    agent.setAgentName((String) agentInfoMap.get(AgentContainer.AGENT_NAME));
                }
            }
            // With list id 0 no activation date is loaded, and the agent keeps whatever it had.
            if (listContext.getIntId() != 0) {
                Date activationDate = persistenceManager.getAgentCreationDate(listContext.getIntId(), agentId);
                agent.setActivationDate(activationDate);
            }
        } catch (Exception e) {
            // Any failure is printed and whatever was built so far is returned, which is null if
            // the class could not be instantiated.
            e.printStackTrace();
        }
        return agent;
    }

    public BusinessObject add(BusinessObject bo) throws Exception {
        return add(bo, true);
    }

    public BusinessObject add(BusinessObject bo, boolean saveToDb) throws Exception {
        Agent agent = (Agent) bo;
        agent.setListContext(listContext);
        // An agent already held under the same name is replaced in memory.
        agentsByName.put(agent.getAgentName(), agent);
        if (saveToDb) {
            // The agent stays in the map even if update then fails or throws.
            return update(bo);
        } else {
            System.out.println("added agent " + agent + " to the agent container.");
            return bo;
        }
    }

    public boolean contains(String name_) {
        return agentsByName.containsKey(name_);
    }

    public boolean contains(BusinessObject bo) {
        // Linear search over the held agents, matching by equals.
        return agentsByName.containsValue((Agent) bo);
    }

    public BusinessObject update(BusinessObject bo) throws Exception {

        System.out.println("AgentContainerImpl.update: " + bo);

        if (bo == null) {
            return null;
        }
        Agent agent = (Agent) bo;
        agent.setListContext(listContext);
        // Every saved agent is marked active, whatever its previous state.
        agent.setActive(true);

        // When the DAO reports failure, nothing is installed and null is returned.
        if (persistenceManager.addAgentToList(agent, agent.getListContext().getIntId(), -1)) {

            ListContext systemContext = (ListContext) ((ListContextContainer) Messages
                    .get("systemListContextContainer")).findByName("system");
            Property[] requiredProperties = agent.getRequiredProperties();
            // add needed properties

            for (int p = 0; p < requiredProperties.length; p++) {
                Property property = requiredProperties[p];
                // System properties are bound to the list named system; all others are bound to
                // this container's list.
                property.setListContext(requiredProperties[p].isSystem() ? systemContext
                        : listContext);
            }
            BOContainer listPropContainer = (ListContextHolder) listContext
                    .get("propertyContainer");
            BOContainer systemPropContainer = (ListContextHolder) systemContext
                    .get("propertyContainer");

            int propCount = requiredProperties.length;
            for (int p = 0; p < propCount; p++) {
                Property property = requiredProperties[p];
                try {
                    if (property.isSystem()) {
                        // keep the value of an existing system property
                        if (systemPropContainer.findByName(property.getName()) == null)
                            systemPropContainer.add(property);
                    } else {
                        // List properties are added on every save; how repeats are handled is left
                        // to the list's property container.
                        listPropContainer.add(property);
                    }
                } catch (Exception e) {
                    // A failing property is printed and skipped, and the agent is still returned
                    // as saved.
                    e.printStackTrace();
                }
            }
            System.out.println("AgentContainerImpl.update: OK");
            return agent;
        }
        System.out.println("AgentContainerImpl.update: ERR");
        return null;
    }

    public BusinessObject update(BusinessObject bo, boolean saveToDb) {
        throw new RuntimeException("not yet implemented");
    }

    public void propertyChange(PropertyChangeEvent evt) {

        if (evt.getPropertyName().equals("serverClosing")) {
            if (isPopulated()) {

                Iterator itr = iterator();
                while (itr.hasNext()) {
                    Agent agent = (Agent) itr.next();
                    // Only busy agents prompt the user; if none is busy, nothing is shown.
                    if (agent.isBusy()) {
                        Object[] options = {Messages.translate("Basic.Proceed"),
                                Messages.translate("Basic.Cancel")};
                        int result = JOptionPane.showOptionDialog(
                                null, // the parent that the dialog blocks
                                Messages.translateFormat("AgentContainer.Agent_is_busy", "'"
                                        + agent.getAgentName() + "'"), // the dialog message array
                                Messages.translateFormat("AgentContainer.busy", "'"
                                        + agent.getAgentName() + "'"), // the title of the dialog window
                                JOptionPane.DEFAULT_OPTION, // option type
                                JOptionPane.WARNING_MESSAGE, // message type
                                null, // optional icon, use null to use the default icon
                                options, // options string array, will be made buttons
                                options[1] // option that should be made into a default button
                                );
                        // 1 is the index of the cancel option
                        if (result == 1) {
                            // The unchecked exception propagates back through the event firing to
                            // its caller, and the remaining agents are not checked. Closing the
                            // dialog returns -1, not 1, and so counts as Proceed.
                            throw new RuntimeException();
                        }
                    }
                }
            }
        }
        // activate/deactivate agents when the server's active state changes
        else if (evt.getPropertyName().equals("serverActive")) {
            // Expected to be a Boolean, which is unboxed for each agent.
            Boolean serverActive = (Boolean) evt.getNewValue();

            Iterator itr = iterator();
            while (itr.hasNext()) {
                Agent agent = (Agent) itr.next();
                if (serverActive.booleanValue()) {
                    try {
                        // On activation, the database decides for each agent whether it becomes
                        // active in this list. A database error leaves that agent's flag as it
                        // was.
                        if (persistenceManager.isAgentActive(listContext.getIntId(),
                                agent.getIntId())) {
                            agent.setActive(true);
                            System.out.println("Activated " + agent.getAgentName() + " of list "
                                    + listContext.getName());
                        } else {
                            System.out.println("Skipped over " + agent.getAgentName()
                                    + " of list " + listContext.getName());
                        }
                    } catch (ChainableException e) {
                        System.out.println("Database error trying to check active status of "
                                + agent.getAgentName() + " of list " + listContext.getName());

                    }
                } else {

                    // Deactivation applies to every held agent, with no database check.
                    agent.setActive(false);
                    System.out.println("Deactivated " + agent.getAgentName() + " of list "
                            + listContext.getName());

                }
            }
        }
    }

    public BusinessObject remove(BusinessObject bo) throws Exception {
        Agent agent = (Agent) bo;
        // The database link is removed first. If that fails, the agent stays in memory and is
        // returned.
        if (persistenceManager.removeAgentFromList(listContext.getIntId(), agent.getIntId())) {
            agentsByName.remove(agent.getAgentName());
            this.fireBusinessObjectRemoved(agent);
            System.out.println("Deleted agent: " + agent);
            agent.release();
            // Null is returned on success, so a caller can tell success from failure by the
            // result.
            agent = null;
        }
        return agent;
    }

    public BusinessObject findById(int i) {
        throw new RuntimeException("Not yet implemented");
    }

    public BusinessObject findById(Object id_) {
        throw new RuntimeException("Not yet implemented");
    }

    /**
     * Returns the agent with the given name, or null if there is none.
     */
    public BusinessObject findByName(String name_) {

        // Linear scan over a copy of the held agents; the first with an equal name is returned.
        Iterator itr = this.iterator();
        while (itr.hasNext()) {
            Agent agent = (Agent) itr.next();
            if (agent.getAgentName().equals(name_)) {
                return agent;
            }
        }
        return null;
    }

    public void addBOContainerListener(BOContainerListener l) {
        listenerList.add(l);
    }

    public void removeBOContainerListener(BOContainerListener l) {
        listenerList.remove(l);
    }

    public void populate() throws Exception {
        System.out.println("populating agent container for list " + listContext);
        Map agentRelationMap = persistenceManager.getAgentPrecedences(listContext.getIntId());
        Iterator agentRelationMapItr = agentRelationMap.keySet().iterator();
        while (agentRelationMapItr.hasNext()) {
            String agentName = (String) agentRelationMapItr.next();
            System.out.println("found agent name " + agentName + " for list " + listContext);
            // Added with saveToDb false, so loading neither writes the agents back nor reinstalls
            // their properties.
            add((Agent) createBusinessObject(agentName), false);
        }
    
    }

    public boolean isPopulated() {
        // An empty container counts as unpopulated, which iterator and the serverClosing handling
        // rely on.
        return size() > 0;
    }

    public int getAgentId(String agentName_) {
        throw new java.lang.UnsupportedOperationException();
    }

    public int size() {
        return agentsByName.size();
    }

    public void clear() throws Exception {
        Iterator itr = iterator();
        while (itr.hasNext()) {
            Agent agent = (Agent) itr.next();
            // Each removal also unlinks the agent in the database, and agents whose unlink fails
            // remain afterwards.
            remove(agent);
        }
    }

    /**
     * Yields the held agents in name order. The clone is shallow, so these are the same agent
     * objects, but map changes made during iteration do not show up.
     */
    public java.util.Iterator iterator() {
        if (!isPopulated()) {
            return Collections.EMPTY_LIST.iterator();
        }
        // clone so we can modify the container while iterating
        return ((TreeMap) agentsByName.clone()).values().iterator();
    }

    private class AgentNameComparator implements java.util.Comparator {

        public int compare(Object arg0, Object arg1) {
            // Compares agent names ignoring case.
            return ((Agent) arg0).getAgentName().compareToIgnoreCase(((Agent) arg1).getAgentName());
        }
    }
}
