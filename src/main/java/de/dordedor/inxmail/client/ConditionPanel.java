/*
 * Shows one filter condition as a row of labels (field, operator, quoted value) and lets the user
 * edit it in a modal dialog. The panel holds the FilterCondition and mirrors its field, operator,
 * value and format in labels. A click selects the row through the owning ConditionTable, and a
 * double click or the edit icon opens ConditionDialog. The dialog seeds its controls from the
 * condition and from the panel's quote labels. On OK it writes the chosen values back into both
 * the condition and the panel labels, then disposes itself.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.awt.ImageLoader;
import de.dordedor.awt.SingleLineTextField;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.filter.ConnectorAware;
import de.dordedor.inxmail.filter.FilterCondition;
import de.dordedor.inxmail.filter.FilterConstants;
import de.dordedor.inxmail.filter.FilterHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Row component for a single condition inside a ConditionTable. The dialog reads and writes its
 * package-private fields directly, so those fields form its contract with ConditionDialog.
 */
class ConditionPanel extends JPanel implements FilterConstants, PreviewHost {

    /**
     * The object being edited. ConditionDialog mutates it in place on OK, so changes reach the
     * filter without any copy being returned.
     */
    FilterCondition condition;

    /**
     * Mirror the condition's field, operator and value; the OK handler updates them together with
     * the condition so the row and the model stay in step.
     */
    JLabel fieldLabel, operatorLabel, valueLabel;
    /**
     * Created in buildLayout only for the parameters text, number and date. The dialog copies
     * their current text to seed its own quote labels.
     */
    JLabel rightQuoteLabel, leftQuoteLabel;

    /**
     * The entry panel passed to the constructor. The edit action casts it to PreviewHost and
     * passes it to owner.select after the dialog closes, so the value stored here must implement
     * PreviewHost.
     */
    private JPanel panel;

    /**
     * Used for selection on click and as the source of the field names listed in the dialog's
     * field combo.
     */
    ConditionTable owner;

    Action editAction;
    /**
     * Appended to the row only while it is selected; clicking it runs editAction.
     */
    JLabel editIconLabel;

    private boolean selected;

