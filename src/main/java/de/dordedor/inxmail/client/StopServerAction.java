/*
 * Swing action that disables the selected transport through the editor's toggleServer with false.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class StopServerAction extends AbstractAction {

  private final MailTransportContainerEditor editor;

  StopServerAction(MailTransportContainerEditor editor, String name, Icon icon) {
    super(name, icon);
    this.editor = editor;
  }

  public void actionPerformed(ActionEvent event) {
    // False means stop; toggleServer asks for confirmation when the transport is busy.
    editor.toggleServer(false);
  }

}
