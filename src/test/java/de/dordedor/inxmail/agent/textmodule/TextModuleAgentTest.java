/*
 * Tests the text module agent of the system list. Plain modules are stored in the database, while
 * names ending in .tmpl are files in the templates folder under the working directory. Blank,
 * unknown and path-escaping names are refused. stored reads through a new TextModuleContainer, so
 * each check sees the database. The last test drives TextModuleAgentUI, saving through its editor
 * and renaming through its table.
 */
package de.dordedor.inxmail.agent.textmodule;

import static org.junit.Assert.*;

import de.dordedor.inxmail.TestServer;
import de.dordedor.inxmail.agent.AgentContainer;
import de.dordedor.inxmail.client.MailEditorPanel;
import de.dordedor.inxmail.mail.MailMessage;

import java.awt.Component;
import java.io.File;

import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.junit.Test;

public class TextModuleAgentTest {

	private static TextModuleAgentImpl agent() throws Exception {
		TestServer.start();
		// Every test works on the single agent named TextModuleAgent in the system list's agent
		// container.
		return (TextModuleAgentImpl) ((AgentContainer) TestServer.list("system").get("agentContainer")).findByName("TextModuleAgent");
	}

	/** the text of a module as a fresh container reads it back from the database, or null */
	private static String stored(String name) throws Exception {
		// A new container for each call, so nothing cached between calls can hide a missing write.
		TextModule module = (TextModule) new TextModuleContainer().findByName(name);
		return module == null ? null : module.getText();
	}

	private static String read(File file) throws Exception {
		return de.dordedor.util.FileUtils.readWholeFile(file.getPath());
	}

	@Test
	public void aModuleIsCreatedUpdatedRenamedAndDeletedInTheDatabase() throws Exception {
		TextModuleAgentImpl agent = agent();
		assertTrue(agent.addTextModule("tm-mod", "one"));
		assertEquals("one", stored("tm-mod"));
		assertTrue(agent.containsTextModule("tm-mod"));

		assertTrue(agent.updateTextModuleData("tm-mod", "two"));
		assertEquals("two", stored("tm-mod"));

		// The new name comes first and the old one second: tm-mod becomes tm-mod2.
		assertTrue(agent.renameTextModule("tm-mod2", "tm-mod"));
		assertNull(stored("tm-mod"));
		assertEquals("two", stored("tm-mod2"));
		// offered as [@name] in the mailing editor and replaced when the mail is prepared
		assertTrue(agent.getTagList().contains("@tm-mod2"));
		MailMessage message = new MailMessage("s", "Hi [@tm-mod2]!");
		// prepare replaces [@tm-mod2] in the body with the module text, so Hi [@tm-mod2]! becomes
		// Hi two!.
		agent.prepare(null, message);
		assertEquals("Hi two!", message.getBody());

		assertTrue(agent.deleteTextModule("tm-mod2"));
		assertNull(stored("tm-mod2"));
		assertFalse(agent.containsTextModule("tm-mod2"));
	}

	@Test
	public void aTemplateIsAFileInTheTemplateFolder() throws Exception {
		TextModuleAgentImpl agent = agent();
		File dir = new File(System.getProperty("user.dir"), "templates");
		File file = new File(dir, "tm-tpl.tmpl");
		File renamed = new File(dir, "tm-tpl2.tmpl");
		try {
			// A .tmpl name creates a file in the templates folder, not a database row.
			assertTrue(agent.addTextModule("tm-tpl.tmpl", "Dear [Firstname]"));
			assertEquals("Dear [Firstname]", read(file));
			// The true argument lists templates too; the form without it lists only the other
			// modules.
			assertTrue(agent.getTextModuleNames(true).contains("tm-tpl.tmpl"));
			assertFalse(agent.getTextModuleNames().contains("tm-tpl.tmpl"));

			assertTrue(agent.updateTextModuleData("tm-tpl.tmpl", "Hello\r\n"));
			// getTemplateContent returns LF line ends, while the file itself keeps the CRLF as
			// written, as the read after the rename shows.
			assertEquals("Hello\n", agent.getTemplateContent("tm-tpl.tmpl"));

			assertTrue(agent.renameTextModule("tm-tpl2.tmpl", "tm-tpl.tmpl"));
			assertFalse(file.exists());
			assertEquals("Hello\r\n", read(renamed));

			assertTrue(agent.deleteTextModule("tm-tpl2.tmpl"));
			assertFalse(renamed.exists());
			// Templates never reach the database, so after the delete nothing is stored under the
			// name.
			assertNull(stored("tm-tpl2.tmpl"));
		} finally {
			// Both files are deleted whatever the outcome, since the templates folder is shared
			// between runs.
			file.delete();
			renamed.delete();
		}
	}

