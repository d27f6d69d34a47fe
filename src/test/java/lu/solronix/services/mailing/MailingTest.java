/*
 * Starts a GreenMail SMTP server before each test and checks what reaches it. The cases are a
 * status mail sent once per recipient, each through its own host entry, an exception mail with the
 * stack in its body, and a Memo built field by field.
 */
package lu.solronix.services.mailing;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** An SMTP server on 127.0.0.1:25, the port Memo and Mailing use. */
public class MailingTest {

	/**
	 * Snapshot of the system properties, restored after each test so mail settings made during one
	 * do not carry over.
	 */
	private final Properties saved = (Properties) System.getProperties().clone();
	private GreenMail smtp;

	@Before
	public void start() {
		// Port 25 is below 1024, so on most Unix systems binding it needs privileges.
		smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
	}

	@After
	public void stop() {
		smtp.stop();
		System.setProperties(saved);
	}

	@Test
	public void statusMailReachesEachRecipient() throws Exception {
		// Recipients and SMTP hosts are parallel arrays, one host per recipient. The first
		// argument opens the subject, and the last is written with a period before the text.
		new Mailing().send("batch", "robot@example.test", new String[] { "a@example.test", "b@example.test" },
				new String[] { "127.0.0.1", "127.0.0.1" }, "tout va bien", "Rapport");
		MimeMessage[] received = smtp.getReceivedMessages();
		assertEquals(2, received.length);
		assertEquals("a@example.test", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("b@example.test", received[1].getRecipients(Message.RecipientType.TO)[0].toString());
		assertTrue(received[0].getSubject().startsWith("batch statut ("));
		String body = GreenMailUtil.getBody(received[0]);
		assertTrue(body, body.indexOf("Rapport.") >= 0 && body.indexOf("Rapport.") < body.indexOf("tout va bien"));
	}

	@Test
	public void exceptionMailCarriesTheStack() throws Exception {
		// The expected frame is a tab followed directly by the class name, without the "at " that
		// printStackTrace writes, so the mail lays out the frames itself.
		new Mailing().send("batch", new String[] { "a@example.test" }, new String[] { "127.0.0.1" },
				new Exception("boom"), "Erreur");
		String body = GreenMailUtil.getBody(smtp.getReceivedMessages()[0]);
		assertTrue(body, body.contains("\tlu.solronix.services.mailing.MailingTest.exceptionMailCarriesTheStack("));
	}

	@Test
	public void memoFromMailPropertiesIsSent() throws Exception {
		// a first memo with another host does not take the next one's mail
		File other = File.createTempFile("mail", ".properties");
		other.deleteOnExit();
		FileOutputStream out = new FileOutputStream(other);
		out.write("SMTP.address=smtp.example.test\n".getBytes());
		out.close();
		// The object is dropped at once; only what its construction changes could reach the next
		// Memo.
		new Memo(other.getPath());

		Memo memo = new Memo();
		memo.setFrom("robot@example.test");
		memo.addTo("a@example.test");
		memo.addCC("c@example.test");
		memo.setSubject("Memo du jour");
		memo.setText("Bonjour");
		memo.send();

		MimeMessage received = smtp.getReceivedMessages()[0];
		assertEquals("robot@example.test", received.getFrom()[0].toString());
		assertEquals("a@example.test", received.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("c@example.test", received.getRecipients(Message.RecipientType.CC)[0].toString());
		assertEquals("Memo du jour", received.getSubject());
		assertEquals("Bonjour", GreenMailUtil.getBody(received));
	}
}
