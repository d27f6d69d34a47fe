/*
 * Checks that Normalizer turns markup and accented characters into named entities with newlines as
 * <BR>, or into decimal references, and gives null for null or empty input.
 */
package lu.solronix.services.normalizer;

import static org.junit.Assert.*;

import org.junit.Test;

public class NormalizerTest {

	@Test
	public void escapesForHtmlOrAsDecimalReferences() {
		assertEquals("&lt;a href=&quot;x&quot;&gt; &amp; &apos;&eacute;t&eacute;&apos; &agrave; &ccedil;a<BR>fin",
				Normalizer.normalizeToHTML("<a href=\"x\"> & '\u00e9t\u00e9' \u00e0 \u00e7a\nfin"));
		// Each character becomes its Unicode code point, so '<' is 60, 'é' is 233 and a newline is
		// 10.
		assertEquals("&#60;a&#62;&#233;&#10;", Normalizer.normalizeToDec("<a>\u00e9\n"));
		assertNull(Normalizer.normalizeToHTML(null));
		assertNull(Normalizer.normalizeToDec(""));
	}
}
