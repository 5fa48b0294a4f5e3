/*
 * Runs one test send on its own thread: reads the test recipient from the agent's list context,
 * calls test on the selected task and reports either the returned info or the error message in a
 * dialog. On both paths it then re-enables the test action, restarts the refresh timer and
 * restores the default cursor.
 */
package de.dordedor.inxmail.agent.sendmail;

import de.dordedor.inxmail.ListContextHolder;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.agent.Agent;

import java.awt.Component;
import java.awt.Cursor;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

class TestMailThread extends Thread
{
	private final Component	topLevelAncestor;
	private final SendmailAgentUI ui;

	TestMailThread(final SendmailAgentUI ui,
			final Component topLevelAncestor)
	{
		this.ui = ui;
		this.topLevelAncestor = topLevelAncestor;
	}

	public void run()
	{
		// These lookups sit outside the try, so an exception here ends the thread before the
		// restore steps at its end.
		final ListContextHolder lch			= (ListContextHolder)((Agent)ui.sendmailAgent).getListContext().get("propertyContainer");
		final String recipient	= ((Property)lch.findByName("test-recipient")).getValue();
		try
		{
			final String info = ui.sendmailAgent.test(ui.selectedTask);
			String txt = Messages.translate("SendmailAgentUI.Mail_sent_successful");
			// The translated text is a MessageFormat pattern: argument 0 is the recipient,
			// argument 1 the info string returned by test.
			txt = MessageFormat.format(txt, recipient, info);
			JOptionPane.showMessageDialog(topLevelAncestor, txt,
											Messages.translate("SendmailAgentUI.Sending_Test_Mail"),
											JOptionPane.WARNING_MESSAGE);
		}catch(final Exception exc)
		{
			exc.printStackTrace();
			String txt = Messages.translate("SendmailAgentUI.Error_while_sending");
			// Only argument 0 is filled here; the exception message is appended after a colon and
			// newline.
			txt = MessageFormat.format(txt, recipient) + ":\n" + exc.getMessage()
					+ "\n";
			JOptionPane.showMessageDialog(topLevelAncestor, txt,
											Messages.translate("SendmailAgentUI.Sending_Test_Mail"),
											JOptionPane.WARNING_MESSAGE);
		}
		ui.testSendAction.setEnabled(true);
		ui.refreshTimer.restart();
		topLevelAncestor.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	};
}


/*
[Emacs]
Mode: Java
Tab-Width: 4
End:
*/