    /**
     * The condition must be assigned before buildLayout, which reads it to build the labels.
     * editIconLabel must exist before addListeners, which attaches a mouse listener to it.
     */
    public ConditionPanel(ConditionTable owner, FilterCondition condition, JPanel entryPanel) {
        this.owner = owner;
        this.condition = condition;
        editIconLabel = new JLabel(new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/edit.gif")));
        setHeaderPanel(entryPanel);

        buildLayout();
        createEditAction();
        addListeners();
    }

    public void setHeaderPanel(JPanel panel) {
        this.panel = panel;
    }

    public JPanel getPanel() {
        return panel;
    }

    public ConnectorAware getFilterNode() {
        return condition;
    }

    /**
     * Casts, so any ConnectorAware that is not a FilterCondition fails here. The labels are not
     * refreshed, so they keep showing the previous condition until edited.
     */
    public void setCondition(ConnectorAware c) {
        this.condition = (FilterCondition) c;
    }

    /**
     * Pushes the color to every current child, so spacers and the edit icon follow the selection
     * color. Children added after the call keep their own background until the next call.
     */
    public void setBackground(Color bg) {
        super.setBackground(bg);
        for (int i = 0; i < getComponentCount(); i++) {
            getComponent(i).setBackground(bg);
        }
    }

    /**
     * The icon is added before the background is set so that it picks up the selection color too.
     * Container.add moves a child that is already present, so repeated true calls still leave a
     * single icon at the end of the row.
     */
    public void setSelected(boolean enabled) {
        selected = enabled;
        if (enabled) {
            add(editIconLabel);
            setBackground(UIManager.getColor("Tree.selectionBackground"));
        } else {
            // Guards the remove so that deselecting a row that was never selected is harmless.
            if (containsComponent(editIconLabel)) {
                remove(editIconLabel);
            }
            setBackground(Color.white);
        }
    }

    /**
     * Linear scan using equals over the current children.
     */
    private boolean containsComponent(Component comp) {
        for (int i = 0; i < getComponentCount(); i++) {
            if (getComponent(i).equals(comp)) {
                return true;
            }
        }
        return false;
    }

    private void addListeners() {
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // Selects the row first, so a double click also leaves it selected. The dialog is
                // modal, so setVisible blocks until OK or Cancel disposes it.
                owner.select(ConditionPanel.this);
                if (event.getClickCount() == 2) {
                    ConditionDialog uc = new ConditionDialog(ConditionPanel.this, getTopLevelAncestor());
                    uc.setVisible(true);
                }
            }
        });

        editIconLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // Forwards a synthetic event with id 0 and an empty command; the action ignores
                // the event's contents.
                editAction.actionPerformed(new ActionEvent(editIconLabel, 0, ""));
            }
        });
    }

    private void createEditAction() {
        editAction = new AbstractAction("", new ImageIcon(ImageLoader.loadImage("de/dordedor/inxmail/images/edit.gif"))) {
            public void actionPerformed(ActionEvent event) {
                ConditionDialog cd = new ConditionDialog(ConditionPanel.this, getTopLevelAncestor());
                cd.setVisible(true);
                // Runs only after the modal dialog has closed, re-selecting the row so the edit
                // icon and highlight stay visible.
                owner.select((PreviewHost) getPanel());
            }
        };
    }

    private void buildLayout() {
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        // setText is overridden to show translated captions for the internal names email and
        // subscriptionDate, while any other name shows as is. JLabel's constructor calls setText,
        // so the initial text is mapped as well. The dialog's ConditionFieldRenderer repeats the
        // same mapping.
        fieldLabel = new JLabel(condition.getField()) {
            public void setText(String text) {
                if (text.equals("email")) {
                    super.setText(Messages.translate("Basic.email"));
                } else if (text.equals("subscriptionDate")) {
                    super.setText(Messages.translate("Basic.subscription_date"));
                } else {
                    super.setText(text);
                }
            }
        };
        // A monospaced font keeps operators and quote marks visually aligned across rows.
        fieldLabel.setFont(new Font("Lucida Typewriter", Font.PLAIN, 12));

        operatorLabel = new JLabel(condition.getOperator());
        operatorLabel.setFont(new Font("Lucida Typewriter", Font.PLAIN, 12));

        valueLabel = new JLabel(condition.getValue());
        valueLabel.setFont(new Font("Lucida Typewriter", Font.PLAIN, 12));

        // The quote characters around the value depend on its format
        if (condition.getParameter().equals("text")) {
            leftQuoteLabel = new JLabel("'");
            rightQuoteLabel = new JLabel("'");
        } else if (condition.getParameter().equals("number")) {
            leftQuoteLabel = new JLabel("");
            rightQuoteLabel = new JLabel("");
        } else if (condition.getParameter().equals("date")) {
            leftQuoteLabel = new JLabel("#");
            rightQuoteLabel = new JLabel("#");
        }

        // Runs before any child is added, so only the panel itself turns white here. Children are
        // recolored on the next setBackground call, for example from setSelected.
        setBackground(Color.white);

        // Children are added in row order with single-space spacers. For example, field age,
        // operator > and number value 42 yields age, >, an empty quote, 42 and an empty quote, so
        // a number row still carries the spacer widths around the value.
        add(fieldLabel);
        add(new JLabel(" "));
        add(operatorLabel);
        add(new JLabel(" "));
        add(leftQuoteLabel);
        add(new JLabel(" "));
        add(valueLabel);
        add(new JLabel(" "));
        add(rightQuoteLabel);
    }

    /**
     * Modal editor for one ConditionPanel. It edits nothing until OK, and Cancel only disposes it.
     */
    static class ConditionDialog extends JDialog {

        JComboBox fieldCombo, operatorCombo;
        JTextField valueField;
        private JButton okButton, cancelButton;
        JRadioButton textRadio, numberRadio, dateRadio;
        JLabel leftQuoteLabel, rightQuoteLabel;
        DescriptionTextArea descriptionArea;

        final ConditionPanel conditionPanel;

        /**
         * buildUi must run before addListeners, which attaches listeners to the buttons and radios
         * it creates. pack runs after both so the size reflects the final content. The parent is
         * used only to position the dialog.
         */
        public ConditionDialog(ConditionPanel conditionPanel, Container parent) {
            this.conditionPanel = conditionPanel;

            buildUi();
            addListeners();

            setModal(true);
            setTitle(Messages.translate("ConditionUnitDialog.title"));
            pack();
            setLocationRelativeTo(parent);
        }

        public void addListeners() {
            // Each control is written to both the condition and the matching panel label. The raw
            // field name goes to the label, and its overridden setText translates it for display.
            // If no radio is selected, the parameter and the panel's quote labels stay unchanged.
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String selectedField = (String) fieldCombo.getModel().getSelectedItem();
                    conditionPanel.condition.setField(selectedField);
                    conditionPanel.fieldLabel.setText(selectedField);

                    String selectedOperator = (String) operatorCombo.getModel().getSelectedItem();
                    conditionPanel.condition.setOperator(selectedOperator);
                    conditionPanel.operatorLabel.setText(selectedOperator);

                    conditionPanel.condition.setValue(valueField.getText());
                    conditionPanel.valueLabel.setText(valueField.getText());

                    if (dateRadio.isSelected()) {
                        conditionPanel.leftQuoteLabel.setText("#");
                        conditionPanel.rightQuoteLabel.setText("#");
                        conditionPanel.condition.setParameter("date");
                    } else if (textRadio.isSelected()) {
                        conditionPanel.leftQuoteLabel.setText("'");
                        conditionPanel.rightQuoteLabel.setText("'");
                        conditionPanel.condition.setParameter("text");
                    } else if (numberRadio.isSelected()) {
                        conditionPanel.leftQuoteLabel.setText("");
                        conditionPanel.rightQuoteLabel.setText("");
                        conditionPanel.condition.setParameter("number");
                    }

                    // Label texts may change width, so the row must be laid out again.
                    conditionPanel.revalidate();
                    dispose();
                }
            });

            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });

            // The radio listeners only update the dialog's preview quotes and description text.
            // Nothing reaches the condition until OK.
            numberRadio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (numberRadio.isSelected()) {
                        leftQuoteLabel.setText("");
                        rightQuoteLabel.setText("");
                        descriptionArea.setText(FilterHelper.getFormatDescription("number"));
                    }
                }
            });

            textRadio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (textRadio.isSelected()) {
                        leftQuoteLabel.setText("'");
                        rightQuoteLabel.setText("'");
                        descriptionArea.setText(FilterHelper.getFormatDescription("text"));
                    }
                }
            });

            dateRadio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (dateRadio.isSelected()) {
                        leftQuoteLabel.setText("#");
                        rightQuoteLabel.setText("#");
                        descriptionArea.setText(FilterHelper.getFormatDescription("date"));
                    }
                }
            });
        }

        public void buildUi() {
            JPanel controlPanel = new JPanel(new BorderLayout());
            controlPanel.setBorder(new EmptyBorder(0, 0, 10, 0));

            JPanel conditionUnitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            controlPanel.add(new JLabel(Messages.translate("ConditionUnitDialog.condition")), BorderLayout.NORTH);
            controlPanel.add(conditionUnitPanel) ;

            // Unchecked cast: each element supplied by the owner must be a String, or the loop
            // fails with ClassCastException.
            Collection fields = conditionPanel.owner.getFieldNames();
            DefaultComboBoxModel fieldComboModel = new DefaultComboBoxModel();
            for(String s : (Collection<String>)fields) {
                fieldComboModel.addElement(s);
            }

            fieldCombo = new JComboBox(fieldComboModel);
            fieldCombo.setRenderer(new ConditionFieldRenderer(this));
            // Pre-selects the condition's current field so that OK without changes writes the same
            // value back.
            fieldComboModel.setSelectedItem(conditionPanel.condition.getField());
            conditionUnitPanel.add(fieldCombo);

            // Fixed operator list; the condition's operator is pre-selected from it below.
            DefaultComboBoxModel operatorComboModel = new DefaultComboBoxModel();
            operatorComboModel.addElement("=");
            operatorComboModel.addElement("<>");
            operatorComboModel.addElement("<");
            operatorComboModel.addElement(">");
            operatorComboModel.addElement("<=");
            operatorComboModel.addElement(">=");
            operatorComboModel.addElement("like");
            operatorComboModel.addElement("startsWith");
            operatorComboModel.addElement("endsWith");
            operatorComboModel.addElement("contains");
            operatorCombo = new JComboBox(operatorComboModel);
            conditionUnitPanel.add(operatorCombo);
            operatorComboModel.setSelectedItem(conditionPanel.condition.getOperator());

            valueField = new SingleLineTextField(conditionPanel.condition.getValue(), 10);
            // Sizes the text field like the operator combo so the row has an even height.
            valueField.setPreferredSize(operatorCombo.getPreferredSize());

            // Seeded from the panel's quote label text rather than from the parameter, so the
            // preview matches what the row currently shows.
            leftQuoteLabel = new JLabel(conditionPanel.leftQuoteLabel.getText());

            conditionUnitPanel.add(leftQuoteLabel);
            conditionUnitPanel.add(valueField);

            rightQuoteLabel = new JLabel(conditionPanel.rightQuoteLabel.getText());

            conditionUnitPanel.add(rightQuoteLabel);

            JPanel valuePanel = new JPanel(new BorderLayout());
            valuePanel.setBorder(
                BorderFactory.createCompoundBorder(
                    // Etched line along the bottom edge only
                    new EtchedBorder() {
                        // Draws only the bottom edge: a shadow line two pixels above the bottom
                        // and a highlight line on the last pixel row. With height 50, for example,
                        // the lines fall at y 48 and 49.
                        public void paintBorder(Component comp, Graphics g, int x, int y, int width, int height) {
                            int h = height, w = width;

                            g.setColor(getShadowColor(comp));
                            g.drawLine(x, h - 2, w, h - 2);

                            g.setColor(getHighlightColor(comp));
                            g.drawLine(x, h - 1, w, h - 1);
                        }
                    },
                    new EmptyBorder(12, 0, 6, 0)
                )
            );
            valuePanel.add(new JLabel(Messages.translate("ConditionUnitDialog.value_format")), BorderLayout.NORTH);

            ButtonGroup buttonGroup = new ButtonGroup();
            textRadio = new JRadioButton(Messages.translate("Filter.Basic.text"));
            // Each radio is selected only if the parameter matches its name exactly; with any
            // other parameter, no format starts selected.
            textRadio.setSelected(conditionPanel.condition.getParameter().equals("text"));
            numberRadio = new JRadioButton(Messages.translate("Filter.Basic.number"));
            numberRadio.setSelected(conditionPanel.condition.getParameter().equals("number"));
            dateRadio = new JRadioButton(Messages.translate("Filter.Basic.date"));
            dateRadio.setSelected(conditionPanel.condition.getParameter().equals("date"));
            buttonGroup.add(textRadio);
            buttonGroup.add(numberRadio);
            buttonGroup.add(dateRadio);

            JPanel formatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            formatPanel.add(textRadio);
            formatPanel.add(numberRadio);
            formatPanel.add(dateRadio);

            JPanel descriptionPanel = new JPanel(new BorderLayout());
            descriptionPanel.setBorder(new EmptyBorder(6, 0, 0, 0));
            // Starts with the description for the condition's current format; the radio listeners
            // replace it when the user changes format.
            descriptionArea = new DescriptionTextArea(FilterHelper.getFormatDescription(conditionPanel.condition.getParameter()));
            descriptionArea.setBorder(new EmptyBorder(0, 3, 0, 0));
            descriptionArea.setRows(2);
            descriptionPanel.add(new JScrollPane(descriptionArea));

            valuePanel.add(descriptionPanel, BorderLayout.SOUTH);
            valuePanel.add(formatPanel);

            JPanel buttonPanel = new JPanel(new BorderLayout());
            // FlowLayout with gap 6 also puts 6 pixels at each outer edge. The negative left and
            // right insets cancel those edges so the buttons sit flush with the content, while the
            // top inset of 6 separates them from the format area.
            JPanel rightAlign = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0)) {
                public Insets getInsets() {
                    return new Insets(6, -6, 0, -6);
                }
            };


            okButton = new JButton(Messages.translate("Basic.Ok"));
            cancelButton = new JButton(Messages.translate("Basic.Cancel"));
            rightAlign.add(okButton);
            rightAlign.add(cancelButton);
            buttonPanel.add(rightAlign);

            JPanel dialogPanel = new JPanel();
            dialogPanel.setLayout(new BorderLayout());
            dialogPanel.setBorder(new EmptyBorder(12, 12, 11, 11));
            dialogPanel.add(buttonPanel, BorderLayout.SOUTH);
            dialogPanel.add(controlPanel, BorderLayout.NORTH);
            dialogPanel.add(valuePanel);
            setContentPane(dialogPanel);

            // Read after the content pane is fully built, so the 15-pixel widening is applied to
            // the final preferred width before pack.
            dialogPanel.setPreferredSize(new Dimension(dialogPanel.getPreferredSize().width + 15, dialogPanel.getPreferredSize().height));
            // Pressing Enter in the dialog triggers OK, which commits the edits.
            getRootPane().setDefaultButton(okButton);

        }

        /**
         * Shows the field combo's entries with the same translated captions the row label uses,
         * while the combo model keeps the raw field names.
         */
        static class ConditionFieldRenderer extends JLabel implements ListCellRenderer {
            Color selectedForeground, selectedBackground, foreground, background;
            Font font;
            private final ConditionDialog dialog;

            public ConditionFieldRenderer(ConditionDialog dialog) {
                this.dialog = dialog;
                setOpaque(true);

                setBorder(new EmptyBorder(1, 1, 1, 0));

                // Colors are read once from UIManager when the renderer is built.
                selectedForeground = UIManager.getColor("ComboBox.selectionForeground");
                selectedBackground = UIManager.getColor("ComboBox.selectionBackground");
                foreground = UIManager.getColor("ComboBox.foreground");
                background = UIManager.getColor("ComboBox.background");
                font = UIManager.getFont("ComboBox.font");
            }

            /**
             * The same label instance is returned for every cell, so each call must set the text
             * and both colors afresh.
             */
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value.equals("email")) {
                    setText(Messages.translate("Basic.email"));
                } else if (value.equals("subscriptionDate")) {
                        setText(Messages.translate("Basic.subscription_date"));
                } else {
                    setText((String)value);
                }

                // Uses the cached combo colors rather than the list's own colors, switching on
                // isSelected.
                setBackground(isSelected ? selectedBackground : background);
                setForeground(isSelected ? selectedForeground : foreground);

                return this;
            }
        }
    }
}
