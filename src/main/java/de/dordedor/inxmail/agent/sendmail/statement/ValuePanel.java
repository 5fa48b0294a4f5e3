/*
 * Lets the user type the value a statement compares against, and shows sample formats for the
 * chosen format category. buildModels fills one sample model per category once, at construction.
 * The category listener then swaps the sample list's model and sets valueKind, which decides the
 * quotes that are shown and stored. On activation the panel reads "statement", "variable" and
 * "operator" from the wizard, and for like, startsWith, endsWith and contains it offers only the
 * Text category. On deactivation or finish the typed value is wrapped according to valueKind and
 * stored as "value".
 */
package de.dordedor.inxmail.agent.sendmail.statement;

import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.agent.sendmail.SendmailFormats;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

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
 * Panel to enter the value of a statement, showing the supported formats of each format category.<br>
 */
public class ValuePanel extends WizardPanel {
	private JList formatList;
	/**
	 * The statement line, which on this panel also holds the value text field; package-visible.
	 */
	StatementLinePanel valuePanel;
	/**
	 * Only "Text", "Number" or "Date" are ever assigned; the time and date-time categories also
	 * map to "Date", so their values get hash delimiters too.
	 */
	private String valueKind = new String();
	/**
	 * Sample model of the last matched category; it is kept when the selected label matches no
	 * category.
	 */
	private DefaultListModel currentModel;
	JList categoryList;
	private String value = new String();
	private JList typeList;
	private DefaultListModel textModel, numberModel, dateModel, timeModel, dateTimeModel;
	private DefaultListModel categoryModel;

	public ValuePanel(Wizard wizard){
		super(wizard);
		// buildModels must run before buildUi, because buildUi puts textModel into the sample
		// list.
		buildModels();
		buildUi();
		addListeners();
	}
	public boolean canProceed(){
		// Empty text is accepted and is stored as ''; the other kinds need something typed.
		if(valueKind.equals("Text")) return true;
		return !valuePanel.getValue().equals("");
	}
	public void finishPressedNotify(){	
		value = valuePanel.getValue();
		// Example: Text abc is stored as 'abc', a Date-kind x as #x#, and Number 42 unchanged.
		if(valueKind.equals("Date")) value = "#" + value + "#";
		if(valueKind.equals("Text")) value = "'" + value + "'";
		
		getWizard().addProperty("value", value);
	}

