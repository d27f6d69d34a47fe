/*
 * Sets an HTTP proxy with user, password and domain, then checks that the credentials land in
 * jcifs's Config. It also checks that jcifs becomes a protocol handler package, so http URLs open
 * as NtlmHttpURLConnection, that requests reach the local proxy, and that resetHTTP_Proxy clears
 * the proxy host and all three credentials.
 */
package lu.solronix.services.connection.proxy;

import static org.junit.Assert.*;

import java.net.URL;
import java.util.Properties;

import jcifs.Config;
import jcifs.http.NtlmHttpURLConnection;
import lu.solronix.services.connection.TestHttpServer;
import lu.solronix.services.connection.URLHelper;

import org.junit.After;
import org.junit.Test;

/** Its own class: the JVM keeps the first http handler it finds, here jcifs's. */
public class ProxyHelperNtlmTest {

	/**
	 * Snapshot taken at construction and put back after the test, so proxy settings do not leak
	 * into later tests.
	 */
	private final Properties saved = (Properties) System.getProperties().clone();

	@After
	public void restore() {
		System.setProperties(saved);
	}

	@Test
	public void ntlmCredentialsGoToJcifsAndAreReset() throws Exception {
		TestHttpServer proxy = new TestHttpServer();
		try {
			ProxyHelper.setHTTP_Proxy("127.0.0.1", proxy.port(), "bob", "pw", "SOLRONIX");
			assertEquals("SOLRONIX", Config.getProperty("jcifs.smb.client.domain"));
			assertEquals("bob", Config.getProperty("jcifs.smb.client.username"));
			assertTrue(System.getProperty("java.protocol.handler.pkgs").contains("jcifs"));

			assertEquals("", URLHelper.checkURL("http://portal.example.test/"));
			// The made-up host works because the request goes to the proxy, which sees the target
			// host in the absolute request URI.
			assertEquals("portal.example.test", proxy.lastUri.getHost());
			assertTrue(new URL("http://portal.example.test/").openConnection() instanceof NtlmHttpURLConnection);

			ProxyHelper.resetHTTP_Proxy();
			assertNull(System.getProperty("http.proxyHost"));
			assertNull(Config.getProperty("jcifs.smb.client.domain"));
			assertNull(Config.getProperty("jcifs.smb.client.username"));
			assertNull(Config.getProperty("jcifs.smb.client.password"));
		} finally {
			proxy.stop();
		}
	}
}
