/*
 * Lets the user pick an image file and type an alternative text for it, in a dialog that holds a
 * file chooser with an alt-text field below it. The chooser shows only directories and files
 * ending in gif, jpg, jpeg or png, and passes its property changes to a preview accessory. The
 * chooser's own approve and cancel buttons close the dialog. After it closes, the caller reads
 * isCancelled, then getImageFile and getAltText.
 */
package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.inxmail.FileExtensions;
import de.dordedor.inxmail.Messages;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Dialog to choose an image to embed into a html mail, with its alternative text.
 */
public class EmbeddedImageDialog extends JDialog {

  private JFileChooser chooser;
  private JTextField altTextField;
  /**
   * Starts true and is cleared only by an approve with a file selected, so the cancel button and
   * the window's close button both count as cancelled.
   */
  private boolean cancelled = true;

  public EmbeddedImageDialog(Frame owner) {
    super(owner, Messages.translate("EmbeddedImageDialog.HeaderTitle"));

    chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setFileFilter(new FileFilter() {
      public boolean accept(File f) {
        String ext = FileExtensions.getFileExtension(f);
        // Directories must pass so the user can browse into them; the extension test matches these
        // exact lowercase spellings only.
        return f.isDirectory() || "gif".equals(ext) || "jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext);
      }

      public String getDescription() {
        return Messages.translate("EmbeddedImageDialog.Images") + " (*.gif, *.jpg, *.jpeg, *.png)";
      }
    });

    ImagePreviewPanel preview = new ImagePreviewPanel();
    chooser.setAccessory(preview);
    chooser.addPropertyChangeListener(preview);

    chooser.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // An approve with no file selected returns early and leaves the dialog open; any other
        // command disposes it with cancelled still true.
        if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
          if (chooser.getSelectedFile() == null) {
            return;
          }
          cancelled = false;
        }
        dispose();
      }
    });

    altTextField = new JTextField(30);
    JPanel altPanel = new JPanel(new BorderLayout(5, 0));
    altPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
    altPanel.add(new JLabel(Messages.translate("EmbeddedImageDialog.Alternative_text") + ":"), BorderLayout.WEST);
    altPanel.add(altTextField, BorderLayout.CENTER);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(chooser, BorderLayout.CENTER);
    getContentPane().add(altPanel, BorderLayout.SOUTH);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    pack();
    setLocationRelativeTo(owner);
  }

  public boolean isCancelled() {
    return cancelled;
  }

  /**
   * @return the path of the chosen image file
   */
  public String getImageFile() {
    File file = chooser.getSelectedFile();
    // Gives an empty string, not null, when no file is selected.
    return file == null ? "" : file.getPath();
  }

  /**
   * @return the alternative text, never null
   */
  public String getAltText() {
    // Trimmed, so "  logo " becomes "logo".
    return altTextField.getText().trim();
  }
}
