package de.dordedor.inxmail.client.mail;

import static org.junit.Assert.*;

import de.dordedor.inxmail.mail.MailTransportManager;
import de.dordedor.inxmail.mail.SMTPOutboundMailTransport;

import org.junit.Test;

public class SMTPOutboundMailTransportPanelTest {

	@Test
	public void anUnchangedOrSavedTransportHasNoPendingChanges() {
		// a transport as the setup wizard leaves it, with its host only: Stop needs no pending changes
		SMTPOutboundMailTransport t = new SMTPOutboundMailTransport();
		t.setProperty("mail.host", "127.0.0.2");
		SMTPOutboundMailTransportPanel panel = new SMTPOutboundMailTransportPanel(new MailTransportManager());
		panel.setMailTransport(t);
		assertFalse(panel.needsUpdate());

		// update writes the form into the transport and stores needs-authentication as "false".
		// After that, form and transport agree again.
		panel.update();
		assertEquals("false", t.getProperty("needs-authentication"));
		assertFalse(panel.needsUpdate());
	}
}
