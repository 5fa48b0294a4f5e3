/*
 * Builds the step of a wizard where the user names a new task's subject and picks its mail format.
 * The constructor lays out a subject field over a group of three radio buttons, with plain text
 * preselected. Each edit of the subject fires a "panelChanged" property change, and canProceed
 * allows moving on only while the field holds text. When the panel is deactivated, setActive
 * copies the subject and the chosen format's action command into the wizard's properties under the
 * two public keys.
 */
package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.awt.SingleLineTextField;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.SystemConstants;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard panel that lets a user enter a subject name for a new task
 * and select a MIME-type.
 */
public class NewTaskSubjectPanel
    extends WizardPanel
    implements SystemConstants
{
  //
  // PUBLIC CONSTANTS
  //
  public static final String  SUBJECT_PROPERTY  = "subject";            
  /**
   * The value stored under this key is the action command of the selected radio button:
   * "text/plain", "text/html" or "multipart".
   */
  public static final String  MIME_TYPE_PROPERTY = "mime-type";
  //
  // PRIVATE ATTRIBUTES
  //
  private JTextField    subjectField;
  /**
   * One of the three buttons is always selected, because buildUi preselects the first one and the
   * user can only switch the selection, never clear it.
   */
  private ButtonGroup   formatGroup;

  /**
   * Creates the panel for the given wizard.
   */
  public NewTaskSubjectPanel (Wizard wizard)
  {
      super (wizard);
      // Runs after the superclass constructor, so both fields exist before the wizard can call
      // setActive or canProceed.
      buildUi();
  }   // NewTaskSubjectPanel


  /**
   * @see WizardPanel#setActive
   */
  @Override
public void setActive (boolean active)
  {
      // Upon activation
      if (active) {
          // Focus subject field
          SwingUtilities.invokeLater (new Runnable() {
              // Deferred to the event queue so the focus request runs after the activation,
              // including the call to the superclass, has finished.
              public void run()
              {
                  subjectField.requestFocus();
              } });
      }
      // Upon deactivation
      else if (!active) {
          // Save away properties
          getWizard().addProperty (SUBJECT_PROPERTY,
              subjectField.getText());
          // getSelection cannot be null here because buildUi selected the plain-text button up
          // front.
          getWizard().addProperty (MIME_TYPE_PROPERTY,
              formatGroup.getSelection().getActionCommand());
      }
      // Called last in both cases, so on deactivation the properties are already stored when the
      // superclass reacts.
      super.setActive (active);
  }   // setActive

  /**
   * @see WizardPanel#canProceed
   */
  @Override
  public boolean canProceed()
  {
      // Only an empty field blocks progress; a subject made only of spaces still counts as
      // entered.
      return (subjectField.getText().length() > 0);
  }   // canProceed

  //
  // PRIVATE METHODS
  //

  private void buildUi()
  {
      // Layout
      Container cp = this;
      cp.setLayout (new BorderLayout());
      // Label: Subject
      cp.add (new JLabel (Messages.translate("NewTaskWizardDialog.Subject")), BorderLayout.NORTH);
      
      // Panel
      Container pn = new JPanel (new BorderLayout());
      cp.add (pn, BorderLayout.CENTER);
      
      // TextField: Subject
      pn.add (subjectField = new SingleLineTextField (25), BorderLayout.NORTH);
      // An alignment of 0 is left alignment.
      subjectField.setAlignmentX (0);
      // Content format group vbox
      Container vb = Box.createVerticalBox();
      pn.add (vb, BorderLayout.CENTER);
      // Label: Select mail format
      vb.add (Box.createVerticalStrut(5));
      vb.add (new JLabel (Messages.translate("NewTaskWizardDialog.Select_mail_format")));
      // ButtonGroup: formatGroup
      AbstractButton button;
      formatGroup = new ButtonGroup();
      vb.add (button = new JRadioButton (Messages.translate("NewTaskWizardDialog.format.text_plain")));
	  button.setActionCommand ("text/plain");
      formatGroup.add (button);
      // Makes "text/plain" the default, so deactivating without touching the buttons stores that
      // format.
      formatGroup.setSelected (button.getModel(), true);
      vb.add (button = new JRadioButton (Messages.translate("NewTaskWizardDialog.format.text_html")));
	  button.setActionCommand("text/html");
      formatGroup.add (button);
      vb.add (button = new JRadioButton (Messages.translate("NewTaskWizardDialog.format.multipart")));
	  button.setActionCommand("multipart");
      formatGroup.add (button);
      // DocumentListener
      subjectField.getDocument().addDocumentListener (new DocumentListener() {
          public void changedUpdate (DocumentEvent e)
          {
              // The old and new values differ, so the event is sent on every edit instead of being
              // dropped as an unchanged value.
              firePropertyChange ("panelChanged", false, true);
          }
          public void insertUpdate (DocumentEvent e)
          {
              firePropertyChange ("panelChanged", false, true);
          }
          public void removeUpdate (DocumentEvent e)
          {
              firePropertyChange ("panelChanged", false, true);
          }
      });
  }   // buildUi

}   // class NewTaskSubjectPanel
