package de.dordedor.util;

/**
 * Reversible encryption of short texts like the passwords kept in the
 * settings files. The encrypted text holds hexadecimal digits only.
 */
public class Cryptographer {

	private static final String KEY = "d0rd3d0r-InXm4iL";

	private static final String HEX_DIGITS = "0123456789abcdef";

	private Cryptographer() {
	}

	public static String encrypt(String text) {
	StringBuffer result = new StringBuffer(text.length() * 4);
	char c;

		for (int i = 0; i < text.length(); i++) {
			c = (char) (text.charAt(i) ^ KEY.charAt(i % KEY.length()));
			for (int shift = 12; shift >= 0; shift -= 4) {
				result.append(HEX_DIGITS.charAt((c >> shift) & 0xf));
			}
		}
		return result.toString();
	}

	/**
	 * Reverses {@link #encrypt(String)}.
	 *
	 * @throws IllegalArgumentException if the text was not made by encrypt
	 */
	public static String decrypt(String text) {
	StringBuffer result = new StringBuffer(text.length() / 4);
	int c;

		if (text.length() % 4 != 0) {
			throw new IllegalArgumentException("Not an encrypted text: " + text);
		}
		for (int i = 0; i < text.length(); i += 4) {
			c = Integer.parseInt(text.substring(i, i + 4), 16);
			result.append((char) (c ^ KEY.charAt((i / 4) % KEY.length())));
		}
		return result.toString();
	}

}
