/*
 * Gray title bar with a white bold title label in the centre region and an optional icon label at
 * the east edge.
 */
package de.dordedor.inxmail.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class HeaderPanel extends JPanel {
    public HeaderPanel(String title, Icon icon) {
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(3, 3, 3, 3));
        setBackground(Color.gray);

        add(titleLabel = new JLabel());
        add(iconLabel = new JLabel(), BorderLayout.EAST);
        titleLabel.setForeground(Color.white);
        titleLabel.setFont(new Font("Helvetica", Font.BOLD, 12));
        // The constructor prefixes a space and setTitle adds another, so "Mail" shows with two
        // leading spaces.
        setTitle(title == null ? null : " " + title);
        setIcon(icon);
    }
    
    public HeaderPanel(String title) {
    	this(title, null);
    }

    public HeaderPanel() {
        this(null, null);
    }
    private JLabel titleLabel;
    private JLabel iconLabel;

    public void setTitle(String title) {
        // A null title still shows a single space, so the label keeps its text height.
        if (title==null)
            titleLabel.setText(" ");
        else
            titleLabel.setText(" " + title);
    }

    public void setIcon(Icon icon) {
        iconLabel.setIcon(icon);
    }
}
