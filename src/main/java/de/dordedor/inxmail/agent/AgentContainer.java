/*
 * Container for a list's agents that also listens for property changes and persists its contents.
 */
package de.dordedor.inxmail.agent;

import de.dordedor.business.PersistentBOContainer;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * 
 * Interface of containers for Agents.
 *
 */
public interface AgentContainer extends PropertyChangeListener, PersistentBOContainer {

    /**
     * Key of the agent's class name in the agent info map that AgentContainerImpl reads from the
     * DAO.
     */
    public static final String AGENT_CLASS_NAME = "agentClass";

    public static final String AGENT_NAME = "agentName";

    public ArrayList getAgentList();

    public boolean contains(String agentName);

    public int getAgentId(String agentName_);

}
