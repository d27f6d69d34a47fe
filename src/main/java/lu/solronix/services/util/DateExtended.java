package lu.solronix.services.util;

/**
 * Classe qui ajoute des fonctionnalites par rapport a Date.
 */
public class DateExtended {

	/** Format de date MF : yyyyMMdd */
	public static final java.text.SimpleDateFormat dateMFFormatter = new java.text.SimpleDateFormat("yyyyMMdd");

	/** Format de date-heure MF : yyyyMMdd HH:mm:ss */
	public static final java.text.SimpleDateFormat dteTimeMFFormatter = new java.text.SimpleDateFormat("yyyyMMdd HH:mm:ss");

	/** Format de date-heure LSE3 : yyyyMMdd/HHmm */
	public static final java.text.SimpleDateFormat lse3DateTimeFormatter = new java.text.SimpleDateFormat("yyyyMMdd/HHmm");

	/** Format annee/semaine LSE3 : yyyy/WW */
	public static final java.text.SimpleDateFormat lse3DateWeekFormatter = new java.text.SimpleDateFormat("yyyy/WW");

	/** Format de date-heure francais : dd/MM/yyyy HH:mm:ss */
	public static final java.text.SimpleDateFormat frenchDateFormatter = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	/** Format de date-heure pour l'accuse de reception : yyyyMMdd_HHmmss */
	public static final java.text.SimpleDateFormat dteTimeAckFormatter = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss");

}
