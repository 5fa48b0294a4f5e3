package de.dordedor.awt;

/**
 * Decides whether a text may be inserted into an InputValidatedPlainDocument.
 */
public interface InputValidationStrategy {

	/**
	 * @param oldValue the current content of the document
	 * @param newValue the text to insert
	 * @param position the offset at which the text is inserted
	 * @return true if the insertion is allowed
	 */
	boolean isValidInsertion(String oldValue, String newValue, int position);
}
