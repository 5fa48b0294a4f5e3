/*
 * Tests SMTP outbound transports against a GreenMail server that runs SMTP and POP3 on a second
 * loopback address. It covers the connection test and its effect on the operative flag,
 * POP-before-SMTP login, saving transport settings into the inxmail XML and reading them back, and
 * the notices the manager sends to observers. Each test that needs GreenMail starts its own, and
 * stopGreenMail shuts down whatever is still running afterwards.
 */
package de.dordedor.inxmail.mail;

import static org.junit.Assert.*;

import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.TestServer;
import de.dordedor.inxmail.xml.ServerElementNode;

import electric.xml.Document;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class MailTransportTest {

	private static final String HOST = "127.0.0.2";

	private GreenMail greenMail;

	private void startGreenMail() {
		greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(25, HOST, "smtp"), new ServerSetup(110, HOST, "pop3") });
		greenMail.start();
	}

	@After
	public void stopGreenMail() {
		// Tests that stop the server themselves set the field to null, so it is not stopped twice.
		if (greenMail != null) greenMail.stop();
	}

	/**
	 * A new, enabled transport that sends through HOST, with nothing else set.
	 */
	private SMTPOutboundMailTransport transport() {
		SMTPOutboundMailTransport t = new SMTPOutboundMailTransport();
		t.setProperty("mail.host", HOST);
		t.setEnabled(true);
		return t;
	}

	@Test
	public void startingATransportTestsItAndAFailedTestMarksItNotOperative() {
		startGreenMail();
		MailTransportManager manager = new MailTransportManager();
		SMTPOutboundMailTransport t = transport();
		// testTransport returns null on success and an error message on failure, and sets
		// isOperative to match.
		assertNull(manager.testTransport(t));
		assertTrue(t.isOperative());

		greenMail.stop();
		greenMail = null;
		String error = manager.testTransport(t);
		assertTrue(error, error.indexOf("Connection refused") >= 0);
		assertFalse(t.isOperative());
	}

	@Test
	public void popBeforeSmtpLogsInFirstAndAFailedLoginFailsTheTest() {
		startGreenMail();
		// The transport's POP3 login popuser / p0p-pw has to match this account; the second half
		// shows a wrong password fails the whole test.
		greenMail.setUser("pop@example.com", "popuser", "p0p-pw");
		SMTPOutboundMailTransport t = transport();
		t.setProperty("pop3-before-smtp", "true");
		t.setProperty("mail.pop3.server", HOST);
		t.setProperty("pop3-usr", "popuser");
		t.setProperty("pop3-pwd", "p0p-pw");
		assertNull(t.test());

		t.setProperty("pop3-pwd", "wrong");
		assertNotNull(t.test());
		assertFalse(t.isOperative());
	}

	@Test
	public void settingsAndEncryptedPasswordsSurviveInxmailXml() throws Exception {
		TestServer.start();
		startGreenMail();
		MailTransportManager written = new MailTransportManager();
		SMTPOutboundMailTransport t = transport();
		t.setProperty("max.connections", "3");
		t.setProperty("needs-authentication", "true");
		t.setProperty("auth-usr", "smtpuser");
		// The passwords hold XML special characters and a non-ASCII letter, so the round trip also
		// checks escaping and encoding.
		t.setProperty("auth-pwd", "S3cret <&> pw");
		t.setProperty("pop3-pwd", "p\u00f6p");
		t.setProperty("delay-smtp", "true");
		t.setProperty("delay-smtp-value", "2");
		written.addTransport(t);

		Object saved = Messages.get("systemMailboxContainer");
		PropertyChangeSupport pcs = (PropertyChangeSupport) Messages.get("systemPropChgEventSupport");
		try {
			// as Server.saveServerSettings at exit
			File xml = File.createTempFile("inxmail", ".xml");
			xml.deleteOnExit();
			PrintWriter out = new PrintWriter(new FileWriter(xml));
			out.println("<inxmail version=\"1.0\">");
			// The manager under test stands in for the system container only for the dump, and
			// finally puts the original back for later tests.
			Messages.put("systemMailboxContainer", written);
			Messages.dump(out);
			out.println("</inxmail>");
			out.close();
			// The plain SMTP password must not appear anywhere in the written file.
			assertTrue(new String(java.nio.file.Files.readAllBytes(xml.toPath()), "UTF-8").indexOf("S3cret") < 0);

			MailServer read = readBack(xml, pcs);
			assertTrue(read.isEnabled());
			// All properties, passwords included, must come back equal to what was set.
			assertEquals(t.getProperties(), read.getProperties());

			// an enabled transport whose test fails at start is disabled
			greenMail.stop();
			greenMail = null;
			assertFalse(readBack(xml, pcs).isEnabled());
		} finally {
			Messages.put("systemMailboxContainer", saved);
		}
	}

	private MailServer readBack(File xml, PropertyChangeSupport pcs) throws Exception {
		new ServerElementNode().initMailTransportContainer(Document.parseFile(xml).getRoot());
		OutboundTransport read = (OutboundTransport) Messages.get("systemMailboxContainer");
		// The read-back container is taken off the system PropertyChangeSupport so it does not
		// keep listening after the test.
		pcs.removePropertyChangeListener(read);
		return (MailServer) read.getTransports().get(0);
	}

	@Test
	public void enablingAndDisablingReachesTheObservers() {
		MailTransportManager manager = new MailTransportManager();
		final List changed = new ArrayList();
		manager.addTransportListener(new MailManagerObserver() {
			public void generalSettingsChanged(GeneralSettings settings) {
			}

			public void transportChanged(MailServer transport) {
				changed.add(Boolean.valueOf(transport.isEnabled()));
			}
		});
		SMTPOutboundMailTransport t = new SMTPOutboundMailTransport();
		// The transport is never added to the manager, yet each call is expected to reach the
		// observer with the new enabled state, in order.
		manager.setTransportEnabled(t, true);
		manager.setTransportEnabled(t, false);
		assertEquals("[true, false]", changed.toString());
	}
}