	public void setActive(boolean b){
		if(b){
			// Adds the quote labels and the value field to the statement line; repeated
			// activations leave them in place.
			valuePanel.rearrangeFields();
			valuePanel.setStatement((String)getWizard().getProperty("statement"));
			valuePanel.setVariable((String)getWizard().getProperty("variable"));
			String operator = (String)getWizard().getProperty("operator");
			valuePanel.setOperator(operator);
			
			// Clearing the model also clears the selection, so each activation starts with no
			// category chosen and refills the list from scratch.
			categoryModel.removeAllElements();
			// For these four operators Text is the only category offered. It is selected right
			// away, and the category listener turns that into Text quotes and the text samples.
			if(operator.equals("like") || operator.equals("startsWith") || operator.equals("endsWith") || operator.equals("contains")){
				categoryModel.addElement(Messages.translate("AddValueToStatement.Text"));
				categoryList.setSelectedIndex(0);
			} else {
				// For the other operators all five categories are listed but none is selected.
				// valueKind and the sample list therefore keep whatever the last selection set.
				categoryModel.addElement(Messages.translate("AddValueToStatement.Text"));
				categoryModel.addElement(Messages.translate("AddValueToStatement.Number"));
				categoryModel.addElement(Messages.translate("AddValueToStatement.Date"));
				categoryModel.addElement(Messages.translate("AddValueToStatement.Time"));
				categoryModel.addElement(Messages.translate("AddValueToStatement.Date_and_Time"));
			}
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					categoryList.requestFocus();
				}
			});
		}
		if(!b){
			// Uses the same wrapping as finishPressedNotify, so the stored value is identical
			// whichever way the panel is left.
			value = valuePanel.getValue();
			if(valueKind.equals("Date")) value = "#" + value + "#";
			if(valueKind.equals("Text")) value = "'" + value + "'";
			getWizard().addProperty("value", value);			
		}
	}
	public void buildModels(){
		// A single timestamp feeds the date, time and date-time samples, so all three show the
		// same moment.
		Date now = new Date();
		
		Object formatSpecification = null;
		Iterator formatIterator;
		Collection formatedCollection;
		
		textModel = new DefaultListModel();
		textModel.addElement(Messages.translate("AddValueToStatement.A_sequence_of_characters"));		
		
		numberModel = new DefaultListModel();
		// A random value in [0, 100000) is formatted in every supported number format; each
		// formatted string becomes one list entry.
		formatedCollection = SendmailFormats.formatNumber(new Double(
				(new Random()).nextDouble() * 100000.0));
		
		formatIterator = formatedCollection.iterator();
		while(formatIterator.hasNext()){
			numberModel.addElement((String)formatIterator.next());
		}
		// A second random value in (-100000, 0] adds the negative-number renderings after the
		// positive ones.
		formatedCollection = SendmailFormats.formatNumber(new Double(
				(new Random()).nextDouble() * -100000.0));
		formatIterator = formatedCollection.iterator();
		while(formatIterator.hasNext()){
			numberModel.addElement((String)formatIterator.next());
		}
		dateModel = new DefaultListModel();
		formatedCollection = SendmailFormats.formatDates(now);
		formatIterator = formatedCollection.iterator();
		while(formatIterator.hasNext()){
			dateModel.addElement((String)formatIterator.next());
		}
		timeModel = new DefaultListModel();
		formatedCollection = SendmailFormats.formatTimes(now);
		formatIterator = formatedCollection.iterator();
		while(formatIterator.hasNext()){
			timeModel.addElement((String)formatIterator.next());
		}
		dateTimeModel = new DefaultListModel();
		formatedCollection = SendmailFormats.formatDateTimes(now);
		formatIterator = formatedCollection.iterator();
		while(formatIterator.hasNext()){
			dateTimeModel.addElement((String)formatIterator.next());
		}
	}
	public void addListeners(){
		final Date now = new Date();
		categoryList.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				// Space on the category list moves focus to the value field; the request is queued
				// so it runs after the key event is finished.
				if((e.getKeyCode() == KeyEvent.VK_SPACE) && categoryList.hasFocus() && !categoryList.isSelectionEmpty()){
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							valuePanel.getValueField().requestFocus();
						}
					});
				}
			}
		});
		typeList.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				// Any selection in the sample list is undone at once, so the list only displays
				// examples and never holds a choice. Clearing fires this listener again, but by
				// then there is nothing left to clear.
				typeList.clearSelection();
				typeList.revalidate();
				typeList.repaint();
			}
		});
		categoryList.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				// the selection is cleared while the categories are refilled
				if(categoryList.getSelectedValue() == null) return;
				// Labels are compared with the same translated strings used to fill the model, so
				// matching works in whatever language Messages returns.
				if(categoryList.getSelectedValue().equals(Messages.translate("AddValueToStatement.Text"))){
					currentModel = textModel;
					valueKind = "Text";
					valuePanel.setQuotesForType(valueKind);
					firePropertyChange("panelChanged", false, true);
				}
				if(categoryList.getSelectedValue().equals(Messages.translate("AddValueToStatement.Number"))){
						currentModel = numberModel;
						valueKind = "Number";
						valuePanel.setQuotesForType(valueKind);
						firePropertyChange("panelChanged", false, true);
				}
				if(categoryList.getSelectedValue().equals(Messages.translate("AddValueToStatement.Date"))){
					currentModel = dateModel;
					valueKind = "Date";
					valuePanel.setQuotesForType(valueKind);
					firePropertyChange("panelChanged", false, true);
				}
				if(categoryList.getSelectedValue().equals(Messages.translate("AddValueToStatement.Time"))){
					currentModel = timeModel;
					valueKind = "Date";
					valuePanel.setQuotesForType(valueKind);
					firePropertyChange("panelChanged", false, true);
				}
				if(categoryList.getSelectedValue().equals(Messages.translate("AddValueToStatement.Date_and_Time"))){
					currentModel = dateTimeModel;
					valueKind = "Date";
					valuePanel.setQuotesForType(valueKind);
					firePropertyChange("panelChanged", false, true);
				}
				
				// If no branch matched, currentModel is unchanged and the sample list keeps
				// showing it.
				typeList.setModel(currentModel);	
				typeList.revalidate();
				typeList.repaint();
			}
		});
	}
public void buildUi(){
	setLayout(new BorderLayout());
	JLabel label = new JLabel(Messages.translate("AddValueToStatement.Choose_the_format"));
	// TypePanel panel
	JPanel typePanel = new JPanel(new BorderLayout());
	
	// Category list
	categoryList = new JList();
	// Starts empty; setActive fills it on each activation.
	categoryModel = new DefaultListModel();
	
	categoryList.setModel(categoryModel);

	categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	typePanel.add(new JLabel(Messages.translate("AddValueToStatement.Format_category") + ":"), BorderLayout.NORTH);
	typePanel.add(new JScrollPane(categoryList));

	// List of the supported types of the chosen category
	JPanel baseListPanel = new JPanel(new BorderLayout());
	baseListPanel.setBorder(new EmptyBorder(0,6,0,0));
	typeList = new JList();
	baseListPanel.add(new JLabel(Messages.translate("AddValueToStatement.Supported_type") + ":"), BorderLayout.NORTH );
	baseListPanel.add(new JScrollPane(typeList));
	
	// Fuse all lists
	JPanel listPanel = new JPanel(new BorderLayout());
	listPanel.setBorder(new EmptyBorder(10,0,0,0));
	listPanel.add(typePanel, BorderLayout.WEST);
	listPanel.add(baseListPanel, BorderLayout.CENTER);
	valuePanel = new StatementLinePanel(this);

	// Add the components
	add(label, BorderLayout.NORTH);
	add(listPanel, BorderLayout.CENTER);
	add(valuePanel, BorderLayout.SOUTH);	
	// The model is still empty here, so this selection has no effect. valueKind, the quotes and
	// the sample list are set directly to Text instead, before any listener is attached.
	categoryList.setSelectedIndex(0);
	valueKind = "Text";
	valuePanel.setQuotesForType(valueKind);
	typeList.setModel(textModel);
	typeList.revalidate();
	typeList.repaint();
  }
}
