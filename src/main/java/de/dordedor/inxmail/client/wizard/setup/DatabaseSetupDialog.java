/*
 * Shows a dialog with a splash background and a progress bar while a DatabaseInstaller runs on a
 * background worker. The constructor subscribes the dialog to the installer's property change
 * events, which set the bar's maximum and advance it once per executed statement. prepareDatabase
 * checks for existing tables and asks the user what to do, and startSetupWorker runs the install.
 * When the install finishes, a message box reports the result or the exception and the dialog
 * hides itself. The dialog becomes modal only when it is shown.
 */
package de.dordedor.inxmail.client.wizard.setup;

import de.dordedor.awt.ImageLoader;
import de.dordedor.awt.SwingWorker;
import de.dordedor.inxmail.persistence.DatabaseInstaller;
import de.dordedor.inxmail.Messages;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

/**
 * A dialog which runs the (SQL-)DatabaseInstaller.
 */
public class DatabaseSetupDialog extends JDialog implements PropertyChangeListener {
    DatabaseInstaller installer;
    private PropertyChangeSupport changeSupport;
    private JProgressBar progressBar;

    public DatabaseSetupDialog() {
        setModal(false);

        this.installer = new DatabaseInstaller();
        changeSupport = installer.getPropertyChangeSupport();
        // The listener is registered before buildUi assigns progressBar on the next line, so
        // propertyChange relies on events arriving only after construction.
        changeSupport.addPropertyChangeListener(this);

        buildUi();
        setTitle(Messages.translate("DBSetupDialog.HeaderTitle"));
        pack();
        setLocationRelativeTo(null); // showToCenter
        // Closing the window does nothing, so the dialog stays up until the worker's finished step
        // hides it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            // Showing a modal dialog blocks the calling thread until the dialog is hidden, which
            // happens in the worker's finished step.
            setModal(true);
        }
        super.setVisible(visible);
    }

    public boolean prepareDatabase() throws Exception {
        // Returns true when the required tables are missing or the user picks the second option.
        // Picking the first option or closing the question gives false.
        if (installer.hasRequiredTables()) {
            if (!askUseExistingDatabase()) {
                return false;
            }
        }
        return true;
    }

    public void startSetupWorker() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        SwingWorker worker = new SwingWorker(Thread.NORM_PRIORITY) {
                public Object construct() {
                    try {
                        // A failure is returned as the exception object itself, so finished can
                        // pick the message type with instanceof and show the exception text.
                        return installer.installDatabase();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return e;
                    }
                }

                public void finished() {
                    JOptionPane.showMessageDialog(DatabaseSetupDialog.this,
                                                  get().toString(),
                                                  DatabaseSetupDialog.this.getTitle(),
                                                  get() instanceof Exception ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
                    DatabaseSetupDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    DatabaseSetupDialog.this.setVisible(false);
                }
            };
        worker.start();
    }

    private boolean askUseExistingDatabase() {
        String message = Messages.translate("DBSetupDialog.database_seems_to_be_intact");
        Object[] options = new Object[] { Messages.translate("DBSetupDialog.Use_existing_Database"), // value 0
                                          Messages.translate("DBSetupDialog.Rebuild_Database") };     // value 1

        int result = JOptionPane.showOptionDialog(null, // parent
                                                  message,
                                                  Messages.translate("DBSetupDialog.HeaderTitle"), // title
                                                  JOptionPane.YES_NO_OPTION, // option type
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null, // icon
                                                  options, // options
                                                  options[0]); // default value

        // Index 0 means use the existing database and 1 means rebuild it. Closing the dialog
        // yields -1, which maps to false, as choosing index 0 does.
        return result == 1;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("maxStatementNumber")) {
            // Replaces the placeholder maximum with the installer's statement count.
            progressBar.setMaximum(((Integer) evt.getNewValue()).intValue());
        } else if (evt.getPropertyName().equals("statementExecuted")) {
            // Each event adds one step. For example, with a maximum of 40, ten events fill the bar
            // to 25 percent.
            progressBar.setValue(progressBar.getValue() + 1);
        }
    }

    private void buildUi() {
        // Provide splash as background
        JLabel label = new JLabel(new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/splash.gif")));
        // Using the image label as the content pane puts the splash behind the components added
        // next.
        setContentPane(label);

        getContentPane().setLayout(new BorderLayout());

        JLabel actionInfoLabel = new JLabel(Messages.translate("DBSetupDialog.Creating_inxmail_database"), JLabel.CENTER);
        actionInfoLabel.setFont(new Font("SansSerif", Font.BOLD, 20));
        // With no constraint, BorderLayout places the text in the center over the image.
        getContentPane().add(actionInfoLabel);

        // The range 0..10 holds only until a maxStatementNumber event sets the real maximum.
        progressBar = new JProgressBar(0, 10); // Must be set at runtime
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        getContentPane().add(progressBar, BorderLayout.SOUTH);
    }
}
