package de.dordedor.inxmail.client.wizard.newlist;

import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.agent.AgentContainer;
import de.dordedor.inxmail.agent.AgentDescriptor;
import de.dordedor.inxmail.client.AgentDescriptorPanel;
import de.dordedor.inxmail.client.wizard.NewListWizardDialog;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wizard panel to add agents to a newly created list.
 */
public class AgentChooserPanel extends WizardPanel implements SystemConstants {

	private ListContext listContext;
	private ArrayList selectedAgents;

	// the visible agent list and its display/create components
	JList agentList;
	private AgentDescriptorPanel detailsPanel;
	AgentItemModel[] agentItems;


	/**
	 * Creates a new agent chooser panel attached to the specified wizard.
	 *
	 * @param wizard the wizard this panel is shown in.
	 */
	public AgentChooserPanel(Wizard wizard) {
		super(wizard);

		listContext = (ListContext) wizard.getProperty(NewListWizardDialog.LIST_CONTEXT_PROPERTY);
		selectedAgents = new ArrayList();
		initLayout();
		loadAgents();
	}


	/**
	 * Retrieves the number of agents currently present in the lists agent list.
	 *
	 * @return number of agents in the list.
	 */
	public int getAgentCount() {
		return agentList.getModel().getSize();
	}


	/**
	 * Updates the wizard.
	 */
	public void finishPressedNotify() {
		// we need to explicitly save the user's agent selection
		selectedAgents.clear();

		for (int index = 0; index < agentItems.length; index++) {
			if (agentItems[index].isSelected()) {
				selectedAgents.add(agentItems[index].getDescriptor());
			}
		}

		getWizard().addProperty(NewListWizardDialog.AGENT_LIST_PROPERTY, selectedAgents);
	}


	/**
	 * <p/>
	 * Determines if the wizard can move to the next panel. For an existing list the requirement
	 * to move on is that at least one agent is selected.
	 * <p/>
	 *
	 * @return true if the next button should be enabled.
	 */
	public boolean canProceed() {
		// An id above zero marks an existing list, which needs at least one checked agent (none
		// available means false); a new list may always proceed.
		if (listContext.getIntId() > 0) {
			// enable advance if one of the check boxes is checked
			for (int index = 0; index < agentItems.length; index++) {
				if (agentItems[index].isSelected()) {
					return true;
				}
			}

			return false;
		} else {
			return true;
		}
	}


