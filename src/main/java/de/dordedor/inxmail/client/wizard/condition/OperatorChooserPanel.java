/*
 * Second step of the condition wizard: lists the operators from FilterConstants.OPERATORS and
 * stores the selected one as the 'operator' wizard property. The cell renderer reads the
 * 'variableName' property on every paint, so each row shows the variable chosen earlier together
 * with the operator. A selection listener shows the matching help text, and OperatorListKeyAdapter
 * lets the space key advance the wizard. The stored operator is the raw list element, which
 * ConditionValuePanel later passes to FilterRules.
 */
package de.dordedor.inxmail.client.wizard.condition;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.filter.FilterConstants;
import de.dordedor.wizard.Wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import de.dordedor.wizard.WizardPanel;

public class OperatorChooserPanel extends WizardPanel implements FilterConstants {
	/**
	 * Package-private so OperatorListKeyAdapter can check its focus and selection.
	 */
	JList operatorList;
	private DescriptionTextArea descriptionArea;
	
	/**
	 * Description keys are looked up by list index, so they must follow the order of OPERATORS and
	 * have at least as many entries; a selected index past the end would throw.
	 */
	private String[] operatorKeys = new String[] {
		"ConditionTypeChooserPanel.equals",
		"ConditionTypeChooserPanel.unequals",
		"ConditionTypeChooserPanel.less",
		"ConditionTypeChooserPanel.less_equals",
		"ConditionTypeChooserPanel.greater", 
		"ConditionTypeChooserPanel.greater_equals",
		"ConditionTypeChooserPanel.like",
		"ConditionTypeChooserPanel.starts_with",
		"ConditionTypeChooserPanel.ends_with",
		"ConditionTypeChooserPanel.contains"
	};
	
	
	public OperatorChooserPanel(Wizard wizard) {
		super(wizard);
		initComponents();
		addListeners();
		// Selecting only after the listener is attached fills in the description for the first
		// operator, since the description area starts empty.
		operatorList.setSelectedIndex(0);
	}
	
	public boolean canProceed() {
		// An index of -1 means no row is selected.
		return (operatorList.getSelectedIndex() != -1);
	}
	
	/**
	 * Speichert den Namen des ausgewählten Operators.
	 */
	public void setActive(boolean active) {
		if (active) {
			// Deferred to the event queue so focus is requested after the current event has
			// finished.
			SwingUtilities.invokeLater( new Runnable() { 
		    	public void run() { operatorList.requestFocus(); }
		    });
		}
		if (! active) {
			// Stores the untranslated list element, not the rendered row text.
			String operator = (String) operatorList.getSelectedValue();
			getWizard().addProperty("operator", operator);
		}	
	}
	
	public void finishPressedNotify() {
		// Same as deactivation, so the operator is set when the wizard finishes from this panel.
		String operator = (String) operatorList.getSelectedValue();
		getWizard().addProperty("operator", operator);
	}
	
	/**
	 * Fügt einen Listener zu der Listbox mit den Operatoren hinzu, so
	 * dass die Hilfebeschreibung unten immer zum selektierten Operator passt.
	 */
	public void addListeners() {
		operatorList.addKeyListener(new OperatorListKeyAdapter(this));
		operatorList.addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Skips intermediate events while the selection is still changing, and the -1
					// check avoids indexing operatorKeys with no selection.
					if (!e.getValueIsAdjusting()) {
					if(operatorList.getSelectedIndex() != -1) {
						descriptionArea.setText(Messages.translate(operatorKeys[operatorList.getSelectedIndex()]));
						descriptionArea.revalidate();						
					}
					}
				}
			});	
	}
		
	public void initComponents() {
		JLabel headerLabel = new JLabel(Messages.translate("ConditionTypeChooserPanel.header_text"));
		setLayout(new BorderLayout());
		
		// Panel für Operatoren
		JPanel operatorPanel = new JPanel(new BorderLayout());
		operatorPanel.setBorder(new EmptyBorder(6,0,0,0));
		// Operatoren Liste
		DefaultListModel listItems = new DefaultListModel();
		for(int i=0; i<OPERATORS.length; i++) {
			listItems.addElement(OPERATORS[i]);
		}
		operatorList = new JList();
		operatorList.setModel(listItems);
		// The renderer needs this panel to reach the wizard properties.
		operatorList.setCellRenderer(new OperatorCellRenderer(this));
		// Single selection keeps getSelectedIndex and getSelectedValue pointing at one operator.
		operatorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(operatorList);
		operatorPanel.add(scrollPane);
		
		//Beschreibungsfenster Operatoren
		JPanel descriptionPanel = new JPanel(new BorderLayout());
		descriptionPanel.setBorder(new EmptyBorder(6,0,0,0));
		descriptionArea = new DescriptionTextArea();
		descriptionArea.setBorder(new EmptyBorder(0,3,0,0));
		descriptionArea.setRows(2);
		descriptionPanel.add(new  JScrollPane(descriptionArea));
		
		add(headerLabel, BorderLayout.NORTH);
		add(operatorPanel);
		add(descriptionPanel, BorderLayout.SOUTH);
	}
	
	
	/**
	 * One JLabel is reused for every cell; colors and font are read from UIManager once at
	 * construction, so later look-and-feel changes are not picked up.
	 */
	static class OperatorCellRenderer extends JLabel implements ListCellRenderer {
	  Color selectionForeground;
	  Color selectionBackground;
	  Color foreground;
	  Color background;
	  Font font;
	  private final OperatorChooserPanel owner;

	  public OperatorCellRenderer(OperatorChooserPanel owner) {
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
	    // Read at paint time so the rows follow the stored variable; the property must be non-null
	    // because equals is called on it.
	    String variable = (String) this.owner.getWizard().getProperty("variableName");
	    if (variable.equals("email")) {
	    	variable =  Messages.translate("Basic.email");
	    } else if (variable.equals("subscriptionDate")) {
	    	variable = Messages.translate("Basic.subscription_date");
	    }
	    // Formats variable and operator into one line, e.g. "email" appears as its translated
	    // label beside the operator.
	    setText(Messages.translateFormatArgs("ConditionTypeChooserPanel.condition_type", new Object[] {variable, (String) value}));
	    setFont(font);

	    setBackground(isSelected ? selectionBackground : background);
	    setForeground(isSelected ? selectionForeground : foreground);
	    return this;
	  }
	  
	}


	
}
