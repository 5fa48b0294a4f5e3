package de.dordedor.inxmail.client;

import de.dordedor.awt.ImageLoader;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Table header renderer for the master data table to illustrate the sort order
 * used.
 */
public class SortHeaderRenderer implements TableCellRenderer
{
    /**
     * Sort states are -1, 0 and 1; any other value makes the header show no icon.
     */
    public static final int SORT_DESC = -1;

    /** Sort order state: off, ascending or descending. */
    public static final int SORT_NONE = 0, SORT_ASC = 1;

    private int sortState;

    private JLabel label;

    private ImageIcon ascIcon, descIcon;

    /**
     * Constructor.
     *
     * @param sortState
     *            Sort order state: off, ascending or descending.
     */
    public SortHeaderRenderer(int sortState)
    {
        this.sortState = sortState;
        // If an icon cannot be loaded, the failure is ignored and the icon stays null, so that
        // sort state shows text only.
        try
        {
            ascIcon = new ImageIcon(ImageLoader
                    .loadImage("de/dordedor/inxmail/images/order_asc.gif"));
            descIcon = new ImageIcon(ImageLoader
                    .loadImage("de/dordedor/inxmail/images/order_desc.gif"));
        }
        catch (Exception e)
        {}
    }

    /**
     * Change sort state (e.g. to out off).
     *
     * @param sortState
     *            Sort order state: off, ascending or descending.
     */
    public void setSortState(int sortState)
    {
        this.sortState = sortState;
    }

    /**
     * Renderer method prepares the label with the column header text, sets its
     * properties and the defined image icon indicating the set sort order.
     *
     * @return <code>JLabel</code> specified as being the renderer component.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Header text
        label = new JLabel(value == null ? "" : value.toString());

        // Current header component
        Component renderer = table.getTableHeader();

        // label do not take care of selection
        if (isSelected)
        {
            label.setBackground(table.getSelectionBackground());
            label.setForeground(table.getSelectionForeground());
        }
        else
        {
            label.setBackground(renderer.getBackground());
            label.setForeground(renderer.getForeground());
        }

        // The header font is copied only for unsorted columns; sorted columns keep the label's
        // default font.
        if (sortState == SORT_NONE)
        {
        	label.setFont(renderer.getFont());
        }
        else if (sortState == SORT_ASC)
        {
            label.setIcon(ascIcon);
        }
        else if (sortState == SORT_DESC)
        {
            label.setIcon(descIcon);
        }
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setBorder(BorderFactory.createRaisedBevelBorder());
        return label;
    }

}
