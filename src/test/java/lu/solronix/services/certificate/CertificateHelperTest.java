/*
 * Checks CertificateHelper on three kinds of input. The first is a PEM file read by the helper
 * itself, the second a sender certificate pulled out of a PKCS#7 signature made with the same key,
 * and the third null or a certificate without the CRL distribution points extension.
 */
package lu.solronix.services.certificate;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import lu.solronix.services.TestKeys;
import lu.solronix.services.encryption.PKCS7Helper;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

public class CertificateHelperTest {

	/**
	 * The two CRL distribution point URLs of cert.pem, in order; List.equals compares element by
	 * element, so the helper must keep that order.
	 */
	private static final List<String> CRL_URLS = Arrays.asList("http://crl.example.test/one.crl",
			"http://crl2.example.test/two.crl");

	@Test
	public void readsFingerprintIssuerAndCrlUrlsOfAFile() throws Exception {
		X509Certificate cert = CertificateHelper.readCertifFile(new java.io.File("src/test/resources/cert.pem"));
		// as printed by: openssl x509 -in cert.pem -noout -fingerprint -sha1
		assertEquals("57:AC:51:EB:ED:B7:50:FC:44:D9:09:A3:64:D6:43:BF:FF:70:67:95",
				CertificateHelper.getFingerprintAsString(cert));
		assertEquals("CN=Solronix Test, O=Solronix, C=LU", CertificateHelper.getIssuer(cert));
		assertEquals(CRL_URLS, CertificateHelper.getCrlUrlStringList(cert));
	}

	@Test
	public void readsCrlUrlsOfABouncyCastleCertificate() throws Exception {
		byte[] signed = PKCS7Helper.signWithAttachedContent("x".getBytes(), PKCS7Helper.DIGEST_ALGO_SHA1,
				TestKeys.cert("cert.pem"), TestKeys.key());
		// The sender certificate is rebuilt from the envelope's bytes, a BouncyCastle object per
		// the test's name, yet it must give the same two URLs.
		X509Certificate sender = (X509Certificate) PKCS7Helper.getSenderCertificateFromSignedEnvelope(signed);
		assertEquals(CRL_URLS, CertificateHelper.getCrlUrlStringList(sender));
	}

	@Test
	public void nullGivesNoUrlAndMissingExtensionFails() throws Exception {
		assertTrue(CertificateHelper.getCrlUrlStringList(null).isEmpty());
		// addProvider does nothing when BC is already installed, so the "BC" lookup works however
		// many tests ran first.
		Security.addProvider(new BouncyCastleProvider());
		X509Certificate withoutCrl = (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
				.generateCertificate(new FileInputStream("src/test/resources/other.pem"));
		// A missing extension is an error, unlike null, which gave an empty list.
		try {
			CertificateHelper.getCrlUrlStringList(withoutCrl);
			fail();
		} catch (CRLException expected) {
			assertEquals("CRLDistributionPoints not found", expected.getMessage());
		}
	}
}
