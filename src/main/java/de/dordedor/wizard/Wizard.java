package de.dordedor.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Panel that pages through {@link WizardPanel}s with the buttons Back, Next,
 * Finish and Cancel, and holds the properties the panels share.
 * <p>
 * Every change of a property is sent to the property change listeners under
 * the property's name; a change of the shown panel is sent as "currentPanel".
 * Button texts and mnemonics come from the UIManager keys
 * "Wizard.previousButtonText", "Wizard.previousButton.mnemonic",
 * "Wizard.nextButtonText", "Wizard.nextButton.mnemonic",
 * "Wizard.finishButtonText" and "Wizard.cancelButtonText".
 */
public class Wizard extends JPanel {

	static final String FINISH_COMMAND = "finish";
	static final String CANCEL_COMMAND = "cancel";

	private Hashtable properties = new Hashtable();
	private WizardController controller;
	private Vector panels = new Vector();
	private Vector actionListeners = new Vector();

	private CardLayout cardLayout;
	private JPanel cardPanel;
	private JPanel additionalPanel;
	private JButton previousButton;
	private JButton nextButton;
	private JButton finishButton;
	private JButton cancelButton;

	private PropertyChangeListener panelListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if ("finishPressed".equals(evt.getPropertyName())) {
				doClickFinish();
			} else {
				updateButtons();
			}
		}
	};

	public Wizard() {
		controller = new WizardController(this);
		buildUi();
		updateButtons();
	}

	public WizardController getController() {
		return controller;
	}

	/**
	 * Shows the given panel as the first page of the wizard.
	 */
	public void setFirstPanel(WizardPanel panel) {
		controller.start(panel);
	}

	/**
	 * Stores a property shared by the panels; a null value removes it.
	 */
	public void addProperty(String name, Object value) {
		Object oldValue;
		if (value == null) {
			oldValue = properties.remove(name);
		} else {
			oldValue = properties.put(name, value);
		}
		firePropertyChange(name, oldValue, value);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public boolean containsProperty(String name) {
		return properties.containsKey(name);
	}

	/**
	 * Sets a component shown left of the navigation buttons, e.g. a help button.
	 */
	public void setAdditionalComponent(Component component) {
		additionalPanel.removeAll();
		if (component != null) {
			additionalPanel.add(component);
		}
		additionalPanel.revalidate();
		additionalPanel.repaint();
	}

	public void doClickNext() {
		nextButton.doClick();
	}

	public void doClickFinish() {
		finishButton.doClick();
	}

	public void doClickCancel() {
		cancelButton.doClick();
	}

	void registerPanel(WizardPanel panel) {
		panels.addElement(panel);
		cardPanel.add(panel, cardName(panel));
	}

	void showPanel(WizardPanel oldPanel, WizardPanel newPanel) {
		if (oldPanel != null) {
			oldPanel.removePropertyChangeListener(panelListener);
		}
		cardLayout.show(cardPanel, cardName(newPanel));
		newPanel.addPropertyChangeListener(panelListener);
		newPanel.setActive(true);
		firePropertyChange("currentPanel", oldPanel, newPanel);
		updateButtons();
	}

	/**
	 * Enables the buttons for the current panel: Next if it has a next panel,
	 * Finish if it has none, both only if the panel can proceed.
	 */
	void updateButtons() {
		WizardPanel current = controller.getCurrentPanel();
		if (current == null) {
			previousButton.setEnabled(false);
			nextButton.setEnabled(false);
			finishButton.setEnabled(false);
			return;
		}
		boolean canProceed = current.canProceed();
		boolean hasNext = current.hasNextPanel();
		previousButton.setEnabled(controller.getCurrentStep() > 0);
		nextButton.setEnabled(hasNext && canProceed);
		finishButton.setEnabled(!hasNext && canProceed);
		// the panel may have shown a warning that needs more room than the dialog was packed for
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null && window.getWidth() < window.getPreferredSize().width) {
			window.pack();
		}
	}

	void addActionListener(ActionListener listener) {
		actionListeners.addElement(listener);
	}

	void removeActionListener(ActionListener listener) {
		actionListeners.removeElement(listener);
	}

	void fireAction(String command) {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		Vector listeners = (Vector) actionListeners.clone();
		for (int i = 0; i < listeners.size(); i++) {
			((ActionListener) listeners.elementAt(i)).actionPerformed(event);
		}
	}

	private String cardName(WizardPanel panel) {
		return "panel" + panels.indexOf(panel);
	}

	private void buildUi() {
		setLayout(new BorderLayout());

		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		cardPanel.setBorder(new EmptyBorder(12, 12, 11, 11));
		add(cardPanel, BorderLayout.CENTER);

		previousButton = createButton("Wizard.previousButtonText", "< Back", "Wizard.previousButton.mnemonic");
		previousButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.doGoBack();
			}
		});
		nextButton = createButton("Wizard.nextButtonText", "Next >", "Wizard.nextButton.mnemonic");
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// the focus moves to the button first, as a click moves it; canProceed() of a panel may depend on it
				nextButton.requestFocusInWindow();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						controller.doGoNext();
					}
				});
			}
		});
		finishButton = createButton("Wizard.finishButtonText", "Finish", null);
		finishButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.doFinish();
			}
		});
		cancelButton = createButton("Wizard.cancelButtonText", "Cancel", null);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.doCancel();
			}
		});

		additionalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

		JPanel navigationPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		navigationPanel.add(previousButton);
		navigationPanel.add(nextButton);
		navigationPanel.add(finishButton);
		navigationPanel.add(cancelButton);

		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setBorder(new EmptyBorder(11, 12, 11, 11));
		buttonPanel.add(additionalPanel, BorderLayout.WEST);
		buttonPanel.add(navigationPanel, BorderLayout.EAST);

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(new JSeparator(), BorderLayout.NORTH);
		southPanel.add(buttonPanel, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);
	}

	private JButton createButton(String textKey, String defaultText, String mnemonicKey) {
		String text = UIManager.getString(textKey);
		JButton button = new JButton(text != null ? text : defaultText);
		if (mnemonicKey != null) {
			String mnemonic = UIManager.getString(mnemonicKey);
			if (mnemonic != null && mnemonic.length() > 0) {
				button.setMnemonic(mnemonic.charAt(0));
			}
		}
		return button;
	}
}
