/*
 * Lets the user decide, for one existing member and one imported member, which data to keep, and
 * reports that choice back to the caller. The constructor builds the widgets, then the two
 * MappingTableModel instances, attaches them to the tables and preselects option 3, so the preview
 * is filled before the dialog is shown. Radio clicks go through OptionButtonListener to
 * selectOption, which stores the option and switches the preview. The four buttons set the
 * finished and apply-to-all flags and hide the dialog, after which the caller reads
 * getSelectedOption and isApplyToAll. Stop also fires importAbortedProperty on the
 * PropertyChangeSupport shared through Messages; this dialog listens there itself and disposes
 * when it arrives.
 */
package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A Dialog to let the user decide how to handle the conflicting data
 * of an existing and an imported member.
 */
public class MemberConflictDialog
    extends JDialog implements ImportConstants, PropertyChangeListener {

  /**
   * Action commands of the Apply and Apply to all buttons. OptionButtonListener matches on these
   * strings, so each must differ from every other command used in this class.
   */
  private static final String APPLY_ALL_ACTION = "all";
  private static final String APPLY_ONLY_ACTION = "only";

  /**
   * Action command and option number pairs for the four radio buttons and Skip. The numbers 1 to 5
   * are what getSelectedOption returns and what callers switch on; MemberConflictPanel uses the
   * same numbers.
   */
  public static final String LEAVE_ACTION = "leave";
  public static final int LEAVE_OPTION = 1;
  public static final String OVERWRITE_ACTION = "overwrite";
  public static final int OVERWRITE_OPTION = 2;
  public static final String LEAVE_AND_ADD_ACTION = "leaveAndAdd";
  public static final int LEAVE_AND_ADD_OPTION = 3;
  public static final String OVERWRITE_AND_ADD_ACTION = "overwriteAndAdd";
  public static final int OVERWRITE_AND_ADD_OPTION = 4;
  public static final String SKIP_ACTION = "skipThisEntry";
  public static final int SKIP_OPTION = 5;

  /**
   * Stop has no option number of its own; its handler records SKIP_OPTION.
   */
  private static final String STOP_ACTION = "stopImportProcedure";
  /**
   * -1 means no option chosen; the constructor replaces it with LEAVE_AND_ADD_OPTION before the
   * dialog is shown.
   */
  private int selectedOption = -1;

  private JRadioButton leaveRadio;
  private JRadioButton overwriteRadio;
  private JRadioButton leaveAndAddRadio;
  private JRadioButton overwriteAndAddRadio;
  private JButton applyButton;
  private JButton applyToAllButton;
  private JButton skipButton;
  private JButton stopButton;

  /**
   * The upper table shows the old and new data in a viewport sized for two rows. The lower table
   * previews the result of the chosen option in a viewport one row high.
   */
  private JTable oldNewTable;
  private MappingTableModel oldNewModel;
  private JTable previewTable;
  private MappingTableModel previewModel;

  /**
   * Both members are passed unchanged to the two table models in createModels.
   */
  private Member oldMember;
  private Member newMember;

  /**
   * Set only by the button handlers; callers read them after the dialog has been hidden.
   */
  private boolean applyToAll = false;
  private boolean finished = false;

  /**
   * Creates the dialog for the conflict between oldMember and newMember.
   */
  public MemberConflictDialog(Frame frame, String title, Member oldMember,
                              Member newMember,
                              boolean modal) {
    super(frame, modal);
    super.setTitle(title);
    // The title-bar close does not hide the dialog. It is hidden by its buttons, and disposed when
    // an import abort arrives.
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    this.oldMember = oldMember;
    this.newMember = newMember;

    // buildUi must run first because createModels' results are attached to the tables it creates.
    // The preselection below must follow setModel, since updatePreview casts the preview table's
    // model to MappingTableModel and a JTable's default model would fail that cast.
    buildUi();
    createModels();

    if (previewModel != null) {
      previewTable.setModel(previewModel);
      // Repaints the preview table whenever its model reports a change.
      previewModel.addTableModelListener(new PreviewRepaintListener());
    }
    if (oldNewModel != null) {
      oldNewTable.setModel(oldNewModel);
    }

    // Per default die dritte Option als Ausgangsbasis zeigen
    selectOption(MemberConflictDialog.LEAVE_AND_ADD_OPTION);

    ( (PropertyChangeSupport) Messages.get("importPropertyChangeSupport"))
        .addPropertyChangeListener(this);

    // pack sizes the dialog from the preferred sizes set in buildUi, including the row-based
    // viewport heights. Centering on the frame comes afterwards so it uses the packed size.
    this.pack();
    this.setLocationRelativeTo(frame);
  }

  /**
   *
   * @param option -
   *   LEAVE_OPTION // 1
   * OVERWRITE_OPTION // 2
   * LEAVE_AND_ADD_OPTION // 3
   * OVERWRITE_AND_ADD_OPTION // 4
   * SKIP_OPTION // 5
   */
  protected void selectOption(int option) {
    // The field is set before updatePreview, so the value is recorded even for SKIP_OPTION, which
    // leaves the preview unchanged.
    selectedOption = option;
    updatePreview(selectedOption);
  }

  /**
   * Returns the option selected by user.
   * @return an int that corresponds to the user's choice, or -1 if no
   *  valid option was selected
   */
  public int getSelectedOption() {
    // Any value outside 1 to 5 maps to -1. For example, selectOption(7) stores 7, but this method
    // returns -1.
    if (selectedOption != LEAVE_OPTION &&
        selectedOption != OVERWRITE_OPTION &&
        selectedOption != LEAVE_AND_ADD_OPTION &&
        selectedOption != OVERWRITE_AND_ADD_OPTION &&
        selectedOption != SKIP_OPTION)
    {
      return -1;
    }
    return selectedOption;
  }

  /**
   * @param applyToAll boolean
   */
  protected void setApplyToAll(boolean applyToAll) {
    // In this class it is called only from the button handlers: with false for Apply, Skip and
    // Stop, and with true for Apply to all.
    this.applyToAll = applyToAll;
  }

  /**
   * Sets the option in the preview table.
   * @param selectedOption (1-5)
   */
  protected void updatePreview(int selectedOption) {
    // Options 1 to 4 each switch the preview model to a different view. SKIP_OPTION and any other
    // value leave the preview as it was.
    if (selectedOption == LEAVE_OPTION) { // Zeig mir alter Zustand
      ( (MappingTableModel) previewTable.getModel()).showOriginalFirstRow();
    }
    else if (selectedOption == OVERWRITE_OPTION) {
      ( (MappingTableModel) previewTable.getModel()).showOriginalSecondRow();
    }
    else if (selectedOption == LEAVE_AND_ADD_OPTION) {
      ( (MappingTableModel) previewTable.getModel()).showFirstRow();
    }
    else if (selectedOption == OVERWRITE_AND_ADD_OPTION) {
      ( (MappingTableModel) previewTable.getModel()).showSecondRow();
    }
  }

  /**
   * Returns the given answer to an "Apply this choice to all other errors
   * when this error occurs".
   * @return The answer as boolean.
   */
  public boolean isApplyToAll() {
    return applyToAll;
  }

  /**
   * Set to true once any of the four buttons is pressed; nothing in this class resets it.
   */
  protected void setFinished(boolean value) {
    finished = value;
  }

  /**
   * Returns the finished status.
   * @return true if the user closed the dialog with one of its buttons.
   */
  public boolean isFinished() {
    return finished;
  }

  /**
   * Creates the table models for the preview table and the old/new table.
   */
  public void createModels() {
    // previewModel
    previewModel = new
        de.dordedor.inxmail.client.wizard.importer.MappingTableModel(newMember,
        oldMember);
    // oldNewModel
    oldNewModel = new de.dordedor.inxmail.client.wizard.importer.
        MappingTableModel(newMember, oldMember);
  }

  /**
   * Meldet allen Listenern, dass der Import abgebrochen wurde.
   */
  protected void fireImportAborted() {
    ( (PropertyChangeSupport) Messages.get("importPropertyChangeSupport")).
        firePropertyChange("importAbortedProperty", FALSE_VALUE, TRUE_VALUE);
  }

  /**
   * Builds all widgets and the layout but no table models. The tables keep their default models
   * until the constructor attaches the MappingTableModel instances.
   */
  public void buildUi() {
    // Create a panel that uses BoxLayout.
    JPanel mdiLighterPanel = new JPanel();
    mdiLighterPanel.setLayout(new BoxLayout(mdiLighterPanel,
        BoxLayout.Y_AXIS));
    // Adds 12 pixels of space at the top and left and 11 at the bottom and right around the whole
    // content.
    mdiLighterPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));

    // Create the components that will go into the panel.

    JPanel confirmationButtonsPanel = new JPanel();

    // ButtonListener für alle Buttons
    OptionButtonListener optionsListener = new OptionButtonListener();

    // Apply Button für einzelnes Applizieren
    applyButton = new JButton(Messages.translate("MemberConflictDialog.Apply"));
    // Every button and radio shares one OptionButtonListener. It tells them apart first by source
    // type and then by this action command.
    applyButton.setActionCommand(APPLY_ONLY_ACTION);
    applyButton.addActionListener(optionsListener);
    applyButton.setToolTipText(Messages.translate("MemberConflictDialog.Apply.ToolTip"));
    applyButton.setMnemonic(Messages.getMnemonic("MemberConflictDialog.Apply.mnemonic"));
    // Apply to all Button für applizieren aller
    applyToAllButton = new JButton(Messages.translate(
        "MemberConflictDialog.Apply_to_all"));
    applyToAllButton.setActionCommand(APPLY_ALL_ACTION);
    applyToAllButton.addActionListener(optionsListener);
    applyToAllButton.setToolTipText(Messages.translate(
        "MemberConflictDialog.Apply_to_all.ToolTip"));
    applyToAllButton.setMnemonic(Messages.getMnemonic(
        "MemberConflictDialog.Apply_to_all.mnemonic"));
    // Skip Button zum Überspringen des Eintrags
    skipButton = new JButton(Messages.translate("MemberConflictDialog.Skip"));
    skipButton.setActionCommand(SKIP_ACTION);
    skipButton.addActionListener(optionsListener);
    skipButton.setToolTipText(Messages.translate("MemberConflictDialog.Skip.ToolTip"));
    skipButton.setMnemonic(Messages.getMnemonic("MemberConflictDialog.Skip.mnemonic"));
    // Stop Button zum abbrechen des verfahrens ohne weitere daten hinzuzufügen
    stopButton = new JButton(Messages.translate(
        "MemberConflictDialog.Stop_Import"));
    stopButton.setActionCommand(STOP_ACTION);
    stopButton.addActionListener(optionsListener);
    stopButton.setToolTipText(Messages.translate("MemberConflictDialog.Stop_Import.ToolTip"));
    stopButton.setMnemonic(Messages.getMnemonic("MemberConflictDialog.Stop_Import.mnemonic"));

    // RADIOBUTTONS ZUR AUSWAHL DER OPTION
    // Ignoriere neue Daten
    leaveRadio = new JRadioButton(Messages.translate(
        "MemberConflictDialog.Ignore_New_Data_Option"));
    leaveRadio.setActionCommand(LEAVE_ACTION);
    leaveRadio.addActionListener(optionsListener);
    leaveRadio.setToolTipText(Messages.translate(
        "MemberConflictDialog.Ignore_New_Data_Option.ToolTip"));
    leaveRadio.setMnemonic(Messages.getMnemonic(
        "MemberConflictDialog.Ignore_New_Data_Option.mnemonic"));
    // Ersetze Daten durch neue
    overwriteRadio = new JRadioButton(Messages.translate(
        "MemberConflictDialog.Replace_Old_Data_Option"));
    overwriteRadio.setActionCommand(OVERWRITE_ACTION);
    overwriteRadio.addActionListener(optionsListener);
    overwriteRadio.setToolTipText(Messages.translate(
        "MemberConflictDialog.Replace_Old_Data_Option.ToolTip"));
    overwriteRadio.setMnemonic(Messages.getMnemonic(
        "MemberConflictDialog.Replace_Old_Data_Option.mnemonic"));
    // Füge die Daten hinzu
    leaveAndAddRadio = new JRadioButton(Messages.translate(
        "MemberConflictDialog.Add_New_Data_Option"));
    leaveAndAddRadio.setActionCommand(LEAVE_AND_ADD_ACTION);
    leaveAndAddRadio.addActionListener(optionsListener);
    leaveAndAddRadio.setToolTipText(Messages.translate(
        "MemberConflictDialog.Add_New_Data_Option.ToolTip"));
    leaveAndAddRadio.setMnemonic(Messages.getMnemonic(
        "MemberConflictDialog.Add_New_Data_Option.mnemonic"));
    // Ersetze Daten mit den neuen und füge alte hinzu
    overwriteAndAddRadio = new JRadioButton(Messages.translate(
        "MemberConflictDialog.Overwrite_Old_Data_Option"));
    overwriteAndAddRadio.setActionCommand(OVERWRITE_AND_ADD_ACTION);
    overwriteAndAddRadio.addActionListener(optionsListener);
    overwriteAndAddRadio.setToolTipText(Messages.translate(
        "MemberConflictDialog.Overwrite_Old_Data_Option.ToolTip"));
    overwriteAndAddRadio.setMnemonic(Messages.getMnemonic(
        "MemberConflictDialog.Overwrite_Old_Data_Option.mnemonic"));

    // Radiobuts zu Gruppe hinzufügen
    ButtonGroup optionsGroup = new ButtonGroup();
    optionsGroup.add(leaveRadio);
    optionsGroup.add(overwriteRadio);
    optionsGroup.add(leaveAndAddRadio);
    optionsGroup.add(overwriteAndAddRadio);

    // Preview-Tabelle
    previewTable = new JTable();
    // Scrollbars appear only when the table outgrows its viewport.
    JScrollPane tableScrollPane = new JScrollPane(previewTable,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    tableScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
    // The preview viewport is as wide as the scroll pane's minimum width and exactly one row high.
    // With JTable's default 16-pixel rows, for example, it is 16 pixels tall.
    Dimension tableSize = new Dimension( (int) tableScrollPane.getMinimumSize()
                                        .getWidth(), previewTable.getRowHeight());
    previewTable.setPreferredScrollableViewportSize(tableSize);
    // Columns keep their own widths instead of being squeezed into the viewport, so wide rows
    // scroll horizontally.
    previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Row and column selection are both off and header dragging is blocked, so the preview is
    // display-only and its columns stay in model order.
    previewTable.setColumnSelectionAllowed(false);
    previewTable.setRowSelectionAllowed(false);
    previewTable.getTableHeader().setReorderingAllowed(false);
    previewTable.setToolTipText(Messages.translate("MemberConflictDialog.Preview_Table.ToolTip"));

    // TABLE
    oldNewTable = new JTable();
    JScrollPane oldNewTableScrollPane = new JScrollPane(oldNewTable,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    oldNewTableScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
    // The height is twice the row height, so two rows fit without scrolling, for example 32 pixels
    // with 16-pixel rows.
    Dimension oldNewTableSize = new Dimension( (int) oldNewTableScrollPane.
                                              getMinimumSize().getWidth(),
                                              oldNewTable.getRowHeight() * 2);
    oldNewTable.setPreferredScrollableViewportSize(oldNewTableSize);
    oldNewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    oldNewTable.setColumnSelectionAllowed(false);
    oldNewTable.setRowSelectionAllowed(false);
    oldNewTable.getTableHeader().setReorderingAllowed(false);
    oldNewTable.setToolTipText(Messages.translate(
        "MemberConflictDialog.Old_New_Table.ToolTip"));

    // Fügt die Buttons hinzu
    confirmationButtonsPanel.add(applyButton);
    confirmationButtonsPanel.add(applyToAllButton);
    confirmationButtonsPanel.add(skipButton);
    confirmationButtonsPanel.add(stopButton);
    confirmationButtonsPanel.setAlignmentX(LEFT_ALIGNMENT);

    // Add the components, with some filler components for spacing. Align
    // them all against the left side of the panel.

    // alle Components über vertikale Box ausrichten.
    Box panelForRadioButtonsBox = Box.createVerticalBox();
    // "OLD - NEW"
    panelForRadioButtonsBox.add(new JLabel(Messages.translate(
        "MemberConflictDialog.Old_New_Label")));
    panelForRadioButtonsBox.add(Box.createVerticalStrut(6));
    panelForRadioButtonsBox.add(oldNewTableScrollPane);
    // Abstand
    panelForRadioButtonsBox.add(Box.createVerticalStrut(12));
    // "Options"
    panelForRadioButtonsBox.add(new JLabel(Messages.translate(
        "MemberConflictDialog.Options_Label")));
    panelForRadioButtonsBox.add(leaveRadio);
    panelForRadioButtonsBox.add(overwriteRadio);
    panelForRadioButtonsBox.add(leaveAndAddRadio);
    panelForRadioButtonsBox.add(overwriteAndAddRadio);
    // Abstand
    panelForRadioButtonsBox.add(Box.createVerticalStrut(12));
    // "Preview"
    panelForRadioButtonsBox.add(new JLabel(Messages.translate(
        "MemberConflictDialog.Preview_Label")));
    panelForRadioButtonsBox.add(Box.createVerticalStrut(6));
    panelForRadioButtonsBox.add(tableScrollPane);
    // Abstand
    panelForRadioButtonsBox.add(Box.createVerticalStrut(12));
    // Buttonpanel unten
    panelForRadioButtonsBox.add(confirmationButtonsPanel);

    // Hauptpanel
    mdiLighterPanel.add(panelForRadioButtonsBox);

    // A component has only one parent, so this moves the button panel out of the box where it was
    // just added and places it in the main panel below the box. The BoxLayout ignores the
    // BorderLayout.SOUTH constraint.
    mdiLighterPanel.add(confirmationButtonsPanel, BorderLayout.SOUTH);

    // Daten in Panel gesetzt, setze als hauptPanel zum Dialog
    setContentPane(mdiLighterPanel);

    /*
     * Objekte belegen (defaultButton, RadioButton) et al
     */
    getRootPane().setDefaultButton(applyButton);
    // setSelected marks the radio without firing an ActionEvent, so this only shows the default.
    // selectedOption itself is set by the constructor's selectOption call, and the two must be
    // kept in step.
    leaveAndAddRadio.setSelected(true);
    leaveAndAddRadio.requestFocus();
  }

  /**
   * Any party firing importAbortedProperty on the shared support disposes this dialog, and that
   * includes this dialog's own Stop handler. Other property names are ignored.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    String propertyName = evt.getPropertyName();
    if (propertyName.equals("importAbortedProperty")) {
      dispose();
    }
  }

  class PreviewRepaintListener
      implements TableModelListener {
    public void tableChanged(TableModelEvent e) {
      // Forces the preview table to redraw after each model change, such as a switch of the
      // previewed view.
      previewTable.repaint();

    }
  }

  class OptionButtonListener
      implements ActionListener {
    /**
     * Buttons end the dialog, while radios only change the selection and the preview.
     */
    public void actionPerformed(ActionEvent ev) {

      if (ev.getSource() instanceof JButton) {
        // Apply keeps whatever option the radios last selected.
        if (ev.getActionCommand().equals(APPLY_ONLY_ACTION)) {
          setFinished(true);
          setApplyToAll(false);
          // Hiding a modal dialog lets the caller's setVisible(true) return, which is why the
          // flags are set before this line.
          setVisible(false);
        }
        else if (ev.getActionCommand().equals(APPLY_ALL_ACTION)) {
          setFinished(true);
          setApplyToAll(true);
          setVisible(false);
        }
        else if (ev.getActionCommand().equals(SKIP_ACTION)) {
          // Skip overrides the radio choice with SKIP_OPTION, so getSelectedOption returns 5.
          selectOption(SKIP_OPTION);
          setFinished(true);
          setApplyToAll(false);
          setVisible(false);
        }
        else if (ev.getActionCommand().equals(STOP_ACTION)) {
          selectOption(SKIP_OPTION);
          // Fired before hiding. This dialog's own propertyChange disposes it during the call, and
          // other listeners learn of the abort. The flags set afterwards can still be read from
          // the disposed object.
          fireImportAborted();
          setFinished(true);
          setApplyToAll(false);
          setVisible(false);
        }
      }
      else if (ev.getSource() instanceof JRadioButton) {
        if (ev.getActionCommand().equals(LEAVE_ACTION)) {
          selectOption(LEAVE_OPTION);
        }
        else if (ev.getActionCommand().equals(OVERWRITE_ACTION)) {
          selectOption(OVERWRITE_OPTION);
        }
        else if (ev.getActionCommand().equals(LEAVE_AND_ADD_ACTION)) {
          selectOption(LEAVE_AND_ADD_OPTION);
          leaveAndAddRadio.requestFocus();
        }
        else if (ev.getActionCommand().equals(OVERWRITE_AND_ADD_ACTION)) {
          selectOption(OVERWRITE_AND_ADD_OPTION);
        }
      }
    }

  }

}
