package de.dordedor.awt;

/**
 * Allows only input that is an integer within a range. While typing, a number
 * that further digits can still bring into the range is accepted as well (e.g.
 * "5" for the range 10 to 99), as are the empty text and a leading minus
 * sign if the range allows negative numbers.
 */
public class NumRangeInputValidationStrategy implements InputValidationStrategy {

	private int minValue;

	private int maxValue;

	public NumRangeInputValidationStrategy(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public boolean isValidInsertion(String oldValue, String newValue, int position) {
		String text = oldValue.substring(0, position) + newValue + oldValue.substring(position);
		if (text.length() == 0 || (text.equals("-") && minValue < 0))
			return true;
		if (text.startsWith("+"))
			return false;
		long value;
		try {
			value = Long.parseLong(text);
		} catch (NumberFormatException e) {
			return false;
		}
		if (value >= minValue && value <= maxValue)
			return true;
		return canReachRange(value, text.startsWith("-"));
	}

	/**
	 * Tells whether appending digits to the given value can bring it into the
	 * range.
	 */
	private boolean canReachRange(long value, boolean negative) {
		if (value == 0)
			return false;
		if (!negative) {
			if (value > maxValue)
				return false;
			for (long factor = 10; value * factor <= maxValue; factor *= 10) {
				if (value * factor + factor - 1 >= minValue)
					return true;
			}
		} else {
			if (value < minValue)
				return false;
			for (long factor = 10; value * factor >= minValue; factor *= 10) {
				if (value * factor - factor + 1 <= maxValue)
					return true;
			}
		}
		return false;
	}
}
