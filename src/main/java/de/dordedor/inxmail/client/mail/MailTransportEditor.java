/*
 * Contract for a component that edits one mail transport: load it, show its editor, apply edits,
 * test it, and report pending changes.
 */
package de.dordedor.inxmail.client.mail;

import de.dordedor.inxmail.mail.MailServer;

import javax.swing.JComponent;

public interface MailTransportEditor {

   MailServer getMailTransport();

   void setMailTransport(MailServer transport);

   JComponent getEditorComponent();

   void setEditable(boolean b);

   void update();

   void test();

   boolean needsUpdate();
}
