/*
 * Resolves one import conflict per run. It finds the stored member with the imported member's
 * email in the system repository and gets an option either from a modal MemberConflictDialog or
 * from a choice remembered earlier. It then merges the two members accordingly and saves the
 * result through the target list's repository. Callers set the member through setMember or
 * configure before each run and read isSaved afterwards. Because rememberedChoice survives between
 * runs of the same object, an Apply to all answer handles later conflicts without showing a
 * dialog.
 */
package de.dordedor.inxmail.client.wizard.importer;

import de.dordedor.inxmail.ListContext;
import de.dordedor.inxmail.ListContextContainer;
import de.dordedor.inxmail.Member;
import de.dordedor.inxmail.MemberRepository;
import de.dordedor.inxmail.Messages;

import java.awt.Frame;

class MemberImportTask implements Runnable {

    public static final String SAVE_ERROR_MESSAGE = "Error saving data to database";

    private ListContext listContext;
    private Member newMember;
    private boolean saved;
    private boolean applyToAll =  false;
    private int importMode;
    private String description;
    private Frame parentFrame;

    /**
     * userChoice holds this run's option. rememberedChoice stays -1 until a dialog closes with
     * Apply to all, and from then on it keeps that option for all later runs.
     */
    private int userChoice = -1;
    private int rememberedChoice = -1;

    public MemberImportTask( Frame parentFrame, ListContext listContext ) {

        this.parentFrame = parentFrame;
        this.listContext = listContext;
    }

    public void setMember( Member member ) {

        this.newMember = member;
    }

    public void setImportMode( int importMode ) {

        this.importMode = importMode;
    }

    public void setDescription( String description ) {

        this.description = description;
    }

    public void configure(Member newMember, ListContext context, int importMode, String description) {

        this.newMember = newMember;
        this.listContext = context;
        this.importMode = importMode;
        this.description = description;

    }

    public boolean isSaved() {

        return saved;
    }

    public void run() {

        boolean memberMustBeSaved = false;
        boolean dialogPerformed = false;

        // Reset at the start of each run, so isSaved reports only the latest run.
        saved = false;

          Member dbMember = null;
          Member oldMember = null;
          MemberRepository memberContainer = null;

          MemberConflictDialog mcd = null;

          // The existing member is looked up in the repository of the list context named system.
          // The merged result is later saved through listContext's own repository.
          memberContainer =
              (MemberRepository) ( (ListContext) ( (ListContextContainer) Messages.get(
                  "systemListContextContainer")).findByName("system")).get("memberContainer");

          // Wer ist der bisherige User?
          try {
            // A failed lookup ends the run with no dialog and saved left false.
            oldMember = (Member) memberContainer.findByName(newMember.getEmail());
          }
          catch (Exception ex) {
            ex.printStackTrace();
            return;
          }

          System.out.println("looking for oldMember with eMail " + newMember.getEmail());

          System.out.println("old member is " + oldMember);

          // Popup Window oeffnen
          if (rememberedChoice != -1) {
              // arbeite mit der remembered Choice
              userChoice = rememberedChoice;
          } else {
              dialogPerformed = true;
              mcd = new MemberConflictDialog(this.parentFrame,
                  Messages.translate("MemberConflictDialog.HeaderTitle"),
                  oldMember, newMember, true);
              // The dialog is created modal, so this call blocks until one of its buttons hides
              // it.
              mcd.setVisible(true);
              userChoice = mcd.getSelectedOption();
          }

          switch (userChoice) {
              case (MemberConflictDialog.LEAVE_OPTION):
                  // nur Listen hinzufügen
                  if (!oldMember. belongsToList(listContext.getIntId())) {
                    oldMember.addToList(listContext.getIntId());
                  }
                  dbMember = oldMember;
                  oldMember = null;
                  memberMustBeSaved = true; // wg. Listen
                  break;
              case (MemberConflictDialog.OVERWRITE_OPTION):
                  // The imported member takes over the stored id and the stored list memberships.
                  newMember.setId(oldMember.getId());
                  newMember.addListsFrom(oldMember);
                  dbMember = newMember;
                  // The imported member is cleared here, so another run needs setMember or
                  // configure first.
                  newMember = null;
                  memberMustBeSaved = true;
                  break;
              case ( MemberConflictDialog.LEAVE_AND_ADD_OPTION):
                  // The old member keeps its record and takes attributes from the imported one;
                  // copyAttributesFrom decides which values win.
                  oldMember.copyAttributesFrom(newMember);
                  dbMember = oldMember;
                  oldMember = null;
                  memberMustBeSaved = true; // wg. neuer Attribute
                  break;
              case (MemberConflictDialog.OVERWRITE_AND_ADD_OPTION):
                  newMember.setId(oldMember.getId());
                  newMember.copyAttributesFrom(oldMember);
                  dbMember = newMember;
                  newMember = null;
                  memberMustBeSaved = true; // wg. alter Attribute
                  break;
              // Skip, and a -1 from a dialog without a valid choice, leave memberMustBeSaved
              // false, so nothing is written.
              case (MemberConflictDialog.SKIP_OPTION):
                  dbMember = oldMember;
          }

          // Member in DB-Liste updaten
          if (memberMustBeSaved) {
              try {
                // Saving uses the target list's repository. Any exception is swallowed and leaves
                // saved false.
                memberContainer = (MemberRepository) listContext.get("memberContainer");
                memberContainer.update(dbMember);
                saved = true;
              }
              catch (Exception ex) {
              }
          }

          // Only a dialog shown in this run can set the remembered choice. For example, overwrite
          // (2) with Apply to all makes every later run overwrite without asking. Skip and Stop
          // clear apply-to-all, so they are never remembered.
          if (dialogPerformed) {
              applyToAll = mcd.isApplyToAll();
              if (applyToAll) {
                  rememberedChoice = userChoice;
              }
          }
  }
}
