/*
 * Finds the next or previous member whose value in the search column matches the find dialog's
 * text, and selects that cell. construct() reuses outer.cachedRows unless the search string or
 * match options changed. It then steps outer.lastFoundRow through the cached row list with
 * wrap-around. finished() selects the row at that position, or clears the selection when nothing
 * matched. A direction of 1 moves forward and -1 moves backward.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.SwingWorker;

class MemberSearchWorker extends SwingWorker
{
  private final int direction;
  private final MemberContainerView outer;

  MemberSearchWorker(MemberContainerView outer, int direction, int priority)
  {
    super(priority);
    this.outer = outer;
    this.direction = direction;
  }

  public Object construct() {
    outer.setClientBusy(true);
    String currentSearchString = outer.findDialog.getSearchString();

    // search again only when the search string or options have changed
    if ((outer.cachedRows == null) || (!currentSearchString.equals(outer.cachedSearchString)) || (outer.findDialog.isMatchCaseSelected() != outer.cachedMatchCase) || (outer.findDialog.isMatchWholeWordSelected() != outer.cachedWholeWord))
    {
      try
      {
        outer.cachedRows = outer.memberContainer.searchMembers((outer.memberModel).getColumnName(outer.searchColumn), currentSearchString, outer.findDialog.isMatchCaseSelected(), outer.findDialog.isMatchWholeWordSelected());

        outer.cachedSearchString = currentSearchString;
        outer.cachedMatchCase = outer.findDialog.isMatchCaseSelected();
        outer.cachedWholeWord = outer.findDialog.isMatchWholeWordSelected();
      } catch (Exception searchException) {
        outer.cachedRows = null;
        searchException.printStackTrace();
        // Nulling the cache forces a fresh search next time, and finished() sees null and clears
        // the selection.
        return "done";
      }
    }
    // An empty result or a new search string resets the position to -1, so stepping begins at the
    // first or last match.
    if (((outer.cachedRows.isEmpty()) || (!currentSearchString.equals(outer.lastSearchString))))
    {
      outer.lastFoundRow = -1;
    }

    if (direction == 1) {
      outer.lastFoundRow += 1;
      // Forward wrap: with 3 cached rows and lastFoundRow at 2, the increment gives 3, which is
      // out of range, so it returns to 0. A reset value of -1 becomes 0.
      if ((outer.lastFoundRow < 0) | (outer.lastFoundRow >= outer.cachedRows.size())) {
        outer.lastFoundRow = 0;
      }
    } else if (direction == -1) {
      // Backward wrap: after a reset of -1 the decrement gives -2, so it jumps to the last match,
      // index 2 for 3 rows. An empty list yields -1 here, but finished() checks isEmpty before
      // indexing.
      outer.lastFoundRow -= 1;
      if (outer.lastFoundRow < 0) {
        outer.lastFoundRow = (outer.cachedRows.size() - 1);
      }

    }

    outer.lastSearchString = currentSearchString;
    return "done";
  }

  public void finished() {
    if ((outer.cachedRows == null) || (outer.cachedRows.isEmpty())) {
      outer.table.clearSelection();
    } else {
      // cachedRows holds Integer row indices; the model search column is converted to its view
      // index for selection.
      Integer entry = (Integer)outer.cachedRows.get(outer.lastFoundRow);

      outer.table.selectCell(entry.intValue(), outer.table.convertColumnIndexToView(outer.searchColumn), false);
    }
    outer.setClientBusy(false);
  }
}
