package lu.solronix.services.util;

/**
 * Exception levee lorsqu'une URL n'est pas valide ou pas joignable.
 */
public class UrlException extends Exception {

	/**
	 * The fixed value keeps serialized instances readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	public UrlException(String msg) {
		super(msg);
	}

	public UrlException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public UrlException(Throwable cause) {
		super(cause);
	}
}
