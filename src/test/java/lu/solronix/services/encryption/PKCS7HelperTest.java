/*
 * Round-trips PKCS7Helper on the cert.pem key pair. An AES-256-CBC envelope for one recipient is
 * listed, decrypted, and survives DER-to-PEM-to-DER conversion. A signature with attached content
 * gives back both the data and the signer's certificate.
 */
package lu.solronix.services.encryption;

import static org.junit.Assert.*;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;

import lu.solronix.services.TestKeys;

import org.bouncycastle.cms.KeyTransRecipientInformation;
import org.junit.Test;

public class PKCS7HelperTest {

	private final byte[] data = "contenu confidentiel".getBytes();

	@Test
	public void encryptsListsRecipientsAndDecrypts() throws Exception {
		X509Certificate cert = TestKeys.cert("cert.pem");
		PrivateKey key = TestKeys.key();
		byte[] encrypted = PKCS7Helper.encrypt(data, PKCS7Helper.ENCRYPTION_ALGO_AES256_CBC,
				Collections.singletonList(cert));

		Collection recipients = PKCS7Helper.getRecipientCertificatesFromCryptedEnvelope(encrypted);
		assertEquals(1, recipients.size());
		KeyTransRecipientInformation recipient = (KeyTransRecipientInformation) recipients.iterator().next();
		// The recipient is identified by serial number here, which must match the certificate used
		// to encrypt.
		assertEquals(cert.getSerialNumber(), recipient.getRID().getSerialNumber());

		assertArrayEquals(data, PKCS7Helper.decrypt(encrypted, cert, key));
		// The private key is the right one; only the certificate differs, and a certificate
		// matching no recipient yields null rather than an exception.
		assertNull(PKCS7Helper.decrypt(encrypted, TestKeys.cert("other.pem"), key));

		byte[] pem = PKCS7Helper.convertDERtoPEM(encrypted);
		assertTrue(new String(pem).startsWith("-----BEGIN PKCS7-----\n"));
		assertArrayEquals(data, PKCS7Helper.decrypt(PKCS7Helper.convertPEMtoDER(pem), cert, key));
	}

	@Test
	public void signsUnsignsAndGivesTheSender() throws Exception {
		X509Certificate cert = TestKeys.cert("cert.pem");
		byte[] signed = PKCS7Helper.signWithAttachedContent(data, PKCS7Helper.DIGEST_ALGO_SHA1, cert, TestKeys.key());
		assertArrayEquals(data, PKCS7Helper.unsign(signed));
		assertArrayEquals(cert.getEncoded(), PKCS7Helper.getSenderCertificateFromSignedEnvelope(signed).getEncoded());
	}
}
