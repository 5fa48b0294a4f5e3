/*
 * Third step of the condition wizard: collects the comparison value and its format (text, number
 * or date). On activation it reads the 'variableName' and 'operator' wizard properties stored by
 * the earlier panels and shows them in ValueInputPanel. It enables only the format radio buttons
 * that FilterRules allows for that pair. On deactivation or finish it writes 'requiredValue' and
 * 'valueFormat' back. The valueFormat field is shared with the three format button classes, which
 * clear it when deselected, and canProceed reads it.
 */
package de.dordedor.inxmail.client.wizard.condition;

import de.dordedor.awt.DescriptionTextArea;
import de.dordedor.inxmail.Messages;
import de.dordedor.inxmail.filter.FilterConstants;
import de.dordedor.inxmail.filter.FilterHelper;
import de.dordedor.inxmail.filter.FilterRules;
import de.dordedor.wizard.Wizard;
import de.dordedor.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class ConditionValuePanel extends WizardPanel implements FilterConstants {

  private JList valueList;
  private ValueInputPanel valueInput;
  /**
   * Holds "text", "number" or "date", or null after a format button's setSelected(false);
   * package-private so those buttons can clear it.
   */
  String valueFormat = new String();
  private JRadioButton textButton;
  private JRadioButton numberButton;
  private JRadioButton dateButton;
  private DescriptionTextArea descriptionArea;

  public ConditionValuePanel(Wizard wizard) {
    super(wizard);
    // The buttons must exist before their action listeners can be attached.
    initComponents();
    addFormatListeners();
  }

  /**
   * A null format blocks proceeding; text accepts an empty value, while number and date need some
   * input, e.g. number with an empty field returns false.
   */
  public boolean canProceed() {
    if (valueFormat != null) {
      if (valueFormat.equals("text")) {
        return true;
      } else {
        return !valueInput.getValue().equals("");
      }
    }
    return false;
  }

  public void setActive(boolean active) {
    if (active) {
      // Puts the quote labels and field after the variable and operator labels before the label
      // texts are set.
      valueInput.relayoutComponents();
      String variableName = (String) getWizard().getProperty("variableName");
      String operator = (String) getWizard().getProperty("operator");
      valueInput.setVariableName(variableName);
      valueInput.setOperator(operator);
      // The operator may have changed since the last visit, so format availability is re-evaluated
      // on each activation.
      manageFormatButtons();
    }
    if (! active) {
      // The stored value is the bare field text; the quote characters are only labels, and the
      // format is stored separately.
      getWizard().addProperty("requiredValue", valueInput.getValue());
      getWizard().addProperty("valueFormat", valueFormat);
    }
  }

  private void manageFormatButtons() {
    String variable = ((String) getWizard().getProperty("variableName"));
    String operator = ((String) getWizard().getProperty("operator"));

    // each format button is only enabled if the chosen operator supports that format
    boolean isText   = FilterRules.isTextOperator(variable,operator);
    boolean isNumber = FilterRules.isNumericOperator(variable,operator);
    boolean isDate   = FilterRules.isDateOperator(variable,operator);

    // A selected text format that the operator does not allow is deselected, which nulls
    // valueFormat and so makes canProceed false.
    if (textButton.isSelected() && ! isText) {
      textButton.setSelected(false);
    }
    // Example: number was chosen, then the operator changed to one where isNumericOperator is
    // false; selection falls back to text with matching quotes and description, and panelChanged
    // is fired because the proceed state may differ.
    if ((numberButton.isSelected() && ! isNumber) || (dateButton.isSelected() && ! isDate)) {
      textButton.setSelected(true);
      valueFormat = "text";
      valueInput.setQuotes(valueFormat);
      descriptionArea.setText(FilterHelper.getFormatDescription("text"));
      firePropertyChange("panelChanged", false, true);
    }
    textButton.setEnabled(isText);
    numberButton.setEnabled(isNumber);
    dateButton.setEnabled(isDate);
  }

  public void finishPressedNotify() {
    // Writes the same two properties as deactivation, so they are set when the wizard finishes
    // from this panel.
    getWizard().addProperty("requiredValue", valueInput.getValue());
    getWizard().addProperty("valueFormat",valueFormat);
  }

  public void addFormatListeners() {
    textButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Each listener sets the format, updates the quote labels and description and fires
        // panelChanged; invalidate and repaint refresh the row because the quote labels switch
        // between single quotes, '#' and empty.
        valueFormat = "text";
        valueInput.setQuotes(valueFormat);
        firePropertyChange("panelChanged", false, true);
        descriptionArea.setText(FilterHelper.getFormatDescription("text"));
        valueInput.invalidate();
        valueInput.repaint();
      }
    });

    numberButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        valueFormat = "number";
        valueInput.setQuotes(valueFormat);
        firePropertyChange("panelChanged", false, true);
        descriptionArea.setText(FilterHelper.getFormatDescription("number"));
        valueInput.invalidate();
        valueInput.repaint();
      }
    });

    dateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        valueFormat = "date";
        valueInput.setQuotes(valueFormat);
        firePropertyChange("panelChanged", false, true);
        descriptionArea.setText(FilterHelper.getFormatDescription("date"));
        valueInput.invalidate();
        valueInput.repaint();
      }
    });
  }
  public void initComponents() {
    setLayout(new BorderLayout());
    JLabel headerLabel = new JLabel(Messages.translate("AddValueToCondition.input_request"));
    // Passing this panel makes the field's document listener fire panelChanged on it, so each edit
    // is reported here.
    valueInput = new ValueInputPanel(this);
    valueInput.setBorder(new EmptyBorder(12,0,24,0));
    JPanel valueFormatPanel = new JPanel(new BorderLayout());
    valueFormatPanel.setBorder(new EmptyBorder(6,0,0,0));
    // Starts with the text description to match the default format chosen at the end of this
    // method.
    descriptionArea = new DescriptionTextArea(FilterHelper.getFormatDescription("text"));
    descriptionArea.setBorder(new EmptyBorder(0,3,0,0));
    descriptionArea.setRows(2);
    valueFormatPanel.add(new JScrollPane(descriptionArea));
    JPanel formatPanel = new JPanel(new BorderLayout());
    formatPanel.add(new JLabel(Messages.translate("AddValueToCondition.value_format")),BorderLayout.NORTH);

    // The group keeps at most one format selected; the custom button classes add the clearing of
    // valueFormat on setSelected(false).
    ButtonGroup formatGroup = new ButtonGroup();
    textButton = new FormatTextButton(this, Messages.translate("Filter.Basic.text"));
    numberButton = new FormatNumberButton(this, Messages.translate("Filter.Basic.number"));
    dateButton = new FormatDateButton(this, Messages.translate("Filter.Basic.date"));
    formatGroup.add(textButton);
    formatGroup.add(numberButton);
    formatGroup.add(dateButton);

    Container radioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    radioPanel.add(textButton);
    radioPanel.add(numberButton);
    radioPanel.add(dateButton);

    formatPanel.add(radioPanel);

    formatPanel.add(valueFormatPanel, BorderLayout.SOUTH);

    add(headerLabel, BorderLayout.NORTH);
    add(valueInput);
    add(formatPanel, BorderLayout.SOUTH);
    // Defaults to text, so canProceed is true even before any value is typed.
    valueFormat = "text";
    valueInput.setQuotes(valueFormat);
    textButton.setSelected(valueFormat.equals("text"));
  }

}
