package lu.solronix.services.mailing;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import lu.solronix.services.log.Log;
import lu.solronix.services.log.LogFactory;

/**
 * Memo
 * 
 */
public class Memo {

	// the log file
	static Log log = LogFactory.getLog(Memo.class);

	// memo to be send
	private MimeMessage memo;

	// properties
	private Properties props;

	// text of the object
	private String text;

	/**
	 * Constructor Memo
	 * 
	 * @throws Exception 
	 */
	public Memo() throws Exception {
		
		// The empty path resolves to the working directory, so mail.properties is read from
		// wherever the JVM was started. A missing file makes the constructor throw.
		readProperties(new File("").getAbsoluteFile() + "/mail.properties");
		// This must come after readProperties, because initialize reads props.
		initialize();
		
	}

	/**
	 * Constructor Memo
	 * 
	 * @param fileName
	 * 	the file name containing the properties
	 * @throws Exception 
	 */
	public Memo(String fileName) throws Exception {

		readProperties(fileName);
		initialize();
		
	}

	/**
	 * Method addBCC
	 * 
	 * @param recipientAddress
	 * 	the bcc recipient adress
	 */
	public void addBCC(String recipientAddress) {
		try {
			// An address that cannot be parsed is logged and dropped, and the caller is not told.
			// addCC and addTo behave the same way.
			memo.addRecipient(Message.RecipientType.BCC, new InternetAddress(recipientAddress));
		} catch (Exception e) {
			log.error(e.toString());
		}
	}

	/**
	 * Method addCC
	 * 
	 * @param recipientAddress
	 * 	the cc recipient adress
	 */
	public void addCC(String recipientAddress) {
		try {
			memo.addRecipient(Message.RecipientType.CC, new InternetAddress(recipientAddress));
		} catch (Exception e) {
			log.error(e.toString());
		}
	}

	/**
	 * Method addTo
	 * 
	 * @param recipientAddress
	 * 	the recipient adress
	 */
	public void addTo(String recipientAddress) {
		try {
			memo.addRecipient(Message.RecipientType.TO, new InternetAddress(recipientAddress));
		} catch (Exception e) {
			log.error(e.toString());
		}
	}

	/**
	 * Method getFrom
	 * 
	 * @return the email of the sender
	 */
	public String getFrom() {
		try {
			Address[] from = memo.getFrom();
			// This is null when no From header is set. Several senders are joined with ", ".
			return from == null ? null : InternetAddress.toString(from);
		} catch (Exception e) {
			log.error(e);
			// On failure the error text is returned in place of an address.
			return e.getMessage();
		}
	}

	/**
	 * Method getSubject
	 * 
	 * @param subject
	 * 	unused
	 * @return the subject of the mail
	 */
	public String getSubject(String subject) {
		try {
			return memo.getSubject();
		} catch (Exception e) {
			log.error(e);
			// On failure the error text is returned in place of a subject.
			return e.getMessage();
		}
	}

	/**
	 * Method getText
	 * 
	 * @return the text of the mail
	 */
	public String getText() { 
		return text; 
	}

	/**
	 * Method initialize
	 * 
	 */
	private void initialize() {

		// A missing SMTP.address key yields null, which Properties.put rejects with a
		// NullPointerException, so construction fails.
		String SMTPHost = props.getProperty("SMTP.address");

		// Unlike Mailing, this session sees only the host and none of the system properties.
		Properties msgprops = new Properties();
		msgprops.put("mail.smtp.host", SMTPHost);
		Session session = Session.getInstance(msgprops, null);
		memo = new MimeMessage(session);
		try {
			// The sent date is fixed when the memo is built, not when send runs.
			memo.setSentDate(new Date());
		} catch (Exception e) {
			log.error(e);
		}
		
	}

	/**
	 * Method readProperties
	 * 
	 * @param propertyFile
	 * @throws Exception 
	 */
	private void readProperties(String propertyFile) throws Exception {

		props = new Properties();
		
		File f = new File(propertyFile);
		FileInputStream fis = new FileInputStream(f);
		try {
			props.load(fis);
		} finally {
			fis.close();
		}
		
	}

	/**
	 * Method send
	 * 
	 */
	public void send() {
		
		try {
			// Failures are only logged, never thrown, so callers cannot tell whether the memo went
			// out.
			Transport.send(memo);
		} catch (MessagingException mex) {
			log.error("\n--Exception handling in msgsendsample.java : " + mex.getMessage());
			log.info(mex.toString());
			Exception ex = mex;
			// This walks the chain of nested exceptions and lists the invalid, unsent and sent
			// addresses of each SendFailedException.
			do {
				if (ex instanceof SendFailedException) {
					SendFailedException sfex = (SendFailedException) ex;
					Address[] invalid = sfex.getInvalidAddresses();
					if (invalid != null) {
						log.info("    ** Invalid Addresses");
						for (Address element : invalid) {
							log.info("         " + element);
						}
					}
					Address[] validUnsent = sfex.getValidUnsentAddresses();
					if (validUnsent != null) {
						log.info("    ** ValidUnsent Addresses");
						for (Address element : validUnsent) {
							log.info("         " + element);
						}
					}
					Address[] validSent = sfex.getValidSentAddresses();
					if (validSent != null) {
						log.info("    ** ValidSent Addresses");
						for (Address element : validSent) {
							log.info("         " + element);
						}
					}
				}
				if (ex instanceof MessagingException) {
					ex = ((MessagingException) ex).getNextException();
				} else {
					ex = null;
				}
			} while (ex != null);
		} 

	}

	/**
	 * Method setContent
	 * 
	 * @param multiPart
	 * 	the content of the mail
	 */
	public void setContent(Multipart multiPart) { 
		try {
			memo.setContent(multiPart);
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Method setFrom
	 * 
	 * @param from
	 * 	the email of the sender
	 */
	public void setFrom(String from) { 
		try {
			memo.setFrom(new InternetAddress(from));
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Method setSubject
	 * 
	 * @param subject
	 * 	the subject of the mail
	 */
	public void setSubject(String subject) { 
		try {
			memo.setSubject(subject);
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Method setText
	 * 
	 * @param body
	 * 	the text of the mail
	 */
	public void setText(String body) { 
		// The text is kept so getText needs no access to the message. It stays set even if
		// memo.setText fails, and setContent does not change it.
		this.text = body;
		try {
			memo.setText(text);
		} catch (Exception e) {
			log.error(e);
		}
	}

}
