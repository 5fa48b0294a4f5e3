package de.dordedor.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * A start-up window showing an image, a status text and a progress bar,
 * centered on the screen.
 */
public class SplashScreen extends JWindow {

	private Image image;

	private int displayMillis;

	private boolean closeOnClick;

	private JTextArea textArea;

	private JProgressBar progressBar;

	/**
	 * @param owner         the owner frame
	 * @param image         the image to show
	 * @param displayMillis time in milliseconds after start() when the splash
	 *                      screen closes by itself, 0 to keep it until it is
	 *                      hidden by the caller
	 * @param closeOnClick  whether a mouse click closes the splash screen
	 */
	public SplashScreen(Frame owner, Image image, int displayMillis, boolean closeOnClick) {
		super(owner);
		this.image = image;
		this.displayMillis = displayMillis;
		this.closeOnClick = closeOnClick;
		buildUi();
	}

	private void buildUi() {
		ImageIcon icon = new ImageIcon(image);
		Dimension size = new Dimension(icon.getIconWidth(), icon.getIconHeight());

		JPanel panel = new JPanel(null) {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(image, 0, 0, this);
			}
		};
		panel.setPreferredSize(size);

		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setOpaque(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		panel.add(textArea);

		progressBar = new JProgressBar(0, 100);
		panel.add(progressBar);

		if (closeOnClick) {
			panel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					close();
				}
			});
		}

		setContentPane(panel);
		pack();

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
	}

	/**
	 * Shows the splash screen and, if a display time was given, closes it when
	 * the time is up.
	 */
	public void start() {
		setVisible(true);
		toFront();
		if (displayMillis > 0) {
			Timer timer = new Timer(displayMillis, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
	}

	private void close() {
		setVisible(false);
		dispose();
	}

	public void setText(String text) {
		textArea.setText(text);
	}

	public void setTextBounds(Rectangle bounds) {
		textArea.setBounds(bounds);
	}

	public void setProgressBarValue(int value) {
		progressBar.setValue(value);
	}

	public void setProgressBarBounds(Rectangle bounds) {
		progressBar.setBounds(bounds);
	}

	public void setProgressBarColor(Color color) {
		progressBar.setForeground(color);
	}

	public void setProgressBarBorderPainted(boolean painted) {
		progressBar.setBorderPainted(painted);
	}
}
