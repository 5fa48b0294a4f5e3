/*
 * Sends mailings through a list's sendmail agent to an in-process GreenMail SMTP server and checks
 * what arrives. newList creates a list and its agent while a transport manager for the GreenMail
 * host sits in the registry. addMember and newMailing store members and a mailing, and send starts
 * sending, then polls the stored task until its state is none of 1, 2 or 4. GreenMail keeps every
 * message across tests, so received and mailTo filter by domain or address, and each test uses its
 * own list name and domain.
 */
package de.dordedor.inxmail.agent.sendmail;

import static org.junit.Assert.*;

import de.dordedor.business.BOContainer;
import de.dordedor.inxmail.AttributeContainer;
import de.dordedor.inxmail.ContainerMarker;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.MailTask;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberAttribute;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.Property;
import de.dordedor.inxmail.PropertyContainer;
import de.dordedor.inxmail.TestServer;
import de.dordedor.inxmail.agent.AgentContainer;
import de.dordedor.inxmail.mail.MailTransportManager;
import de.dordedor.inxmail.mail.SMTPOutboundMailTransport;

import java.awt.Window;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Sending a mailing to a list through SendmailAgentImpl's send thread and the transport manager, as the
 * "Send now" button does, to GreenMail on 127.0.0.3:25; the program runs as the unlicensed demo.
 */
public class SendmailAgentTest {

