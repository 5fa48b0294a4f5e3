package de.dordedor.inxmail;

import de.dordedor.business.PersistentBOContainer;

import java.util.Map;

/**
 * A {@link PersistentBOContainer} that acts in a certain {@link ListContext}.
 */
public interface ListContextHolder extends PersistentBOContainer
	{
	/**
	 * Tells this holder which {@link ListContext} it is acting in.
	 */
	public void setListContext(ListContext listContext);

	/**
	 * Returns the {@link ListContext} this holder is acting in.
	 */
	public ListContext getListContext();

	public Map getAttributes();
	}
