/*
 * Drives the new-list wizard dialog from the test thread. Each click and text change runs on the
 * event thread through invokeAndWait, and idle lets the events these queue run before the step is
 * checked. Next stays on the name page while the name is empty or taken, including when Alt+N
 * arrives as key events. The test then pages forward and back and finishes, after which the new
 * list is in the registry.
 */
package de.dordedor.inxmail.client.wizard;

import static org.junit.Assert.*;

import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.TestServer;
import de.dordedor.wizard.Wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

public class NewListWizardTest {

	@Test
	public void nextWaitsForAListNameThenTheWizardPagesBackAndForthAndFinishAddsTheList() throws Exception {
		TestServer.start();
		// The Next button's mnemonic must be in UIManager before the dialog is built for Alt+N to
		// trigger Next.
		UIManager.put("Wizard.nextButton.mnemonic", Messages.translate("Wizard.Next.mnemonic")); // as LocalClient does
		final NewListWizardDialog dialog = new NewListWizardDialog(null);
		Wizard wizard = dialog.getWizard();
		// invokeLater means the test thread does not wait for setVisible to return.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.setVisible(true);
			}
		});

		// The first Next leaves the first page, reaching step 1, the name page.
		next(wizard);
		assertEquals(1, wizard.getController().getCurrentStep());
		next(wizard); // the name is empty: Next is disabled
		assertEquals(1, wizard.getController().getCurrentStep());
		JTextField name = shownTextField(dialog);
		// system is a list the server creates at start, so the name is taken.
		type(name, "system"); // a taken name
		// The key events below need the field focused; up to 50 checks 100 ms apart, about five
		// seconds.
		for (int i = 0; i < 50 && !name.hasFocus(); i++) {
			Thread.sleep(100);
		}
		assertTrue(name.hasFocus());
		// Next pressed from the keyboard (Alt+N) with the cursor still in the field
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		long when = System.currentTimeMillis();
		// Press and release are posted with the field as source, as if typed while the cursor is
		// in it.
		queue.postEvent(new KeyEvent(name, KeyEvent.KEY_PRESSED, when, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_N, KeyEvent.CHAR_UNDEFINED));
		queue.postEvent(new KeyEvent(name, KeyEvent.KEY_RELEASED, when, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_N, KeyEvent.CHAR_UNDEFINED));
		idle();
		assertEquals(1, wizard.getController().getCurrentStep());

		type(name, "starttest-list");
		next(wizard);
		assertEquals(2, wizard.getController().getCurrentStep());
		// Going back must show the name typed before, not an empty field.
		wizard.getController().doGoBack();
		assertEquals("starttest-list", shownTextField(dialog).getText());
		// From step 1, three Nexts reach step 4.
		next(wizard);
		next(wizard);
		next(wizard);
		assertEquals(4, wizard.getController().getCurrentStep());

		// Finish adds the list, so it is found by name afterwards.
		wizard.doClickFinish();
		assertNotNull(TestServer.list("starttest-list"));
	}

	/** Next, pressed on the event thread, waits for the focus change it starts. */
	private static void next(final Wizard wizard) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				wizard.doClickNext();
			}
		});
		idle();
	}

	private static void type(final JTextField field, final String text) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	private static void idle() throws Exception {
		// Each empty invokeAndWait returns only after the events queued before it have run; three
		// rounds also let events posted by those handlers run.
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		}
	}

	/** The text field on the page the wizard shows (the other pages are hidden cards). */
	private static JTextField shownTextField(Container c) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			// The search is depth first and returns the first text field found. Containers that
			// are not visible, such as hidden wizard cards, are skipped, so only the shown page's
			// field is found.
			if (children[i] instanceof JTextField) {
				return (JTextField) children[i];
			}
			if (children[i] instanceof Container && children[i].isVisible()) {
				JTextField field = shownTextField((Container) children[i]);
				if (field != null) {
					return field;
				}
			}
		}
		// null when no visible container holds a text field.
		return null;
	}
}
