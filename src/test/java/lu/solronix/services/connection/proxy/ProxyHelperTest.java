/*
 * Exercises ProxyHelper's set and reset pairs through system properties. It covers an HTTP proxy
 * whose credentials are passed per request as a header property, the required host check, and
 * SOCKS plus FTP settings that must vanish entirely on reset. Each test gets its own local server
 * as the proxy and puts the original properties back afterwards.
 */
package lu.solronix.services.connection.proxy;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Properties;

import lu.solronix.services.connection.TestHttpServer;
import lu.solronix.services.connection.URLHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProxyHelperTest {

	/**
	 * Copy of the system properties taken at construction, restored after each test once the proxy
	 * is stopped.
	 */
	private final Properties saved = (Properties) System.getProperties().clone();
	private TestHttpServer proxy;

	@Before
	public void start() throws Exception {
		proxy = new TestHttpServer();
	}

	@After
	public void stop() {
		proxy.stop();
		System.setProperties(saved);
	}

	@Test
	public void requestGoesThroughProxyWithBasicAuthentication() throws Exception {
		ProxyHelper.setHTTP_Proxy("127.0.0.1", proxy.port(), null, null, null);
		// The credentials travel as a request property, so the proxy receives them in a Basic
		// Proxy-Authorization header even though setHTTP_Proxy got null for both.
		Map.Entry[] properties = { ProxyHelper.buildUserAuthentificationProperty("bob", "pw") };
		assertEquals("", URLHelper.checkURL(null, "http://portal.example.test/", null, properties, false));
		assertEquals("portal.example.test", proxy.lastUri.getHost());
		assertEquals("Basic Ym9iOnB3", proxy.lastHeaders.getFirst("Proxy-Authorization"));

		ProxyHelper.resetHTTP_Proxy();
		assertNull(System.getProperty("http.proxyHost"));
	}

	@Test
	public void proxyHostIsRequired() throws Exception {
		try {
			// A host of one space counts as missing, so blank strings are refused, not only null
			// or empty ones.
			ProxyHelper.setHTTPS_Proxy(" ", "8080", null, null, null);
			fail();
		} catch (UnknownHostException expected) {
			assertEquals("The proxyHost MUST be defined!", expected.getMessage());
		}
	}

	@Test
	public void socksAndFtpSettingsAreResetAsSet() throws Exception {
		// The last argument is the non-proxy host list, read back below from socksNonProxyHosts.
		ProxyHelper.setSOCKSProxy("127.0.0.1", proxy.port(), "bob", "pw", "localhost");
		ProxyHelper.setFTPProxy("127.0.0.1", proxy.port(), "bob", "pw", "localhost");
		// the JVM's own selector sends sockets through the SOCKS proxy
		assertEquals(new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved("127.0.0.1", Integer.parseInt(proxy.port()))),
				ProxySelector.getDefault().select(new URI("socket://portal.example.test:80")).get(0));
		assertEquals("localhost", System.getProperty("socksNonProxyHosts"));
		assertEquals("pw", System.getProperty("ftp.proxyPassword"));

		ProxyHelper.resetSOCKSProxy();
		ProxyHelper.resetFTPProxy();
		assertEquals(Proxy.NO_PROXY, ProxySelector.getDefault().select(new URI("socket://portal.example.test:80")).get(0));
		// Each key must be removed, not just emptied: assertNull fails on an empty string.
		for (String key : new String[] { "socksProxyHost", "socksProxyPort", "socksProxyUser", "socksProxyPassword", "socksNonProxyHosts",
				"ftp.proxyHost", "ftp.proxyPort", "ftp.proxyUser", "ftp.proxyPassword", "ftp.nonProxyHosts" }) {
			assertNull(key, System.getProperty(key));
		}
	}
}
