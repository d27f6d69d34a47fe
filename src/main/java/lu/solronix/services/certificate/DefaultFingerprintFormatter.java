package lu.solronix.services.certificate;

/**
 * Formats a certificate fingerprint as keytool and openssl print it: upper-case hex pairs joined by ':'.
 */
public class DefaultFingerprintFormatter {

	public static String format(byte[] digest) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			if (i > 0) {
				sb.append(':');
			}
			// The & 0xff turns the signed byte into 0-255. Without it, byte -1 would print as
			// FFFFFFFF.
			String hex = Integer.toHexString(digest[i] & 0xff).toUpperCase();
			// A byte below 16 gives one digit, so 0x0A is padded from "A" to "0A".
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
