/*
 * Escapes text for HTML or XML output one character at a time. normalize walks the string and
 * rewrites newline, double quote, ampersand, apostrophe, the angle brackets and a fixed set of
 * lowercase accented Latin letters according to a format code, copying every other character as
 * is. The three public wrappers only choose that code. byteToHex and charToHex are separate
 * helpers that render raw bytes as lowercase hex digits; normalize does not call them.
 */
package lu.solronix.services.normalizer;

import lu.solronix.services.util.StringExtended;

/**
 * Normalizer
 * 
 */
public class Normalizer {

	/**
	 * Format codes read by normalize. Any other value appends nothing for the listed characters,
	 * so they vanish from the output while all other characters still pass through.
	 */
	public static final int FORMAT_HTML = 0;
	public static final int FORMAT_DEC = 1;
	public static final int FORMAT_HEX = 2;

	/**
	 * Method byteToHex
	 * 
	 * @param b
	 *            le byte to encode
	 * @return le byte encode
	 */
	public static String byteToHex(byte b) {
		// Returns hex String representation of byte b
		char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		// The shift sign-extends negative bytes, so the mask keeps just the four low bits of each
		// half. For example, (byte) 0xE9 is -23, and -23 >> 4 is -2, which gives 'e' after
		// masking; 9 gives '9', so the result is "e9".
		char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f] };
		return new String(array);
	}

	/**
	 * Method charToHex
	 * 
	 * @param c
	 *            le char to encode
	 * @return le char encode
	 */
	public static String charToHex(char c) {
		// On retourne le char encode sur 2 bytes
		byte hi = (byte) (c >>> 8);
		// Splits the 16-bit char into its high and low bytes, each rendered as two hex digits, so
		// 'é' (U+00E9) becomes "00e9".
		byte lo = (byte) (c & 0xff);
		return byteToHex(hi) + byteToHex(lo);
	}

	/**
	 * Method normalizeToDec
	 * 
	 * @param c
	 * 	the character to normalize
	 * @return the character normalize
	 */
	public static String normalizeToDec(char c) {
		// Widening the char to an int yields its UTF-16 code unit, so '<' (60) becomes "&#60;".
		int i = c;
		return "&#" + i + ";";
	}

	/**
	 * Method normalize
	 * 
	 * @param str
	 * 	string to normalize
	 * @param format
	 * 	format used
	 * @return the string normalize
	 */
	private static String normalize(String str, int format) {

		// Whenever StringExtended.isStringNull accepts str, the caller gets null back instead of a
		// string.
		if (StringExtended.isStringNull(str)) 
			return null;

		StringBuffer res = new StringBuffer();

		// Works on single UTF-16 chars. Surrogate halves reach the default case and are copied
		// unchanged.
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			// In HTML a line break becomes a <BR> tag; the other formats emit "&#10;".
			case '\n':
				if (format == FORMAT_HTML) {
					res.append("<BR>");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case '"':
				if (format == FORMAT_HTML) {
					res.append("&quot;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case '&':
				if (format == FORMAT_HTML) {
					res.append("&amp;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case '\'':
				if (format == FORMAT_HTML) {
					res.append("&apos;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case '<':
				if (format == FORMAT_HTML) {
					res.append("&lt;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case '>':
				if (format == FORMAT_HTML) {
					res.append("&gt;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
				
			// Lettres latines avec accent
			case 'à':
				// Only these lowercase letters are mapped, so uppercase forms such as 'É' fall to
				// the default case and stay as they are. For 'é', HTML gives "&eacute;" and the
				// decimal format gives "&#233;".
				if (format == FORMAT_HTML) {
					res.append("&agrave;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case 'â':
				if (format == FORMAT_HTML) {
					res.append("&acirc;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case 'ç':
				if (format == FORMAT_HTML) {
					res.append("&ccedil;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case 'è':
				if (format == FORMAT_HTML) {
					res.append("&egrave;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case 'é':
				if (format == FORMAT_HTML) {
					res.append("&eacute;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case 'ê':
				if (format == FORMAT_HTML) {
					res.append("&ecirc;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case 'ë':
				if (format == FORMAT_HTML) {
					res.append("&euml;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case 'î':
				if (format == FORMAT_HTML) {
					res.append("&icirc;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case 'ï':
				if (format == FORMAT_HTML) {
					res.append("&iuml;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case 'ô':
				if (format == FORMAT_HTML) {
					res.append("&ocirc;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case 'ù':
				if (format == FORMAT_HTML) {
					res.append("&ugrave;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;
			case 'û':
				if (format == FORMAT_HTML) {
					res.append("&ucirc;");
				} else if (format == FORMAT_DEC) {
					res.append(normalizeToDec(c));
				} else if (format == FORMAT_HEX) {
					res.append(normalizeToDec(c));
				}
				break;

			// Anything not listed, including other non-ASCII letters, is appended without change.
			default:
				res.append(Character.toString(c));
				break;
			}
		}
		// For an input with no special characters, the output equals the input.
		return res.toString();
	}

	/**
	 * Method normalizeToHTML
	 * 
	 * @param str
	 * 	string to normalize
	 * @return str normalize
	 */
	public static String normalizeToHTML(String str) {
		// "a<b" becomes "a&lt;b".
		return normalize(str, FORMAT_HTML);
	}

	/**
	 * Method normalizeToDec
	 * 
	 * @param str
	 * 	string to normalize
	 * @return str normalize
	 */
	public static String normalizeToDec(String str) {
		// "a<b" becomes "a&#60;b".
		return normalize(str, FORMAT_DEC);
	}

	/**
	 * Method normalizeToHex
	 * 
	 * @param str
	 * 	string to normalize
	 * @return str normalize
	 */
	public static String normalizeToHex(String str) {
		// The FORMAT_HEX branches also append normalizeToDec output, so "a<b" becomes "a&#60;b"
		// here as well.
		return normalize(str, FORMAT_HEX);
	}
}
