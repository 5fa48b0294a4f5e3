/*
 * Lets the user pick a comparison operator for a statement being built in the wizard. The list
 * offers ten operators with "=" preselected, and each later selection change is echoed on the
 * StatementLinePanel at the bottom. On activation the panel shows the "statement" and "variable"
 * wizard properties. On deactivation or finish it stores the selected operator as the "operator"
 * property, which ValuePanel reads to decide which value categories to offer.
 */
package de.dordedor.inxmail.agent.sendmail.statement;

import de.dordedor.inxmail.Messages;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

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
 * Panel to choose an operator from a list of all supported operators.<br>
 */
public class OperatorPanel extends WizardPanel {
	/**
	 * Single-selection list of the operator symbols; package-visible so code in the same package
	 * can reach it.
	 */
	JList operatorList;
	private StatementLinePanel statementLine;
	  
	public OperatorPanel(Wizard finder) {
		super(finder);
		buildUi();
		addListeners();
	}
	  
	public boolean canProceed() {
		 // True once anything is selected; buildUi preselects index 0, so this holds from the
		 // start unless the selection is cleared.
		 return (operatorList.getSelectedIndex() != -1);
	}
	  
	public void finishPressedNotify() {
		String operator = (String)operatorList.getSelectedValue();
		getWizard().addProperty("operator", operator);		
	}
	  
	public void setActive(boolean flag) {
		if(flag){
			statementLine.setStatement((String)getWizard().getProperty("statement"));
			statementLine.setVariable((String)getWizard().getProperty("variable"));
			
			// Focus is requested through the event queue, so the request runs after the current
			// event has been handled.
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					operatorList.requestFocus();
				}
			});
		}
		if(!flag){
			// The operator is stored on leaving as well as in finishPressedNotify, so it reaches
			// the wizard whichever way the panel is left.
			String operator = (String)operatorList.getSelectedValue();
			getWizard().addProperty("operator", operator);		
		}
	}
	
	public void addListeners(){
		operatorList.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				statementLine.setOperator((String)operatorList.getSelectedValue());
			}
		});
		operatorList.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				// Space on the focused list, with something selected, acts as the wizard's next
				// button.
				if((e.getKeyCode() == KeyEvent.VK_SPACE) && operatorList.hasFocus() && !operatorList.isSelectionEmpty()){
					getWizard().doClickNext();
				}
			}
		});		
	}

	public void buildUi(){
		JLabel label;
		
		label = new JLabel(Messages.translate("AddOperatorToStatement.Choose_the_operator"));
		statementLine = new StatementLinePanel(this);

		// Layout
		setLayout(new BorderLayout());

		// OperatorPanel
		JPanel operatorPanel = new JPanel(new BorderLayout());
		operatorPanel.setBorder(new EmptyBorder(10,0,20,0));
		JLabel operatorListLabel = new JLabel(Messages.translate("AddOperatorToStatement.Operator")+":");		
		
		DefaultListModel model = new DefaultListModel();
		model.addElement("=");
		model.addElement("<>");
		model.addElement("<");
		model.addElement(">");
		model.addElement("<=");
		model.addElement(">=");
		model.addElement("like");
		model.addElement("startsWith");
		model.addElement("endsWith");
		model.addElement("contains");
		
		operatorList = new JList();
		operatorList.setModel(model);
		operatorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselecting "=" makes canProceed true at once. The selection listener is attached only
		// after buildUi, so this preselection does not update the statement line's operator label.
		operatorList.setSelectedIndex(0);		
		
		operatorPanel.add(operatorListLabel, BorderLayout.NORTH);	
		operatorPanel.add(new JScrollPane(operatorList));

		// Add the components to  Panel
		add(label, BorderLayout.NORTH);		
		add(statementLine, BorderLayout.SOUTH);
		add(operatorPanel);
	}
}
