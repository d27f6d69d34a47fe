/*
 * Drives URLHelper.checkURL against a fresh local server per test. An empty string means the URL
 * answered and anything else is an error text, while passing true as the last argument makes a
 * failure throw UrlException instead.
 */
package lu.solronix.services.connection;

import static org.junit.Assert.*;

import java.util.AbstractMap;
import java.util.Map;

import lu.solronix.services.util.UrlException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class URLHelperTest {

	private TestHttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		server = new TestHttpServer();
		base = "http://127.0.0.1:" + server.port();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void answeringUrlGivesEmptyText() {
		assertEquals("", URLHelper.checkURL(base + "/"));
	}

	@Test
	public void missingPageGivesItsCodeOrThrows() throws Exception {
		assertTrue(URLHelper.checkURL(base + "/missing/").contains("Return code:404"));
		try {
			URLHelper.checkURL(base + "/missing/", null, true);
			fail();
		} catch (UrlException expected) {
			assertTrue(expected.getMessage().contains("Return code:404"));
		}
	}

	@Test
	public void urlWithoutProtocolIsRefused() {
		// A missing protocol is reported in the returned text, not thrown.
		assertTrue(URLHelper.checkURL("127.0.0.1:" + server.port() + "/").contains("You did not specify a protocol"));
	}

	@Test
	public void protocolHostAndPortWithRequestProperties() throws Exception {
		// Each entry becomes a request header, which the server's lastHeaders lets the test read
		// back.
		Map.Entry[] properties = { new AbstractMap.SimpleEntry<String, String>("X-Solronix", "check") };
		assertEquals("", URLHelper.checkURL("http", "127.0.0.1", server.port(), properties, false));
		assertEquals("check", server.lastHeaders.getFirst("X-Solronix"));
	}
}
