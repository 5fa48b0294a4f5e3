/*
 * Shows a condition as one row: variable label, operator label, and quote labels around an
 * editable text field. ConditionValuePanel sets the texts and quote style, and relayoutComponents
 * must run before the row is shown so the field and quotes are part of it. Each edit copies the
 * field text into value and fires panelChanged on the owning wizard panel, which then reads
 * getValue.
 */
package de.dordedor.inxmail.client.wizard.condition;

import de.dordedor.awt.SingleLineTextField;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.filter.FilterConstants;
import de.dordedor.wizard.WizardPanel;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Eingabeleiste für den Filterwizard mit Beschriftungen.
 */
public class ValueInputPanel extends JPanel implements FilterConstants {
	
	private JLabel variableLabel;
	private JTextField valueField;
	private JLabel operatorLabel;
	private JLabel leftQuoteLabel;
	private JLabel rightQuoteLabel;
	private WizardPanel panel;
	private JLabel valueLabel;
	
	private String variableName;
	private String operator;
	/**
	 * Mirrors the field text via the document listener; empty until the first edit.
	 */
	private String value;
	private String requiredValue;
	
	public ValueInputPanel(WizardPanel panel) {
		this.panel = panel;
		variableName = new String();
		operator = new String();
		value = new String();
		requiredValue = new String();
		initComponents();
	}
	
	/**
	 * The two built-in names get translated labels; any other name is shown as is.
	 */
	public void setVariableName(String name) {
		if(name.equals("email")) {
			variableLabel.setText(Messages.translate("Basic.email"));
		} else if(name.equals("subscriptionDate")) {
			variableLabel.setText(Messages.translate("Basic.subscription_date"));
		} else {
			variableLabel.setText(name);
		}
	}
	
	public void setOperator(String operator) {
		operatorLabel.setText(operator);
	}
	
	public void setValueText(String value) {
		valueLabel.setText(value);
		// Setting the field text also fires the document listener, so value and panelChanged
		// follow.
		valueField.setText(value);
	}

	public void relayoutComponents() {
		// Removing and re-adding puts the quotes and field at the end, so after every call the row
		// reads variable, operator, left quote, field, right quote with no duplicates.
		if ( valueLabel.isVisible() ) {
			remove(valueLabel);
		}
		remove(leftQuoteLabel);
		remove(valueField);
		remove(rightQuoteLabel);
		add(leftQuoteLabel);
		add(valueField);
		add(rightQuoteLabel);
	}
	
	
	/**
	 * Text uses single quotes, number none and date '#'; any other format leaves the labels
	 * unchanged.
	 */
	public void setQuotes(String format) {
		if (format.equals("text")) {
		  leftQuoteLabel.setText("'");
		  rightQuoteLabel.setText("'");
		}
		if (format.equals("number")) {
			leftQuoteLabel.setText("");
		    rightQuoteLabel.setText("");
		}
		if (format.equals("date")) {
		  leftQuoteLabel.setText("#");
		  rightQuoteLabel.setText("#");
		}	
	}
	
	public String getVariableName() {
		return variableName;
	}
	
	public String getOperator() {
		return operator;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getRequiredValue() {
		return requiredValue;
	}
	
	public JTextField getValueField() {
		return valueField;
	}
	
	public void initComponents() {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		operatorLabel = new JLabel();
		variableLabel = new JLabel();
		variableLabel.setHorizontalAlignment(JLabel.LEFT);
		valueLabel = new JLabel();
		leftQuoteLabel = new JLabel();
	    rightQuoteLabel = new JLabel();
	    valueField = new SingleLineTextField(20);
		// All three callbacks do the same work, so any insert, removal or attribute change updates
		// value and notifies the panel.
		valueField.getDocument().addDocumentListener(
		  new DocumentListener() {
		    public void changedUpdate(DocumentEvent e)
		    {
  			  value = valueField.getText();
  			  panel.firePropertyChange("panelChanged", false, true);
  		    }
  		    public void insertUpdate(DocumentEvent e) {
  			  value = valueField.getText();
  			  panel.firePropertyChange("panelChanged", false, true);
  		    }
  		    public void removeUpdate(DocumentEvent e) {
  			  value = valueField.getText();
  			  panel.firePropertyChange("panelChanged", false, true);
  		    }
	    });
		
		// The field and quotes are added by relayoutComponents, not here.
		add(variableLabel);
		add(operatorLabel);
		add(valueLabel);
	}
	
}
