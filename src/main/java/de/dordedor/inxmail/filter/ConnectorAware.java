package de.dordedor.inxmail.filter;

/**
 * Implemented by single conditions and by groups, so either can be joined to its predecessor by a
 * connector.
 */
public interface ConnectorAware {
    /**
     * @param connector A String representation for the connector, e.g., 'AND'
     */
    public void setConnector(String connector);

    /**
     * @return The String representation for the connector.
     */
    public String getConnector();
}
