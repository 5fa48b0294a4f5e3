package de.dordedor.inxmail.client.wizard;

import static org.junit.Assert.*;

import de.dordedor.inxmail.TestServer;
import de.dordedor.wizard.Wizard;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;

import org.junit.Test;

public class NewListWizardTest {

	@Test
	public void nextWaitsForAListNameThenTheWizardPagesBackAndForthAndFinishAddsTheList() throws Exception {
		TestServer.start();
		NewListWizardDialog dialog = new NewListWizardDialog(null);
		Wizard wizard = dialog.getWizard();

		wizard.doClickNext();
		assertEquals(1, wizard.getController().getCurrentStep());
		wizard.doClickNext(); // the name is empty: Next is disabled
		assertEquals(1, wizard.getController().getCurrentStep());
		shownTextField(dialog).setText("system"); // a taken name
		wizard.getController().doGoNext();
		assertEquals(1, wizard.getController().getCurrentStep());

		shownTextField(dialog).setText("starttest-list");
		wizard.doClickNext();
		assertEquals(2, wizard.getController().getCurrentStep());
		wizard.getController().doGoBack();
		assertEquals("starttest-list", shownTextField(dialog).getText());
		wizard.doClickNext();
		wizard.doClickNext();
		assertEquals(3, wizard.getController().getCurrentStep());

		wizard.doClickFinish();
		assertNotNull(TestServer.list("starttest-list"));
	}

	/** The text field on the page the wizard shows (the other pages are hidden cards). */
	private static JTextField shownTextField(Container c) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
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
		return null;
	}
}
