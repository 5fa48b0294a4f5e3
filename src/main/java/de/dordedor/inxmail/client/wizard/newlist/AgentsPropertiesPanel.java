/*
 * Collects the properties that the chosen agents require and lets the user edit them in a
 * properties table. On each activation it rebuilds the table from the descriptor list under
 * AGENT_LIST_PROPERTY, which AgentChooserPanel publishes whenever it is left. On leaving or
 * finishing, it commits any open cell edit, remembers what was typed, and publishes the property
 * list under PROPERTY_LIST_PROPERTY. Values typed earlier are laid back over the rebuilt list, so
 * going back and forth through the wizard keeps the user's edits.
 */
package de.dordedor.inxmail.client.wizard.newlist;

import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.agent.Agent;
import de.dordedor.inxmail.agent.AgentDescriptor;
import de.dordedor.inxmail.client.PropertiesEditor;
import de.dordedor.inxmail.client.PropertiesTableModel;
import de.dordedor.inxmail.client.wizard.NewListWizardDialog;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.help.CSH;

/**
 * Agent properties panel for the list creation wizard.
 */
public class AgentsPropertiesPanel extends WizardPanel implements SystemConstants {

	/**
	 * The list being created, taken from the wizard; properties that are not system properties are
	 * bound to it.
	 */
	private ListContext listContext;
	/**
	 * The Property objects shown in the table, in order of first appearance, with at most one per
	 * name.
	 */
	private ArrayList requiredProperties;

	private PropertiesEditor propertiesEditor;
	private PropertiesTableModel propertiesTableModel;
	/**
	 * Maps a property name to the last value the user entered, and outlives each rebuild of
	 * requiredProperties.
	 */
	private HashMap enteredValues;


	/**
	 * Creates a new agent properties panel attached to the specified wizard.
	 *
	 * @param wizard the wizard this panel is shown in.
	 */
	public AgentsPropertiesPanel(Wizard wizard) {
		super(wizard);

		listContext = (ListContext) getWizard().getProperty(NewListWizardDialog.LIST_CONTEXT_PROPERTY);
		requiredProperties = new ArrayList();
		enteredValues = new HashMap();
		// Must run before loadProperties, which uses the editor and table model created here.
		initLayout();
		loadProperties();
		CSH.setHelpIDString(this, "inxmail.listen.eigenschaften");
	}


	/**
	 * Updates the wizard.
	 */
	public void finishPressedNotify() {
		Iterator iterator = requiredProperties.iterator();

		while (iterator.hasNext()) {
			Object editedObject = null;

			// A cell still in edit mode has not yet written to the model, so its editor value is
			// pushed in first; otherwise the last keystrokes would be lost.
			if (propertiesEditor.getTable().getEditingRow() != -1 && propertiesEditor.getTable().getEditingColumn() != -1) {
				int row = propertiesEditor.getTable().getEditingRow();
				int column = propertiesEditor.getTable().getEditingColumn();
				editedObject = propertiesEditor.getTable().getCellEditor().getCellEditorValue();
				propertiesTableModel.setValueAt(editedObject, row, column);
			}

			Property property = ((Property) iterator.next());
			enteredValues.put(property.getName(), property.getValue());
		}

		getWizard().addProperty(NewListWizardDialog.PROPERTY_LIST_PROPERTY, requiredProperties);
	}


	/**
	 * Notification from wizard framework.
	 *
	 * @param active true if this panel is now active, otherwise false.
	 */
	public void setActive(boolean active) {
		if (!active) {
			Iterator iterator = requiredProperties.iterator();

			while (iterator.hasNext()) {
				Object editedObject = null;

				if (propertiesEditor.getTable().getEditingRow() != -1 && propertiesEditor.getTable().getEditingColumn() != -1) {
					int row = propertiesEditor.getTable().getEditingRow();
					int column = propertiesEditor.getTable().getEditingColumn();
					editedObject = propertiesEditor.getTable().getCellEditor().getCellEditorValue();
					propertiesTableModel.setValueAt(editedObject, row, column);
				}

				Property property = ((Property) iterator.next());
				enteredValues.put(property.getName(), property.getValue());
			}

			getWizard().addProperty(NewListWizardDialog.PROPERTY_LIST_PROPERTY, requiredProperties);
		} else {
			// The agent selection may have changed on an earlier panel, so the list is rebuilt
			// rather than reused.
			loadProperties();
		}

		super.setActive(active);
	}


	/**
	 * <p/>
	 * Determines if the wizard can move to the next panel.
	 *
	 * @return true if the next button should be enabled.
	 */
	public boolean canProceed() {
		return true;
	}


	/**
	 * Loads the required properties of agents in the agent list property.
	 */
	private void loadProperties() {
		HashMap globalProperties = new HashMap();
		Property requiredProperty;
		requiredProperties.clear();

		ListContextContainer listContextContainer = (ListContextContainer) Messages.get("systemListContextContainer");
		ListContext systemContext = (ListContext) listContextContainer.findByName("system");

		ArrayList descriptors = (ArrayList) getWizard().getProperty(NewListWizardDialog.AGENT_LIST_PROPERTY);
		Iterator iterator = descriptors.iterator();

		while (iterator.hasNext()) {
			AgentDescriptor descriptor = ((AgentDescriptor) iterator.next());

			try {
				// Each agent class is created by reflection only to ask for its required
				// properties; if this fails, the stack trace is printed and that agent contributes
				// nothing.
				Agent agent = (Agent) Class.forName(descriptor.getAgentClass()).newInstance();
				Property[] properties = agent.getRequiredProperties();

				for (int i = 0; i < properties.length; i++) {
					ListContext context = listContext;

					if (properties[i].isSystem()) {
						context = systemContext;
					}

					properties[i].setListContext(context);

					// The first agent to declare a name wins, and later declarations of the same
					// name are skipped.
					if (globalProperties.get(properties[i].getName()) == null) {
						Property existingProperty = (Property) ((ListContextHolder) context.get("propertyContainer")).getAttributes().get(properties[i].getName());

						// Reduces to "not a system property, or not yet stored in the system
						// context". A system property that already has a stored value is left out,
						// while a list property found in the container is shown with its stored
						// value filled in.
						if (!properties[i].isSystem() || (properties[i].isSystem() && existingProperty == null)) {
							if (existingProperty != null) {
								properties[i].setValue(existingProperty.getValue());
							}

							globalProperties.put(properties[i].getName(), properties[i]);
							requiredProperties.add(properties[i]);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Typed values override the stored values set above; names that are no longer required are
		// ignored.
		Iterator it = enteredValues.entrySet().iterator();
		Map.Entry entry;

		while (it.hasNext()) {
			entry = (Map.Entry) it.next();
			requiredProperty = (Property) globalProperties.get((String) entry.getKey());

			if (requiredProperty != null) {
				requiredProperty.setValue((String) entry.getValue());
			}
		}

		getWizard().addProperty(NewListWizardDialog.PROPERTY_LIST_PROPERTY, requiredProperties);
		// The table is fed the name map, which holds the same Property objects as
		// requiredProperties, so edits in the table reach the published list.
		propertiesTableModel.setProperties(globalProperties, null);
		propertiesTableModel.setListContext(listContext);
		propertiesEditor.setPropertiesTableModel(propertiesTableModel);

		revalidate();
		repaint();
	}


	/**
	 * Creates the visual components of the panel.
	 */
	private void initLayout() {
		setPreferredSize(new Dimension(450, 370));
		setLayout(new BorderLayout());

		propertiesEditor = new PropertiesEditor();
		propertiesTableModel = new PropertiesTableModel();
		add(propertiesEditor);
	}
}
