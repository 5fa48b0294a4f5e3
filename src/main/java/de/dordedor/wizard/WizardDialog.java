package de.dordedor.wizard;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Modal dialog showing a {@link Wizard}. Subclasses override
 * <code>finish()</code> and <code>cancel()</code> to do the work when the
 * Finish or Cancel button is pressed; closing the window counts as Cancel.
 */
public class WizardDialog extends JDialog {

	private Wizard wizard;
	private boolean cancelled;

	private ActionListener wizardListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (Wizard.FINISH_COMMAND.equals(e.getActionCommand())) {
				cancelled = false;
				finish();
			} else if (Wizard.CANCEL_COMMAND.equals(e.getActionCommand())) {
				cancelled = true;
				cancel();
			}
		}
	};

	public WizardDialog(Frame owner, String title) {
		super(owner, title, true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelled = true;
				cancel();
			}
		});
	}

	public Wizard getWizard() {
		return wizard;
	}

	public void setWizard(Wizard wizard) {
		if (this.wizard != null) {
			this.wizard.removeActionListener(wizardListener);
			getContentPane().remove(this.wizard);
		}
		this.wizard = wizard;
		wizard.addActionListener(wizardListener);
		getContentPane().add(wizard, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * @return true if the wizard was left with Cancel or by closing the window.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Called when Finish is pressed, after the panels stored their values.
	 * Closes the dialog.
	 */
	protected void finish() {
		setVisible(false);
		dispose();
	}

	/**
	 * Called when Cancel is pressed or the window is closed. Closes the dialog.
	 */
	protected void cancel() {
		setVisible(false);
		dispose();
	}
}
