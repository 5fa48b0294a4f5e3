/*
 * Checks an e-mail address against the addr-spec syntax. getEMailConformity splits the address at
 * the last '@'. The left part goes to the local-part check, which accepts a quoted string or a
 * dot-atom. The right part goes to the domain check, which accepts dot-separated labels or a
 * bracketed literal. Letters and digits are ASCII only.
 */
package de.dordedor.util;

/**
 * Checks against the RFCs of internet mail (RFC 822/2822).
 */
public class RFCUtils {

	/** characters allowed in an atom besides letters and digits */
	private static final String ATOM_SPECIALS = "!#$%&'*+-/=?^_`{|}~";

	private RFCUtils() {
	}

	/**
	 * Checks whether the address is a conforming e-mail address
	 * (addr-spec: local-part "@" domain).
	 *
	 * @return 1 if the address conforms, 0 if it does not
	 */
	public static int getEMailConformity(String address) {
	int at;

		if (address == null) {
			return 0;
		}
		// The last '@' is the separator because a quoted local part such as "a@b"@example.com may
		// itself contain '@'.
		at = address.lastIndexOf('@');
		// Rejects an empty local part ("@x.org") and an empty domain ("a@").
		if (at <= 0 || at == address.length() - 1) {
			return 0;
		}
		if (isLocalPart(address.substring(0, at)) && isDomain(address.substring(at + 1))) {
			return 1;
		}
		return 0;
	}

	private static boolean isLocalPart(String s) {
		// Requiring a length over 1 keeps a lone '"' from counting as a quoted string; the quotes
		// are stripped before the check.
		if (s.length() > 1 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
			return isQuotedString(s.substring(1, s.length() - 1));
		}
		return isDotAtom(s);
	}

	private static boolean isQuotedString(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A backslash escapes the next character, which may then be a quote; a backslash at
			// the end fails. Example: a\"b passes, a\ fails.
			if (c == '\\') {
				i++;
				if (i == s.length() || s.charAt(i) > 127) {
					return false;
				}
			}
			else if (c == '"' || c == '\r' || c == '\n' || c > 127) {
				return false;
			}
		}
		return true;
	}

	private static boolean isDotAtom(String s) {
	// True before the first character and after each dot, so ".a", "a..b" and "a." fail while
	// "a.b" passes.
	boolean atomStart = true;

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '.') {
				if (atomStart) {
					return false;
				}
				atomStart = true;
			}
			else if (isAtomChar(c)) {
				atomStart = false;
			}
			else {
				return false;
			}
		}
		return !atomStart;
	}

	private static boolean isAtomChar(char c) {
		return isLetterOrDigit(c) || ATOM_SPECIALS.indexOf(c) != -1;
	}

	private static boolean isLetterOrDigit(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
	}

	/**
	 * A domain name of labels (letters, digits, inner hyphens) separated by
	 * dots, or a domain literal like [192.168.0.1].
	 */
	private static boolean isDomain(String s) {
	String label;
	int start = 0;
	int dot;

		// Requiring a length over 2 means at least one character between the brackets; "[]" is
		// checked as labels instead and fails.
		if (s.length() > 2 && s.charAt(0) == '[' && s.charAt(s.length() - 1) == ']') {
			return isDomainLiteral(s.substring(1, s.length() - 1));
		}
		// Checks each dot-separated label; a trailing dot gives an empty last label, so
		// "example.com." fails. Example: "mail.example.com" checks mail, example and com.
		do {
			dot = s.indexOf('.', start);
			label = (dot == -1) ? s.substring(start) : s.substring(start, dot);
			if (!isLabel(label)) {
				return false;
			}
			start = dot + 1;
		} while (dot != -1);
		return true;
	}

	private static boolean isLabel(String label) {
		// 63 characters is the DNS label limit.
		if (label.length() == 0 || label.length() > 63) {
			return false;
		}
		if (label.charAt(0) == '-' || label.charAt(label.length() - 1) == '-') {
			return false;
		}
		for (int i = 0; i < label.length(); i++) {
			char c = label.charAt(i);
			if (!isLetterOrDigit(c) && c != '-') {
				return false;
			}
		}
		return true;
	}

	private static boolean isDomainLiteral(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '[' || c == ']' || c == '\\' || c <= ' ' || c > 126) {
				return false;
			}
		}
		return true;
	}

}
