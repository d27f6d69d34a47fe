package lu.solronix.services.util;

/**
 * Classe qui ajoute des fonctionnalites par rapport a String.
 */
public class StringExtended {

	/**
	 * Indique si une chaine est vide.
	 * 
	 * @param str la chaine a tester
	 * @return true si la chaine est null ou ne contient que des blancs
	 */
	public static boolean isStringNull(String str) {
		// trim removes only characters up to U+0020, so a string of non-breaking spaces counts as
		// not empty.
		return str == null || str.trim().length() == 0;
	}
}
