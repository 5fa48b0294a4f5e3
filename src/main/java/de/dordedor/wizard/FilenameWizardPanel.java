/*
 * Wizard page with a text field and a browse button for a file name. The browse button opens a
 * file chooser and writes the chosen path into the field. The field's text is stored in the wizard
 * under "choosen-file" when the panel is deactivated and again on finish. canProceed always allows
 * going on, so a missing file does not block the wizard here; isFileValid tests the file
 * separately.
 */
package de.dordedor.wizard;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Wizard panel to choose a file: a file name field with a browse button.
 * The file name is kept in the wizard property "choosen-file". Texts come
 * from the UIManager keys "FilenameWizardPanel.headerText",
 * "FilenameWizardPanel.textFieldToolTipText" and
 * "FilenameWizardPanel.buttonToolTipText".
 */
public class FilenameWizardPanel extends WizardPanel {

	private static final String FILENAME_PROPERTY = "choosen-file";

	private JTextField filenameField;

	public FilenameWizardPanel(Wizard wizard) {
		super(wizard);
		buildUi();
	}

	/**
	 * @return the file name entered, never null.
	 */
	public String getFilename() {
		return filenameField.getText();
	}

	/**
	 * @return true if the file name denotes an existing, readable file.
	 */
	public boolean isFileValid() {
		File file = new File(getFilename());
		// False for directories, for missing files and for files without read permission.
		return file.isFile() && file.canRead();
	}

	public boolean canProceed() {
		return true;
	}

	public void setActive(boolean active) {
		if (active) {
			// Focus is requested later on the event thread, after the current activation has
			// finished.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					filenameField.requestFocus();
				}
			});
		} else {
			// Leaving the panel saves the file name in the wizard, where it can be read under
			// "choosen-file".
			getWizard().addProperty(FILENAME_PROPERTY, getFilename());
		}
	}

	public void finishPressedNotify() {
		// Saves the name again when the wizard finishes.
		getWizard().addProperty(FILENAME_PROPERTY, getFilename());
	}

	private void browse() {
		JFileChooser chooser = new JFileChooser();
		File file = new File(getFilename());
		// An empty field leaves the chooser at its default directory. Otherwise it opens at the
		// file, made absolute so that a relative name resolves against the working directory.
		if (getFilename().length() > 0) {
			chooser.setSelectedFile(file.getAbsoluteFile());
		}
		// Cancelling the chooser leaves the field unchanged.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			filenameField.setText(chooser.getSelectedFile().getPath());
		}
	}

	private void buildUi() {
		setLayout(new BorderLayout(0, 6));
		add(new JLabel(UIManager.getString("FilenameWizardPanel.headerText")), BorderLayout.NORTH);

		filenameField = new JTextField(25);
		filenameField.setToolTipText(UIManager.getString("FilenameWizardPanel.textFieldToolTipText"));
		firePanelChangedOnEdit(filenameField);

		JButton browseButton = new JButton("...");
		browseButton.setToolTipText(UIManager.getString("FilenameWizardPanel.buttonToolTipText"));
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browse();
			}
		});

		JPanel fieldPanel = new JPanel(new BorderLayout(5, 0));
		fieldPanel.add(filenameField, BorderLayout.CENTER);
		fieldPanel.add(browseButton, BorderLayout.EAST);

		JPanel northPanel = new JPanel(new BorderLayout());
		// Placing the field panel at NORTH of a nested panel keeps it at its preferred height
		// instead of stretching it to fill the center.
		northPanel.add(fieldPanel, BorderLayout.NORTH);
		add(northPanel, BorderLayout.CENTER);
	}
}
