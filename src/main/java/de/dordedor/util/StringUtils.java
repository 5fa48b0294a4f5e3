package de.dordedor.util;

/**
 * String helpers.
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * Returns the given string, or "" for null.
	 */
	public static String neverNull(String s) {
		if (s == null) {
			return "";
		}
		return s;
	}

	/**
	 * Returns the trimmed string, or null if it is null or holds nothing but
	 * white space.
	 */
	public static String trimNoVoid(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		if (s.length() == 0) {
			return null;
		}
		return s;
	}

	/**
	 * Replaces every occurrence of search in s by replacement.
	 */
	public static String replaceAll(String s, String search, String replacement) {
		if (s.indexOf(search) == -1) {
			return s;
		}
		return replaceAll(new StringBuffer(s), search, replacement).toString();
	}

	/**
	 * Replaces every occurrence of search in the buffer by replacement.
	 *
	 * @return the given buffer
	 */
	public static StringBuffer replaceAll(StringBuffer sb, String search, String replacement) {
	String s;
	StringBuffer result;
	int start = 0;
	int index;

		if (search.length() == 0) {
			return sb;
		}
		s = sb.toString();
		index = s.indexOf(search);
		if (index == -1) {
			return sb;
		}
		result = new StringBuffer(s.length());
		while (index != -1) {
			result.append(s.substring(start, index)).append(replacement);
			start = index + search.length();
			index = s.indexOf(search, start);
		}
		result.append(s.substring(start));
		sb.setLength(0);
		sb.append(result.toString());
		return sb;
	}

}
