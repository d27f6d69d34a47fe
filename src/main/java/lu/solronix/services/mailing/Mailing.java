package lu.solronix.services.mailing;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import lu.solronix.services.log.Log;
import lu.solronix.services.log.LogFactory;

/**
 * Mailing
 * 
 */
public class Mailing {

	// the log file
	static final Log log = LogFactory.getLog(Mailing.class);

	private final SimpleDateFormat SDF = new SimpleDateFormat("yyyy.MM.dd a HH:mm:ss-SSS");

	/**
     * Method retreiveException
     * 
     * @param e
     * @return
     */
    public String retreiveException(Exception e) {
    	// Each frame goes on its own line, indented by a tab and ended by "\r". An empty stack
    	// gives "".
    	StringBuffer buf = new StringBuffer();
    	StackTraceElement[] ste = e.getStackTrace();
    	for (StackTraceElement element : ste) {
    		buf.append("\t");
        	buf.append(element.toString());
        	buf.append("\r");
        }
    	return buf.toString();
    }

	/**
	 * Send 
	 * 
	 * @param name
	 * @param to
	 * @param hosts
	 * @param message
	 * @param title
	 */
	public void send(String name, String to[], String hosts[], String message, String title) {

		send(name, null, to, hosts, message, title);

	}

	/**
	 * Send 
	 * 
	 * @param name
	 * @param from
	 * @param to
	 * @param hosts
	 * @param message
	 * @param title
	 */
	public void send(String name, String from, String to[], String hosts[], String message, String title) {

		// the host goes in a copy that falls back on the system properties, left untouched
		Properties props = new Properties(System.getProperties());

		// Recipients and hosts are paired by index, so hosts needs at least as many entries as to.
		// A failure for one recipient is logged and the loop moves on to the next.
		for (int i=0; i<to.length; i++) {
			try {
				// The same props is overwritten for each recipient, and a new Session is built so
				// that each message uses its own host.
				props.put("mail.smtp.host", hosts[i]);
				Session session = Session.getInstance(props, null);

				Message m = new MimeMessage(session);
				// Each message carries exactly one TO recipient.
				m.setRecipients(Message.RecipientType.TO, new InternetAddress[] { new InternetAddress(to[i])});
				m.setSubject(name + " statut (" + SDF.format(new Date()) + ")");

				String text = message;
				if (title != null) {
					// For example, title "Backup" and message "ok" give "Backup.\r\rok".
					text = title + ".\r\r" + message;
				}

				m.setContent(text, "text/plain");

				if (from != null) {
					m.setFrom(new InternetAddress(from));
				}

				Transport.send(m);

			} catch (AddressException ae) {
				log.error(ae.getMessage(), ae);
			} catch (MessagingException me) {
				log.error(me.getMessage(), me);
			}

		}

	}

	/**
	 * Send 
	 * 
	 * @param name
	 * @param to
	 * @param hosts
	 * @param e
	 * @param title
	 */
	public void send(String name, String to[], String hosts[], Exception e, String title) {
		
		// Only the stack frames are mailed, not the exception message or its cause.
		send(name, to, hosts, retreiveException(e), title);
		
	}

}
