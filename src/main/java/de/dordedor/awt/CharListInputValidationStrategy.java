package de.dordedor.awt;

/**
 * Allows only insertions made up of the characters of a given list.
 */
public class CharListInputValidationStrategy implements InputValidationStrategy {

	private String validChars;

	/**
	 * @param validChars the allowed characters, e.g. "0123456789"
	 */
	public CharListInputValidationStrategy(String validChars) {
		this.validChars = validChars;
	}

	public boolean isValidInsertion(String oldValue, String newValue, int position) {
		for (int i = 0; i < newValue.length(); i++) {
			if (validChars.indexOf(newValue.charAt(i)) == -1)
				return false;
		}
		return true;
	}
}
