package de.dordedor.inxmail.client.wizard;

import de.dordedor.awt.ProgressBarDialog;
import de.dordedor.awt.SwingWorker;
import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.ExportWizardPage;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.client.wizard.export.ExportConstants;
import de.dordedor.inxmail.client.wizard.export.ExportFileNamePanel;
import de.dordedor.wizard.TextWizardPanel;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardDialog;
import de.dordedor.wizard.WizardPanel;

import java.awt.Component;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *
 * This class is responsible for the 'Export'-feature of inxmail.
 *
 */
public class ExportWizardDialog extends WizardDialog implements ExportConstants, PropertyChangeListener {

	// The object to export
	ExportWizardPage exportObject;
	private Wizard wizard;
    ExportFileNamePanel exportPanel;
    private HelpBroker helpBroker;

    /**
     * Modal dialog. The help key is bound only when a help broker is registered under HELP_BROKER.
     */
    public ExportWizardDialog(Frame frame, ExportWizardPage exportObject) {
        super(frame, Messages.translate("ExportWizardDialog.HeaderTitle"));
        this.exportObject = exportObject;
        setModal(true);
        helpBroker = (HelpBroker) Messages.get("HELP_BROKER");
        if (helpBroker != null) {
            helpBroker.enableHelpKey(getRootPane(), "inxmail.mitglieder_tabelle.export", null);
        }
        // This must run after helpBroker is assigned, because createWizard adds the help button
        // only when helpBroker is non-null.
        wizard = createWizard();
        setWizard(wizard);
    }

	/**
	 * The method createWizard initializes the wizard.
	 * 
	 * @return Wizard the wizard used for the export.
	 */
	private Wizard createWizard() {
		Wizard wizard = new Wizard();

        if (helpBroker != null) {
            JButton button = new JButton(Messages.translate("Basic.Help"));
            button.setMnemonic(Messages.getMnemonic("Basic.Help"));
            helpBroker.enableHelpOnButton(button, "inxmail.mitglieder_tabelle.export", null);
            button.addActionListener(new CSH.DisplayHelpFromSource(helpBroker));
            wizard.setAdditionalComponent(button);
        }

		/**
		 * Initialize Headline, Wizard-Texts and Labels. For every exportObject,
		 * there is a different Headline etc., that's why these have to be
		 * initialized here and not in the properties-file
		 *
		 */
		// the table - Headline
		String exportTitle = Messages.translateFormat("ExportWizardDialog.Export", exportObject.getExportObjectName());
		// the wizard - text
		String table = exportObject.getExportObjectName().toLowerCase();
		// In the German locale the first letter is upper-cased, as German nouns are capitalised
		// (e.g. "mitglieder" becomes "Mitglieder"). This requires a non-empty export object name,
		// since substring(0, 1) throws on an empty string.
		if (Locale.getDefault().equals(Locale.GERMANY)) {
			table = new StringBuffer().append(table.substring(0, 1).toUpperCase()).append(table.substring(1)).toString();
		}		
		String wizardText = Messages.translateFormat("ExportWizardDialog.Wizard_helps", table);
        WizardPanel firstPanel = new TextWizardPanel(wizard, exportTitle, wizardText);
        exportPanel = new ExportFileNamePanel(wizard, exportObject);
        // The dialog listens to the file name panel. propertyChange turns a "buttonPressed" event
        // from it into abortExport.
        exportPanel.addPropertyChangeListener(this);
        firstPanel.addNextPanel(exportPanel);        
		wizard.setFirstPanel(firstPanel);
		return wizard;
	}

	/**
	 * The method cancel disposes this dialog and cancels the wizard.
	 */
	public void cancel() {
		// The dialog is disposed before the wizard's own cancel handling runs.
		this.dispose();
		super.cancel();
	}

