package de.dordedor.inxmail.persistence;

import de.dordedor.business.ChainableException;

/**
 * name is final and set only by the constructor.
 */
public abstract class AbstractModule {
	protected final String name;

	/**
	 * Creates a new persistence.
	 */
	public AbstractModule(String name) {
		this.name = name;
	}

	/**
	 * Gives the persistence the chance to initialize itself.
	 */
	public abstract void init() throws ChainableException;

	public abstract void run ();	

}
