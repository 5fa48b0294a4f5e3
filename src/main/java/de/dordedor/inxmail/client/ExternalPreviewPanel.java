/*
 * Offers a panel for previewing a mailing in an external browser, with an icon, a help text, a
 * status line and a start button. Pressing the button, or calling startBrowser, runs a
 * BrowserStarter thread that launches the browser configured for the current list with the preview
 * URL. If the launch throws, the thread asks whether to pick another program and opens an
 * HtmlPreviewDialog for the choice. It then saves that choice in the loaded properties and as the
 * container's html-preview property. The thread reads source and container, so setSource and
 * setContainer must be called before a start.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.awt.ImageLoader;
import de.dordedor.business.BOContainer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;

public class ExternalPreviewPanel extends JPanel
  implements ActionListener {

  private JLabel imageLabel;
  private JLabel statusLabel;
  private JButton startButton;
  /**
   * URL handed to the browser; empty until setUrl is called.
   */
  private String url = "";

  /**
   * Both icons are loaded once, when the class is initialised.
   */
  private static final Icon WORLD_ICON;
  static {
	WORLD_ICON = new ImageIcon(
	  ImageLoader.loadImage("de/dordedor/inxmail/images/world.gif"));
  }

  private static final Icon PREVIEW_ICON = new ImageIcon(
	  ImageLoader.loadImage("de/dordedor/inxmail/images/preview_big.gif"));

  private DescriptionTextArea description;

  private MailTask source;
  private ListContextHolder container;

  public ExternalPreviewPanel() {
	super();
	initComponents();
  }

  public void setUrl(String url) {
	this.url = url;
  }

  public void setStatus(String status) {
	statusLabel.setText(status);
  }

  public void setSource(MailTask source) {
	this.source = source;
  }

  public void setContainer(ListContextHolder container) {
	this.container = container;
  }

  public void setStartEnabled(boolean enabled) {
	startButton.setEnabled(enabled);
  }

  /**
   * Uses a separate thread so the process start and any dialogs do not block the caller; each call
   * starts a new thread.
   */
  public void startBrowser() {
	new BrowserStarter(this, startButton, statusLabel).start();
  }

  public void actionPerformed(ActionEvent e) {
	startBrowser();
  }

  /**
   * A disabled panel also turns grey, besides disabling its controls.
   */
  public void setEnabled(boolean enabled) {
	if (enabled) {
	  this.setBackground(Color.white);
	} else {
	  this.setBackground(Color.lightGray);
	}
	startButton.setEnabled(enabled);
	imageLabel.setEnabled(enabled);
	statusLabel.setEnabled(enabled);
	description.setEnabled(enabled);
  }

  private void initComponents() {
	this.setBackground(Color.white);
	this.setLayout(new FlowLayout(FlowLayout.CENTER, 40, 40));
	imageLabel = new JLabel(PREVIEW_ICON);
	String help = Messages.translate("ExternalPreviewPanel.Source_help");
	description = new DescriptionTextArea(help, 4, 45);
	statusLabel = new JLabel(Messages.translate("ExternalPreviewPanel.Start_browser"));
	startButton = new JButton(Messages.translate("ExternalPreviewPanel.New_start"), WORLD_ICON);
	startButton.addActionListener(this);
	startButton.setActionCommand("new");
	startButton.setMnemonic(Messages.getMnemonic("ExternalPreviewPanel.Start_Browser.mnemonic"));
	JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	statusPanel.add(statusLabel);
	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	buttonPanel.add(startButton);

	JPanel innerPanel = new JPanel(new BorderLayout(10, 10));
	innerPanel.add(description, BorderLayout.NORTH);
	innerPanel.add(statusPanel, BorderLayout.CENTER);
	innerPanel.add(buttonPanel, BorderLayout.SOUTH);

	JPanel outerPanel = new JPanel(new BorderLayout(10, 10));
	outerPanel.add(imageLabel, BorderLayout.NORTH);
	outerPanel.add(innerPanel, BorderLayout.CENTER);

	// The nested panels are transparent so the white or grey background set in setEnabled shows
	// through.
	innerPanel.setOpaque(false);
	statusPanel.setOpaque(false);
	buttonPanel.setOpaque(false);
	outerPanel.setOpaque(false);
	add(outerPanel);
  }

  /**
   * Starts the configured external browser with the preview URL; if that fails,
   * lets the user choose another browser and stores the choice.
   */
  static class BrowserStarter extends Thread {
	JButton button;
	JLabel status;
	private final ExternalPreviewPanel outer;

	BrowserStarter(ExternalPreviewPanel outer, JButton button, JLabel status) {
	  this.outer = outer;
	  this.button = button;
	  this.status = status;
	}

	public void run() {
	  // The button stays disabled during the attempt, so a click cannot start another launch
	  // meanwhile.
	  button.setEnabled(false);
	  // The browser path is stored per list under external.browser followed by the list id, with
	  // an empty string as default.
	  String browser = ((Properties)Messages.get("inxmail.properties")).getProperty(
		  "external.browser" + outer.source.getListId(), "");
	  try {
		outer.statusLabel.setText(Messages.translate("ExternalPreviewPanel.Browser_starting"));
		File browserFile = new File(browser);
		// The command is the browser program with the URL as its one argument. The program's
		// directory becomes the working directory, or the current one when the path has no parent.
		Runtime.getRuntime().exec(new String[] {browser, outer.url},
								  null, browserFile.getParentFile());
	  } catch (Exception ex) {
		ex.printStackTrace();
		outer.statusLabel.setText(Messages.translate("ExternalPreviewPanel.Error_running_browser"));
		// Answering No gives up: the button and status are reset and nothing is stored.
		if (JOptionPane.showConfirmDialog(outer.getTopLevelAncestor(),
										  Messages.translate("ExternalPreviewPanel.Browser_program_invalid"),
										  Messages.translate("ExternalPreviewPanel.Error_running_browser"),
										  JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
		  button.setEnabled(true);
		  status.setText(Messages.translate("ExternalPreviewPanel.Start_browser"));
		  return;
		}
		HtmlPreviewDialog dialog = new HtmlPreviewDialog(JOptionPane.getRootFrame());
		dialog.setLocationRelativeTo(JOptionPane.getRootFrame());
		// The dialog starts with the failing path so the user can change it; its result replaces
		// browser.
		dialog.setPath(browser, false);
		dialog.show();
		browser = dialog.getPath();
		((Properties)Messages.get("inxmail.properties")).put("external.browser" + outer.source.getListId(), browser);
		try {
		  // The choice is also put on the container's html-preview property, with the dialog's
		  // internal label if the built-in preview was picked. Any exception here is dropped so
		  // the button is still re-enabled below.
		  Property property = (Property)((BOContainer)outer.container).findByName("html-preview");
		  if (dialog.isInternal()) {
			property.setValue(HtmlPreviewDialog.internalLabel);
		  } else {
			property.setValue(browser);
		  }
		  ((BOContainer)outer.container).add(property);
		} catch (Exception ex1) {
		}
	  }
	  // Reached after a successful launch or after a new browser was chosen; the new choice is not
	  // started in this run.
	  button.setEnabled(true);
	  status.setText(Messages.translate("ExternalPreviewPanel.Start_browser"));
	}
  }
}
