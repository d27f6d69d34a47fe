package lu.solronix.services.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

import lu.solronix.services.log.Log;
import lu.solronix.services.log.LogFactory;
import lu.solronix.services.util.UrlException;

/**
 * <code>URLHelper</code> is a helper to check if a remote URL is reachable.
 */
public class URLHelper {
	private static Log log = LogFactory.getLog(URLHelper.class);

	/**
	 * Check if a remote URL is reachable. It use the underneath protocols setting (http, https)
	 * 
	 * @param protocol
	 *            the protocol to use. If specified, the url_def must not contain any protocol specification. If not
	 *            the same protocol specification would be doubled in the generated url: http:http://www.portal.example/
	 * @param url_def
	 *            a string like (protocol)://host:port/path/
	 * @param portString
	 * @param conProperties
	 *            request properties added to the connection
	 * @param throwException
	 * 
	 * @return an empty String if the url is reachable, otherwise it returns the error message.
	 */
	public static final String checkURL(String protocol, String url_def, String portString,
			Map.Entry[] conProperties, boolean throwException) throws UrlException {
		int retCode = 0;
		StringBuffer message = new StringBuffer();
		HttpURLConnection conn = null;
		URL url = null;
		try {
			int port = 0;
			log.info("**********CheckURL*************");
			log.info("Protocol : " + protocol + " url_def : " + url_def + " "+"port : " + portString + " throwException : " + throwException);

			if (portString != null) {
				// A non-numeric port throws NumberFormatException, which the Throwable handler
				// wraps in UrlException.
				port = Integer.parseInt(portString); //$NON-NLS-1$
				log.info("Le port n'est pas null");
			}

			// We noticed that if the url do not ends with the character '/' it
			// could fail on client-side machine.
			if (!url_def.endsWith("/")) {
				log.info("The url do not end with '/'...  ");
			}

			// The following part change the way to get
			// the remote URL if it is using a protocol specification or not.
			if (protocol != null) {
				// Port 0 means no port, so the protocol's default port is used.
				if (port != 0) {
					// Here url_def is passed as the host argument with an empty file part.
					url = new URL(protocol, url_def, port, ""); //$NON-NLS-1$
					log.info("URL créée avec un port :" + url);
				} else {
					url = new URL(protocol, url_def, ""); //$NON-NLS-1$
					log.info("URL créée sans un port :" + url);
				}
			} else if (url_def.startsWith("http://") || url_def.startsWith("https://")) {
				log.info("L'url peut être créée");
				url = new URL(url_def);
			} else {
				log.info("Le protocol ne commence pas par http ou https");
				// Thrown inside the try, so one of the handlers below catches it and rethrows it
				// wrapped with extra text.
				throw new UrlException(
						"You did not specify a protocol in the url!\nThe url must be like : http://www.portal.example/");
			}

			log.info("Opening connection to '" + url.toString() + "' ... ");
			// The cast only succeeds for http and https URLs; any other protocol ends in the
			// Throwable handler.
			conn = (HttpURLConnection) url.openConnection();
			if (conProperties != null) {
				log.info("Adding request properties ... ");
				log.info("Nb propriété : "+conProperties.length);
				for (int i = 0; i < conProperties.length; i++) {
					if (conProperties[i] != null) {
						conn.setRequestProperty(conProperties[i].getKey().toString(),
								conProperties[i].getValue().toString());
					}
				}
				log.info("Adding request properties ... OK");
			}
			// HEAD is enough because only the status code is read.
			conn.setRequestMethod("HEAD");
			log.info("Opening connection to '" + url.toString() + "'");
			conn.connect();
			log.info("... OK");
			boolean usingProxy = false;

			String debugMessage = "Http connection through proxy ... ";
			
			try {
				log.debug(debugMessage);
				usingProxy = conn.usingProxy();
				log.info(debugMessage+usingProxy);
				debugMessage = "Getting http response code ...";

			} catch (Throwable e) {
				log.info("Exception lors du test de l'utilisation d'un proxy");
				log.debug(debugMessage + "<info not available>.\n"
						+ e.getMessage());
				throw new UrlException(e);
			} 

			try {
				log.info(debugMessage);
				// getResponseCode returns -1 when the reply is not valid HTTP, which leads to the
				// tip below.
				retCode = conn.getResponseCode();
				log.info("Retour de la requete http : "+retCode);
			} catch (SocketException se) {
				log.debug(debugMessage + "<info not available>.\n"
						+ se.getMessage());
				message
						.append(se.getMessage()
								+ "\n"
								+ "\t[TIP : Verify that the machine has access through the proxy");
				throw new UrlException(message.toString(), se);
			}


			String code = Integer.toString(retCode);
			// Any code outside 200-299 counts as a failure; for example 302 or 404 adds a message.
			if (!code.matches("2\\d\\d")) { //$NON-NLS-1$
				message.append("\t! The URL '" + url.toString() + "' is not valid or unreachable. Return code:" + code + "\n"); //$NON-NLS-2$
			}

			if (retCode == -1) {
				message.append("\t[Tips:\n");
				message.append("\t\tVerify if you not contact an url in http on a https port!\n");
				message.append("\t\te.g:http://www.portal.example:443 => FALSE]");

			}
			if (retCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				message.append("\t[Tips:\n");
				message
						.append("\t\tThe pair login/password that you use to connect to the proxy can be unauthorized to access to internet!!!\n");

			}
			if (retCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				message.append("\t[Tips:\n");
				message.append("\t\t Try to refresh the proxy\n");
			}

			if (retCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				message.append("\t[Tips:\n");
				message.append("\t\t Maybe the character '/' is missing at the end of the URL\n");
			}

		} catch (UnknownHostException uhe) {
			log.error(uhe.getMessage(), uhe);
			message.append("Exception during the test of the URL : " + (url == null ? null : url.toString()) + "!\n"
					+ uhe.getMessage());
			message.append("\t[Tip: If you use a proxy, verify that you used the good protocol which matched with the URL");
			message.append("\te.g: type proxy =http AND url=https://www.portal.example:443 => FALSE]");
			throw new UrlException(message.toString(), uhe);
		} catch (IOException ie) {
			log.error(ie.getMessage(), ie);
			message.append("Exception during the test of the URL : " + (url == null ? null : url.toString()) + "!\n"
					+ ie.getMessage());
			message.append("\t[TIP: The machine can be unauthorized by the proxy]");
			throw new UrlException(message.toString(), ie);
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
			message.append("\nException lors du test sur l'URL '"+ (url == null ? null : url.toString()) + "'\n(" + retCode + ")" + e.getMessage() + "!\n");
			message.append("\t[Tip: if you use a proxy, verify that the proxy's type is matching with the URL's protocol.\n");
			message.append("\te.g: type proxy=http AND url=https://www.portal.example:443 => FALSE]");
			throw new UrlException(message.toString(), e);
		} finally {
			// Always runs, so the connection is released on both success and exception.
			if (conn != null)
				conn.disconnect();
		}

		// This is the only place where throwException is used.
		if (message.length() > 0 && throwException) {
			throw new UrlException(message.toString());
		}
		return message.toString();
	}

