/*
 * Modal welcome dialog for first use that offers four follow-up choices as radio buttons, plus a
 * checkbox for showing it again at start. The whole content is built once in the constructor. The
 * OK button hides the dialog, then reads the action command of the selected radio button and asks
 * the local client to open help or create a new list. Close and Escape only hide it.
 * setShowAtStart and isShowAtStart read and write the checkbox, which exists only after the
 * constructor has built the button panel.
 */
package de.dordedor.inxmail.client.wizard;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.awt.ImageLoader;
import de.dordedor.inxmail.client.LocalClient;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.help.HelpBroker;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class FirstUseDialog extends JDialog
{
  /**
   * Action commands set on the radio buttons; the OK handler dispatches on them, and the empty
   * command of the last option matches none of them.
   */
  private static final String SHOW_HELP_COMMAND = "showHelp";
  private static final String SHOW_TUTORIAL_COMMAND = "showTutorial";
  private static final String CREATE_LIST_COMMAND = "createList";
  private JCheckBox showAtStartCheckBox;
  private ButtonGroup buttonGroup;
  /**
   * Receives the help and new-list requests triggered from the OK button.
   */
  private LocalClient localClient;
  
  public FirstUseDialog(JFrame parentFrame, LocalClient aLocalClient)
  {
    super(parentFrame, "Inxmail");
    localClient = aLocalClient;
    setModal(true);
    setResizable(false);
    getContentPane().add(createContentPanel());
    // pack runs before setLocationRelativeTo so the dialog is centred on its parent using its
    // final size.
    pack();
    addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent evt)
      {
        // Escape closes the dialog
        if (evt.getKeyCode() == "\033".charAt(0))
          setVisible(false);
      }
    });

    // The help key on the root pane opens the introduction topic only when a help broker is
    // registered.
    HelpBroker localBroker = (HelpBroker)Messages.get("HELP_BROKER");
    if (localBroker != null) {
      localBroker.enableHelpKey(getRootPane(), "einfuehrung", null);
    }
    setLocationRelativeTo(getParent());
  }

  public void setShowAtStart(boolean aShowAtStart) {
    showAtStartCheckBox.setSelected(aShowAtStart);
  }

  public boolean isShowAtStart() {
    return showAtStartCheckBox.isSelected(); }

  private void showHelp() {
    localClient.displayHelp("einfuehrung");
  }

  private void showTutorial() {
    // Opens the same help topic as showHelp.
    localClient.displayHelp("einfuehrung"); }

  private void createNewList() {
    localClient.newList(); }

  private JPanel createContentPanel() {
    JPanel contentPanel = new JPanel(new BorderLayout());

    contentPanel.add(createWelcomePanel(), "Center");
    contentPanel.add(createButtonPanel(), "South");

    contentPanel.setBorder(new EmptyBorder(12, 12, 0, 11));
    return contentPanel;
  }

  private JComponent createWelcomePanel() {
    JPanel welcomePanel = new JPanel();
    // Axis 1 is BoxLayout.Y_AXIS, so label, text, hint and radio buttons stack vertically.
    welcomePanel.setLayout(new BoxLayout(welcomePanel, 1));
    welcomePanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(6, 6, 6, 6)));

    // Horizontal alignment 2 is SwingConstants.LEFT and font style 1 is bold; the vertical text
    // position 3 set below is SwingConstants.BOTTOM.
    JLabel label = new JLabel(new StringBuffer().append(" ").append(Messages.translate("Basic.Welcome")).append("...").toString(), new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/bulb.gif")), 2);
    label.setFont(new Font("Lucida Typewriter", 1, 16));

    label.setVerticalTextPosition(3);
    label.setForeground(Color.black);
    welcomePanel.add(label);

    welcomePanel.add(Box.createVerticalStrut(6));

    JComponent welcomeText = new DescriptionTextArea(Messages.translate("FirstUseDialog.Welcome_Message"), 3, 40);

    // Left alignment keeps the text area flush with the other components in the vertical box.
    welcomeText.setAlignmentX(0.0F);
    welcomePanel.add(welcomeText);

    welcomePanel.add(Box.createVerticalStrut(18));

    this.buttonGroup = new ButtonGroup();

    welcomePanel.add(new JLabel(Messages.translate("FirstUseDialog.Hint")));

    AbstractButton radioButton = new JRadioButton(new StringBuffer().append(" ").append(Messages.translate("FirstUseDialog.New_List")).toString());

    radioButton.setActionCommand("createList");
    welcomePanel.add(radioButton);
    // Preselection depends on how many lists exist: with exactly one list, "new list" starts
    // selected; with any other count, the tutorial option does. Because the two calls are
    // complementary, one of the first two buttons is always selected, so the OK handler's
    // getSelection finds a selection.
    radioButton.setSelected(isOnlyDefaultList());
    this.buttonGroup.add(radioButton);

    radioButton = new JRadioButton(new StringBuffer().append(" ").append(Messages.translate("FirstUseDialog.Read_Tutorial")).toString());

    radioButton.setActionCommand("showTutorial");
    welcomePanel.add(radioButton);
    radioButton.setSelected(!isOnlyDefaultList());
    this.buttonGroup.add(radioButton);

    radioButton = new JRadioButton(new StringBuffer().append(" ").append(Messages.translate("FirstUseDialog.Show_Help")).toString());

    radioButton.setActionCommand("showHelp");
    welcomePanel.add(radioButton);
    this.buttonGroup.add(radioButton);

    radioButton = new JRadioButton(new StringBuffer().append(" ").append(Messages.translate("FirstUseDialog.Do_nothing")).toString());

    // An empty command matches no branch in the OK handler, so this option only closes the dialog.
    radioButton.setActionCommand("");
    welcomePanel.add(radioButton);
    this.buttonGroup.add(radioButton);

    welcomePanel.add(Box.createVerticalStrut(17));

    return welcomePanel;
  }

  private boolean isOnlyDefaultList() {
    // Reads the list container registered as systemListContextContainer; a size of 1 is taken to
    // mean that only the default list exists.
    return ((ListContextContainer)Messages.get("systemListContextContainer")).size() == 1;
  }

  private JComponent createButtonPanel() {
    // FlowLayout alignment 0 is LEFT with a 12-pixel vertical gap; the button panel below uses
    // alignment 2, RIGHT.
    JPanel checkBoxPanel = new JPanel(new FlowLayout(0, 0, 12));
    this.showAtStartCheckBox = new JCheckBox(Messages.translate("FirstUseDialog.Show_at_Start"));
    this.showAtStartCheckBox.setFont(new Font("Lucida Typewriter", 0, 12));
    this.showAtStartCheckBox.setMnemonic(Messages.getMnemonic("FirstUseDialog.Show_at_Start.mnemonic"));
    checkBoxPanel.add(this.showAtStartCheckBox);

    JPanel buttonPanel = new JPanel(new FlowLayout(2, 0, 12));
    JButton okButton = new JButton(Messages.translate("Basic.Ok"));
    buttonPanel.add(okButton);

    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        // The dialog is hidden before the chosen action runs, so it is no longer on screen when
        // help or the new-list flow opens.
        FirstUseDialog.this.setVisible(false);
        String command = FirstUseDialog.this.buttonGroup.getSelection().getActionCommand();
        System.out.println(command);
        if (command == "showHelp")
          FirstUseDialog.this.showHelp();
        else if (command == "showTutorial")
          FirstUseDialog.this.showTutorial();
        else if (command == "createList")
          FirstUseDialog.this.createNewList();
      }
    });
    buttonPanel.add(Box.createHorizontalStrut(5));

    JButton cancelButton = new JButton(Messages.translate("Basic.Close"));
    buttonPanel.add(cancelButton);

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        FirstUseDialog.this.setVisible(false);
      }
    });
    // OK takes Close's preferred size so both buttons have equal width.
    okButton.setPreferredSize(cancelButton.getPreferredSize());
    // Pressing Enter anywhere in the dialog triggers OK.
    getRootPane().setDefaultButton(okButton);

    // Two equal columns: the checkbox on the left and the buttons on the right.
    JPanel panel = new JPanel(new GridLayout(1, 2));
    panel.add(checkBoxPanel);
    panel.add(buttonPanel);

    return panel;
  }
}
