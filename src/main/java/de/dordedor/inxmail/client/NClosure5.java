package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;

class NClosure5 extends SwingWorker
{
  private final int direction;
  private final MemberContainerView outer;

  NClosure5(MemberContainerView outer, int direction, int num)
  {
    super(num);
    this.outer = outer;
    this.direction = direction;
  }

  public Object construct() {
    outer.setBusy(true);
    String currentSearchString = outer.findDialog.getSearchString();

    // search again only when the search string or options have changed
    if ((outer.searchResults == null) || (!currentSearchString.equals(outer.cachedSearchString)) || (outer.findDialog.isMatchCaseSelected() != outer.cachedMatchCase) || (outer.findDialog.isMatchWholeWordSelected() != outer.cachedMatchWholeWord))
    {
      try
      {
        outer.searchResults = outer.memberContainer.searchMembers((outer.tableModel).getColumnName(outer.searchColumn), currentSearchString, outer.findDialog.isMatchCaseSelected(), outer.findDialog.isMatchWholeWordSelected());

        outer.cachedSearchString = currentSearchString;
        outer.cachedMatchCase = outer.findDialog.isMatchCaseSelected();
        outer.cachedMatchWholeWord = outer.findDialog.isMatchWholeWordSelected();
      } catch (Exception searchException) {
      }
    }
    if (((outer.searchResults.isEmpty()) || (!currentSearchString.equals(outer.lastSearchString))))
    {
      outer.searchIndex = -1;
    }

    if (direction == 1) {
      outer.searchIndex += 1;
      if ((outer.searchIndex < 0) | (outer.searchIndex >= outer.searchResults.size())) {
        outer.searchIndex = 0;
      }
    } else if (direction == -1) {
      outer.searchIndex -= 1;
      if (outer.searchIndex < 0) {
        outer.searchIndex = (outer.searchResults.size() - 1);
      }

    }

    outer.lastSearchString = currentSearchString;
    return "done";
  }

  public void finished() {
    if (outer.searchResults.isEmpty()) {
      outer.table.clearSelection();
    } else {
      Integer entry = (Integer)outer.searchResults.get(outer.searchIndex);

      outer.table.selectCell(entry.intValue(), outer.table.convertColumnIndexToView(outer.searchColumn), false);
    }
    outer.setBusy(false);
  }
}
