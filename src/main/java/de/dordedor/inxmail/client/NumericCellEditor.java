/*
 * Cell editor that accepts only whole numbers in a range. It gives the text field a document that
 * checks each input against minValue and maxValue, which are 1 to 9999 unless given.
 */
package de.dordedor.inxmail.client;

import de.dordedor.awt.InputValidatedPlainDocument;
import de.dordedor.awt.NumRangeInputValidationStrategy;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Numeric text cell editor
 */
public class NumericCellEditor extends DefaultCellEditor {
//----------------------------------------------------------------- Konstanten
	public static final int MIN_RANGE = 1;
	public static final int MAX_RANGE = 9999;

//--------------------------------------------------------------------- Members
	private int minValue;
	private int maxValue;
	JTextField textField;

//----------------------------------------------------------------- Konstruktor
	public NumericCellEditor(JTextField textField) {
		this(textField, MIN_RANGE, MAX_RANGE);
	}
	
	/**
	 * Replaces any document already set on the text field with a new validating one.
	 */
	public NumericCellEditor(JTextField textField, int minValue, int maxValue) {
		super(textField);

		this.textField = textField;
		this.minValue = minValue;
		this.maxValue = maxValue;
		
		textField.setDocument(new InputValidatedPlainDocument(
			new NumRangeInputValidationStrategy(minValue, maxValue))
		);
	}
	
//------------------------------------------------------------------ Funktionen
	public boolean stopCellEditing() {
		return super.stopCellEditing();
	}

	/**
	 * Gives another field the same range check with a new document on each call and returns that
	 * same field, so the call can be used inline.
	 */
	public TabbingTextField applyRange(TabbingTextField tabbingTextField) {
		tabbingTextField.setDocument(new InputValidatedPlainDocument(
			new NumRangeInputValidationStrategy(minValue, maxValue))
		);
		return tabbingTextField;
	}
}
