/*
 * Lets the user describe how an import file is laid out: the column delimiter, the text delimiter
 * and whether the first row is a header. A preview table shows the result. On activation it reads
 * the current choices from the CsvImporter session of the wizard's shared ImportTableModel and
 * mirrors them in the controls. User changes are sent as the property changes
 * "delimiterCharacter", "textDelimiterCharacter" and "firstLineMetaData". The table model hears
 * them because it is registered as a listener, and it passes each event to its session. The radio
 * buttons and the key listener of the "other" field both feed into selectDelimiter.
 */
package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.inxmail.Messages;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;

/**
 * This panel is responsible for capturing information about the file delimiter
 * and other file information.
 * 
 * @see WizardPanel
 * @see PreviewTable
 */
public class FileStructurePanel extends WizardPanel implements ImportConstants {
	private int previewRows = 10;
	private ButtonGroup delimiterGroup;
	private JRadioButton tabRadio;
	private JRadioButton commaRadio;
	private JRadioButton spaceRadio;
	private JRadioButton semicolonRadio;
	private JRadioButton otherRadio;
	/**
	 * Package visible because OtherDelimiterKeyListener reads its text; textDelimiterCombo is
	 * package visible for DelimiterFocusListener in the same way.
	 */
	JTextField otherDelimiterField;
	private JCheckBox containsHeaderCheck;
	JComboBox textDelimiterCombo;

	/**
	 * Stays null until the first setActive(true), which takes it from the wizard property
	 * "importTableModel".
	 */
	private ImportTableModel tableModel;
	private TableColumnModel columnModel;
	private JTable previewTable;

	/**
	 * Constructor
	 * 
	 * @param newWizard
	 */
	public FileStructurePanel(Wizard newWizard) {
		super(newWizard);
		buildComponents();
	}

	/**
	 * @see WizardPanel#canProceed()
	 */
	public boolean canProceed() {
		// Every combination of settings is accepted, so the wizard can always move on from this
		// panel.
		return true;
	}

	/**
	 * @see WizardPanel#setActive(boolean)
	 * @param b
	 *            Boolean to indicate whether the WizardPanel is active (visible
	 *            and displayed).
	 */
	public void setActive(boolean b) {
		if (b) {
			// The model is fetched and registered only once; without this check each activation
			// would add it as a listener again, and it would then receive every change several
			// times.
			if (tableModel == null) {
				tableModel = (ImportTableModel) getWizard().getProperty(
						"importTableModel");
				addPropertyChangeListener(tableModel);
				previewTable.setModel(tableModel);
				previewTable.setColumnModel((TableColumnModel) getWizard()
						.getProperty("tableColumnModel"));
			}
			// The model's session must be a CsvImporter, or this cast throws ClassCastException.
			String delimiter = ((CsvImporter) tableModel.getSession())
					.getDelimiter();
			// if delimiter is anything but the radiobuttons, the other field
			// will contain the character.
			if (delimiter.equals("\t")) {
				tabRadio.setSelected(true);
			} else if (delimiter.equals(",")) {
				commaRadio.setSelected(true);
			} else if (delimiter.equals(" ")) {
				spaceRadio.setSelected(true);
			} else if (delimiter.equals(";")) {
				semicolonRadio.setSelected(true);
			} else {
				// Any delimiter without its own button, such as "|", selects otherRadio and is
				// shown in the field. setSelected fires no action event, so selectDelimiter is not
				// called and no delimiter change is sent; only otherRadio's item listener runs and
				// shows the field.
				otherRadio.setSelected(true);
				otherDelimiterField.setText(delimiter);
				otherDelimiterField.selectAll();
			}
			// set other values.
			textDelimiterCombo.setSelectedItem(((CsvImporter) tableModel
					.getSession()).getTextDelimiter());
			// reverse value of first line meta data; the click below toggles
			// it back and fires the change
			containsHeaderCheck.setSelected(!((CsvImporter) tableModel
					.getSession()).isFirstLineMetaData());
			// The click also reaches radioListener, which ignores it because its source is not a
			// radio button.
			containsHeaderCheck.doClick();
		}
		// Runs only after the controls are synchronised, so they show the session's values when
		// the panel becomes active.
		super.setActive(b);
	}

