/*
 * Removes an attribute column from the backend and clears any member filter that still names it.
 * construct() removes the attribute. Only when removal succeeds does it walk every list context in
 * the system list context container and clear filter text equal to the deleted name. finished()
 * removes the column from the member model and column model and selects a neighbouring cell, or
 * shows a warning with the collected error text.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;
import de.dordedor.business.BOContainer;
import de.dordedor.business.ChainableException;
import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.MemberFilter;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;

import java.util.Iterator;

import javax.swing.JOptionPane;

class DeleteColumnWorker extends SwingWorker
{
  boolean deleted;
  String errorMessage;
  private final String attributeToDelete;
  private final int index;
  private final MemberContainerView outer;

  DeleteColumnWorker(MemberContainerView outer, String attributeToDelete, int index, int priority)
  {
    super(priority);
    this.outer = outer;
    this.attributeToDelete = attributeToDelete;
    this.index = index;
    this.deleted = false;
    // The default text is ready before any work, so every failure path has a message even when no
    // exception detail is added.
    this.errorMessage = Messages.translate("MemberContainerView.Could_not_delete_column");
  }

  public Object construct() {
    try {
      deleted = outer.attributeContainer.removeAttribute(attributeToDelete);
      // Filters are touched only after a successful removal, so a failed delete leaves every
      // filter as it was.
      if (deleted) {
        BOContainer listContextContainer = (ListContextContainer)Messages.get("systemListContextContainer");

        ListContext listContext = null;
        MemberRepository memberRepository = null;
        MemberFilter memberFilter = null;
        String filterText = null;
        // Every list context's repository is checked, not only this view's, because any of them
        // may filter on the removed attribute.
        Iterator iterator = listContextContainer.iterator();
        while (iterator.hasNext()) {
          listContext = (ListContext)iterator.next();
          memberRepository = (MemberRepository)listContext.get("memberContainer");

          memberFilter = memberRepository.getMemberFilter();
          filterText = memberFilter.getFilterText();
          // Only an exact, case-sensitive match clears the filter; a null filter text is skipped.
          if ((filterText != null) && (filterText.equals(attributeToDelete)))
            memberFilter.clearFilterText();
        }
      }
    }
    catch (ChainableException e)
    {
      // Only an exception with an origin adds detail to the message that finished() shows on
      // failure.
      if (e.hasOriginException())
        errorMessage = (errorMessage + "\n" + e.getOriginException());
    }
    return "done";
  }

  public void finished() {
    outer.setClientBusy(false);
    if (deleted) {
      outer.memberModel.removeColumn(attributeToDelete);
      outer.columnModel.removeColumnByName(attributeToDelete);

      int newIndex = index;

      // If the deleted column was the last one, its old index now equals the column count and lies
      // one past the end. For example, deleting index 4 of 5 columns leaves 4 columns, so the
      // index steps back to 3.
      if (newIndex == outer.table.getColumnCount())
        newIndex--;
      outer.table.selectCell(outer.table.getSelectedRow(), newIndex, false);
    } else {
      JOptionPane.showMessageDialog(outer.getTopLevelAncestor(), errorMessage, Messages.translate("MemberContainerView.Error_Deleting_Column"), JOptionPane.WARNING_MESSAGE);
    }
  }
}
