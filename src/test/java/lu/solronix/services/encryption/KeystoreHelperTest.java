/*
 * Builds a JKS keystore holding cert.pem as a trusted entry, saved under the password "secret".
 * KeystoreHelper must accept the right password and reject a wrong one with IOException, and it
 * must find cert.pem but report other.pem with an exception naming the keystore path.
 */
package lu.solronix.services.encryption;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;

import lu.solronix.services.TestKeys;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeystoreHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void checksPasswordAndCertificates() throws Exception {
		KeyStore keystore = KeyStore.getInstance("JKS");
		// Loading from null makes an empty keystore; without it setCertificateEntry throws because
		// the store is not initialized.
		keystore.load(null, null);
		keystore.setCertificateEntry("test", TestKeys.cert("cert.pem"));
		File file = tmp.newFile("test.jks");
		FileOutputStream out = new FileOutputStream(file);
		keystore.store(out, "secret".toCharArray());
		out.close();

		KeystoreHelper.checkKeystorePassword(file, "secret");
		try {
			KeystoreHelper.checkKeystorePassword(file, "wrong");
			fail();
		} catch (IOException expected) {
		}

		// Success is silence; the helper signals a missing certificate only by throwing.
		KeystoreHelper.isCertificateInKeystore(TestKeys.cert("cert.pem").getEncoded(), file.getPath(), "secret");
		try {
			KeystoreHelper.isCertificateInKeystore(TestKeys.cert("other.pem").getEncoded(), file.getPath(), "secret");
			fail();
		} catch (Exception expected) {
			assertEquals("A Certificate is missing in the keystore:" + file.getPath(), expected.getMessage());
		}
	}
}
