/*
 * Builds a find dialog whose Next and Previous presses are passed on to the registered listeners
 * as ActionEvents with the dialog as source, and those listeners read the search text and options
 * back through the getters. The constructor must build the content before pack() and must pack
 * before positioning. Cancel only hides the dialog without disposing it, so it can be shown again
 * with its text and checkbox states kept.
 */
package de.dordedor.awt;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * A non-modal search dialog with a search text, the options "match case" and
 * "whole word" and buttons to find the next or previous match. The search
 * itself is done by the listeners registered with addFindDialogListener(),
 * which receive the action commands "nextButtonPressed" and
 * "previousButtonPressed".
 *
 * The texts are taken from the UIManager keys "FindDialog.Find",
 * "FindDialog.Match_case", "FindDialog.Whole_word", "FindDialog.Next",
 * "FindDialog.Previous" and "FindDialog.Cancel"; mnemonics from the same keys
 * with ".mnemonic" appended.
 */
public class FindDialog extends JDialog {

	private static final String NEXT_COMMAND = "nextButtonPressed";

	private static final String PREVIOUS_COMMAND = "previousButtonPressed";

	/**
	 * Handled inside the dialog and never forwarded, so listeners only ever see the next and
	 * previous commands.
	 */
	private static final String CANCEL_COMMAND = "cancelButtonPressed";

	private JTextField searchField;

	private JCheckBox matchCaseBox;

	private JCheckBox wholeWordBox;

	/**
	 * Raw Vector of ActionListener; adding the same listener twice makes it run twice per press,
	 * and no removal method exists.
	 */
	private Vector listeners = new Vector();

	public FindDialog(Frame owner, String title) {
		// The last argument false makes the dialog non-modal, so the owner window stays usable
		// while the dialog is open.
		super(owner, title, false);
		buildUi();
		// pack() sizes the dialog from the content built just before; calling it earlier would
		// give an empty, tiny window.
		pack();
		// Uses the packed size to center over the owner, so it has to come after pack().
		setLocationRelativeTo(owner);
	}

	private void buildUi() {
		searchField = new JTextField(20);

		// The appended blank keeps the label text from touching the field; setLabelFor ties the
		// label to the field for accessibility.
		JLabel findLabel = new JLabel(getString("FindDialog.Find", "Find") + " ");
		findLabel.setLabelFor(searchField);

		matchCaseBox = new JCheckBox(getString("FindDialog.Match_case", "Match case"));
		// getMnemonic yields ' ' when the key is missing or empty.
		matchCaseBox.setMnemonic(getMnemonic("FindDialog.Match_case.mnemonic"));
		wholeWordBox = new JCheckBox(getString("FindDialog.Whole_word", "Whole word"));
		wholeWordBox.setMnemonic(getMnemonic("FindDialog.Whole_word.mnemonic"));

		JPanel searchPanel = new JPanel(new BorderLayout());
		searchPanel.add(findLabel, BorderLayout.WEST);
		searchPanel.add(searchField, BorderLayout.CENTER);

		JPanel optionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		optionPanel.add(matchCaseBox);
		optionPanel.add(wholeWordBox);

		JPanel inputPanel = new JPanel(new BorderLayout(0, 6));
		inputPanel.add(searchPanel, BorderLayout.NORTH);
		inputPanel.add(optionPanel, BorderLayout.CENTER);

		// One listener serves all three buttons and dispatches by action command: cancel hides the
		// dialog, and any other command is forwarded unchanged to fireFindDialogEvent.
		ActionListener buttonListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (CANCEL_COMMAND.equals(e.getActionCommand()))
					setVisible(false);
				else
					fireFindDialogEvent(e.getActionCommand());
			}
		};

		JButton nextButton = new JButton(getString("FindDialog.Next", "Next"));
		nextButton.setMnemonic(getMnemonic("FindDialog.Next.mnemonic"));
		nextButton.setActionCommand(NEXT_COMMAND);
		nextButton.addActionListener(buttonListener);

		JButton previousButton = new JButton(getString("FindDialog.Previous", "Previous"));
		previousButton.setMnemonic(getMnemonic("FindDialog.Previous.mnemonic"));
		previousButton.setActionCommand(PREVIOUS_COMMAND);
		previousButton.addActionListener(buttonListener);

		JButton cancelButton = new JButton(getString("FindDialog.Cancel", "Cancel"));
		cancelButton.setActionCommand(CANCEL_COMMAND);
		cancelButton.addActionListener(buttonListener);

		// One column of equal-sized buttons; putting it NORTH in buttonBox keeps the buttons at
		// their preferred height instead of stretching them to the dialog height.
		JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 0, 5));
		buttonPanel.add(nextButton);
		buttonPanel.add(previousButton);
		buttonPanel.add(cancelButton);
		JPanel buttonBox = new JPanel(new BorderLayout());
		buttonBox.add(buttonPanel, BorderLayout.NORTH);

		JPanel contentPane = new JPanel(new BorderLayout(12, 0));
		contentPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
		contentPane.add(inputPanel, BorderLayout.CENTER);
		contentPane.add(buttonBox, BorderLayout.EAST);
		setContentPane(contentPane);
		// Makes Enter in the search field act like pressing Next.
		getRootPane().setDefaultButton(nextButton);

		addWindowListener(new WindowAdapter() {
			// Runs on every activation, so the previous search text is selected and typing
			// replaces it.
			public void windowActivated(WindowEvent e) {
				searchField.selectAll();
				searchField.requestFocus();
			}
		});
	}

	private static String getString(String key, String defaultValue) {
		// Returns the default whenever the UIManager has no string for the key.
		String value = UIManager.getString(key);
		return value != null ? value : defaultValue;
	}

	private static char getMnemonic(String key) {
		String value = UIManager.getString(key);
		// Only the first character of the value is used, for example "Next" gives 'N'.
		return value != null && value.length() > 0 ? value.charAt(0) : ' ';
	}

	/**
	 * Registers a listener that is told when a find button is pressed.
	 */
	public void addFindDialogListener(ActionListener listener) {
		listeners.addElement(listener);
	}

	private void fireFindDialogEvent(String command) {
		// The dialog is the event source, so a listener can cast it and call getSearchString and
		// the option getters.
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		// Iterates over a copy, so a listener that adds listeners during dispatch does not change
		// this pass; new listeners are called from the next press on.
		Vector targets = (Vector) listeners.clone();
		for (int i = 0; i < targets.size(); i++)
			((ActionListener) targets.elementAt(i)).actionPerformed(event);
	}


	/**
	 * Each getter reads the widget state at the moment of the call and stores nothing.
	 */
	public String getSearchString() {
		return searchField.getText();
	}

	public boolean isMatchCaseSelected() {
		return matchCaseBox.isSelected();
	}

	public boolean isMatchWholeWordSelected() {
		return wholeWordBox.isSelected();
	}
}
