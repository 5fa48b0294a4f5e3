/*
 * Defines what a preview host supplies: its filter node and panel, plus setters for the header
 * panel, background colour and selection state.
 */
package de.dordedor.inxmail.client;

import de.dordedor.inxmail.filter.ConnectorAware;

import java.awt.Color;

import javax.swing.JPanel;

interface PreviewHost {
	public ConnectorAware getFilterNode();

	public void setHeaderPanel(JPanel panel);

	public void setBackground(Color color);

	public JPanel getPanel();

	public void setSelected(boolean on);
}
