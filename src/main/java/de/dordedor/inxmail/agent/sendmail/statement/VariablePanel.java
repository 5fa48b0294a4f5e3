/*
 * Lets the user pick the variable a statement tests, from a collection passed to the constructor.
 * Names starting with "%" go to the system list and all others to the member list, each sorted
 * case-insensitively. Selecting in either list sets variable, shows it on the statement line and
 * then clears the other list, so only one list keeps a selection. On activation the stored
 * statement is shown. On deactivation or finish, variable is stored as the "variable" wizard
 * property that OperatorPanel and ValuePanel display.
 */
package de.dordedor.inxmail.agent.sendmail.statement;

import de.dordedor.inxmail.Messages;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel to choose a variable from a list of all supported variables.<br>
 */
public class VariablePanel extends WizardPanel {
	  JList variableList;
	  JList systemVariableList;
	  /**
	   * All variable names, member and system alike; each entry is cast to String and tested with
	   * startsWith, so it must be a non-null String.
	   */
	  private Collection variables;
	  private StatementLinePanel statementLine;
	  /**
	   * The current choice; null if the member list was empty at construction and nothing has been
	   * selected since.
	   */
	  private String variable;

	  public VariablePanel(Wizard finder, Collection variables) {
	    super(finder);
	    this.variables = variables;
	    buildUi();
	    addListeners();
	  }
	  
	  public boolean canProceed() {
	    // Proceeding is never blocked; with no selection, null is what gets stored.
	    return true;
	  }
	  
	  public void finishPressedNotify() {
		getWizard().addProperty("variable", variable);		
	  }
	  
	  public void setActive(boolean f) {
		if(f){
			statementLine.setStatement((String)getWizard().getProperty("statement"));
		}
		if(!f){
			getWizard().addProperty("variable", variable);			
		}
	  }
	  
	public void addListeners(){
		variableList.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent lse){
				// Skipping adjusting events and empty selections means the clear queued by the
				// other list's listener does not overwrite variable.
				if(!lse.getValueIsAdjusting() && !variableList.isSelectionEmpty()){
					// Focus goes to the member list so that its space-key shortcut, which checks
					// hasFocus, applies.
					variableList.requestFocus();
					
					variable = (String)variableList.getSelectedValue();
					statementLine.setVariable(variable);
					// The other list is cleared through the event queue rather than inside this
					// listener, so the clear runs after the current selection event has been
					// handled.
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							systemVariableList.clearSelection();
						}
					});
				}
			}
		});
		variableList.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				// Space on the focused list, with something selected, acts as the wizard's next
				// button.
				if((e.getKeyCode() == KeyEvent.VK_SPACE) && variableList.hasFocus() && !variableList.isSelectionEmpty()){
					getWizard().doClickNext();
				}
			}
		});
		systemVariableList.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent lse){
				if(!lse.getValueIsAdjusting() && !systemVariableList.isSelectionEmpty()){
					variable = (String)systemVariableList.getSelectedValue();
					statementLine.setVariable(variable);
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							variableList.clearSelection();
						}
					});
				}
			}
		});
		systemVariableList.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				if((e.getKeyCode() == KeyEvent.VK_SPACE) && systemVariableList.hasFocus() && !systemVariableList.isSelectionEmpty()){
					getWizard().doClickNext();
				}
			}
		});
		systemVariableList.revalidate();
		systemVariableList.repaint();
		variableList.revalidate();
		variableList.repaint();
	}

	public void buildUi(){
		setLayout(new BorderLayout());
		JLabel label = new JLabel(Messages.translate("AddVariableToStatement.Choose_the_variable"));
		statementLine = new StatementLinePanel(this);
		
		// VariablePanel  
		JPanel variablePanel = new JPanel(new GridLayout(1, 2, 6, 0));
		variablePanel.setBorder(new EmptyBorder(10,0,20,0));
		variableList = new JList();		  
		
		// -> Member variable list
		JPanel memberVariablePanel = new JPanel(new BorderLayout());
		DefaultListModel memberVariableModel = new DefaultListModel();
		// This local list shadows the field; this.variables is still the constructor's collection,
		// read below.
		ArrayList variables = new ArrayList();

		Iterator iterator = this.variables.iterator();
		while(iterator.hasNext()){
		  String variable = (String)iterator.next();
		  // Example: {"%date", "Name", "age"} gives the member list age, Name and the system list
		  // %date.
		  if(!variable.startsWith("%")) variables.add(variable);
		}		  
		// CASE_INSENSITIVE_ORDER puts "age" before "Name", whereas natural String order would put
		// the upper-case name first.
		Collections.sort(variables, String.CASE_INSENSITIVE_ORDER);
		iterator = variables.iterator();		        
		while(iterator.hasNext()){
			memberVariableModel.addElement((String)iterator.next());
		}
		variableList.setModel(memberVariableModel);
		variableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		memberVariablePanel.add(new JScrollPane(variableList));
		memberVariablePanel.add(new JLabel(Messages.translate("AddVariableToStatement.Member_Variable")+": "), BorderLayout.NORTH);
		
		// -> System variable list
		JPanel systemVariablePanel = new JPanel(new BorderLayout());
		systemVariableList = new JList();		
		DefaultListModel systemVariablesModel = new DefaultListModel();
		// Reused for the "%" names; this filter is the exact complement of the member filter, so
		// every name lands in exactly one list.
		variables = new ArrayList();	

		iterator = this.variables.iterator();
		while(iterator.hasNext()){
		  String variable = (String)iterator.next();
		  if(variable.startsWith("%")) variables.add(variable);
		}		  
		Collections.sort(variables, String.CASE_INSENSITIVE_ORDER);
		iterator = variables.iterator();		        
		while(iterator.hasNext()){
			systemVariablesModel.addElement((String)iterator.next());
		}
		systemVariableList.setModel(systemVariablesModel);
		systemVariableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		systemVariablePanel.add(new JLabel(Messages.translate("AddVariableToStatement.System_Variable")+": "), BorderLayout.NORTH);
		systemVariablePanel.add(new JScrollPane(systemVariableList));
		
		// Add both lists to the variable panel
		variablePanel.add(memberVariablePanel);
		variablePanel.add(systemVariablePanel);
		
		// Add the variable components
		add(label, BorderLayout.NORTH);
		add(statementLine, BorderLayout.SOUTH);
		add(variablePanel);
		
		//Preselection
		variableList.setSelectedIndex(0);
		variable = (String)variableList.getSelectedValue();
		statementLine.setVariable((String)variableList.getSelectedValue());
	}
}
