/*
 * Status bar panel showing a message, an SSL indicator, the caret's line and column, and an
 * animated busy icon. A daemon thread started in the constructor polls state: while it is BUSY the
 * thread cycles five busy images, and when it returns to IDLE the thread clears the icon. setState
 * switches the state. Caret positions arrive through the EditorCallback methods, which format a
 * translated line and column text.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.ImageLoader;
import de.dordedor.inxmail.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * A statusBar component.
 */
@SuppressWarnings("serial")
public class StatusBar extends JPanel implements EditorCallback {
	
	public static final int BUSY = 1;
	public static final int IDLE = 0;

	private int state;

	private JLabel messageLabel;
	private JLabel iconLabel;
	private JLabel positionLabel;
	private JLabel sslLabel;

	private boolean busyFlag = false;

	/**
	 * A statusBar component.
	 */
	public StatusBar() {
		super(new BorderLayout());
		messageLabel = createLabel();
		// Every label takes the message label's preferred height; the SSL, busy and position
		// labels get fixed widths of 28, 85 and 140 pixels.
		int height = messageLabel.getPreferredSize().height;

		sslLabel = createLabel();
		sslLabel.setPreferredSize(new Dimension(28, height));
		
		iconLabel = createLabel();
		iconLabel.setPreferredSize(new Dimension(85, height));

		positionLabel = createLabel();
		positionLabel.setPreferredSize(new Dimension(140, height));

		JPanel subPanel = new JPanel(new BorderLayout());
		subPanel.setBorder(null);
		// The message fills the width with the SSL icon at its right; the position and busy icon
		// sit at the far right, in that order.
		subPanel.add(messageLabel, BorderLayout.CENTER);
		subPanel.add(sslLabel, BorderLayout.EAST);
		
		JPanel eastPanel = new JPanel(new BorderLayout());
		eastPanel.setBorder(null);
		eastPanel.add(positionLabel, BorderLayout.WEST);
		eastPanel.add(iconLabel, BorderLayout.CENTER);
		
		add(subPanel, BorderLayout.CENTER);
		add(eastPanel, BorderLayout.EAST);

		state = IDLE;

		// Because the thread is a daemon, it does not keep the program running.
		new BusyIconThread(this).start();
	}

	public void setMessage(String message) {
		// The leading space keeps the text off the border.
		messageLabel.setText(" " + message);
	}

	public void setState(int newState) {
		// Setting the current state again does nothing.
		if (newState == state)
			return;
		state = newState;
	}

	public void setSsl(boolean ssl) {
		ImageIcon sslIcon;
		// The icon image is loaded anew on each call.
		if(ssl)
			sslIcon =
				new ImageIcon(
						ImageLoader.loadImage(
								"de/dordedor/inxmail/images/ssl_true.gif"));
		else
			sslIcon =
				new ImageIcon(
						ImageLoader.loadImage(
								"de/dordedor/inxmail/images/ssl_false.gif"));
		sslLabel.setIcon(sslIcon);
	}

	public void onPositionChanged(int col, int row) {
		// For row 12 and column 5 this yields the translated line word, a space, 12, two spaces,
		// the column word, a space, then 5.
		StringBuffer message = new StringBuffer();
		message.append(Messages.translate("SimpleMailEditor.line"));
		message.append(' ');
		message.append(row);
		message.append("  ");
		message.append(Messages.translate("SimpleMailEditor.column"));
		message.append(' ');
		message.append(col);

		positionLabel.setText(message.toString());
	}

	public void onRemoved(){
		// Clears only the position text and leaves the other labels as they are.
		positionLabel.setText("");
	}
	
	public boolean isBusy() {
		return state == BUSY;
	}

	//======================================================================
	// private members
	//======================================================================

	private JLabel createLabel()
	{
		// create and setup label
		JLabel label = new JLabel();
		// Frames each label with a 2-pixel empty margin around a bevel border.
		label.setBorder(new CompoundBorder(
				new EmptyBorder(2, 2, 2, 2), new ColorBevelBorder()));
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		return label;
	}

	private static class BusyIconThread extends Thread
	{
		private final StatusBar statusBar;

		public BusyIconThread(StatusBar bar)
		{
			statusBar = bar;
			setDaemon(true);
			// The five frames are loaded once, when the thread is built.
			icons = new ImageIcon[5];
			icons[0] =
				new ImageIcon(
						ImageLoader.loadImage("de/dordedor/inxmail/images/busy01.gif"));
			icons[1] =
				new ImageIcon(
						ImageLoader.loadImage("de/dordedor/inxmail/images/busy03.gif"));
			icons[2] =
				new ImageIcon(
						ImageLoader.loadImage("de/dordedor/inxmail/images/busy05.gif"));
			icons[3] =
				new ImageIcon(
						ImageLoader.loadImage("de/dordedor/inxmail/images/busy07.gif"));
			icons[4] =
				new ImageIcon(
						ImageLoader.loadImage("de/dordedor/inxmail/images/busy09.gif"));

		}

		public void run()
		{
			while(true)
			{
				try
				{
					// Each outer pass starts idle: the icon is cleared and the state is polled
					// every 100 ms.
					statusBar.iconLabel.setIcon(null);
					while(statusBar.state == IDLE)
						sleep(100L);
					// Reset so that each busy period starts at the first frame; -1 becomes 0 on
					// the first increment.
					frame = -1;
					while(statusBar.state == BUSY)
					{
						frame++;
						// Keeps the frame index within 0 to 4.
						frame %= icons.length;
						statusBar.iconLabel.setIcon(icons[frame]);
						sleep(300L);
						// After a frame, if the state has turned idle, this waits up to 10 × 50 =
						// 500 ms for it to turn busy again; if it does, the animation carries on
						// without clearing the icon, so short idle gaps don't blank it.
						for(int i = 0; i < 10 &&
						statusBar.state == IDLE; i++)
							sleep(50L);
					}

				}
				catch(InterruptedException _ex) { }
			}
		}

		private int frame;
		private ImageIcon icons[];
	}
}
