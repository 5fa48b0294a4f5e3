/*
 * Draws a small thumbnail preview of a selected image file and listens for
 * "SelectedFileChangedProperty" events, as a Swing file chooser fires them. Each change stores the
 * file and, while the panel is showing, loads it on a background thread and then repaints.
 * paintComponent also loads the image when no icon is cached. loadImage sets scaledIcon and
 * loadFailed, and paintComponent reads both.
 */
package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.inxmail.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ImagePreviewPanel extends JComponent  implements PropertyChangeListener {

  private ImageIcon scaledIcon = null;
  private File selectedFile = null;
  private Thread loadThread;
  private boolean loadFailed = false;

  public ImagePreviewPanel() {
    setPreferredSize(new Dimension(100, 50));
  }

  /**
   * Files over 150000 bytes and images over 1500000 pixels are rejected. Example: a 1600x1000
   * image has 1,600,000 pixels and fails. An accepted image wider than 90 pixels is scaled to
   * width 90, and the -1 keeps the height proportional.
   */
  public void loadImage() {

    if (selectedFile == null || selectedFile.length() > 150000) {
      scaledIcon = null;
      loadFailed = true;
      return;
    }

    ImageIcon icon = new ImageIcon(selectedFile.getPath());

    if (icon.getIconWidth()*icon.getIconHeight() > 1500000) {
      scaledIcon = null;
      loadFailed = true;
      return;
    }

    loadFailed = false;

    if (icon.getIconWidth() > 90) {
      scaledIcon = new ImageIcon(icon.getImage().
          getScaledInstance(90, -1,
          Image.SCALE_DEFAULT));
    } else {
      scaledIcon = icon;
    }

  }

  public void propertyChange(PropertyChangeEvent e) {
    String propName = e.getPropertyName();

    if (propName.equals("SelectedFileChangedProperty")) {
      selectedFile =  (File) e.getNewValue();

      // Any previous loader is interrupted and dropped before a new one is started for the new
      // file.
      if (loadThread != null) {
        loadThread.interrupt();
        loadThread = null;
      }

      if (isShowing()) {
      loadThread = new Thread() {
        public void run() {
          loadImage();
          repaint();
        }
      };

      loadThread.setPriority(Thread.NORM_PRIORITY);
      loadThread.start();
    }


    }
  }

  public void paintComponent(Graphics g) {

    g.setColor(Color.white);
    g.fillRect(2, 2, getWidth()-4, getHeight()-4);

    g.setColor(Color.black);
    g.drawRect(2, 2, getWidth()-4, getHeight()-4);

    if (scaledIcon == null) {
      loadImage();
    }

    if (scaledIcon != null) {
      // Centers the icon, with x clamped to at least 5 and y to at least 0. Example: a panel 100
      // wide and an icon 90 wide give x = 0, which is clamped to 5.
      int x = getWidth()/2 - scaledIcon.getIconWidth()/2;
      int y = getHeight()/2 - scaledIcon.getIconHeight()/2;
      if (y < 0) {
         y = 0;
      }
      if (x < 5) {
         x = 5;
      }
      scaledIcon.paintIcon(this, g, x, y);
    }

    // The error text appears only when a file was chosen and loading failed. With no selection,
    // only the blank frame is drawn.
    if (selectedFile != null) {
      if (loadFailed) {
        g.setColor(Color.black);
        g.drawString(Messages.translate("ImagePreview.Problem"), 20, 60);
        g.drawString(Messages.translate("ImagePreview.With"), 20, 80);
        g.drawString(Messages.translate("ImagePreview.Preview"), 20, 100);
      }
    }

  }

}