	/**
	 * Check if a remote URL is reachable. It use the underneath protocols setting (http, https)
	 * 
	 * @param protocol
	 * @param url
	 * @param port
	 * @return an empty String if the url is reachable, otherwise it returns the error message.
	 */
	public static final String checkURL(String protocol, String url, String port, boolean throwException)
			throws Exception {
		// An empty array adds no request properties, just like null.
		return checkURL(protocol, url, port, new Map.Entry[0], throwException);
	}

	/**
	 * Check if a remote URL is reachable. The URL must be given entirely, starting with http:// or https://.
	 * 
	 * @param url
	 * @return an empty String if the url is reachable, otherwise it returns the error message.
	 */
	public static final String checkURL(String url, String port, boolean throwException) throws UrlException {
		return checkURL(null, url, port, new Map.Entry[0], throwException);
	}

	/**
	 * Check if a remote URL is reachable with the given protocol.
	 * 
	 * @param urlString
	 * @return an empty String if the url is reachable, otherwise it returns the error message.
	 */
	public static final String checkURL(String protocol, String urlString, String port) {
		// Never throws: the exception's message is returned as the result instead.
		StringBuffer message = new StringBuffer();
		try {
			message.append(checkURL(protocol, urlString, port, false));
		} catch (Exception all) {
			message.append(all.getMessage());
		}
		return message.toString();
	}

	/**
	 * Check if a remote URL is reachable. The URL must be given entirely, starting with http:// or https://.
	 * 
	 * @param urlString
	 * @return an empty String if the url is reachable, otherwise it returns the error message.
	 */
	public static final String checkURL(String urlString) {
		StringBuffer message = new StringBuffer();
		try {
			message.append(checkURL(urlString, null, false));
		} catch (Exception all) {
			message.append(all.getMessage());
		}
		return message.toString();
	}
}