	@Test
	public void blankUnknownAndOutsideNamesAreRefused() throws Exception {
		TextModuleAgentImpl agent = agent();
		// A name of only spaces counts as blank and is refused.
		assertFalse(agent.addTextModule("  ", "x"));
		assertFalse(agent.updateTextModuleData("tm-none", "x"));
		// Renaming an unknown module fails and creates nothing under the new name.
		assertFalse(agent.renameTextModule("tm-none2", "tm-none"));
		assertFalse(agent.deleteTextModule("tm-none"));
		assertNull(stored("tm-none2"));
		assertFalse(agent.containsTextModule("../tm-out.tmpl"));
		assertFalse(agent.addTextModule("../tm-out.tmpl", "x"));
		// ../tm-out.tmpl, resolved from the templates folder, would be the working directory
		// itself; the file must not appear there.
		assertFalse(new File(System.getProperty("user.dir"), "tm-out.tmpl").exists());
	}

	@Test
	public void theAgentUISavesAnEditedModuleAndRenamesItInTheTable() throws Exception {
		TextModuleAgentImpl agent = agent();
		agent.addTextModule("tm-ui", "old");
		TextModuleAgentUI ui = new TextModuleAgentUI();
		ui.setAgent(agent);
		int row = 0;
		// The module's row is found by name in column 0; the loop relies on the module being
		// listed.
		while (!"tm-ui".equals(ui.table.getValueAt(row, 0)))
			row++;
		ui.table.changeSelection(row, 0, false, false);

		MailEditorPanel editor = null;
		Component[] children = ui.getComponents();
		// The editor is the bottom component of the split pane among the UI's direct children.
		for (int i = 0; i < children.length; i++)
			if (children[i] instanceof JSplitPane)
				editor = (MailEditorPanel) ((JSplitPane) children[i]).getBottomComponent();
		assertTrue(editor.getActiveDocuments().isSaved()); // no question when switching
		// Inserting at offset 0 of the default document gives new old.
		editor.getActiveDocuments().getDocument("default").insertString(0, "new ", null);
		assertFalse(editor.getActiveDocuments().isSaved()); // unsaved edits: confirmSave asks
		// saveEditor writes the text to the database and marks the documents saved again.
		editor.saveEditor();
		assertTrue(editor.getActiveDocuments().isSaved());
		assertEquals("new old", stored("tm-ui"));

		// Editing column 0 and stopping the edit renames the module in the database;
		// stopCellEditing returns true when the new name is accepted.
		ui.table.editCellAt(row, 0);
		((JTextField) ui.table.getEditorComponent()).setText("tm-ui2");
		assertTrue(ui.table.getCellEditor().stopCellEditing());
		assertNull(stored("tm-ui"));
		assertEquals("new old", stored("tm-ui2"));
		// After the rename the selection stays on the module's row, now named tm-ui2.
		assertTrue(ui.table.getSelectedRow() >= 0);
		assertEquals("tm-ui2", ui.table.getValueAt(ui.table.getSelectedRow(), 0));
		// The shared database would otherwise keep the module for later runs.
		agent.deleteTextModule("tm-ui2");
	}
}
