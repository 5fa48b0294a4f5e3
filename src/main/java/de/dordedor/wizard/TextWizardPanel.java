/*
 * Shows a bold header above a read-only, word-wrapped text. It stores no wizard properties and
 * never blocks Next or Finish.
 */
package de.dordedor.wizard;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Wizard panel showing a header and a text, e.g. a welcome or a summary page.
 */
public class TextWizardPanel extends WizardPanel {

	private JLabel headerLabel;
	private JTextArea textArea;

	public TextWizardPanel(Wizard wizard) {
		this(wizard, "", "");
	}

	public TextWizardPanel(Wizard wizard, String headerText, String text) {
		super(wizard);
		buildUi();
		setHeaderText(headerText);
		setText(text);
	}

	public void setHeaderText(String headerText) {
		headerLabel.setText(headerText);
	}

	public void setText(String text) {
		textArea.setText(text);
		// Moves the caret back to the start, so a long text is shown from its beginning.
		textArea.setCaretPosition(0);
	}

	public boolean canProceed() {
		return true;
	}

	private void buildUi() {
		setLayout(new BorderLayout());

		headerLabel = new JLabel();
		// Two points larger than the current label font, e.g. 12 becomes 14.
		headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD, headerLabel.getFont().getSize2D() + 2));
		headerLabel.setBorder(new EmptyBorder(0, 0, 11, 0));
		add(headerLabel, BorderLayout.NORTH);

		textArea = new JTextArea(8, 35);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		// The area, scroll pane and viewport are all transparent and the scroll border is removed,
		// so the text reads like a label.
		textArea.setOpaque(false);
		textArea.setFont(UIManager.getFont("Label.font"));
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		add(scrollPane, BorderLayout.CENTER);
	}
}
