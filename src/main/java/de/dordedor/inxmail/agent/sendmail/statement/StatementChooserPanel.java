/*
 * Offers the statement keywords "if", "else" and "elseif" as mutually exclusive radio buttons.
 * Clicking a button copies its action command into statement and fires "panelChanged"; for a
 * JRadioButton with no command set, the command is its text. On deactivation the choice is stored
 * as the "statement" wizard property, which the later panels read for their statement lines.
 */
package de.dordedor.inxmail.agent.sendmail.statement;

import de.dordedor.inxmail.Messages;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel to choose a statement from a list of all supported statements.
 */
public class StatementChooserPanel extends WizardPanel {
	private String statement;
	private JRadioButton[] statementButtons;
	
	public StatementChooserPanel(Wizard wizard){
		super(wizard);
		statement = new String("");
		buildUi();
		addChoiceListeners();
	}
	
	public boolean canProceed(){
		// Stays false until a button has been clicked, because statement starts as the empty
		// string.
		return !statement.equals("");
	}
	
	public void setActive(boolean flag){
		if(!flag){
			getWizard().addProperty("statement", statement);
		} else {
			// On the first activation the first button, "if", is clicked programmatically. That
			// runs the action listener, which sets the default choice and fires "panelChanged".
			if("".equals(statement)) statementButtons[0].doClick();				
		}
	}
	
	public String getStatement(){
		return statement;
	}
	  
	public void addChoiceListeners(){
		ActionListener alist = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				statement = e.getActionCommand();
				firePropertyChange("panelChanged", false, true);
			}
		};
		for(int i=0; i < statementButtons.length; i++){
			statementButtons[i].addActionListener(alist);
		}		
	}
  
	public void buildUi(){
		String[] statements = {"if", "else", "elseif"};
		JLabel label = new JLabel(Messages.translate("StatementChooserPanel.Please_choose_a_statement"));
		// Layout
		BorderLayout layout = new BorderLayout();
		setLayout(layout);
		  
		JPanel radioPanel = new JPanel();
		// Create the statements Box
			Box statementsVbox = Box.createVerticalBox();
			statementsVbox.add(Box.createVerticalStrut(10));
										  		
			// Create the statement buttons
			ButtonGroup statementsButtons = new ButtonGroup();
			JRadioButton radioButton;
			int n = statements.length;
			statementButtons = new JRadioButton[n];
			for(int i=0; i<n; i++){
				statementButtons[i] = radioButton = new JRadioButton(statements[i]);
				radioButton.setAlignmentX(Component.LEFT_ALIGNMENT);
				// Grouping the buttons keeps at most one of them selected at a time.
				statementsButtons.add(radioButton);
				statementsVbox.add(radioButton);
			}
		add(label, BorderLayout.NORTH);
		add(statementsVbox);
	}
}
