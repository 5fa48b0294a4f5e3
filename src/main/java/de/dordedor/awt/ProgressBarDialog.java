package de.dordedor.awt;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A modal dialog with a progress bar and one button (e.g. "Abort").
 *
 * The running task reports its progress by firing the property
 * "updateProgressBar" on getPropertyChangeSupport(); each event advances the
 * progress bar by the increment. Pressing the button (or closing the window)
 * fires the property "buttonPressed" (false to true) to the property change
 * listeners of the dialog.
 */
public class ProgressBarDialog extends JDialog implements PropertyChangeListener {

	private static final String UPDATE_PROGRESS_PROPERTY = "updateProgressBar";

	private static final String BUTTON_PRESSED_PROPERTY = "buttonPressed";

	private JProgressBar progressBar;

	private int increment;

	private PropertyChangeSupport changeSupport;

	public ProgressBarDialog(Frame owner, String title, String buttonText, int maxValue, int increment) {
		super(owner, title, true);
		this.increment = increment;

		changeSupport = new PropertyChangeSupport(this);
		changeSupport.addPropertyChangeListener(this);

		progressBar = new JProgressBar(0, maxValue);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);

		JButton button = new JButton(buttonText);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonPressed();
			}
		});

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonPanel.add(button);

		JPanel contentPane = new JPanel(new BorderLayout(0, 12));
		contentPane.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
		contentPane.add(progressBar, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(contentPane);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				buttonPressed();
			}
		});

		setSize(350, getPreferredSize().height);
		setResizable(false);
		setLocationRelativeTo(owner);
	}

	private void buttonPressed() {
		firePropertyChange(BUTTON_PRESSED_PROPERTY, false, true);
	}

	/**
	 * Returns the support on which the running task fires
	 * "updateProgressBar" to advance the progress bar.
	 */
	public PropertyChangeSupport getPropertyChangeSupport() {
		return changeSupport;
	}

	/**
	 * Sets the maximum of the progress bar and resets the progress to 0.
	 */
	public void setMaxValue(int maxValue) {
		progressBar.setMaximum(maxValue);
		progressBar.setValue(0);
	}

	public void setIncrement(int increment) {
		this.increment = increment;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (UPDATE_PROGRESS_PROPERTY.equals(evt.getPropertyName())) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressBar.setValue(progressBar.getValue() + increment);
				}
			});
		}
	}
}
