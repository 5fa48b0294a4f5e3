/*
 * Shows the statement assembled so far as a row of labels holding the statement, the variable and
 * the operator, each set by the owning wizard panel. Only after rearrangeFields does the row also
 * hold the quote prefix, a value text field and the quote suffix; setQuotesForType chooses the
 * quote characters. Every edit of the value field copies the text into value and fires
 * "panelChanged" on the owning panel. As a result, getValue returns the current field text.
 */
package de.dordedor.inxmail.agent.sendmail.statement;

import de.dordedor.inxmail.Messages;
import de.dordedor.wizard.WizardPanel;

import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Statement line showing the statement, variable and operator chosen so far and, once rearranged, the quoted value field.<br>
 */
public class StatementLinePanel extends JPanel{
	private JLabel statementLabel;
	private JLabel variableLabel;
	private JTextField valueField;
	private JLabel operatorLabel;
	private JLabel prefixLabel;
	private JLabel suffixLabel;
	/**
	 * The wizard panel that owns this line; edits in the value field fire "panelChanged" on it.
	 */
	private WizardPanel panel;
	private String operator;
	private String valueType;
	private String statement;
	private String value;
	private String formatted;
	
	public StatementLinePanel(WizardPanel panel){
		this.panel = panel;
		operator = new String();
		valueType = new String();
		statement = new String();
		value = new String();
		formatted = new String();
		
		buildUi();
	}
	
	public void setStatement(String statement){
		statementLabel.setText(statement);
	}
	public void setVariable(String variable){
		variableLabel.setText(variable);
	}
	public void setOperator(String operator){
		operatorLabel.setText(operator);
	}
	public void setValue(String value){
		valueField.setText(value);
	}
	/**
	 * Removing and then re-adding puts the three value components at the end of the flow, after
	 * the operator label. Calling it again neither duplicates nor reorders them, because removing
	 * a component that is not a child does nothing.
	 */
	public void rearrangeFields(){
		remove(prefixLabel);
		remove(valueField);
		remove(suffixLabel);

		add(prefixLabel);
		add(valueField);
		add(suffixLabel);
	}
	/**
	 * Example: "Text" shows 'x', "Number" shows x bare, and "Date" shows #x#. Any other string
	 * leaves the current quote labels as they are.
	 */
	public void setQuotesForType(String valueType){
		if(valueType.equals("Text")){
			prefixLabel.setText("'");
			suffixLabel.setText("'");
		}
		if(valueType.equals("Number")){
			prefixLabel.setText("");
			suffixLabel.setText("");
		}
		if(valueType.equals("Date")){
			prefixLabel.setText("#");
			suffixLabel.setText("#");
		}		
	}
	  public String getOperator(){
		  return operator;
	  }
	  public String getValueType(){
		  return valueType;
	  }
	  public String getStatement(){
		  return statement;
	  }
	  public String getValue(){
		  return value;
	  }
	  public String getFormatted(){
		  return formatted;
	  }

	  public Insets getInsets() {
		// Layout uses this fixed padding (top 20, left 20, bottom 30, right 10) in place of the
		// insets the titled border would report.
		return new Insets(20, 20, 30, 10);
	  }	
	  public JTextField getValueField(){
		  return valueField;
	  }
	public void buildUi(){
		setLayout(new FlowLayout(FlowLayout.LEFT));
		setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), Messages.translate("StatementLinePanel.Statement")));
		  
		operatorLabel = new JLabel();
		variableLabel = new JLabel();
		statementLabel = new JLabel(" ");
		prefixLabel = new JLabel();
		suffixLabel = new JLabel();
		valueField = new JTextField(20);
		// All three document callbacks do the same work: they refresh value from the field and
		// notify the owning panel, so ValuePanel.canProceed sees typed text at once.
		valueField.getDocument().addDocumentListener(new DocumentListener(){
			public void changedUpdate(DocumentEvent de){
				value = valueField.getText();
				panel.firePropertyChange("panelChanged", false, true);
			}
			public void insertUpdate(DocumentEvent de){
				value = valueField.getText();
				panel.firePropertyChange("panelChanged", false, true);				
			}
			public void removeUpdate(DocumentEvent de){
				value = valueField.getText();
				panel.firePropertyChange("panelChanged", false, true);				
			}
		});
		
		add(statementLabel);
		add(variableLabel);
		add(operatorLabel);
	}	
}
