package de.dordedor.awt;

import java.util.Vector;

/**
 * Gives the labels of several LabelledComponents the same width, that of the
 * widest label, so that the labelled components line up.
 */
public class LabelledComponentGroup {

	private Vector components = new Vector();

	public void add(LabelledComponent component) {
		component.group = this;
		components.addElement(component);
		revalidate();
	}

	/**
	 * Returns the width of the widest label in the group.
	 */
	int getLabelWidth() {
		int width = 0;
		for (int i = 0; i < components.size(); i++)
			width = Math.max(width, ((LabelledComponent) components.elementAt(i)).getLabelWidth());
		return width;
	}

	void revalidate() {
		for (int i = 0; i < components.size(); i++)
			((LabelledComponent) components.elementAt(i)).revalidate();
	}
}
