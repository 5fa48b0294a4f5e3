package de.dordedor.inxmail;

import de.dordedor.business.PersistentBOContainer;

/**
 * Marker interface for persistent business object containers.
 *
 */

public interface ContainerMarker extends PersistentBOContainer {
} // ContainerMarker
