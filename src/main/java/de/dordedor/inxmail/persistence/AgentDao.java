package de.dordedor.inxmail.persistence;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.agent.Agent;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * AbstractAgentDao implements this with one connection from the pool per call.
 */
public interface AgentDao{

	/**
	 * loads name and class of the given agent
	 * @param agentId
	 * @return Map containing "agentName" and "agentClass"
	 */
	public abstract Map getAgentInfo(int agentId) throws ChainableException;

	/**
	 * loads creation date of specific agent for specific list
	 * @param listId
	 * @param agentId
	 * @return Date of creation
	 */
	public abstract Date getAgentCreationDate(int listId, int agentId) throws ChainableException;

	/**
	 * loads agent_name for given agentId
	 * @param agentId
	 * @return agent_name
	 */
	public abstract String getAgentName(int agentId) throws ChainableException;

	/**
	 * In AbstractAgentDao the names are sorted by agent_name.
	 */
	public abstract Collection getAllAgentNames() throws ChainableException;

	/**
	 * In AbstractAgentDao, false also means the agent has no assignment to the list.
	 */
	public abstract boolean isAgentActive(int listId, int agentId) throws ChainableException;

	/**
	 * In AbstractAgentDao, true only when exactly one row changed.
	 */
	public abstract boolean setAgentActive(int listId, int agentId, boolean agentActive) throws ChainableException;

	/**
	 * Loads names and precedences of all agents assigned to the given list
	 * @return HashMap of agent-names as keys and preedences as values
	 * @throws ChainableException, if an error occurs while retreiving data
	 */
	public abstract Map getAgentPrecedences(int listId) throws ChainableException;

	/**
	 * In AbstractAgentDao, an existing assignment is deleted and rewritten in one transaction.
	 * False means the batch was rolled back.
	 */
	public abstract boolean addAgentToList(Agent agent, int listId, int presedence) throws ChainableException;

	/**
	 * Removes assignment of agent to list
	 * @param listId
	 * @param agentId
	 */
	public abstract boolean removeAgentFromList(int listId, int agentId) throws ChainableException;

	/**
	 * reads agentId for for agentName
	 * @param agentName
	 * @return -1 if agentName is not know, agentId otherwise
	 */
	public abstract int getAgentIdByName(String agentName) throws ChainableException;

}
