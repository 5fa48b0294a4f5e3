/*
 * Wizard page on which the user picks, in advance, how conflicts between existing and imported
 * members are handled. Each radio click goes through OptionRadioListener to selectOption, which
 * stores the option and passes it to the wizard as MODE_PROPERTY, and the listener also swaps the
 * explanatory text below the radios. The constructor stores LEAVE_AND_ADD_OPTION the same way, so
 * the wizard holds a mode even if the user never clicks. Unlike MemberConflictDialog, it offers
 * Skip as a fifth radio and has no preview or buttons.
 */
package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.inxmail.Messages;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * A Panel to let the user decide how to handle the conflicting data of
 * existing and imported members.
 */
public class MemberConflictPanel
    extends WizardPanel implements ImportConstants {

  /**
   * The option numbers match MemberConflictDialog's, so a stored mode can be compared with that
   * class's constants. The SKIP_ACTION string differs, but each class compares only against its
   * own commands.
   */
  public static final String LEAVE_ACTION = "leave";
  public static final int LEAVE_OPTION = 1;
  public static final String OVERWRITE_ACTION = "overwrite";
  public static final int OVERWRITE_OPTION = 2;
  public static final String LEAVE_AND_ADD_ACTION = "leaveAndAdd";
  public static final int LEAVE_AND_ADD_OPTION = 3;
  public static final String OVERWRITE_AND_ADD_ACTION = "overwriteAndAdd";
  public static final int OVERWRITE_AND_ADD_OPTION = 4;
  public static final String SKIP_ACTION = "skip";
  public static final int SKIP_OPTION = 5;

  /**
   * Stays -1 until the constructor's selectOption call.
   */
  private int selectedOption = -1;

  private JRadioButton leaveRadio;
  private JRadioButton overwriteRadio;
  private JRadioButton leaveAndAddRadio;
  private JRadioButton overwriteAndAddRadio;
  private JRadioButton skipRadio;

  private boolean ready = false;

  /**
   * Text area below the radios; the listener replaces its text with the description of the option
   * just chosen.
   */
  private DescriptionTextArea descriptionArea;

  public MemberConflictPanel(Wizard wizard) {
    super(wizard);
    buildUi();

   // Set default to leave and add option
    selectOption(LEAVE_AND_ADD_OPTION);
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
    // Every call hands the new value to the wizard under MODE_PROPERTY as a boxed Integer.
    // Clicking Skip, for example, passes 5, so no separate commit step exists on this page.
    selectedOption = option;
    getWizard().addProperty(MODE_PROPERTY, new Integer(selectedOption));
  }

  /**
   * Returns the option selected by user.
   * @return an int that corresponds to the user's choice, or -1 if no
   *  valid option was selected
   */
  public int getSelectedOption() {
    // Any value outside 1 to 5 maps to -1.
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
   * @return always true.
   */
  public boolean canProceed() {
    // Every one of the five options is acceptable and the constructor preselects one, so this page
    // never holds the wizard back.
    return true;
  }

  /**
   * Builds the page from top to bottom: the subtitle and help text, the five grouped radios, then
   * the description area that changes with the selection.
   */
  public void buildUi() {
    setLayout(new BorderLayout());

    JPanel attributesPanel = new JPanel(new BorderLayout());
    // add subtitle
    attributesPanel.add(new JLabel(Messages.translate("MemberConflictPanel.React_on_errors")), BorderLayout.NORTH);
    // add help text
    String text = Messages.translate("MemberConflictPanel.Help_text");
    // The help text goes in a local area. Only the lower description area is kept as a field,
    // because the listener rewrites it.
    DescriptionTextArea statusArea = new DescriptionTextArea(text);
    attributesPanel.add(statusArea, BorderLayout.CENTER);

    add(attributesPanel, BorderLayout.NORTH);

    OptionRadioListener oListen = new OptionRadioListener();
    // ############### Radio buttons ###################
    // LEAVE_ACTION
    leaveRadio = new JRadioButton(Messages.translate(
        "MemberConflictDialog.Ignore_New_Data_Option"));
    leaveRadio.setActionCommand(LEAVE_ACTION);
    leaveRadio.addActionListener(oListen);

    // OVERWRITE_ACTION
    overwriteRadio = new JRadioButton(Messages.translate(
        "MemberConflictDialog.Replace_Old_Data_Option"));
    overwriteRadio.setActionCommand(OVERWRITE_ACTION);
    overwriteRadio.addActionListener(oListen);

    // LEAVE_AND_ADD_ACTION
    leaveAndAddRadio = new JRadioButton(Messages.translate(
        "MemberConflictDialog.Add_New_Data_Option"));
    leaveAndAddRadio.setActionCommand(LEAVE_AND_ADD_ACTION);
    leaveAndAddRadio.addActionListener(oListen);

    // OVERWRITE_AND_ADD_ACTION
    overwriteAndAddRadio = new JRadioButton(Messages.translate(
        "MemberConflictDialog.Overwrite_Old_Data_Option"));
    overwriteAndAddRadio.setActionCommand(OVERWRITE_AND_ADD_ACTION);
    overwriteAndAddRadio.addActionListener(oListen);

    // SKIP_ACTION
    skipRadio = new JRadioButton(Messages.translate(
        "MemberConflictDialog.Skip_Data_Option"));
    skipRadio.setActionCommand(SKIP_ACTION);
    skipRadio.addActionListener(oListen);

    // add to the group
    ButtonGroup optionsGroup = new ButtonGroup();
    // Grouping the five radios keeps exactly one of them selected at a time.
    optionsGroup.add(leaveRadio);
    optionsGroup.add(overwriteRadio);
    optionsGroup.add(leaveAndAddRadio);
    optionsGroup.add(overwriteAndAddRadio);
    optionsGroup.add(skipRadio);

    // ############### Components Panel ###################
    Container radioPanel = new JPanel();
    // use a vertical BoxLayout
    radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));
    // add the radio buttons
    radioPanel.add(leaveRadio);
    radioPanel.add(overwriteRadio);
    radioPanel.add(leaveAndAddRadio);
    radioPanel.add(overwriteAndAddRadio);
    radioPanel.add(skipRadio);

    add(radioPanel, BorderLayout.CENTER);

    JPanel descriptionPanel = new JPanel(new BorderLayout());
    // Adds 6 pixels of space above the description.
    descriptionPanel.setBorder(new EmptyBorder(6, 0, 0, 0));

    // The initial description matches the preselected leave-and-add option. If the default
    // changes, this key and the selected radio must change with it.
    String descriptionText = Messages.translate(
        "MemberConflictDialog.Add_New_Data_Option.Description");
    descriptionArea = new DescriptionTextArea(descriptionText);
    descriptionArea.setBorder(new EmptyBorder(0, 3, 0, 0));
    // The area is two rows tall, and the surrounding scroll pane takes care of longer
    // descriptions.
    descriptionArea.setRows(2);
    JScrollPane scrollPane = new JScrollPane(descriptionArea);
    descriptionPanel.add(scrollPane);
    add(descriptionPanel, BorderLayout.SOUTH);

    // Set default to leave and add option
    leaveAndAddRadio.setSelected(true);
    // The setSelected call above fires no ActionEvent, so the constructor's selectOption is what
    // stores the default mode.
    leaveAndAddRadio.requestFocus();

  }

  class OptionRadioListener
      implements ActionListener {
    public void actionPerformed(ActionEvent ev) {

      // Each radio stores its option and then shows its description. The message keys are the ones
      // MemberConflictDialog also uses for its option labels.
      if (ev.getSource() instanceof JRadioButton) {
        if (ev.getActionCommand().equals(LEAVE_ACTION)) {
          selectOption(LEAVE_OPTION);
          descriptionArea.setText(Messages.translate(
              "MemberConflictDialog.Ignore_New_Data_Option.Description"));
        }
        else if (ev.getActionCommand().equals(OVERWRITE_ACTION)) {
          selectOption(OVERWRITE_OPTION);
          descriptionArea.setText(Messages.translate(
              "MemberConflictDialog.Replace_Old_Data_Option.Description"));
        }
        else if (ev.getActionCommand().equals(LEAVE_AND_ADD_ACTION)) {
          selectOption(LEAVE_AND_ADD_OPTION);
          leaveAndAddRadio.requestFocus();
          descriptionArea.setText(Messages.translate(
              "MemberConflictDialog.Add_New_Data_Option.Description"));
        }
        else if (ev.getActionCommand().equals(OVERWRITE_AND_ADD_ACTION)) {
          selectOption(OVERWRITE_AND_ADD_OPTION);
          descriptionArea.setText(Messages.translate(
              "MemberConflictDialog.Overwrite_Old_Data_Option.Description"));
        }
        else if (ev.getActionCommand().equals(SKIP_ACTION)) {
          selectOption(SKIP_OPTION);
          descriptionArea.setText(Messages.translate(
              "MemberConflictDialog.Skip_Data_Option.Description"));
        }
      }
    }

  }

}
