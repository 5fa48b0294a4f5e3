/*
 * Action that deletes the selected members through the member repository of the list context named
 * "system". RemoveMemberAction instead passes the view's own container.
 */
package de.dordedor.inxmail.client;

import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

class DeleteMemberAction extends AbstractAction
{
  private final MemberContainerView outer;

  DeleteMemberAction(MemberContainerView outer, String name, Icon icon)
  {
    super(name, icon);
    this.outer = outer;
  }

  public void actionPerformed(ActionEvent ev) {
    ListContextContainer listContextContainer = (ListContextContainer)Messages.get("systemListContextContainer");

    // The shared container registered under "systemListContextContainer" is searched by name, and
    // its "memberContainer" entry is the repository the view deletes from.
    ListContext listContext = (ListContext)listContextContainer.findByName("system");
    MemberRepository memberRepository = (MemberRepository)listContext.get("memberContainer");

    outer.deleteMembers(memberRepository);
  }
}
