/*
 * Runs the import wizard and then the import itself. The wizard's shared properties carry the
 * session under "importTableModel", the target list under "listContext" and the duplicate mode
 * between the panels and finish. The session type (CSV or ODBC) decides which panels are visited
 * and which importer finish builds. Finish hands the importer to an ImportProgressDialog and runs
 * persistence on a SwingWorker, while Messages serves as a global registry for the change supports
 * used during the run. Abort events from the progress dialog reach propertyChange and interrupt
 * that worker.
 */
package de.dordedor.inxmail.client.wizard;

import de.dordedor.awt.SwingWorker;
import de.dordedor.business.PersistentBOContainer;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.inxmail.client.wizard.importer.AbstractImporter;
import de.dordedor.inxmail.client.wizard.importer.CsvImporter;
import de.dordedor.inxmail.client.wizard.importer.CsvFileImporter;
import de.dordedor.inxmail.client.wizard.importer.EMailFieldPanel;
import de.dordedor.inxmail.client.wizard.importer.FileStructurePanel;
import de.dordedor.inxmail.client.wizard.importer.ImportConstants;
import de.dordedor.inxmail.client.wizard.importer.ImportFilenamePanel;
import de.dordedor.inxmail.client.wizard.importer.ImportPreviewPanel;
import de.dordedor.inxmail.client.wizard.importer.ImportSettings;
import de.dordedor.inxmail.client.wizard.importer.ImportTableModel;
import de.dordedor.inxmail.client.wizard.importer.LogFileDialog;
import de.dordedor.inxmail.client.wizard.importer.MemberConflictPanel;
import de.dordedor.inxmail.client.wizard.importer.OdbcAddressImporter;
import de.dordedor.inxmail.client.wizard.importer.OdbcImporter;
import de.dordedor.inxmail.client.wizard.importer.ImportProgressDialog;
import de.dordedor.inxmail.client.wizard.importer.SelectFieldsPanel;
import de.dordedor.wizard.Condition;
import de.dordedor.wizard.TextWizardPanel;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardDialog;
import de.dordedor.wizard.WizardPanel;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * 
 * This class is responsible for the 'Import'-feature of inxmail.
 * 
 */
