/*
 * A Swing panel pairs an editable path field with a browse button that opens a file chooser. It
 * holds one committed File and announces changes as a "fileChanged" property change. A path is
 * committed through the dialog (showChooser) or by typing and leaving the field (commitTypedPath);
 * both pass it through applySuffix and validateFile before updateFile. The mode picks the dialog
 * kind and the validation rules. The suppressFocusEvents, retryFocus and pendingFile flags stop
 * focus moves from dialogs, Enter, Escape or a browse click from committing twice or too early.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.FileChooser;
import de.dordedor.awt.SingleLineTextField;
import de.dordedor.inxmail.Messages;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

public class FileChoosePanel extends JPanel {

   /**
    * Sides and modes share one numbering: SIDE_EAST and MODE_DIRECTORY are both 0. buttonSide
    * starts at 0, so the button goes east by default.
    */
   public static final int SIDE_WEST = 1;
    public static final int MODE_DIRECTORY = 0;

    public static final int SIDE_EAST = 0;

    /**
     * The save modes accept targets that do not exist yet and may get the suffix appended. The
     * open modes and MODE_DIRECTORY need an existing entry of the right kind. The SET modes open
     * the dialog with custom approve text.
     */
    public static final int MODE_OPEN = 1;
    public static final int MODE_SAVE = 2;
    public static final int MODE_SET_SAVE = 3;
    public static final int MODE_SET_OPEN = 4;

    public static final String DIRECTORIES_FILTER = "Directories";
    /**
     * Result codes from validateFile are kept in lastResult. RESULT_SELECTED is the only positive
     * value. RESULT_WARN_OVERWRITE is a warning the user may accept, and codes below -100 are
     * errors that are only reported.
     */
    public static final int RESULT_SELECTED = 1;
    public static final int SELECTION_DIRECTORIES_ONLY = 1;

    /**
     * -1 The selected file exists and must be overwritten to continue.
     */
    public static final int RESULT_WARN_OVERWRITE = -1;

    //Errors

    /**
     * -101 The path specified does not exist.
     */
    public static final int ERROR_PATH_NOT_EXIST = -101;

    /**
     * -102 The directory specified does not exist.
     */
    public static final int ERROR_DIR_NOT_EXIST = -102;

    /**
     * -103 The file specified does not exist.
     */
    public static final int ERROR_FILE_NOT_EXIST = -103;

    /**
     * -104 The path to the directory specified does not exist.
     */
    public static final int ERROR_DIR_PATH_NOT_EXIST = -104;

    /**
     * -105 The path to the file specified does not exist.
     */
    public static final int ERROR_FILE_PATH_NOT_EXIST = -105;

    /**
     * -106 This is not a directory.
     */
    public static final int ERROR_NOT_DIR = -106;

    /**
     * -107 This is not a file.
     */
    public static final int ERROR_NOT_FILE = -107;

    /**
     * -1234 The error is unknown.
     */
    public static final int ERROR_UNKNOWN = -1234;

    protected File file;
    /**
     * Code from the latest validateFile call. It is set even when checkErrors is off and the path
     * is committed anyway.
     */
    protected int lastResult;
    protected int mode;
    /**
     * When true, validateFile shows dialogs, and a failed or declined result keeps the old file.
     * When false, every approved or typed path is committed.
     */
    protected boolean checkErrors = false;
    protected boolean appendSuffix = false;
    /**
     * Only setFilter sets this, and only with the directories filter. Validation and the chooser
     * then expect directories.
     */
    protected boolean directoryMode = false;
    /**
     * applySuffix appends this. setFilter fills it with the first filter given if it is still
     * null.
     */
    protected String suffix;

    /**
     * Dialog texts keyed by Integer result code, and dialog titles keyed by Integer mode.
     * initErrorMessages fills both.
     */
    protected Map errorMessages;
    protected Map errorTitles;

    /**
     * While checkErrors is on, commitTypedPath skips validation if any of these buttons is pressed
     * (armed). Pressing one therefore raises no path dialog first. The constructor adds the browse
     * button.
     */
    protected java.util.Set proceedButtons;

    protected Container parent;

    protected JLabel label;
    protected JButton browseButton;
    protected JTextField pathField;
    protected FileChooser chooser;

    private String approveText = null;
    private String labelText;
    private int pathColumns = 25;
    private int buttonSide;

    /**
     * A typed path left uncommitted because the browse button was being pressed. showChooser opens
     * the dialog there; resetPath or the next commit clears it.
     */
    private File pendingFile = null;
    /**
     * One-shot guard: the next focusLost on the path field clears this flag instead of committing.
     * This keeps focus moves caused by dialogs, Enter or Escape from committing again.
     */
    boolean suppressFocusEvents = false;

    /**
     * Set when a commit failed or was deferred to the browse button. It sends focus back to the
     * path field after a cancelled chooser, or keeps focus there after Enter.
     */
    private boolean retryFocus = false;

    public FileChoosePanel(Container parent, File file, int mode) {
        this(parent, file, mode, null, null);
    }

    public FileChoosePanel(Container parent, File file, int mode, String label) {
        this(parent, file, mode, label, null, null);
    }

    public FileChoosePanel(Container parent,  File file, int mode, String browse, String approve) {
        this(parent, file, mode, null, browse, approve);
    }

    /**
     * Components are built before the listeners are attached and messages loaded, so the label and
     * browse texts given here replace the defaults. A null file becomes new File(""). The SET
     * modes get the translated proceed text unless an approve text is passed.
     */
    public FileChoosePanel(Container parent, File file, int mode, String label, String browse, String approve) {
        this.file = file;

        if (file == null) {
            this.file = new File("");
        }

        this.mode = mode;
        labelText = label;
        this.parent = parent;

        chooser = new FileChooser(file);

        if (mode == MODE_DIRECTORY) {
            setFilter(DIRECTORIES_FILTER, DIRECTORIES_FILTER);

            // In directory mode, a start path that is not a directory is replaced by the parent of
            // the passed file.
            if (!this.file.isDirectory()) {
                this.file = file.getParentFile();
            }
        }

        layoutComponents();
        addBrowseListener();
        addPathListeners();
        initErrorMessages();

        if (label != null) {
            this.label.setText(label);
        }

        if (browse != null) {
            browseButton.setText(browse);
        }

        if ((mode == MODE_SET_OPEN) || (mode == MODE_SET_SAVE)) {
            approveText = Messages.translate("FileChoosePanel.proceedButtonText");
        }

        if (approve != null) {
            approveText = approve;
        }

        // Created after the listeners are attached; they read it only when events arrive.
        proceedButtons = new HashSet<AbstractButton>();
        proceedButtons.add(browseButton);
    }

    public void setLabel(JLabel label) {
        if (label == null) {
            return;
        }

        remove(this.label);
        this.label = label;
        add(this.label, BorderLayout.NORTH);

        revalidate();
        repaint();
    }

    public JLabel getLabel() {
        return label;
    }

    public void setLabelText(String label) {
        this.label.setText(label);
    }

    public String getLabelText() {
        return label.getText();
    }

    public void clearLabel() {
        if (label == null) {
            return;
        }
        label.setText(null);
    }

    public void setBrowseButton(JButton browse) {
        placeBrowseButton(browse, SIDE_EAST);
    }

    /**
     * Swaps in the new button and attaches the chooser listener to it; buttonSide is left as it
     * was.
     */
    public void placeBrowseButton(JButton browse, int side) {
        if (browse == null) {
            return;
        }

        remove(browseButton);
        browseButton = browse;

        if (side == SIDE_WEST) {
            add(browseButton, BorderLayout.WEST);
        }
        else {
            add(browseButton, BorderLayout.EAST);
        }

        addBrowseListener();

        revalidate();
        repaint();
    }

    public JButton getBrowseButton() {
        return browseButton;
    }

    /**
     * Ignores the current side and any value other than SIDE_WEST or SIDE_EAST.
     */
    public void setButtonSide(int side) {
        if (side == buttonSide) {
            return;
        }
        if ((side != SIDE_WEST) && (side != SIDE_EAST)) {
            return;
        }

        remove(browseButton);

        if (side == SIDE_WEST) {
            add(browseButton, BorderLayout.WEST);
        }
        else {
            add(browseButton, BorderLayout.EAST);
        }

        buttonSide = side;

        revalidate();
        repaint();
    }

    public int getButtonSide() {
        return buttonSide;
    }

    public void setBrowseButtonText(String text) {
        browseButton.setText(text);
    }

    public String getBrowseButtonText() {
        return browseButton.getText();
    }

    public void setBrowseButtonToolTip(String text) {
        browseButton.setToolTipText(text);
    }

    public String getBrowseButtonToolTip() {
        return browseButton.getToolTipText();
    }

    /**
     * The new field starts with the committed path and receives the Enter, focus and Escape
     * listeners.
     */
    public void setPathField(JTextField path) {
        if (path == null) {
            return;
        }

        remove(pathField);
        path.setText(file.getAbsolutePath());
        pathField = path;
        add(pathField, BorderLayout.CENTER);

        addPathListeners();
        revalidate();
        repaint();
    }

    public JTextField getPathField() {
        return pathField;
    }

    public void setPathColumns(int columns) {
        pathField.setColumns(columns);
    }

    public int getPathColumns() {
        return pathField.getColumns();
    }

    public void setPathDocument(Document doc) {
        pathField.setDocument(doc);
    }

    public Document getPathDocument() {
        return pathField.getDocument();
    }

    public void setChooser(FileChooser dlg) {
        chooser = dlg;
    }

    public FileChooser getChooser() {
        return chooser;
    }

    public void setApproveText(String text) {
        approveText = text;
    }

    public String getApproveText() {
        return approveText;
    }

    public void setApproveToolTip(String text) {
    	((JFileChooser)chooser).setApproveButtonToolTipText(text);
    }

    public String getApproveToolTip() {
        return ((JFileChooser)chooser).getApproveButtonToolTipText();
    }

    public void setDialogTitle(String title) {
        ((JFileChooser)chooser).setDialogTitle(title);
    }

    public String getDialogTitle() {
        return ((JFileChooser)chooser).getDialogTitle();
    }

    /**
     * ".csv" is described as "(*.csv)"; the directories name is passed on unchanged.
     */
    public void setExtensionFilter(String extension) {
        if (extension.equals(DIRECTORIES_FILTER)) {
            setFilter(DIRECTORIES_FILTER, DIRECTORIES_FILTER);
        }
        else {
            setFilter(extension, "(*" + extension + ")");
        }
    }

    /**
     * The directories filter also switches the panel to MODE_DIRECTORY, removes the accept-all
     * filter and allows only directories. Any other filter accepts names whose lowercased form
     * ends with the filter text, plus directories so the user can still navigate.
     */
    public void setFilter(String filter, String desc) {
        if (suffix == null) {
            suffix = filter;
        }

        final String descCopy = new String(desc);

        if (filter.equals(DIRECTORIES_FILTER)) {
            mode = MODE_DIRECTORY;
            directoryMode = true;
            ((JFileChooser)(chooser)).setAcceptAllFileFilterUsed(false);
            ((JFileChooser)chooser).setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            ((JFileChooser)chooser).setFileFilter(new javax.swing.filechooser.FileFilter() {
                    public boolean accept(File f) {
                        return f.isDirectory();
                    }

                    public String getDescription() {
                        return descCopy;
                    }
                });
        }
        else {
            final String filterCopy = new String(filter);
            ((JFileChooser)chooser).setFileFilter(new javax.swing.filechooser.FileFilter() {
                    public boolean accept(File f) {
                        return (f.getName().toLowerCase().endsWith(filterCopy) || f.isDirectory());
                    }

                    public String getDescription() {
                        return descCopy;
                    }
                });
        }
    }

    public void clearFilters() {
        if (chooser != null) {
            ((JFileChooser)chooser).resetChoosableFileFilters();
        }
    }

    public void setAppendSuffix(boolean append) {
        appendSuffix = append;
    }

    public void setSuffix(String suffix) {
        setAppendSuffix(true);
        this.suffix = suffix;
    }

    public boolean isAppendSuffix() {
        return appendSuffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setCheckErrors(boolean check) {
        checkErrors = check;
    }

    public boolean isCheckErrors() {
        return checkErrors;
    }

    public void setErrorMessage(int error, String message) {
        errorMessages.put(new Integer(error), message);
    }

    public String getErrorMessage(int error) {
        return (String)errorMessages.get(new Integer(error));
    }

    public void onErrorMessageSet(int error, String message) {
    }

    public String getErrorMessageOverride(int error) {
        return null;
    }

    /**
     * Commits without validation. A directory becomes the chooser's current directory; anything
     * else becomes its selected file.
     */
    public void selectFile(File file) {
        if (file.isDirectory()) {
            updateFile(file);
            ((JFileChooser)chooser).setCurrentDirectory(file);
        }
        else {
            updateFile(file);
            ((JFileChooser)chooser).setSelectedFile(file);
        }
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public int getLastResult() {
        return lastResult;
    }

    public void addProceedButton(AbstractButton button) {
        proceedButtons.add(button);
    }

    public boolean removeProceedButton(AbstractButton button) {
        return proceedButtons.remove(button);
    }

    /**
     * The suffix is added only in save modes with appending on, and only to a name that has no
     * dot, is not empty and is not an existing directory. With ".csv", "/tmp/report" becomes
     * "/tmp/report.csv" and "/tmp/report.old" is kept.
     */
    private File applySuffix(File file) {
        if (!appendSuffix || (file == null)) {
            return file;
        }

        if ((mode == MODE_OPEN) || (mode == MODE_SET_OPEN)) {
            return file;
        }

        System.out.print("Adding file suffix \"" + suffix + "\" to file: ");
        String name = file.getName();
        System.out.println(name);

        if ((name.indexOf(".") == -1) && !name.equals("") && !file.isDirectory()) {
            file = new File(file.getAbsolutePath() + suffix);
        }

        return file;
    }

    /**
     * The dialog starts at pendingFile if a typed path was deferred, else at the committed file.
     * In directory mode only the current directory is set, and no file is selected.
     */
    private void showChooser() {
        int result = -1;

        if (pendingFile == null) {
            ((JFileChooser)chooser).setCurrentDirectory(file);

            if (!directoryMode) {
                ((JFileChooser)chooser).setSelectedFile(file);
            }
        }
        else {
            if (pendingFile.isDirectory()) {
                ((JFileChooser)chooser).setCurrentDirectory(pendingFile);
            }

            if (!directoryMode) {
                ((JFileChooser)chooser).setSelectedFile(pendingFile);
            }
            else if (pendingFile.getParentFile() != null) {
                ((JFileChooser)chooser).setCurrentDirectory(pendingFile.getParentFile());
            }
        }

        // The dialog takes focus from the path field. This flag stops the resulting focusLost from
        // committing the typed text.
        suppressFocusEvents = true;

        //if applicable, show open or save dialog.
        //if approve text was set, use showDialog() instead.
        if (approveText != null) {
            result = ((JFileChooser)chooser).showDialog(parent, approveText);
        }
        else if (mode == MODE_SAVE) {
            result = ((JFileChooser)chooser).showSaveDialog(parent);
        }
        else if (mode == MODE_OPEN) {
            result = ((JFileChooser)chooser).showOpenDialog(parent);
        }
        else if ((mode == MODE_SET_OPEN) || (mode == MODE_SET_SAVE)) {
            result = ((JFileChooser)chooser).showDialog(parent, approveText);
        }
        else if (mode == MODE_DIRECTORY) {
            result = ((JFileChooser)chooser).showOpenDialog(parent);
        }

        //check for approval
        if (result == ((JFileChooser)chooser).APPROVE_OPTION) {
            // With checkErrors, only an accepted result is committed. An error below -100 leaves
            // the chosen path focused in the field for correction, and a declined overwrite
            // warning changes nothing. Without checkErrors, the choice is committed whatever
            // validateFile returned.
            File f = applySuffix(((JFileChooser)chooser).getSelectedFile());
            lastResult = validateFile(f);

            if (checkErrors) {
                if (lastResult > 0) {
                    updateFile(f);
                }
                else if (lastResult < -100) {
                    pathField.setText(f.getAbsolutePath());
                    pathField.requestFocus();
                }
            }
            else {
                updateFile(f);
            }
        }
        else if (retryFocus) {
            // On cancel after a deferred commit, focus returns to the field that holds the typed
            // path.
            pathField.requestFocus();
        }
        // Both flags are cleared whatever the dialog outcome.
        retryFocus = false;
        suppressFocusEvents = false;
    }

    /**
     * While the browse button is pressed, the typed text is only stored as pendingFile. A path
     * equal to the committed one just rewrites the field in absolute form. Any other path is
     * validated; with checkErrors it is committed only on success, and a failure sets retryFocus.
     */
    final void commitTypedPath() {
        String val = "";
        val = pathField.getText().trim();

        if (browseButton.getModel().isArmed()) {
            retryFocus = true;
            pendingFile = new File(val);

            return;
        }

        pendingFile = null;

        File f = applySuffix(new File(val));

        if (f.getAbsolutePath().equals(file.getAbsolutePath())) {

            pathField.setText(file.getAbsolutePath());

            return;
        }

        if (checkErrors) {
            Iterator iter = proceedButtons.iterator();
            AbstractButton button;

            // An armed proceed button means the focus loss came from pressing it, so the commit is
            // skipped without validating.
            while (iter.hasNext()) {
                button = (AbstractButton)iter.next();

                if (button.getModel().isArmed()) {
                    return;
                }
            }

            lastResult = validateFile(f);

            if (lastResult > 0) {
                updateFile(f);
            }
            else {
                retryFocus = true;
            }
        }
        else {
            lastResult = validateFile(f);
            updateFile(f);
        }
    }

    /**
     * The old value passed is null, so listeners are notified on every call, even when the path is
     * unchanged.
     */
    private void updateFile(File file) {
        this.file = file;
        firePropertyChange("fileChanged", null, file.getAbsolutePath());
        pathField.setText(this.file.getAbsolutePath());
    }

    /**
     * Restores the committed path and discards any deferred typed path.
     */
    final void resetPath() {
        pathField.setText(file.getAbsolutePath());
        pendingFile = null;
    }

    /**
     * Save modes accept a new file whose parent exists and warn on a different existing file. Open
     * and directory modes need an existing entry of the right kind. An existing path equal to the
     * committed file gives RESULT_SELECTED. In save modes a name without a parent stays
     * ERROR_UNKNOWN. In MODE_OPEN, a missing "/no/dir/a.txt" whose parent is also missing gives
     * ERROR_FILE_PATH_NOT_EXIST.
     */
    private int validateFile(File file) {
        int result = ERROR_UNKNOWN;
        String title;

        if ((mode == MODE_SAVE) || (mode == MODE_SET_SAVE)) {
            if (file.exists()) {
                if (!this.file.getAbsolutePath().equals(file.getAbsolutePath())) {
                    if (file.isDirectory()) {
                        result = ERROR_NOT_FILE;
                    }
                    else {
                        result = RESULT_WARN_OVERWRITE;
                    }
                }
                else {
                    result = RESULT_SELECTED;
                }
            }
            else if (file.getParent() != null) {
                if (file.getParentFile().exists()) {
                    result = RESULT_SELECTED;
                }
                else {
                    result = ERROR_PATH_NOT_EXIST;
                }
            }
        }
        else {
            if (file.exists()) {
                if (!this.file.getAbsolutePath().equals(file.getAbsolutePath())) {
                    if (directoryMode) {
                        if (!file.isDirectory()) {
                            result = ERROR_NOT_DIR;
                        }
                        else {
                            result = RESULT_SELECTED;
                        }
                    }
                    else {
                        if (file.isDirectory()) {
                            result = ERROR_NOT_FILE;
                        }
                        else {
                            result = RESULT_SELECTED;
                        }
                    }
                }
                else {
                    result = RESULT_SELECTED;
                }
            }
            else if (file.getParent() != null) {
                if (file.getParentFile().exists()) {
                    if (directoryMode) {
                        result = ERROR_DIR_NOT_EXIST;
                    }
                    else {
                        result = ERROR_FILE_NOT_EXIST;
                    }
                }
                else {
                    if (directoryMode) {
                        result = ERROR_DIR_PATH_NOT_EXIST;
                    }
                    else {
                        result = ERROR_FILE_PATH_NOT_EXIST;
                    }
                }
            }
            else {
                if (directoryMode) {
                    result = ERROR_DIR_NOT_EXIST;
                }
                else {
                    result = ERROR_FILE_NOT_EXIST;
                }
            }
        }

        // Only negative results lead to dialogs, and only while checkErrors is on.
        if ((result < 0) && checkErrors) {
            title = (String)errorTitles.get(new Integer(mode));
            String confirmTitle = "Warning!";

            if (retryFocus) {
                pathField.requestFocus();
            }

            // warnings (above -100) ask for confirmation, errors are only reported
            if (result > -100) {
                // The confirm dialog takes focus, so the next focusLost must not commit. Yes turns
                // the warning into RESULT_SELECTED; No keeps -1.
                suppressFocusEvents = true;

                if (JOptionPane.showConfirmDialog(this, errorMessages.get(new Integer(result)), confirmTitle,
                                                      JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    result = RESULT_SELECTED;
                }
            }
            else {
                // Errors keep the field focused and set retryFocus, so a following Enter leaves
                // focus there for correction.
                pathField.requestFocus();
                retryFocus = true;
                suppressFocusEvents = true;
                JOptionPane.showMessageDialog(this, errorMessages.get(new Integer(result)), title,
                                              JOptionPane.WARNING_MESSAGE);
            }
        }

        return result;
    }

    /**
     * Texts are fetched once through Messages.translate; setErrorMessage can later replace the
     * message for a code.
     */
    protected void initErrorMessages() {
        errorMessages = new HashMap();
        errorTitles = new HashMap();

        //existing file warning
        errorMessages.put(new Integer(RESULT_WARN_OVERWRITE),
                          Messages.translate("FileChoosePanel.errorMessage.WARNING_OVERWRITE"));

        //messages for common errors
        errorMessages.put(new Integer(ERROR_PATH_NOT_EXIST),
                          Messages.translate("FileChoosePanel.errorMessage.ERROR_PATH_NOT_EXIST"));

        errorMessages.put(new Integer(ERROR_DIR_NOT_EXIST),
                          Messages.translate("FileChoosePanel.errorMessage.ERROR_DIR_NOT_EXIST"));

        errorMessages.put(new Integer(ERROR_FILE_NOT_EXIST),
                          Messages.translate("FileChoosePanel.errorMessage.ERROR_FILE_NOT_EXIST"));

        errorMessages.put(new Integer(ERROR_DIR_PATH_NOT_EXIST),
                          Messages.translate("FileChoosePanel.errorMessage.ERROR_DIR_PATH_NOT_EXIST"));

        errorMessages.put(new Integer(ERROR_FILE_PATH_NOT_EXIST),
                          Messages.translate("FileChoosePanel.errorMessage.ERROR_FILE_PATH_NOT_EXIST"));

        errorMessages.put(new Integer(ERROR_NOT_DIR),
                          Messages.translate("FileChoosePanel.errorMessage.ERROR_NOT_DIR"));

        errorMessages.put(new Integer(ERROR_NOT_FILE),
                          Messages.translate("FileChoosePanel.errorMessage.ERROR_NOT_FILE"));

        errorMessages.put(new Integer(ERROR_UNKNOWN),
                          Messages.translate("FileChoosePanel.errorMessage.ERROR_UNKNOWN"));


        //messages for common dialog titles
        errorTitles.put(new Integer(MODE_DIRECTORY),
                        Messages.translate("FileChoosePanel.errorTitles.DIR"));

        errorTitles.put(new Integer(MODE_OPEN),
                        Messages.translate("FileChoosePanel.errorTitles.OPEN"));

        errorTitles.put(new Integer(MODE_SAVE),
                        Messages.translate("FileChoosePanel.errorTitles.SAVE"));

        errorTitles.put(new Integer(MODE_SET_OPEN),
                        Messages.translate("FileChoosePanel.errorTitles.SET_OPEN"));

        errorTitles.put(new Integer(MODE_SET_SAVE),
                        Messages.translate("FileChoosePanel.errorTitles.SET_SAVE"));
    }

    private void addBrowseListener() {
        browseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showChooser();
                }
            });
    }

    /**
     * Enter commits. If no retry is pending, it moves focus on with suppressFocusEvents set, so
     * that focus loss does not commit again; otherwise it keeps focus and clears retryFocus.
     * Leaving the field commits unless a suppression is pending, which it uses up. Escape restores
     * the committed path and moves focus on without committing.
     */
    private void addPathListeners() {
        pathField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    commitTypedPath();

                    if (!retryFocus) {
                        suppressFocusEvents = true;

                        if (FocusManager.getCurrentManager() != null) {
                            FocusManager.getCurrentManager().focusNextComponent(pathField);
                        }
                        else {
                            browseButton.requestFocus();
                        }
                    }
                    else {
                        retryFocus = false;
                    }
                }
            });

        pathField.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    if (!suppressFocusEvents) {
                        commitTypedPath();
                    }
                    else {
                        suppressFocusEvents = false;
                    }
                }
            });

        pathField.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        resetPath();
                        suppressFocusEvents = true;
                        suppressFocusEvents = true;

                        if (FocusManager.getCurrentManager() != null) {
                            FocusManager.getCurrentManager().focusNextComponent(pathField);
                        }
                        else {
                            browseButton.requestFocus();
                        }
                    }
                }
            });
    }

    /**
     * A directory is shown with a trailing separator. The button goes west or east according to
     * buttonSide, and the label sits above the field.
     */
    private void layoutComponents() {
        setLayout(new BorderLayout());

        if (file.isDirectory()) {
            pathField = new SingleLineTextField(file.getAbsolutePath() + System.getProperty("file.separator"),
                                                pathColumns);
        }
        else {
            pathField = new SingleLineTextField(file.getAbsolutePath(), pathColumns);
        }

        label = new JLabel();
        browseButton = new JButton("...");
        browseButton.setToolTipText(Messages.translate("FileChoosePanel.browseButton.ToolTip"));

        add(pathField, BorderLayout.CENTER);

        if (buttonSide == SIDE_WEST) {
            add(browseButton, BorderLayout.WEST);
        }
        else {
            add(browseButton, BorderLayout.EAST);
        }

        add(label, BorderLayout.NORTH);
    }
}
