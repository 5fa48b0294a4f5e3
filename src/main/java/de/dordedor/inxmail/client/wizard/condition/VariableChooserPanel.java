/*
 * First step of the condition wizard: lists the given variable names and stores the chosen one as
 * the 'variableName' wizard property, which the operator and value panels read. The property is
 * written in the constructor and again on deactivation or finish. Between those points
 * selectedVariable, kept current by a selection listener, carries the choice.
 * VariableListKeyAdapter lets space advance the wizard, and VariableCellRenderer shows the two
 * built-in names by translated labels.
 */
package de.dordedor.inxmail.client.wizard.condition;

import de.dordedor.inxmail.Messages;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wizard-Panel to choose the variable for which a condition is defined.
 */
public class VariableChooserPanel extends WizardPanel {
	/**
	 * Package-private for VariableListKeyAdapter.
	 */
	JList variableList;

	private Collection variables;
	private String selectedVariable;

	public VariableChooserPanel(Wizard wizard, Collection variableNames) {
		super(wizard);
		// Must be assigned before initComponents, which reads it to fill the list.
		variables = variableNames;
		
		initComponents();
		addListeners();
		// Selecting the first entry and storing it at once gives later panels a variableName
		// before this panel is left; with an empty collection nothing is selected and the property
		// is null.
		variableList.setSelectedIndex(0);
		selectedVariable = (String) variableList.getSelectedValue();
		getWizard().addProperty("variableName", selectedVariable);
	}
	
	public boolean canProceed() {
		// Always true, since the first entry is preselected.
		return true;
	}
	
	public void finishPressedNotify() {
		String variable = (String) variableList.getSelectedValue();
		getWizard().addProperty("variableName", variable);
	}
	
	public void setActive(boolean active) {
		if (active) {
			selectedVariable = (String) variableList.getSelectedValue();
		}
		if (!active) {
			// Writes the value tracked by the selection listener rather than reading the list
			// again.
			getWizard().addProperty("variableName", selectedVariable);
		}
	}
	
	public void addListeners() {
		variableList.addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// While a selection is still being made the list takes focus, which the
					// space-key adapter requires.
					if (e.getValueIsAdjusting()) {
						variableList.requestFocus();
					}
					// Updated on every event, including adjusting ones, so it matches the list's
					// current selection.
					selectedVariable = (String) variableList.getSelectedValue();	
				}
			});
			
		variableList.addKeyListener(new VariableListKeyAdapter(this));
			
		variableList.revalidate();
		variableList.repaint();	
	}
	
	public void initComponents() {
		setLayout(new BorderLayout());
		// Label deklarieren
		JLabel headerLabel = new JLabel(Messages.translate("AddVariableToCondition.header_text"));
		
		// Panel für die Variablenliste
		JPanel variableListPanel = new JPanel(new BorderLayout());
		variableListPanel.setBorder(new EmptyBorder(6,0,0,0));
		// Variablenliste
		variableList = new JList();
		variableList.setCellRenderer(new VariableCellRenderer(this));

		JPanel choicePanel = new JPanel(new BorderLayout());
		DefaultListModel listItems = new DefaultListModel();
		ArrayList varNames = new ArrayList();
		
			for (Iterator iter = variables.iterator(); iter.hasNext();) {
				// Each entry is cast to String, so a non-String element throws ClassCastException;
				// list order follows the collection's iterator.
				String entry = (String) iter.next();
				varNames.add(entry);
			}
		
		for (Iterator iter = varNames.iterator(); iter.hasNext();) {
			listItems.addElement(iter.next());
		}
		
		variableList.setModel(listItems);
		variableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		choicePanel.add(new JScrollPane(variableList));
		variableListPanel.add(choicePanel);

		add(headerLabel,BorderLayout.NORTH);
		add(variableListPanel);
	}
	
	static class VariableCellRenderer extends JLabel implements ListCellRenderer {
	  Color selectionForeground;
	  Color selectionBackground;
	  Color foreground;
	  Color background;
	  Font font;
	  private final VariableChooserPanel owner;

	  public VariableCellRenderer(VariableChooserPanel owner) {
		this.owner = owner;
	    setOpaque(true);
	    setBorder(new EmptyBorder(2, 4, 0, 4));
	    selectionForeground = UIManager.getColor("List.selectionForeground");
	    selectionBackground = UIManager.getColor("List.selectionBackground");
	    foreground          = UIManager.getColor("List.foreground");
	    background          = UIManager.getColor("List.background");
	    font = UIManager.getFont("List.font");
	  }

	  public Component getListCellRendererComponent(JList list,
	                                                Object value,
	                                                int index,
	                                                boolean isSelected,
	                                                boolean cellHasFocus) {
	    // Same name mapping as ValueInputPanel.setVariableName, so the list and the value row show
	    // identical labels.
	    if (value.equals("email")) {
	      setText(Messages.translate("Basic.email"));
	    } else  if (value.equals("subscriptionDate")) {
	      setText(Messages.translate("Basic.subscription_date"));
	    } else {
	      setText((String) value);
	    }
	    setFont(font);

	    setBackground(isSelected ? selectionBackground : background);
	    setForeground(isSelected ? selectionForeground : foreground);
	    return this;
	  }
	}

}
