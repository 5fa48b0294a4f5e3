/*
 * One shared check box draws every JList cell. A ButtonModel value lends its model and action
 * command, so the box shows that model's checked state and uses the command as its label. Colors
 * switch between the list's selection and normal colors.
 */
package de.dordedor.inxmail.client;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class ModelCheckBoxRenderer extends JCheckBox implements ListCellRenderer {
    private Color selectedBackground;
    private Color selectedForeground;
    private Color background;
    private Color foreground;

    /**
     * The look-and-feel list colors are read once here. Opaque painting lets the chosen background
     * show.
     */
    public ModelCheckBoxRenderer() {
        setOpaque(true);
        this.selectedBackground = UIManager.getColor("List.selectionBackground");
        this.selectedForeground = UIManager.getColor("List.selectionForeground");
        this.background = UIManager.getColor("List.background");
        this.foreground = UIManager.getColor("List.foreground");
    }

    public Component getListCellRendererComponent(JList list,
                                                  Object value,  // value to display
                                                  int index,     // cell index
                                                  boolean isSelected,
                                                  // is the cell selected
    boolean cellHasFocus) // the list and the cell have the focus
    {
        // Only ButtonModel values change the shown state and text. For any other value the box
        // keeps the model and text of the last rendered cell.
        if (value instanceof ButtonModel) {
            ButtonModel m = (ButtonModel)value;
            setModel(m);
            setText(m.getActionCommand());
        }

        setBackground((isSelected) ? selectedBackground : background);
        setForeground((isSelected) ? selectedForeground : foreground);

        return this;
    }
}
