package lu.solronix.services.connection.proxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Properties;

import jcifs.Config;

import lu.solronix.services.log.Log;
import lu.solronix.services.log.LogFactory;
import lu.solronix.services.util.StringExtended;

import org.bouncycastle.util.encoders.Base64;

/**
 * Helper used to manage all proxy management (and especially proxy
 * authentication)
 */
public class ProxyHelper {

	/**
	 * HTTP protocol constant.
	 */
	public static final String protocol_HTTP = "http";

	/**
	 * HTTPS protocol constant.
	 */
	public static final String protocol_HTTPS = "https";

	/**
	 * Get a log from the log factory
	 */
	private static Log log = LogFactory.getLog(ProxyHelper.class);

	/**
	 * Check "manually" if the host can be reached.
	 * 
	 * @param host
	 * @param port
	 * @throws IOException
	 * @throws UnknownHostException
	 * @throws SecurityException
	 */
	private static final String checkHost(String host, int port)
			throws IOException, SecurityException {

		// The returned message is always empty; an unreachable proxy shows only as an exception
		// thrown from the steps below.
		String message = "";

		// Resolving the name first makes an unknown host fail with UnknownHostException before any
		// connection is tried.
		InetAddress.getByName(host);
		// Opening and closing a plain TCP socket shows only that the port accepts connections;
		// nothing is sent to the proxy.
		Socket socket = new Socket(host, port);
		socket.close();

		return message;
	}

