/*
 * Shows the state and sending statistics of one mail task in a non-modal dialog that stays in
 * place for reuse. buildUi creates seven read-only labelled fields once, plus a Close button.
 * updateInfo first clears every field, then fills each one whose task property is present: the
 * state comes from a numeric code, the date and counts are shown as they are, and the used time in
 * milliseconds becomes hh:mm:ss and a mails-per-hour rate. showTask calls updateInfo, sizes and
 * positions the dialog over its parent, and shows it. Close, Enter and Escape only hide the
 * dialog, so the same instance can show another task later.
 */
package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.awt.LabelledComponentGroup;
import de.dordedor.awt.LabelledTextField;
import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.Messages;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Modeless dialog that shows status information about a single current or past task.
 */
public class SendmailInfoDialog
extends JDialog {
	
	//
	// PRIVATE
	//
	private Frame 		parent;
	/**
	 * The seven fields are filled only by updateInfo and cleared by clearFields, and they are
	 * read-only from buildUi on.
	 */
	private JTextField 	stateField;
	private JTextField 	sendDateField;
	private JTextField 	recipientsField;
	private JTextField 	successesField;
	private JTextField 	failuresField;
	private JTextField 	usedTimeField;
	private JTextField 	mailsPerHourField;
	
/**
 * Creates the dialog.
 * @param parent Parent frame
 */
public SendmailInfoDialog(JFrame parent) {
	super(parent, Messages.translate("Basic.Information"));
	// Kept so that showTask can center the dialog over this frame each time it opens.
	this.parent = parent;
	buildUi();
}

/**
 * Shows dialog and its information about the given task.
 * @param task Task to show
 */
public void showTask(MailTask task) {
	updateInfo(task);
	// Packs after the update, so the size fits the new text before the dialog is positioned.
	pack();
	setLocationRelativeTo(parent);
	super.show();
}

/**
 * Updates dialog with information about the given task.<br>
 * May be called while dialog is invisible.
 * @param task Task to show
 */
public void updateInfo(MailTask task) {
	
	// Clearing first means a null task, or a task that lacks a property, leaves blank fields
	// instead of the last task's values.
	clearFields();
	
	if (task == null) {
		return;
	}
	
	// Process state
	switch (task.getState()) {
		// State code 1 means waiting and 0 means sent. Every other code shows the "no information"
		// text.
		case 1:
			stateField.setText(Messages.translate("SendmailAgentUI.Mail_waiting_to_be_sent"));
			break;
			
		case 0:
			stateField.setText(Messages.translate("SendmailAgentUI.Mail_has_been_sent"));
			break;
			
		default:
			stateField.setText(Messages.translate("SendmailAgentUI.No_information_for_mail"));
			break;
	}
	
	// Send date
	if (task.getProperty("sendmail-date") != null) {
		// The property must hold a Date. It is formatted with the default locale's date-time
		// style.
		sendDateField.setText(DateFormat.getDateTimeInstance().format((Date) task.getProperty("sendmail-date")));
	}
	
	// Recipients
	if (task.getProperty("sendmail-count-max") != null) {
		recipientsField.setText(task.getProperty("sendmail-count-max") + "");
	}
	
	// Used time
	if (task.getProperty("sendmail-used-time") != null) { 
		// The property holds a Long count of milliseconds. For example, 3725000 ms gives sec =
		// 3725 % 60 = 5, min = 62 % 60 = 2 and hours = 1. Hours are not wrapped, so longer runs
		// show more than 24.
		long usedTime = ((Long) task.getProperty("sendmail-used-time")).longValue();
		long sec = (usedTime / 1000) % 60;
		long min = (usedTime / (60000)) % 60;
		long hours = (usedTime / (3600000));
		NumberFormat fmt = NumberFormat.getInstance();
		// Pads each part to at least two digits, so the example above becomes "01:02:05".
		fmt.setMinimumIntegerDigits(2);
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(fmt.format(hours));
		strBuf.append(":");
		strBuf.append(fmt.format(min));
		strBuf.append(":");
		strBuf.append(fmt.format(sec));
		strBuf.append(" [" + Messages.translate("SendmailAgentUI.hhmmss") + "]");
		usedTimeField.setText(strBuf.toString());
	}
	
	// Failures
	if (task.getProperty("sendmail-count-err") != null) {
		failuresField.setText(task.getProperty("sendmail-count-err") + "");
	}
	
	// Successes
	if (task.getProperty("sendmail-count") != null) {
		successesField.setText(task.getProperty("sendmail-count") + "");
	}
	
	// Speed
	if (task.getProperty("sendmail-used-time") != null) {
		long usedTime = ((Long) task.getProperty("sendmail-used-time")).longValue();
		// Divides the sent count by the seconds used and scales to an hour, then truncates. For
		// example, 500 mails in 1800000 ms gives 500 / 1800 * 3600 = 1000. This reads
		// "sendmail-count" as an Integer whenever a used time is present.
		long mailsPerHour = (long)(((Integer) task.getProperty("sendmail-count")).intValue() / (usedTime/1000.0) * 3600);
		mailsPerHourField.setText(mailsPerHour + "");
	}
	
}

/**
 * Clears all fields.
 */
private void clearFields() {
	
	stateField.setText("");
	sendDateField.setText("");
	recipientsField.setText("");
	successesField.setText("");
	failuresField.setText("");
	usedTimeField.setText("");
	mailsPerHourField.setText("");
	
}

/**
 * Generates UI.
 */
private void buildUi() {
	
	// A single column with as many rows as fields, each row the same height.
	JPanel basePanel = new JPanel(new GridLayout(0,1));
	basePanel.setBorder(new EmptyBorder(0,0,17,0));
	
	LabelledComponentGroup componentGroup = new LabelledComponentGroup();
	
	// Text field: State
	LabelledTextField ltf = new LabelledTextField(Messages.translate("SendmailAgentUI.infoDialog.state"));
	ltf.setLabelHorizontalAlignment(JLabel.LEFT);
	basePanel.add(ltf);
	componentGroup.add(ltf);
	stateField = ltf.getTextField();
	// Sets the preferred width. The grid then gives every row the width of the widest one.
	stateField.setColumns(25);
	
	// Text field: Send date
	ltf = new LabelledTextField(Messages.translate("SendmailAgentUI.send-date"));
	ltf.setLabelHorizontalAlignment(JLabel.LEFT);
	basePanel.add(ltf);
	componentGroup.add(ltf);
	sendDateField = ltf.getTextField();

	// Text field: Recipients 
	ltf = new LabelledTextField(Messages.translate("SendmailAgentUI.recipients"));
	ltf.setLabelHorizontalAlignment(JLabel.LEFT);
	basePanel.add(ltf);
	componentGroup.add(ltf);
	recipientsField = ltf.getTextField();

	// Text field: Successes
	ltf = new LabelledTextField(Messages.translate("SendmailAgentUI.successes"));
	ltf.setLabelHorizontalAlignment(JLabel.LEFT);
	basePanel.add(ltf);
	componentGroup.add(ltf);
	successesField = ltf.getTextField();
	
	// Text field: Failures
	ltf = new LabelledTextField(Messages.translate("SendmailAgentUI.failures"));
	ltf.setLabelHorizontalAlignment(JLabel.LEFT);
	basePanel.add(ltf);
	componentGroup.add(ltf);
	failuresField = ltf.getTextField();
	
	// Text field: Used time
	ltf = new LabelledTextField(Messages.translate("SendmailAgentUI.used-time"));
	ltf.setLabelHorizontalAlignment(JLabel.LEFT);
	basePanel.add(ltf);
	componentGroup.add(ltf);
	usedTimeField = ltf.getTextField();

	// Text field: Mails per hour
	ltf = new LabelledTextField(Messages.translate("SendmailAgentUI.mails_per_hour"));
	ltf.setLabelHorizontalAlignment(JLabel.LEFT);
	basePanel.add(ltf);
	componentGroup.add(ltf);
	mailsPerHourField = ltf.getTextField();
	
	stateField.setEditable(false);
	sendDateField.setEditable(false);
	recipientsField.setEditable(false);
	successesField.setEditable(false);
	failuresField.setEditable(false);
	usedTimeField.setEditable(false);
	mailsPerHourField.setEditable(false);
	
	// One empty border is shared by all seven fields, giving each a 5-pixel left inset.
	Border	fieldBorder	= BorderFactory.createEmptyBorder(0,5,0,0);
	stateField.setBorder(fieldBorder);
	sendDateField.setBorder(fieldBorder);
	recipientsField.setBorder(fieldBorder);
	successesField.setBorder(fieldBorder);
	failuresField.setBorder(fieldBorder);
	usedTimeField.setBorder(fieldBorder);
	mailsPerHourField.setBorder(fieldBorder);
	
	JPanel cp = new JPanel(new BorderLayout());
	cp.add(basePanel, BorderLayout.NORTH);
	cp.setBorder(new EmptyBorder(12,12,11,11));
	
	// Button: Close
	JButton closeButton = new JButton(Messages.translate("Basic.Close"));
	closeButton.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			// Hides instead of disposing, so showTask can display the same dialog again.
			setVisible(false);
		}
	});
	
	// Aligns the button to the right edge with no gaps; the panel border at 383 provides the
	// margin.
	Container buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
	buttonPanel.add(closeButton);
	cp.add(buttonPanel, BorderLayout.SOUTH);
	
	// Pressing Enter triggers Close.
	getRootPane().setDefaultButton(closeButton);
	
	setContentPane(cp);
	
	// KeyListener: Escape hides the dialog
	addKeyListener(new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			// Escape hides the dialog in the same way as the Close button.
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				setVisible(false);
			}
		}
	});

}

}