	/**
	 * The method finish starts the export of the object.
	 */
	public void finish() {
		/**
		 * Runs the export later on the event dispatch thread
		 */
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				runExport();
			}
		});
		// super.finish() runs before runExport, because the export is only queued on the event
		// dispatch thread.
		super.finish();
	}

	/**
	 * The method runExport does a number of useful things <br>
	 * - creates the specified file, if it doesn't exist yet. If it does exist
	 * if pops up a dialog to ask for confirm or reselect <br>
	 * - does the user to switch to the export process on success where you can
	 * watch a progress-bar and you can abort the process <br>
	 */
	private void runExport() {
		Component parent = getParent();
		try {
			File file = new File(exportPanel.getFileName());
			// createNewFile returns false when the file already exists. It creates an empty file
			// otherwise, and an IOException goes to the catch block below.
			boolean success = file.createNewFile();
			if (!success) {
				int n =
					JOptionPane.showConfirmDialog(
						parent,
						Messages.translateFormat(
							"ExportWizardDialog.File_Already_Exists",
							new StringBuffer().append("'").append(exportPanel.getFileName()).append("'").toString()),
						Messages.translate("ExportWizardDialog.Filename_Already_Exists"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				// Any answer other than Yes, including closing the dialog, sends the user back to
				// choose a file name, and nothing is exported.
				if (n != JOptionPane.YES_OPTION) {
					this.exportPanel.selectFileName();
				} else {
					/** Yes - overwrite file **/
					success = true;
				}
			}
			if (success) {
                // Store file name in properties
                ((Properties) Messages.get("inxmail.properties")).put("lastExportFileName", this.exportPanel.getFileName());
                // Start process
				final ProgressBarDialog dialog =
					new ProgressBarDialog(
						(Frame) getParent(),
						Messages.translateFormat("ExportWizardDialog.Exporting", exportObject.getExportObjectName()),
						Messages.translate("ExportWizardDialog.Abort_Export"),
						exportObject.getMaxProgressValue(),
						exportObject.getProgressIncrement());
                // The progress dialog's change support is published only while the export runs.
                // finished() removes it again.
                Messages.put("exportPropertyChangeSupport", dialog.getPropertyChangeSupport());
                // The abort button of the progress dialog fires "buttonPressed", which
                // propertyChange turns into abortExport.
                dialog.addPropertyChangeListener(this);
				SwingWorker worker = new SwingWorker(1) {
					private ChainableException exportError;
					public Object construct() {
						try {
							// A ChainableException is kept rather than shown here, so that
							// finished() can report it after the progress dialog is closed.
							exportObject.doExport(exportPanel.getFileName(), CSV_FORMAT);
						} catch (ChainableException ce) {
							ce.printStackTrace();
							exportError = ce;
						}
						return null;
					}
					public void finished() {
                        ((PropertyChangeSupport) Messages.get("systemPropChgEventSupport"))
                                .firePropertyChange("exportInProgressProperty",
                                    true, false);
						// The progress dialog is closed before any error message, so the error box
						// is not hidden behind it.
						dialog.dispose();
                        Messages.remove("exportPropertyChangeSupport");
						if (exportError != null) {
							JOptionPane.showMessageDialog(
								ExportWizardDialog.this.getParent(),
								exportError.getLocalizedMessage(),
								Messages.translateFormat("ExportWizardDialog.Exporting", exportObject.getExportObjectName()),
								JOptionPane.ERROR_MESSAGE);
						}
					}
				};
				// The worker is started before the progress dialog is shown, so the export runs
				// while the dialog is visible.
				worker.start();
				dialog.setVisible(true);
				setVisible(false);
			}
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(
				parent,
				Messages.translateFormat(
					"ExportWizardDialog.Could_not_create_file",
					new StringBuffer().append("'").append(exportPanel.getFileName()).append("'").toString()),
				Messages.translate("ExportWizardDialog.Error_Creating_File"),
                                JOptionPane.WARNING_MESSAGE);
			// After a file creation error the user is sent back to choose another name.
			this.exportPanel.selectFileName();
		}
	}

    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        // The file name panel and the progress dialog both register this listener. A
        // "buttonPressed" event from either aborts the export, and all other properties are
        // ignored.
        if (propertyName.equals("buttonPressed")) {
            this.exportObject.abortExport();
        }
    }
}
