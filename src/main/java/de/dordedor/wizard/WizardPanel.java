package de.dordedor.wizard;

import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A page of a {@link Wizard}.
 * <p>
 * The wizard calls <code>setActive(true)</code> when the panel is shown and
 * <code>setActive(false)</code> when it is left, <code>nextPressedNotify()</code>
 * when it is left with the Next button and <code>finishPressedNotify()</code>
 * on every panel of the path when Finish is pressed. Next and Finish are only
 * enabled while <code>canProceed()</code> returns true; a panel asks the wizard
 * to check this again by firing the property change "panelChanged". The property
 * change "finishPressed" clicks the Finish button.
 */
public abstract class WizardPanel extends JPanel {

	private Wizard wizard;
	private Vector nextPanels = new Vector();
	private Vector conditions = new Vector();

	public WizardPanel(Wizard wizard) {
		this.wizard = wizard;
		wizard.registerPanel(this);
	}

	public Wizard getWizard() {
		return wizard;
	}

	/**
	 * Adds a panel that always may follow this one.
	 */
	public void addNextPanel(WizardPanel panel) {
		addNextPanel(panel, null);
	}

	/**
	 * Adds a panel that follows this one if the condition is valid. The next
	 * panels are tried in the order they were added.
	 */
	public void addNextPanel(WizardPanel panel, Condition condition) {
		nextPanels.addElement(panel);
		conditions.addElement(condition);
		wizard.updateButtons();
	}

	/**
	 * Called when the panel is shown (true) or left (false).
	 */
	public void setActive(boolean active) {
	}

	/**
	 * @return true if the user may go on to the next panel or finish.
	 */
	public abstract boolean canProceed();

	/**
	 * Called when the panel is left with the Next button.
	 */
	public void nextPressedNotify() {
	}

	/**
	 * Called when Finish is pressed, for each panel the user went through.
	 */
	public void finishPressedNotify() {
	}

	/**
	 * Fires "panelChanged" whenever the text of the field changes.
	 */
	void firePanelChangedOnEdit(JTextField field) {
		field.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				firePropertyChange("panelChanged", false, true);
			}
			public void insertUpdate(DocumentEvent e) {
				firePropertyChange("panelChanged", false, true);
			}
			public void removeUpdate(DocumentEvent e) {
				firePropertyChange("panelChanged", false, true);
			}
		});
	}

	boolean hasNextPanel() {
		return !nextPanels.isEmpty();
	}

	WizardPanel getNextPanel() {
		for (int i = 0; i < nextPanels.size(); i++) {
			Condition condition = (Condition) conditions.elementAt(i);
			if (condition == null || condition.isValid()) {
				return (WizardPanel) nextPanels.elementAt(i);
			}
		}
		return null;
	}
}
