package de.dordedor.awt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A component with a label on its left side. Components added to the same
 * LabelledComponentGroup get labels of the same width, so that their
 * components line up.
 */
public class LabelledComponent extends JPanel {

	private GroupLabel label;

	LabelledComponentGroup group;

	public LabelledComponent(String labelText, Component component) {
		super(new BorderLayout());
		label = new GroupLabel(labelText);
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setLabelFor(component);
		add(label, BorderLayout.WEST);
		add(component, BorderLayout.CENTER);
	}

	public void setLabelText(String text) {
		label.setText(text);
		if (group != null)
			group.revalidate();
	}

	public void setLabelHorizontalAlignment(int alignment) {
		label.setHorizontalAlignment(alignment);
	}

	/**
	 * Returns the width the label needs for its own text.
	 */
	int getLabelWidth() {
		return label.getNaturalWidth();
	}

	/**
	 * A label that takes the common label width of its group.
	 */
	private class GroupLabel extends JLabel {

		GroupLabel(String text) {
			super(text);
		}

		int getNaturalWidth() {
			return super.getPreferredSize().width;
		}

		public Dimension getPreferredSize() {
			Dimension size = super.getPreferredSize();
			if (group != null)
				size.width = group.getLabelWidth();
			return size;
		}
	}
}
