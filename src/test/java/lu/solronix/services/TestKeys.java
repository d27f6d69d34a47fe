/*
 * Loads the shared fixtures from src/test/resources: certificates go through
 * CertificateHelper.readCertifFile, while key.pem is decoded here.
 */
package lu.solronix.services;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import lu.solronix.services.certificate.CertificateHelper;

/** The test certificates (made once with openssl) and the key of cert.pem. */
public class TestKeys {

	public static X509Certificate cert(String name) {
		return CertificateHelper.readCertifFile(new File("src/test/resources/" + name));
	}

	public static PrivateKey key() throws Exception {
		String pem = new String(Files.readAllBytes(new File("src/test/resources/key.pem").toPath()), "US-ASCII");
		// The regex drops every dashed marker line and all whitespace, leaving bare Base64; the
		// body must be an unencrypted PKCS#8 RSA key, as the next step parses nothing else.
		String base64 = pem.replaceAll("-----[A-Z ]+-----|\\s", "");
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
	}
}
