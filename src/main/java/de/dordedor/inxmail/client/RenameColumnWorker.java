/*
 * Renames an attribute column in the backend and carries the new name into member filters and the
 * table. construct() renames through the attribute container. When that succeeds, it walks every
 * list context's member repository and rewrites filter text equal to the old name. finished()
 * resets the busy flag and renames the column in the member model and column model, or shows a
 * warning with the collected error text.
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

class RenameColumnWorker extends SwingWorker
{
  boolean renamed;
  String errorMessage;
  private final String oldColumnName;
  private final String newColumnName;
  private final MemberContainerView outer;

  RenameColumnWorker(MemberContainerView outer, String oldColumnName, String newColumnName, int priority)
  {
    super(priority);
    this.outer = outer;
    this.oldColumnName = oldColumnName;
    this.newColumnName = newColumnName;
    this.renamed = false;
    this.errorMessage = Messages.translate("MemberContainerView.Could_not_rename_column");
  }

  public Object construct() {
    try {
      renamed = outer.attributeContainer.renameAttribute(this.oldColumnName, this.newColumnName);
      // Filters are rewritten only after a successful rename, so a failed rename leaves every
      // filter unchanged.
      if (renamed) {
        BOContainer listContextContainer = (ListContextContainer)Messages.get("systemListContextContainer");

        ListContext listContext = null;
        MemberRepository memberRepository = null;
        MemberFilter memberFilter = null;
        String filterText = null;
        Iterator iterator = listContextContainer.iterator();
        while (iterator.hasNext()) {
          listContext = (ListContext)iterator.next();
          memberRepository = (MemberRepository)listContext.get("memberContainer");

          memberFilter = memberRepository.getMemberFilter();
          filterText = memberFilter.getFilterText();
          // Only an exact, case-sensitive match is rewritten; filter text that merely contains the
          // old name is left alone.
          if ((filterText != null) && (filterText.equals(this.oldColumnName)))
            memberFilter.setFilterText(this.newColumnName);
        }
      }
    }
    catch (ChainableException e)
    {
      // Only exceptions with an origin add detail; otherwise the plain translated message is
      // shown.
      if (e.hasOriginException())
        this.errorMessage = (this.errorMessage + "\n" + e.getOriginException());
    }
    return "done";
  }

  public void finished() {
    this.outer.setClientBusy(false);
    if (this.renamed) {
      this.outer.memberModel.renameColumn(this.oldColumnName, this.newColumnName);
      this.outer.columnModel.renameColumn(this.oldColumnName, this.newColumnName);
      // The header is resized and repainted because the new title may need a different width.
      this.outer.table.getTableHeader().resizeAndRepaint();
    } else {
      JOptionPane.showMessageDialog(this.outer.getTopLevelAncestor(), this.errorMessage, Messages.translate("MemberContainerView.Error_Renaming_Column"), JOptionPane.WARNING_MESSAGE);
    }
  }
}