	/**
	 * Notification from wizard framework.
	 *
	 * @param active true if this panel is now active, otherwise false.
	 */
	public void setActive(boolean active) {
		// we need to explicitly save the user's agent selection
		selectedAgents.clear();
		for (int index = 0; index < agentItems.length; index++) {
			if (agentItems[index].isSelected()) {
				selectedAgents.add(agentItems[index].getDescriptor());
			}
		}

		getWizard().addProperty(NewListWizardDialog.AGENT_LIST_PROPERTY, selectedAgents);

		// Selecting the first row on activation also fills the details panel through the selection
		// listener.
		if (active && getAgentCount() > 0 && agentList.getSelectedIndex() == -1) {
			agentList.setSelectedIndex(0);
		}

		if (active) {
			// Deferred to the event queue so the focus request runs after the panel has been
			// shown.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					agentList.requestFocus();
				}
			});
		}

		super.setActive(active);
	}


	/**
	 * Loads currently available agents depending on the type of the list.
	 */
	public void loadAgents() {
		// get all available agents
		AgentContainer ac = (AgentContainer) listContext.get("agentContainer");
		// The shared descriptor list is cloned so that removing entries below leaves the list held
		// by Messages untouched.
		ArrayList descriptors = (ArrayList) ((ArrayList) Messages.get("systemAgentDescriptorList")).clone();
		int index;

		Iterator iterator = descriptors.iterator();

		while (iterator.hasNext()) {
			AgentDescriptor descriptor = (AgentDescriptor) iterator.next();

			// remove agents that don't belong to the list's type and ones that have already
			// been added
			if (listContext.isSystemContext() != descriptor.isSystemAgent() || ac.contains(descriptor.getAgentName())) {
				iterator.remove();
			}
		}

		// sort using agent name as keys
		Collections.sort(descriptors, new AgentNameComparator());
		// put the sorted list of agents into the model
		agentItems = new AgentItemModel[descriptors.size()];

		String agentName = "";
		index = 0;

		iterator = descriptors.iterator();

		while (iterator.hasNext()) {
			AgentDescriptor descriptor = (AgentDescriptor) iterator.next();
			agentName = descriptor.getAgentName();
			agentItems[index] = new AgentItemModel(this, descriptor);
			agentItems[index].setActionCommand(agentName);

			// Defaults apply only to a new list (id zero or below): SendmailAgent and
			// SubscriptionAgent start checked and are recorded; all others start unchecked.
			if (listContext.getIntId() <= 0) {
				if (agentName.equals("SendmailAgent") || agentName.equals("SubscriptionAgent")) {
					agentItems[index].setSelected(true);
					agentItems[index].setSelected(true);
					selectedAgents.add(agentItems[index].getDescriptor());
				} else {
					agentItems[index].setSelected(false);
				}
			}

			index++;
		}

		// update the list's agent panel
		agentList.setListData(agentItems);
		// Publishes the preselected agents so the wizard holds an agent list before this panel is
		// first left or finished.
		getWizard().addProperty(NewListWizardDialog.AGENT_LIST_PROPERTY, selectedAgents);
	}


	/**
	 * Creates the visual components of the panel.
	 */
	private void initLayout() {
		setLayout(new BorderLayout(0, 6));
		add(new JLabel(Messages.translate("AgentChooserPanel.Select_an_Agent")), BorderLayout.NORTH);

		// main content is a simple list to choose agent
		agentList = new JList(new DefaultListModel());
		agentList.setCellRenderer(new AgentCellRenderer(this));
		agentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		agentList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events are ignored while the selection is still being adjusted.
				if (!e.getValueIsAdjusting()) {
					if (agentList.getSelectedIndex() != -1) {
						AgentDescriptor descriptor = ((AgentItemModel) agentList.getSelectedValue()).getDescriptor();

						// The details panel is created on the first selection and added at the
						// bottom; later selections only swap its descriptor.
						if (detailsPanel == null) {
							detailsPanel = new AgentDescriptorPanel(descriptor);
							add(detailsPanel, BorderLayout.SOUTH);
						} else {
							detailsPanel.setDescriptor(descriptor);
						}
					}
				}
			}
		});

		// toggle check boxes
		agentList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				JCheckBox box = new JCheckBox();
				double width = box.getMinimumSize().getWidth();

				// A single click toggles only inside the check box strip at the left, its width
				// taken from a fresh JCheckBox; a double click toggles anywhere. Either way the
				// selected row is toggled.
				if ((e.getClickCount() == 1 && e.getX() < width || e.getClickCount() == 2) && !agentList.isSelectionEmpty()) {
					int index = agentList.getSelectedIndex();
					agentItems[index].setSelected(!agentItems[index].isSelected());
					agentList.revalidate();
					agentList.repaint();
					// panelChanged listeners get a chance to re-evaluate canProceed, which for an
					// existing list depends on the checked boxes.
					AgentChooserPanel.this.firePropertyChange("panelChanged", false, true);
				}
			}
		});

		// toggle single checkbox
		agentList.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Space toggles the selected row only while the list itself has focus.
				if (e.getKeyCode() == KeyEvent.VK_SPACE && agentList.hasFocus() && !agentList.isSelectionEmpty()) {
					int index = agentList.getSelectedIndex();
					agentItems[index].setSelected(!agentItems[index].isSelected());
					agentList.revalidate();
					agentList.repaint();
					AgentChooserPanel.this.firePropertyChange("panelChanged", false, true);
				}
			}
		});

		add(new JScrollPane(agentList), BorderLayout.CENTER);
	}

	/**
	 * Agent item model; does nothing other than holding a reference to our
	 * <code>AgentDescriptor</code> instance.
	 */
	static class AgentItemModel extends DefaultButtonModel {
		private AgentDescriptor agentDescriptor;
		private final AgentChooserPanel owner;

		public AgentItemModel(AgentChooserPanel panel, AgentDescriptor descriptor) {
			owner = panel;
			this.agentDescriptor = descriptor;
		}

		public void setDescriptor(AgentDescriptor descriptor) {
			this.agentDescriptor = descriptor;
		}

		public AgentDescriptor getDescriptor() {
			return agentDescriptor;
		}
	}

	/**
	 * Check box renderer labelled with the translated agent name.
	 */
	static class AgentCellRenderer extends JCheckBox implements ListCellRenderer {
		Color selectedForeground;
		Color selectedBackground;
		Color listForeground;
		Color listBackground;
		Font listFont;
		private final AgentChooserPanel owner;

		public AgentCellRenderer(AgentChooserPanel panel) {
			owner = panel;
			setOpaque(true);

			selectedForeground = UIManager.getColor("List.selectionForeground");
			selectedBackground = UIManager.getColor("List.selectionBackground");
			listForeground = UIManager.getColor("List.foreground");
			listBackground = UIManager.getColor("List.background");
			listFont = UIManager.getFont("List.font");
		}


		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Values that are not button models keep the model and text from the previously
			// rendered row.
			if (value instanceof ButtonModel) {
				ButtonModel model = (ButtonModel) value;
				setModel(model);
				// The action command is the agent name set in loadAgents, so the label is its
				// translation.
				setText(Messages.translate(model.getActionCommand()));
			}

			setFont(listFont);

			setBackground(isSelected
			        ? selectedBackground
			        : listBackground);
			setForeground(isSelected
			        ? selectedForeground
			        : listForeground);

			return this;
		}
	}


	/**
	 * Agent name comparator implementation.
	 */
	class AgentNameComparator implements Comparator {
		/**
		 * Compares its two arguments for order.
		 */
		public int compare(Object p1, Object p2) {
			AgentDescriptor descriptor1 = (AgentDescriptor) p1;
			AgentDescriptor descriptor2 = (AgentDescriptor) p2;
			// Ordering is by translated name; two agents with the same translation compare as
			// equal.
			return Messages.translate(descriptor1.getAgentName()).compareTo(Messages.translate(descriptor2.getAgentName()));
		}


		/**
		 * Compares this Comparator with the specified object for equality.
		 * <p/>
		 * Simple result.
		 */
		public boolean equals(Object obj) {
			return false;
		}
	}
}
