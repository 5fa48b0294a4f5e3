/*
 * Text module persistence for InstantDB. Every operation comes from TextModulePersistenceBase, set
 * up only by passing the InstantDB key.
 */
package de.dordedor.inxmail.persistence.instantdb;

import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.persistence.TextModulePersistenceBase;

/**
 * Persists text modules in InstantDB.
 */
public final class InstantdbTextModulePersistenceManager extends TextModulePersistenceBase {
	public InstantdbTextModulePersistenceManager() throws ChainableException {
		super(InstantdbConstants.INSTANTDB);
	}
}