public class ImportWizardDialog
	extends WizardDialog
	implements SystemConstants, ImportConstants, PropertyChangeListener {

    /**
     * Target list; stored in the wizard as "listContext" at creation and read back from there in
     * finish.
     */
    ListContext listContext;
    LogFileDialog logDialog;

    /**
     * Owner frame, reused as the parent of the progress dialog and the log dialog.
     */
    private Frame parent;
    /**
     * Set in finish from the "LOG_FILE_IMPORT" property, defaulting to "import.log"; showLog reads
     * it, so it is null until finish has run.
     */
    private String logFileName;
    /**
     * Created in finish; abortImport depends on finish having assigned it.
     */
    private SwingWorker importWorker;
    private HelpBroker helpBroker;

    public ImportWizardDialog(Frame parent, ListContext listContext) {
		super(parent, Messages.translate("ImportWizardDialog.HeaderTitle"));
		setModal(true);
        this.parent = parent;        
        helpBroker = (HelpBroker) Messages.get("HELP_BROKER");
        if (helpBroker != null) {
            helpBroker.enableHelpKey(getRootPane(), "inxmail.mitglieder_tabelle.import", null);
        }
		// With a null list context no wizard is created or set.
		if (listContext != null) {
			this.listContext = listContext;
            setWizard(createWizard());
        }
    }

	/**
	 * The method cancel aborts this dialog and does:
	 * <ol>
	 * <li>invokes gc
	 * </ol>
	 */
	protected void cancel() {
        // A session exists only once a panel has stored "importTableModel"; cancelling before that
        // skips the reset.
        ImportTableModel tableModel = (ImportTableModel) getWizard().getProperty("importTableModel");
        if (tableModel != null) {
            tableModel.getSession().reset();
        }
		setVisible(false);
        dispose();
        // Requests collection of the session data released by reset and by dispose.
        System.gc();
    }

	/**
	 * The method finish starts the import process. A progress dialog is
	 * shown, you can choose to cancel the import-process. <br>
	 * Before the import is started, all data needed is captured from the wizard,
	 * and the session is reseted to avoid unnecessary memory-use.
	 */
	protected void finish() {
		// Relies on the panels having stored "importTableModel" before finish is reached.
		ImportSettings importSettings =
			((ImportTableModel) getWizard().getProperty("importTableModel")).getSession();
		// !!! Cast to Integer and not to int !!!
		if (getWizard().getProperty(MODE_PROPERTY) != null) {
			importSettings.setDuplicateMode((Integer) getWizard().getProperty(MODE_PROPERTY));
		}
		final AbstractImporter importer;
        // CSV sessions get a file importer; any other session gets an ODBC address importer, whose
        // constructor may fail to connect.
        if (importSettings instanceof CsvImporter) {
            importer = new CsvFileImporter(importSettings, getWizard());
        } else {
            try {
                importer = new OdbcAddressImporter(importSettings, getWizard());
            } catch (SQLException e) {
                System.err.println("problems connecting to address+ DB: " + e);
                JOptionPane.showMessageDialog((Frame) getParent(),
                        Messages.translate("ImportWizardDialog.Problems_connecting_to_db"),
                        Messages.translate("ImportWizardDialog.Connection_error"),
                        JOptionPane.ERROR_MESSAGE);
                // Leaves before the dialog is hidden, so the wizard stays open after the
                // connection error.
                return;
            }
        }
        listContext = (ListContext) getWizard().getProperty("listContext");
		final MemberRepository memberRepository =
			(MemberRepository) listContext.get("memberContainer");
		String importFileName = importSettings.getImportFileName();
		if (importer != null) {
            // The byte count is narrowed to int for the progress dialog's range.
            int fileLength = (int) importer.getFileLength();
            System.out.println("file has " + fileLength + " bytes");
			try {
                // The log file name comes from the shared application properties, the same log
                // showLog displays later.
                logFileName = ((Properties) Messages.get("inxmail.properties")).getProperty("LOG_FILE_IMPORT");
                if (logFileName == null) {
                    logFileName = "import.log";
                }
                // The value returned here goes, along with the file length, to the progress
                // dialog; an IOException here skips the whole run and shows the read-error
                // message.
                int average = importer.importLines();
                System.out.println("average is " + average);
				final ImportProgressDialog progressBar =
					new ImportProgressDialog(
                            this,
						importer,
						parent,
						Messages.translate("ImportWizardDialog.Importing"),
						importFileName,
						listContext.getName(),
                        logFileName,
                        fileLength,
                        average);
				progressBar.addPropertyChangeListener(this);
                // Published for the duration of the run and removed again in finished.
                Messages.put("importPropertyChangeSupport", progressBar.getChangeSupport());
                importWorker =
					new SwingWorker(1) {
						// Runs off the event thread: it registers the progress dialog on the
						// system change support, announces the import with a false-to-true
						// "importInProgress" event, then repopulates the repositories.
						public Object construct() {
							PropertyChangeSupport support =
								(PropertyChangeSupport) Messages.get("systemPropChgEventSupport");
							support.addPropertyChangeListener(progressBar);
							support.firePropertyChange("importInProgress", false, true);
							// The completion flag is read before repopulating and returned as the
							// worker's result.
							boolean complete = importer.isComplete();
							// Do the persistence-stuff
							try {
								// the current member repository
								((PersistentBOContainer) memberRepository).populate();
								// For a list other than the system list, the system list's member
								// repository is repopulated as well as the current one.
								if (!listContext.isSystemContext()) {
									// The system member repository
									((MemberRepository) ((ListContext) ((ListContextContainer) Messages
										.get("systemListContextContainer"))
											.findByName("system"))
												.get("memberContainer")).populate();
								}
							} catch (Exception e) {
								// Failures while repopulating are only printed; the completion
								// flag is still returned.
								e.printStackTrace();
							}
							return new Boolean(complete);
						}

						// Announces the end of the import with a true-to-false "importInProgress"
						// event, then unregisters the progress change support.
						public void finished() {
							((PropertyChangeSupport) Messages.get("systemPropChgEventSupport"))
								.firePropertyChange(
								"importInProgress",
								true,
								false);
							Messages.remove("importPropertyChangeSupport");
						}
					};
				// Reset Session
				importSettings.reset();
				System.gc();
				// Order: the session is reset, the wizard hidden, the worker started, and the
				// progress dialog shown last.
				setVisible(false);
				importWorker.start();
				progressBar.setVisible(true);
			} catch (IOException ioe) {
				// Any IOException raised in the block above, including from importLines, lands
				// here; no worker is started.
				JOptionPane.showMessageDialog(
					getParent(),
                            Messages.translate("ImportWizardDialog.Error_reading_from_file"),
                            Messages.translate("ImportWizardDialog.Error_reading_from_file"),
                        JOptionPane.WARNING_MESSAGE);
			}
		} else {
			// !!! If there isn't all data needed for import-process !!!
			System.err.println("there isn't all data needed for import-process");
		}
	}

	/**
	 * Called from propertyChange on either abort event; interrupting requires the worker created
	 * in finish.
	 */
	public void abortImport() {
        importWorker.interrupt();
    }

    /**
     * Builds a new log dialog on each call from the current logFileName; closing the window only
     * hides it.
     */
    public void showLog() {
        this.logDialog =
            new LogFileDialog(
                this.parent,
                Messages.translate("LogFileDisplayDialog.HeaderTitle"),
                this.logFileName);
        this.logDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                logDialog.setVisible(false);
            }
        });
        this.logDialog.setVisible(true);
    }

	/**
	 * The method createWizard initializes the wizard.
	 */
	private Wizard createWizard() {
		// Final so the branch conditions below can read its properties when they are evaluated.
		final Wizard wizard = new Wizard();
        if (helpBroker != null) {
            JButton button = new JButton(Messages.translate("Basic.Help"));
            button.setMnemonic(Messages.getMnemonic("Basic.Help"));
            helpBroker.enableHelpOnButton(button, "inxmail.mitglieder_tabelle.import", null);
            button.addActionListener(new CSH.DisplayHelpFromSource(helpBroker));
            wizard.setAdditionalComponent(button);
        }
        String wizardText = Messages.translate("ImportWizardDialog.Wizard_helps");
        WizardPanel firstPanel =
            new TextWizardPanel(
                wizard,
                Messages.translate("ImportWizardDialog.Import"),
                wizardText);
        WizardPanel fileNamePanel = new ImportFilenamePanel(wizard);
        WizardPanel fileStructurePanel = new FileStructurePanel(wizard);
        WizardPanel eMailFieldPanel = new EMailFieldPanel(wizard);
        WizardPanel importFieldPanel = new SelectFieldsPanel(wizard);
		// Layout and Preview
        WizardPanel importPreviewPanel = new ImportPreviewPanel(wizard);
        WizardPanel memberConflictPanel = new MemberConflictPanel(wizard);

        wizard.setFirstPanel(firstPanel);

        // The first panel branches on the session: the file name panel when there is no session,
        // no file name or no running import; otherwise straight on to the structure panel for CSV
        // or the e-mail field panel for ODBC. For example, a CSV session with a file name that is
        // importing skips the file name panel.
        firstPanel.addNextPanel(fileNamePanel, new Condition() {
            public boolean isValid() {
                ImportTableModel tableModel = (ImportTableModel) wizard.getProperty("importTableModel");
                return tableModel == null ||
                tableModel.getSession().getImportFileName() == null ||
                !tableModel.getSession().isImporting();
            }
        });

        // Reached directly only for a CSV session that already has a file name.
        firstPanel.addNextPanel(fileStructurePanel, new Condition() {
            public boolean isValid() {
                ImportTableModel tableModel = (ImportTableModel) wizard.getProperty("importTableModel");
                return tableModel != null &&
                tableModel.getSession().getImportFileName() != null &&
                tableModel.getSession() instanceof CsvImporter;
            }
        });

        // Reached directly only for an ODBC session that already has a file name.
        firstPanel.addNextPanel(eMailFieldPanel, new Condition() {
            public boolean isValid() {
                ImportTableModel tableModel = (ImportTableModel) wizard.getProperty("importTableModel");
                return tableModel != null &&
                tableModel.getSession().getImportFileName() != null &&
                tableModel.getSession() instanceof OdbcImporter;
            }
        });

        // After file selection a CSV session goes to the structure panel; the containsProperty
        // check keeps the cast from running on a missing model.
        fileNamePanel.addNextPanel(fileStructurePanel, new Condition() {
            public boolean isValid() {
                if (ImportWizardDialog.this.getWizard().containsProperty("importTableModel") &&
                ((ImportTableModel) wizard.getProperty("importTableModel")).getSession()
                instanceof CsvImporter) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // An ODBC session skips the structure panel and goes straight to picking the e-mail field.
        fileNamePanel.addNextPanel(eMailFieldPanel, new Condition() {
            public boolean isValid() {
                if (ImportWizardDialog.this.getWizard().containsProperty("importTableModel") &&
                ((ImportTableModel) wizard.getProperty("importTableModel")).getSession()
                instanceof OdbcImporter) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // From here the path is linear: structure, e-mail field, field selection, preview,
        // conflicts, so both session types end on the same panels.
        fileStructurePanel.addNextPanel(eMailFieldPanel);
        eMailFieldPanel.addNextPanel(importFieldPanel);

        importFieldPanel.addNextPanel(importPreviewPanel);
        importPreviewPanel.addNextPanel(memberConflictPanel);
        
        // Added after the panels are built; finish reads this property back to find the repository
        // to populate.
        wizard.addProperty("listContext", listContext);
		return wizard;
	}

	/**
	 * The method propertyChange aborts the import when the abort button
	 * was pressed or the import was aborted.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Both the abort button and an aborted import lead to the same worker interrupt.
		String propertyName = evt.getPropertyName();
		if (propertyName.equals("buttonPressed")) {
            abortImport();
        } else if (propertyName.equals("importAbortedProperty")) {
            abortImport();
        }
	}

}
