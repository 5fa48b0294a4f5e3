package de.dordedor.inxmail.client.wizard.importer;

/**
 * Lets a wizard ask an import step whether it has finished.
 */
public interface ImportStatus {

  /**
   * Interface Marker for importer wizards that defines the complete status method.
   */
  public boolean isComplete();

}
