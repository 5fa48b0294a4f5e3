/*
 * Text field with its own paste. If EmailParser.classifyAddress returns non-zero for the trimmed
 * clipboard text, the view's member paste runs; otherwise the ordinary field paste runs.
 */
package de.dordedor.inxmail.client;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

class MemberPasteTextField extends TabbingTextField
{
  private final MemberContainerView outer;

  MemberPasteTextField(MemberContainerView outer)
  {
    this.outer = outer;
  }

  public void paste() {
    Transferable t = outer.clipboard.getContents(this);

    // Any failure, such as clipboard content with no string flavor, is only printed, and nothing
    // is pasted.
    try {
      String clipBoardText = (String)t.getTransferData(DataFlavor.stringFlavor);
      clipBoardText = clipBoardText.trim();

      int addressClass = EmailParser.classifyAddress(clipBoardText);
      if (addressClass != 0)
      {
        outer.pasteMembers();
      }
      else {
        super.paste();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
