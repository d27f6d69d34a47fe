/*
 * Turns a path or URL string into a URL by trying several lookups in turn. The first that yields a
 * URL wins, and null comes back when all fail or the string is null or empty. Overloads only join
 * a directory and file name, or take the class from an object, before reaching the main method.
 */
package lu.solronix.services.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

public class URLBuilder {

	private URLBuilder() {
		// ne rien faire
	}

	public static URL urlFile(String strChem, String strFich) {
		return urlFile(strChem, strFich, (Class)null);
	}

	public static URL urlFile(String strChem, String strFich, Class clazz) {
		StringBuffer sb = new StringBuffer();
		// Parts flagged by StringExtended.isStringNull are left out, so a null directory gives
		// just the file name.
		if (!StringExtended.isStringNull(strChem)) {
			sb.append(strChem);
		}
		if (!StringExtended.isStringNull(strFich)) {
			sb.append(strFich);
		}
		return urlFile(sb.toString(), clazz);
	}

	public static URL urlFile(String strChem, String strFich, Object obj) {
		return urlFile(strChem, strFich, obj.getClass());
	}

	public static URL urlFile(String strUrl) {
		return urlFile(strUrl, (Class) null);
	}

	public static URL urlFile(String strUrl, Object obj) {
		return urlFile(strUrl, obj.getClass());
	}

	// gere automatiquement la structure de l'URL, dans l'ordre :
	//  - URL complete
	// 	- chemin vers fichier classique
	// 	- ressource de la classe fournie
	// 	- ressource du classloader du thread courant
	public static URL urlFile(String strUrl, Class clazz) {
		URL url = null;
		if (!StringExtended.isStringNull(strUrl)) {
			try {
				try {
					url = new URL(strUrl);
				} catch (Exception ignore) {
					// The string is then tried as a local file path; opening and closing the
					// stream checks that the file exists, so a missing file falls through to the
					// resource lookups.
					url = new URL("file:///"+strUrl);
					url.openStream().close();
				}
			} catch (Exception ignore) {
				url = null;
				// Class.getResource resolves a name without a leading slash against the class's
				// package.
				if (clazz != null)
					url = clazz.getResource(strUrl);
			}
			if (url == null) {
				try {
					// If getTCL returns null, the call below throws and the catch leaves url null.
					ClassLoader classLoader = getTCL();
					url = classLoader.getResource(strUrl);
				} catch (Exception ignore) {
					url = null;
				}
			}
		}
		return url;
	}	
	
	/**
	 * Reads the current thread's context class loader through reflection; null if the method is
	 * not found.
	 */
	private static ClassLoader getTCL() throws IllegalAccessException, InvocationTargetException {
		Method method = null;
		try {
			method = Thread.class.getMethod("getContextClassLoader");
		} catch (NoSuchMethodException ignore) {
			return null;
		}
		return (ClassLoader) method.invoke(Thread.currentThread());
	}
	
}