	/**
	 * Receives either a radio button's action command or the first character typed into the other
	 * field. Input from the field is always one character, so only otherRadio's command can equal
	 * "Other".
	 */
	final void selectDelimiter(String selectedDelimiter) {
		if (selectedDelimiter.equals("Other")) {
			// Focus goes to the text field for entering the character.
			otherDelimiterField.requestFocus();
			// keyListener will fire on key released. The text will have changed
			// and the content can be set. No additional work here.
		} else {
			// update text field
			if (otherRadio.isSelected()) {
				// The field is reduced to the one character in use: typing "|x" leaves "|" in the
				// field and sends "|" as the delimiter.
				otherDelimiterField.setText(selectedDelimiter);
				otherDelimiterField.selectAll();
				// A null old value makes the event fire even when the delimiter has not changed.
				firePropertyChange("delimiterCharacter", null,
						selectedDelimiter);
			} else {
				// clear the field as it is unselected
				otherDelimiterField.setText("");
				// Nothing is sent for "Other" itself; the session learns the new delimiter only
				// when a character is typed.
				firePropertyChange("delimiterCharacter", null,
						selectedDelimiter);
			}
		}

	}

	/**
	 * Shared by the radio buttons, the header checkbox and the text delimiter combo, but only
	 * radio button events get past the instanceof test.
	 */
	class RadioActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof JRadioButton) {
				selectDelimiter(e.getActionCommand());
			}

		}// eof action performed

	}// eof listener class

	/** Helper */
	private void buildComponents() {

		setLayout(new BorderLayout());
		add(new JLabel(Messages.translate("ImportDetailWizardPanel.Source_File_Structure")), //$NON-NLS-1$
				BorderLayout.NORTH);

		// description panel
		String description = Messages.translate("ImportDetailWizardPanel.Character_separating_the_columns");
		DescriptionTextArea firstLineLabel = new DescriptionTextArea(description);
		// add listeners
		RadioActionListener radioListener = new RadioActionListener();

		JPanel pRadio = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tabRadio = new JRadioButton(Messages.translate("ImportDetailWizardPanel.Tabulator_Text"), false);
		// Each action command is the delimiter itself, so selectDelimiter gets the character with
		// no lookup; "Other" below is the marker it tests for.
		tabRadio.setActionCommand("\t");
		tabRadio.setToolTipText(Messages.translate("ImportDetailWizardPanel.Tabulator_Text.ToolTip"));
		tabRadio.addActionListener(radioListener);
		tabRadio.setMnemonic(Messages.getMnemonic("ImportDetailWizardPanel.Tabulator_Text.mnemonic"));
		commaRadio = new JRadioButton(Messages.translate("ImportDetailWizardPanel.Comma_Text"), false);
		commaRadio.setActionCommand(",");
		commaRadio.setToolTipText(Messages.translate("ImportDetailWizardPanel.Comma_Text.ToolTip"));
		commaRadio.addActionListener(radioListener);
		commaRadio.setMnemonic(Messages.getMnemonic("ImportDetailWizardPanel.Comma_Text.mnemonic"));
		spaceRadio = new JRadioButton(Messages.translate("ImportDetailWizardPanel.Space_Text"), false);
		spaceRadio.setActionCommand(" ");
		spaceRadio.setToolTipText(Messages.translate("ImportDetailWizardPanel.Space_Text.ToolTip"));
		spaceRadio.addActionListener(radioListener);
		spaceRadio.setMnemonic(Messages.getMnemonic("ImportDetailWizardPanel.Space_Text.mnemonic"));
		semicolonRadio = new JRadioButton(Messages.translate("ImportDetailWizardPanel.Semicolon_Text"), false);
		semicolonRadio.setActionCommand(";");
		semicolonRadio.setToolTipText(Messages.translate("ImportDetailWizardPanel.Semicolon_Text.ToolTip"));
		semicolonRadio.addActionListener(radioListener);
		semicolonRadio.setMnemonic(Messages.getMnemonic("ImportDetailWizardPanel.Semicolon_Text.mnemonic"));
		otherRadio = new JRadioButton(Messages.translate("ImportDetailWizardPanel.Other_Text"), false);
		otherRadio.setActionCommand("Other");
		otherRadio.setToolTipText(Messages.translate("ImportDetailWizardPanel.Other_Text.ToolTip"));
		otherRadio.addActionListener(radioListener);
		otherRadio.setMnemonic(Messages.getMnemonic("ImportDetailWizardPanel.Other_Text.mnemonic"));
		// Exactly one of the five can be selected. None is selected until setActive picks one from
		// the session.
		delimiterGroup = new ButtonGroup();
		delimiterGroup.add(tabRadio);
		delimiterGroup.add(commaRadio);
		delimiterGroup.add(spaceRadio);
		delimiterGroup.add(semicolonRadio);
		delimiterGroup.add(otherRadio);
		// One column wide and hidden until otherRadio is selected.
		otherDelimiterField = new JTextField(1);
		otherDelimiterField.setVisible(false);
		// add delimiter capture
		otherDelimiterField.setToolTipText(Messages.translate("ImportDetailWizardPanel.Other_TextField.ToolTip"));
		otherDelimiterField
				.addKeyListener(new OtherDelimiterKeyListener(this));

		pRadio.add(tabRadio);
		pRadio.add(commaRadio);
		pRadio.add(spaceRadio);
		pRadio.add(semicolonRadio);
		pRadio.add(otherRadio);
		pRadio.add(otherDelimiterField);
		otherRadio.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// State change 1 is ItemEvent.SELECTED, so the field shows only while otherRadio
				// is chosen; doLayout places it in the row.
				otherDelimiterField.setVisible(e.getStateChange() == 1);
				pRadio.doLayout();
			}
		});

		JPanel quoteAndHeaderPanel = new JPanel(new FlowLayout(
				FlowLayout.LEFT));
		containsHeaderCheck = new JCheckBox(Messages.translate("ImportDetailWizardPanel.Row_Contains"));
		containsHeaderCheck.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				// The old value is always the negation of the new one, so the event is never
				// suppressed as unchanged.
				boolean contains = (e.getStateChange() == 1);
				FileStructurePanel.this.firePropertyChange(
						"firstLineMetaData", !contains, contains);
			}

		});
		containsHeaderCheck.setToolTipText(Messages.translate("ImportDetailWizardPanel.Row_Contains.ToolTip"));
		containsHeaderCheck.addActionListener(radioListener);
		containsHeaderCheck.setMnemonic(KeyEvent.VK_F);
		quoteAndHeaderPanel.add(containsHeaderCheck);
		JLabel quotesLabel = new JLabel(Messages.translate("ImportDetailWizardPanel.Text_Delimiter"));
		quotesLabel.setFont(containsHeaderCheck.getFont());
		quotesLabel.setForeground(containsHeaderCheck.getForeground());
		quoteAndHeaderPanel.add(quotesLabel);
		textDelimiterCombo = new JComboBox();
		// The first entry is a translated label for "no text delimiter". The item listener
		// replaces it before the value reaches the session.
		textDelimiterCombo.addItem(Messages.translate("ImportDetailWizardPanel.NONE_delimiter"));
		textDelimiterCombo.addItem("'");
		textDelimiterCombo.addItem("\"");

		textDelimiterCombo.setToolTipText(Messages.translate("ImportDetailWizardPanel.Text_Delimiter.ToolTip"));
		textDelimiterCombo.addActionListener(radioListener);
		textDelimiterCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				String delimiter = (String) e.getItem();
				if (((String) e.getItem())
						.equals(Messages.translate("ImportDetailWizardPanel.NONE_delimiter"))) {
					// "{none}" is sent in place of the translated label, so the session gets the
					// same value in every language.
					delimiter = "{none}";
				}
				FileStructurePanel.this.firePropertyChange(
						"textDelimiterCharacter", null, delimiter);
			}

		});
		quotesLabel.setLabelFor(textDelimiterCombo);
		quotesLabel.setDisplayedMnemonic(KeyEvent.VK_D);
		// Opens the combo's popup as soon as it gains focus.
		textDelimiterCombo.addFocusListener(new DelimiterFocusListener(this));

		quoteAndHeaderPanel.add(textDelimiterCombo);

		// create preview table.
		previewTable = new PreviewTable(this);
		previewTable.setToolTipText(Messages.translate("Basic.Import_Preview"));
		previewTable.setBackground(Color.white);
		// Columns keep their widths, and the scroll pane scrolls sideways when they are too wide.
		previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Columns cannot be dragged, so the order on screen stays the model's order.
		previewTable.getTableHeader().setReorderingAllowed(false);
		JScrollPane sp = new JScrollPane(previewTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// fix the height of the scrollpane
		sp.setPreferredSize(new Dimension(0, 130));
		// Stacks the description, delimiter row, checkbox and combo row, and preview from top to
		// bottom, with a 3-pixel gap above the preview.
		Container container = Box.createVerticalBox();
		container.add(firstLineLabel);
		container.add(pRadio);
		container.add(quoteAndHeaderPanel);
		container.add(Box.createVerticalStrut(3));
		container.add(sp);
		add(container);
	}

}
