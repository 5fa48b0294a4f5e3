/*
 * Wizard panel where the user chooses the export target file. The constructor restores the last
 * export path from the shared properties, or falls back to a translated default name, then builds
 * a FileChoosePanel around it and attaches listeners. Edits to the path fire "panelChanged", and
 * Enter in the path field fires "finishPressed". Each time the panel becomes active, it resets the
 * chooser filter to the CSV extensions from the owning page, sets the default suffix and then
 * selects the path text so it can be overwritten.
 */
package de.dordedor.inxmail.client.wizard.export;

import de.dordedor.inxmail.ExportWizardPage;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.client.FileChoosePanel;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ExportFileNamePanel extends WizardPanel implements ExportConstants {
    
    FileChoosePanel fileChooserPanel;
    private ExportWizardPage wizardPage; // the page which contains this panel
    /**
     * Set only when a previous export name is stored, and stays null otherwise.
     */
    private File lastDirectory;
    private File exportFile;
    
    public ExportFileNamePanel(Wizard wizard, ExportWizardPage wizardPage) {
        super(wizard);
        this.wizardPage = wizardPage;
        
        // find out the last export file name
        String lastName = ((Properties) Messages.get("inxmail.properties")).getProperty("lastExportFileName");
        // With no stored name, the file is a bare relative name, so there is no directory to start
        // from.
        if (lastName == null) {
            exportFile = new File(Messages.translate("ExportFileNameWizardPanel.new_export")); 
        } else {
            // getParentFile can return null if the stored name has no directory part.
            lastDirectory = new File(lastName).getParentFile();
            exportFile = new File(lastName);
        }
        
        initLayout();
        addListeners();
        
    }
    /**
     * Always true, so this panel never blocks the wizard, and the file name is not validated here.
     */
    public boolean canProceed() {
        return true;
    }
    private void initLayout() {
        
        File selectedFile = lastDirectory;
        // The full previous file is preferred over its directory as the initial selection.
        if (exportFile != null) selectedFile = exportFile;
        this.setLayout(new BorderLayout());
        this.setBorder(new EmptyBorder(10, 10, 0, 0));
        fileChooserPanel = new FileChoosePanel(this,selectedFile,2,Messages.translate("ExportFileNameWizardPanel.Enter_the_name"),"Browse...",null);
        JPanel jColumnPanel = new JPanel(new BorderLayout());
        jColumnPanel.add(fileChooserPanel, "North");
        jColumnPanel.add(new JPanel(), "Center"); // a blank panel filling the remaining space
        this.add(jColumnPanel, "Center");
    }
    public void addListeners() {
        // The old and new values differ, so each key release produces an event. Typing also
        // triggers the document listener below, so listeners may receive "panelChanged" twice per
        // keystroke.
        fileChooserPanel.getPathField().addKeyListener(new KeyAdapter() {
           public void keyReleased(KeyEvent e) {
                ExportFileNamePanel.this.firePropertyChange("panelChanged",false,true);
            }
        });
        // An action event here means Enter was pressed in the path field, which the wizard treats
        // as pressing finish.
        fileChooserPanel.getPathField().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ExportFileNamePanel.this.firePropertyChange("finishPressed", false, true);
            }
        });
        fileChooserPanel.getPathDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent event) {
                ExportFileNamePanel.this.firePropertyChange("panelChanged",false,true);
            }
            public void insertUpdate(DocumentEvent event) {
                ExportFileNamePanel.this.firePropertyChange("panelChanged",false,true);
            }
            public void removeUpdate(DocumentEvent event) {
                ExportFileNamePanel.this.firePropertyChange("panelChanged",false,true);
            }

        });
    }
    /**
     * returns the file name as a string, what the user has set in the panel
     * @return the currently set file name as String
     */
    public String getFileName() {
        // Reads the live text of the path field, not the exportFile chosen in the constructor.
        return fileChooserPanel.getPath();
    }
    public void selectFileName() {
        fileChooserPanel.getPathField().selectAll();
        fileChooserPanel.getPathField().requestFocus();
    }
    public void setActive(boolean active) {
        super.setActive(active);
        if (!active) return;
            // get the list of filter extensions
            String[] extensions = wizardPage.getExportFormatExtensions(ExportConstants.CSV_FORMAT);
            (( JFileChooser) fileChooserPanel.getChooser()).resetChoosableFileFilters(); // remove all possibly set filters
            (( JFileChooser) fileChooserPanel.getChooser()).setFileFilter(new ExportFileFilter( extensions, wizardPage.getExportFormatDescription(ExportConstants.CSV_FORMAT)));
            // The first extension becomes the suffix; for example, {"csv","txt"} gives ".csv".
            if (extensions != null) fileChooserPanel.setSuffix("." + extensions[0]);
            // Deferred to run after the current event, so focus and selection apply once the panel
            // is shown.
            SwingUtilities.invokeLater(new Runnable() {
                public void run () {
                    selectFileName();
                }
            });
        
    }
}
