package de.dordedor.wizard;

import java.util.Vector;

/**
 * Moves a {@link Wizard} from panel to panel and keeps the path the user
 * went through, so that Back returns along it.
 */
public class WizardController {

	private Wizard wizard;
	private Vector path = new Vector();

	WizardController(Wizard wizard) {
		this.wizard = wizard;
	}

	/**
	 * @return the index of the current panel on the path, the first panel being 0.
	 */
	public int getCurrentStep() {
		return path.size() - 1;
	}

	/**
	 * Leaves the current panel and shows the first of its next panels whose
	 * condition is valid.
	 */
	public void doGoNext() {
		WizardPanel current = getCurrentPanel();
		if (current == null || !current.hasNextPanel()) {
			return;
		}
		if (!current.canProceed()) {
			wizard.updateButtons();
			return;
		}
		current.setActive(false);
		current.nextPressedNotify();
		// the conditions may depend on what the panel stored when it was left
		WizardPanel next = current.getNextPanel();
		if (next == null) {
			current.setActive(true);
			wizard.updateButtons();
			return;
		}
		path.addElement(next);
		wizard.showPanel(current, next);
	}

	/**
	 * Leaves the current panel and shows the one before it on the path.
	 */
	public void doGoBack() {
		if (path.size() < 2) {
			return;
		}
		WizardPanel current = getCurrentPanel();
		current.setActive(false);
		path.removeElementAt(path.size() - 1);
		wizard.showPanel(current, getCurrentPanel());
	}

	/**
	 * Lets every panel on the path store its values, then finishes the wizard.
	 */
	public void doFinish() {
		for (int i = 0; i < path.size(); i++) {
			((WizardPanel) path.elementAt(i)).finishPressedNotify();
		}
		wizard.fireAction(Wizard.FINISH_COMMAND);
	}

	public void doCancel() {
		wizard.fireAction(Wizard.CANCEL_COMMAND);
	}

	void start(WizardPanel first) {
		WizardPanel current = getCurrentPanel();
		if (current != null) {
			current.setActive(false);
		}
		path.removeAllElements();
		path.addElement(first);
		wizard.showPanel(current, first);
	}

	WizardPanel getCurrentPanel() {
		if (path.isEmpty()) {
			return null;
		}
		return (WizardPanel) path.lastElement();
	}
}
