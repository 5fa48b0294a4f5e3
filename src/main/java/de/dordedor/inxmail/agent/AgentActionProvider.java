/*
 * Binds an agent through setAgent and supplies Swing actions for it through getActions.
 */
package de.dordedor.inxmail.agent;

import de.dordedor.inxmail.client.ActionProvider;

import javax.swing.Action;

public interface AgentActionProvider extends ActionProvider {

    public void setAgent(Agent agent_);

    public Action[] getActions();
        
}