	/**
	 * A loopback address, so GreenMail and the program talk on the local machine only.
	 */
	private static final String HOST = "127.0.0.3";
	private static GreenMail greenMail;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// GreenMail starts once for the class and runs until stop in the AfterClass method.
		greenMail = new GreenMail(new ServerSetup(25, HOST, "smtp"));
		greenMail.start();
	}

	@AfterClass
	public static void stop() {
		greenMail.stop();
	}

	/** A list made as the new-list wizard makes it, whose sendmail agent sends through its own SMTP transport. */
	private SendmailAgentImpl newList(String name) throws Exception {
		// The registry entry is swapped only while the list and agent are created; finally puts
		// the previous value back for other tests.
		Object saved = Messages.get("systemMailboxContainer");
		try {
			// as inxmail.xml's mail-transport-container is read at start
			MailTransportManager manager = new MailTransportManager();
			SMTPOutboundMailTransport t = new SMTPOutboundMailTransport();
			t.setProperty("mail.host", HOST);
			t.setEnabled(true);
			manager.addTransport(t);
			Messages.put("systemMailboxContainer", manager);

			ListContextContainer lists = (ListContextContainer) Messages.get("systemListContextContainer");
			ListContext list = (ListContext) lists.createBusinessObject(name);
			lists.add(list);
			AgentContainer agents = (AgentContainer) list.get("agentContainer");
			SendmailAgentImpl agent = (SendmailAgentImpl) agents.createBusinessObject("SendmailAgent");
			agents.add(agent);
			((PropertyContainer) list.get("propertyContainer")).add(new Property("sender-address", "sender@" + name + ".example", list));
			// the member container is populated in the background
			for (int i = 0; i < 100 && ((BOContainer) list.get("memberContainer")).size() < 0; i++)
				Thread.sleep(50);
			return agent;
		} finally {
			Messages.put("systemMailboxContainer", saved);
		}
	}

	private Member addMember(SendmailAgentImpl agent, String email, String firstname, String sex) throws Exception {
		// add returns the stored member; attributes are added to it afterwards and written by the
		// update call below.
		BOContainer members = (BOContainer) agent.getListContext().get("memberContainer");
		Member m = (Member) members.add(new Member(email));
		AttributeContainer attributes = (AttributeContainer) Messages.get("systemAttributeContainer");
		// A null argument leaves the attribute out entirely, as for cid, whose mail then uses the
		// default values.
		if (firstname != null)
			m.addAttribute(new MemberAttribute(attributes.getAttributeId("Firstname"), firstname));
		if (sex != null)
			m.addAttribute(new MemberAttribute(attributes.getAttributeId("Sex"), sex));
		members.update(m);
		return m;
	}

	/** A plain text mailing as the new-mail wizard and the editor store it. */
	private MailTask newMailing(SendmailAgentImpl agent, String subject, String text) throws Exception {
		MailTask task = new MailTask(agent.getAgentName());
		task.setListId(new Integer(agent.getListContext().getIntId()));
		task.setState(3);
		task.setProperty("subject", subject);
		task.setProperty("mime-type", "text/plain");
		task.setProperty("content:text/plain", text);
		// update stores the task and returns the stored copy, whose id send uses to find it again.
		return (MailTask) ((ContainerMarker) agent.getListContext().get("taskContainert")).update(task);
	}

	/** Sends as "Send now" does and waits until the send thread has finished the mailing. */
	private MailTask send(SendmailAgentImpl agent, MailTask task) throws Exception {
		// startSending returns while the send thread runs, so the state is polled.
		agent.startSending(task);
		ContainerMarker tasks = (ContainerMarker) agent.getListContext().get("taskContainert");
		// At most 300 polls 100 ms apart, about 30 seconds. The first eleven polls never end the
		// wait, so a state read before the thread has changed it is not taken as the result.
		for (int i = 0; i < 300; i++) {
			int state = ((MailTask) tasks.findById(task.getIntId())).getState();
			if (i > 10 && state != 1 && state != 2 && state != 4)
				break;
			Thread.sleep(100);
		}
		// The task is read again, so its state and properties are current even when the wait ran
		// out.
		return (MailTask) tasks.findById(task.getIntId());
	}

	private static List received(String domain) {
		List mails = new ArrayList();
		MimeMessage[] all = greenMail.getReceivedMessages();
		for (int i = 0; i < all.length; i++)
			if (GreenMailUtil.getHeaders(all[i]).indexOf("@" + domain + ">") >= 0)
				mails.add(all[i]);
		return mails;
	}

	private static String mailTo(String address) throws Exception {
		MimeMessage[] all = greenMail.getReceivedMessages();
		for (int i = 0; i < all.length; i++)
			if (all[i].getAllRecipients()[0].toString().indexOf("<" + address + ">") >= 0)
				return all[i].getSubject() + "\n" + GreenMailUtil.getBody(all[i]).replaceAll("\r\n", "\n");
		return null;
	}

	@Test
	public void eachMemberGetsOneMailWithItsOwnValuesBranchAndTheDemoFooter() throws Exception {
		SendmailAgentImpl agent = newList("sat-three");
		addMember(agent, "ann@sat-three.example", "Ann", "f");
		addMember(agent, "bob@sat-three.example", "Bob", "m");
		addMember(agent, "cid@sat-three.example", null, null);
		// For Ann, with Sex f, the else branch gives Madam, and prefix(, ) puts ", " before her
		// name. For cid, no Firstname means default(friend) applies and prefix adds nothing,
		// giving Bye. [%list-name] becomes the list's name, sat-three.
		MailTask task = newMailing(agent, "News for [Firstname]",
				"Hello [Firstname default(friend)] of [%list-name],\n"
				+ "[%if Sex = 'm']\nSir\n[%else]\nMadam\n[%endif]\n"
				+ "Bye[Firstname prefix(, )]\n");

		task = send(agent, task);
		assertEquals(0, task.getState());
		// sendmail-count on the finished task holds how many mails were sent, one per member.
		assertEquals(new Integer(3), task.getProperty("sendmail-count"));
		assertEquals(3, received("sat-three.example").size());
		String ann = mailTo("ann@sat-three.example");
		assertTrue(ann, ann.startsWith("News for Ann\nHello Ann of sat-three,\nMadam\nBye, Ann\n"));
		// The demo adds its footer after the text, so startsWith is used on the body instead of
		// equals.
		assertTrue(ann, ann.indexOf("This mail was created by") > 0);
		assertTrue(mailTo("bob@sat-three.example").startsWith("News for Bob\nHello Bob of sat-three,\nSir\nBye, Bob\n"));
		String cid = mailTo("cid@sat-three.example");
		assertTrue(cid, cid.startsWith("News for\nHello friend of sat-three,\nMadam\nBye\n"));
	}

	@Test
	public void aContinuedSendingStartsAfterTheLastRecordedMember() throws Exception {
		SendmailAgentImpl agent = newList("sat-cont");
		Member first = addMember(agent, "a@sat-cont.example", null, null);
		addMember(agent, "b@sat-cont.example", null, null);
		addMember(agent, "c@sat-cont.example", null, null);
		MailTask task = newMailing(agent, "Again", "Hi\n");
		// the restart file as an interrupted sending leaves it after the first member
		FileWriter w = new FileWriter(agent.getSafeRestartFile(task));
		w.write(String.valueOf(first.getIntId()));
		w.close();

		assertEquals(0, send(agent, task).getState());
		// A completed sending deletes the restart file.
		assertFalse(agent.hasSafeRestartFile(task));
		assertNull(mailTo("a@sat-cont.example"));
		assertNotNull(mailTo("b@sat-cont.example"));
		assertNotNull(mailTo("c@sat-cont.example"));
	}

	@Test
	public void theDemoSendsAtMostTenMailsAndSaysSo() throws Exception {
		SendmailAgentImpl agent = newList("sat-cap");
		// Eleven members, one more than the ten mails the demo sends.
		for (int i = 1; i <= 11; i++)
			addMember(agent, "m" + i + "@sat-cap.example", null, null);
		MailTask task = newMailing(agent, "Cap", "Hi\n");

		final List dialogs = new ArrayList();
		// The capped sending shows a dialog. This thread looks on the event thread every 100 ms,
		// records the title of each showing dialog and disposes it, so no dialog stays open.
		Thread closer = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								Window[] windows = Window.getWindows();
								for (int i = 0; i < windows.length; i++) {
									if (windows[i] instanceof JDialog && windows[i].isShowing()) {
										dialogs.add(((JDialog) windows[i]).getTitle());
										windows[i].dispose();
									}
								}
							}
						});
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
					}
				}
			}
		};
		closer.start();
		try {
			task = send(agent, task);
		} finally {
			// Interrupting in finally stops the closer even when send throws.
			closer.interrupt();
		}
		assertEquals(10, received("sat-cap.example").size());
		// The capped sending does not finish with state 0, as the complete sendings above do.
		assertTrue(task.getState() != 0);
		// The dialog title is compared in translated form, so the check does not depend on the
		// locale's wording.
		assertTrue(dialogs.toString(), dialogs.contains(Messages.translate("SMTPOutboundMailTransport.Demo Mode")));
	}
}
