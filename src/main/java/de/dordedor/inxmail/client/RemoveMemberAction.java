/*
 * Swing action with a name and icon; firing it deletes the selected members through the view's own
 * member container.
 */
package de.dordedor.inxmail.client;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class RemoveMemberAction extends AbstractAction
{
  private final MemberContainerView outer;

  RemoveMemberAction(MemberContainerView outer, String name, Icon icon)
  {
    super(name, icon);
    this.outer = outer;
  }

  public void actionPerformed(ActionEvent ev) {
    outer.deleteMembers(outer.memberContainer);
  }
}
