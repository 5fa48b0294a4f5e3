/*
 * Edits a member filter as a tree of nested Swing panels that mirrors its groups and conditions.
 * setMemberFilter builds a ConditionListPanel for the outer group and fills it recursively through
 * addNodes. The panels report clicks back through select, which keeps the one current selection.
 * The toolbar actions add a condition or a group to the group getTargetPanel picks, or remove the
 * selected panel, and updateActionStates sets their enabled state after each change.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.ImageLoader;
import de.dordedor.inxmail.MemberFilter;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.client.wizard.AddFilterConditionWizardDialog;
import de.dordedor.inxmail.filter.FilterCondition;
import de.dordedor.inxmail.filter.FilterGroup;
import de.dordedor.inxmail.filter.FilterHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * The editor of a member filter: shows the filter's groups (ConditionListPanel)
 * and conditions (ConditionPanel) nested as in the filter, and lets the user
 * add a condition (AddFilterConditionWizardDialog) or a group to the selected
 * group, and remove the selected condition or group. A condition is changed
 * by a double click on it (ConditionPanel.ConditionDialog).
 */
public class ConditionTable extends JPanel {

	private MemberFilter memberFilter;
	private ConditionListPanel rootPanel;
	/**
	 * The one highlighted panel, either a group or a condition; null when nothing is selected.
	 */
	private PreviewHost selected;
	private JPanel contentPanel;

	private Action addConditionAction;
	private Action addGroupAction;
	private Action removeAction;

	public ConditionTable() {
		super(new BorderLayout());
		// The actions are created first because initLayout adds them to the toolbar; with no
		// filter set yet, they start out disabled.
		createActions();
		initLayout();
	}

	/**
	 * Shows the conditions of the given filter.
	 */
	public void setMemberFilter(MemberFilter memberFilter) {
		this.memberFilter = memberFilter;
		// Cleared without deselecting, since the old panels are dropped together with the old
		// root.
		selected = null;
		rootPanel = new ConditionListPanel(this, memberFilter.getConditions());
		addNodes(rootPanel, memberFilter.getConditions());
		contentPanel.removeAll();
		contentPanel.add(rootPanel);
		updateActionStates();
		revalidate();
		repaint();
	}

	/**
	 * Works depth-first: a group's panel is filled with its own children before it is added to its
	 * parent, so the panels nest as the filter does. Any node that is not a FilterGroup is cast to
	 * FilterCondition.
	 */
	private void addNodes(ConditionListPanel panel, FilterGroup group) {
		for (Iterator it = group.iterator(); it.hasNext();) {
			Object node = it.next();
			if (node instanceof FilterGroup) {
				ConditionListPanel groupPanel = new ConditionListPanel(this, (FilterGroup) node);
				addNodes(groupPanel, (FilterGroup) node);
				panel.addNode(groupPanel);
			}
			else {
				panel.addNode(new ConditionPanel(this, (FilterCondition) node, panel));
			}
		}
	}

	/**
	 * Returns the names of the fields a condition can test.
	 */
	public Collection getFieldNames() {
		return FilterHelper.getAvailableFields();
	}

	public void select(ConditionListPanel panel) {
		select((PreviewHost) panel);
	}

	public void select(ConditionPanel panel) {
		select((PreviewHost) panel);
	}

	/**
	 * Null clears the selection. The old host is deselected first, so at most one panel shows as
	 * selected.
	 */
	public void select(PreviewHost host) {
		if (selected != null)
			selected.setSelected(false);
		selected = host;
		if (selected != null)
			selected.setSelected(true);
		updateActionStates();
		repaint();
	}

	/**
	 * Returns the group new nodes are added to: the selected group, the group
	 * of the selected condition, or the outermost group.
	 */
	private ConditionListPanel getTargetPanel() {
		// For example, a selected condition inside a nested group gives that nested group, and no
		// selection gives the root.
		if (selected instanceof ConditionListPanel)
			return (ConditionListPanel) selected;
		if (selected != null && selected.getPanel() instanceof ConditionListPanel)
			return (ConditionListPanel) selected.getPanel();
		return rootPanel;
	}

	void addCondition() {
		AddFilterConditionWizardDialog dialog = new AddFilterConditionWizardDialog(
			JOptionPane.getFrameForComponent(this), getFieldNames()
		);
		dialog.setLocationRelativeTo(getTopLevelAncestor());
		dialog.setVisible(true);
		// A cancelled dialog, or one without a field name, adds nothing; a missing required value
		// becomes an empty string below.
		if (dialog.isCancelled() || dialog.getVariableName() == null)
			return;
		FilterCondition condition = new FilterCondition(null,
			dialog.getVariableName(), dialog.getOperator(),
			dialog.getRequiredValue() == null ? "" : dialog.getRequiredValue(),
			dialog.getValueFormat());
		PreviewHost host = getTargetPanel().addCondition(condition);
		select(host);
		revalidate();
	}

	void addGroup() {
		PreviewHost host = getTargetPanel().addGroup();
		select(host);
		revalidate();
	}

	void removeSelected() {
		// The outermost group cannot be removed. The parent comes from getPanel, so any other
		// selected host must sit inside a ConditionListPanel.
		if (selected == null || selected == rootPanel)
			return;
		ConditionListPanel parent = (ConditionListPanel) selected.getPanel();
		selected.setSelected(false);
		// The panel is deselected before removal and the selection is then cleared, so the removed
		// panel is no longer held as selected and the remove action turns off.
		parent.remove((Component) selected);
		selected = null;
		updateActionStates();
		parent.revalidate();
		revalidate();
		repaint();
	}

	private void updateActionStates() {
		// Adding needs a filter to add to; removing needs a selection other than the root.
		addConditionAction.setEnabled(memberFilter != null);
		addGroupAction.setEnabled(memberFilter != null);
		removeAction.setEnabled(selected != null && selected != rootPanel);
	}

	private void createActions() {
		addConditionAction = new AbstractAction(
			Messages.translate("AddFilterConditionWizardDialog.title"),
			new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/new16.gif"))
		) {
				public void actionPerformed(ActionEvent evt) {
					addCondition();
				}
		};
		addConditionAction.putValue(Action.SHORT_DESCRIPTION,
			Messages.translate("AddFilterConditionWizardDialog.title")
		);

		addGroupAction = new AbstractAction(Messages.translate("ConditionTable.Add_group")) {
				public void actionPerformed(ActionEvent evt) {
					addGroup();
				}
		};
		addGroupAction.putValue(Action.SHORT_DESCRIPTION,
			Messages.translate("ConditionTable.Add_group")
		);

		removeAction = new AbstractAction(
			Messages.translate("ConditionTable.Remove"),
			new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/delete16.gif"))
		) {
				public void actionPerformed(ActionEvent evt) {
					removeSelected();
				}
		};
		removeAction.putValue(Action.SHORT_DESCRIPTION,
			Messages.translate("ConditionTable.Remove")
		);
		updateActionStates();
	}

	private void initLayout() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(addConditionAction);
		toolBar.add(addGroupAction);
		toolBar.add(removeAction);
		add(toolBar, BorderLayout.NORTH);

		// FlowLayout lets the filter panel keep its preferred size in the top left corner instead
		// of stretching it to fill the viewport.
		contentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		contentPanel.setBackground(Color.white);
		JScrollPane scrollPane = new JScrollPane(contentPanel);
		scrollPane.getViewport().setBackground(Color.white);
		// Added without a constraint, so the scroll pane takes the BorderLayout centre.
		add(scrollPane);
	}
}
