package de.dordedor.inxmail.agent;

import de.dordedor.business.BusinessObject;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.Property;

import java.util.Date;
import java.util.EventObject;

/**
 * 
 * All Agents have to implement this interface.
 * 
 *
 */
public interface Agent extends BusinessObject {

    /**
     * Sets the listcontext.
     */
    public void setListContext(ListContext listContext_);

    /**
     * Returns the listcontext.
     */
    public ListContext getListContext();

    /**
     * Name of the class providing this agent's user interface.
     */
    public String getUIClassName();

    /**
     * Getter for property agentName.
     */
    public String getAgentName();

    /**
     * Setter for property agentName.
     * 
     * @param agentName_
     */
    public void setAgentName(String agentName_);

    /**
     * Rückgabe des Datums der Zuweisung des Agenten zur Liste.
     */
    public Date getActivationDate();

    /**
     * Setzen des Datums der Zuweisung des Agenten zur Liste.
     */
    public void setActivationDate(Date date_);

    /**
     * Called with events for this agent; the event types are up to the implementation.
     */
    public void handleEvent(EventObject event_);
    
    public void setActive(boolean active_);
    
    public boolean isActive();

    /**
     * True blocks a silent shutdown: the container asks the user whether to proceed.
     */
    public boolean isBusy();

    /**
     * Zeigt an ob die Eigenschaften des Agenten verändert wurden
     */
    public boolean isChanged();

    /**
     * Setzte ob die Eigenschaften des Agenten verändert wurden
     */
    public void setChanged(boolean b);

    /**
     * Properties the container creates when the agent is added to a list.
     */
    public Property[] getRequiredProperties();

    /**
     * release object resources immediately (when the container removes the agent)
     */
    public void release();
    
}