	/**
	 * Update the System properties to add proxy.
	 * 
	 * @param type
	 *            the type of the proxy you want to be set (could be http, socks
	 *            or ftp)
	 */
	private static final String setProxy(String type, String host, String port,
			String user, String password, String nonProxyHosts) throws IOException,
			SecurityException {

		String message = "";

		// A null type makes the call do nothing and return an empty message, before the host is
		// even checked.
		if (StringExtended.isStringNull(type))
			return "";
		
		// A missing host aborts before any property is written.
		if(StringExtended.isStringNull(host))
			throw new UnknownHostException("The proxyHost MUST be defined!");
	
		// a failed connection attempt is only logged
		try {
			// new Integer(port) throws NumberFormatException for a null or non-numeric port. It is
			// caught below, so the properties are still written afterwards.
			message = message.concat(checkHost(host, new Integer(port)));

		} catch (NumberFormatException e) {
			e.printStackTrace();
			log.warn("Error during attempting to contact proxy", e);
		} catch (SecurityException e) {
			e.printStackTrace();
			log.warn("Error during attempting to contact proxy", e);
		} catch (IOException e) {
			e.printStackTrace();
			log.warn("Error during attempting to contact proxy", e);
		}

	
		// These are JVM-wide system properties, so every later connection of this type in the
		// process sees them.
		System.setProperty(property(type, "proxyHost"), host);
		// An absent port, user, password or nonProxyHosts leaves any earlier value of that
		// property in place rather than clearing it.
		if (!StringExtended.isStringNull(port))
			System.setProperty(property(type, "proxyPort"), port);
		
		if (!StringExtended.isStringNull(user))
		{
			// The same user is stored under both names so that readers of either property find it.
			System.setProperty(property(type, "proxyUser"), user);
			System.setProperty(property(type, "proxyUserName"), user);
		}
		if (!StringExtended.isStringNull(password))
			System.setProperty(property(type, "proxyPassword"), password);
		
		if (!StringExtended.isStringNull(nonProxyHosts))
			System.setProperty(property(type, "nonProxyHosts"), nonProxyHosts);

		
		return message;
	}
	/**
	 * The JVM's name of a proxy property: http.proxyHost, but socksProxyHost.
	 */
	private static final String property(String type, String name) {
		// With a trailing dot the names are dotted: "http." + "nonProxyHosts" gives
		// "http.nonProxyHosts". Otherwise the first letter is capitalised: "socks" + "proxyPort"
		// gives "socksProxyPort". The name must not be empty.
		if (type.endsWith("."))
			return type + name;
		return type + Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * Reset all proxy properties.
	 * 
	 * @param type
	 *            the type of the proxy you want to reset (could be http, socks
	 *            or ftp)
	 */
	private static final void resetProxy(String type) {
		// Removes the same six names that setProxy can write; removing a name that was never set
		// has no effect.
		Properties props = System.getProperties();

		props.remove(property(type, "proxyHost"));
		props.remove(property(type, "proxyPort"));
		props.remove(property(type, "proxyUser"));
		props.remove(property(type, "proxyUserName"));
		props.remove(property(type, "proxyPassword"));
		props.remove(property(type, "nonProxyHosts"));
		
		System.setProperties(props);
	}
	
	public static final void setUserPassword(String username, String password, HttpURLConnection conn)
	{
		// When no username is given, the connection is left without a proxy authorization header.
		Map.Entry authEntry = buildUserAuthentificationProperty(username, password);
		if (authEntry != null)
		{
			conn.setRequestProperty((String)authEntry.getKey(), (String)authEntry.getValue());
		}
	}
	/**
	 * Builds a Basic Proxy-Authorization header. For example, "user" and "pw" give "user:pw",
	 * which encodes to "Basic dXNlcjpwdw==". Returns null when the username is null.
	 */
	public static final Map.Entry buildUserAuthentificationProperty(String username, String password)
	{			
		// Build the authentification encoded info
		if (StringExtended.isStringNull(username)==false)
		{
			// Adding user/password info		
			String userpass = username + ":";
			// A null password still sends the colon, so "user" alone encodes "user:".
			if (password != null) userpass += password;
			// The bytes come from the platform default charset, so non-ASCII credentials can
			// encode differently from one platform to another.
			String encUserPass = new String(Base64.encode(userpass.getBytes()));
			return new PropertyEntry("Proxy-Authorization", "Basic "
					+ encUserPass); 
		}
		
		return null;
	}	
	/**
	 * Minimal Map.Entry holding a String key and a String value. Passing a non-String to setValue
	 * throws ClassCastException.
	 */
	private static class PropertyEntry implements Map.Entry
	{
		private String key;
		private String value;
		public PropertyEntry(String key, String value)
		{
			this.key = key;
			this.value = value;
		}
		public Object getKey() {return key;}
		public Object getValue(){ return value;}
		public Object setValue(Object value) {
			String oldValue = this.value;
			this.value = (String)value;
			return oldValue;
		}		
	}
	/**
	 * Update the jcifs configuration used for NTLM proxy authentication.
	 */
	private static final void setNTLM_Proxy(String domainNTLM, String user, String password) {

		// Each jcifs setting is written only when given, so values from an earlier call stay in
		// place.
		if (!StringExtended.isStringNull(domainNTLM))
			Config.setProperty("jcifs.smb.client.domain", domainNTLM);
		if (!StringExtended.isStringNull(user))
			Config.setProperty("jcifs.smb.client.username", user);
		if (!StringExtended.isStringNull(password))
			Config.setProperty("jcifs.smb.client.password", password);

		try {
			// Keeps a configured NetBIOS hostname and otherwise uses the local host name. If the
			// lookup fails, the property is simply not set.
			Config.setProperty("jcifs.netbios.hostname", Config.getProperty(
					"jcifs.netbios.hostname",
					java.net.InetAddress.getLocalHost().getHostName()));

		} catch (Exception e) {
			// do not set property
		}

		/* Register the smb: URL handler */
		jcifs.Config.registerSmbURLHandler();
	}

	/**
	 * Reset all HTTP/HTTPS proxy properties linked to NTLM management.
	 */
	private static final void resetNTLM_Proxy() {

		// rebuild the jcifs settings from the system properties only
		Config.setProperties(new Properties());
	}

	/**
	 * Update the System properties to add HTTP proxy.
	 * 
	 *@throws SecurityException
	 *@throws IOException
	 */
	public static final String setHTTP_Proxy(String host, String port,
			String user, String password, String domainNTLM) throws IOException,
			SecurityException {

		// nonProxyHosts is passed as null, so this path never sets http.nonProxyHosts. The system
		// properties are written before jcifs is touched; if setProxy throws, the NTLM settings
		// stay unchanged.
		String message = ProxyHelper.setHTTP_Common_Proxy(host, port, user,
				password, null);
		
		// NTLM is configured only when a domain is given, and it reuses the same user and
		// password.
		if (!StringExtended.isStringNull(domainNTLM))
			ProxyHelper.setNTLM_Proxy(domainNTLM, user, password);

		

		return message;
	}

	/**
	 * Reset all HTTP proxy properties.
	 */
	public static final void resetHTTP_Proxy() {

		resetHTTP_Common_Proxy();
		// The jcifs configuration is shared with HTTPS, so this also clears any NTLM settings made
		// by setHTTPS_Proxy.
		resetNTLM_Proxy();

	}

	/**
	 * Update the System properties to add HTTP proxy.
	 * 
	 * @throws SecurityException
	 * @throws IOException
	 * @throws UnknownHostException
	 */
	private static final String setHTTP_Common_Proxy(String host, String port,
			String user, String password, String nonProxyHosts)
			throws IOException, SecurityException {

		// Adding the IP:Port of the proxy server
		return setProxy("http.", host, port, user, password, nonProxyHosts);
	}

	/**
	 * Reset all HTTP proxy properties.
	 */
	private static final void resetHTTP_Common_Proxy() {
		resetProxy("http.");
	}

	/**
	 * Update the System properties to add HTTPS proxy.
	 * 
	 * @throws SecurityException
	 * @throws IOException
	 * @throws UnknownHostException
	 */
	public static final String setHTTPS_Proxy(String host, String port, String user,
			String password, String domainNTLM) throws IOException,
			SecurityException {

		String message = ProxyHelper.setHTTPS_Common_Proxy(host, port, user,
				password, null);
		if (!StringExtended.isStringNull(domainNTLM))
			ProxyHelper.setNTLM_Proxy(domainNTLM, user, password);
	
		return message;
	}

	/**
	 * Reset all HTTPS proxy properties.
	 */
	public static final void resetHTTPS_Proxy() {

		resetHTTPS_Common_Proxy();
		// Clears the jcifs settings shared with HTTP as well.
		resetNTLM_Proxy();
	}

	/**
	 * Update the System properties to add HTTPS proxy.
	 * 
	 * @throws SecurityException
	 * @throws IOException
	 * @throws UnknownHostException
	 */
	private static final String setHTTPS_Common_Proxy(String host, String port,
			String user, String password, String nonProxyHosts) throws IOException,
			SecurityException {

		return setProxy("https.", host, port, user, password, nonProxyHosts);
	}

	/**
	 * Reset all HTTPS proxy properties.
	 */
	private static final void resetHTTPS_Common_Proxy() {
		Properties props = System.getProperties();

		// https.proxySet is removed here even though setProxy never writes it.
		props.remove("https.proxySet");

		resetProxy("https.");
	}

	/**
	 * Update the System properties to add SOCKS proxy.
	 * 
	 * @throws SecurityException
	 * @throws IOException
	 * @throws UnknownHostException
	 */
	public static final void setSOCKSProxy(String host, String port, String user,
			String password, String nonProxyHosts) throws IOException,
			SecurityException {

		// Adding the IP:Port of the proxy server
		setProxy("socks", host, port, user, password, nonProxyHosts);
	}

	/**
	 * Reset all SOCKS proxy properties.
	 */
	public static final void resetSOCKSProxy() {

		// Without a trailing dot the names become socksProxyHost, socksProxyPort and so on.
		resetProxy("socks");
	}

	/**
	 * Update the System properties to add FTP Proxy.
	 * 
	 * @throws SecurityException
	 * @throws IOException
	 * @throws UnknownHostException
	 */
	public static final void setFTPProxy(String host, String port, String user,
			String password, String nonProxyHosts) throws IOException,
			SecurityException {

		// Adding the IP:Port of the proxy server
		setProxy("ftp.", host, port, user, password, nonProxyHosts);
	}

	/**
	 * Reset all FTP proxy properties.
	 */
	public static final void resetFTPProxy() {
		// With a trailing dot the names become ftp.proxyHost, ftp.proxyPort and so on.
		resetProxy("ftp.");
	}

}
