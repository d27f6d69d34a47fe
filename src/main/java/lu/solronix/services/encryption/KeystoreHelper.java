package lu.solronix.services.encryption;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Helper for keystore.
 */
public class KeystoreHelper
{

	/**
	 * Check if the password used to access the keystore
	 *  is correct.
	 * 
	 * @param keystoreFile
	 *            the keystore File.
	 * @param password
	 *            the password to access the keystore.
	 * 
	 * @throws Exception
	 *             .
	 */
	public static void checkKeystorePassword(File keystoreFile,
			String password) throws Exception {
		// A null file or password is rejected before the file is opened. The message masks the
		// password.
		if (null == keystoreFile || null == password)
			throw new Exception(
					"Valeures invalides: keystoreFile=" + keystoreFile
							+ "; password" + (password == null ? null : "****"));

			// Only a JKS store is accepted. A wrong password or a corrupt file fails inside load,
			// which is the check itself; returning normally means the password opened the store.
			KeyStore keystore = KeyStore.getInstance("JKS");
			FileInputStream fis = new FileInputStream(
					keystoreFile);
			try {
				keystore.load(fis, password.toCharArray());
			} finally {
				// The stream is closed even when load throws.
				fis.close();
			}
	}

	/**
	 * Check if the Certificate corresponding to the given data is present in the given keystore.
	 * 
	 * @param data
	 *            the certificate data (in X.509 format) to test.
	 * @param keyPath
	 *            the keystore path.
	 * @param password
	 *            the password to access the keystore.
	 * 
	 */
	public static void isCertificateInKeystore(byte[] data,
			String keyPath, String password) throws Exception {
		// Null arguments or a missing keystore file return normally. Absence of the certificate is
		// reported only by the exception at the end.
		if (null == keyPath || null == password || null==data)
			return;

			// To add BC
			Security.addProvider(new BouncyCastleProvider());
			
			KeyStore ks = KeyStore.getInstance("JKS");
			
			File keyst=new File(keyPath);
			if(keyst.exists()==false)
				return;
			
			FileInputStream fis = new FileInputStream(keyst);			
			try {
				ks.load(fis, password.toCharArray());
			} finally {
				fis.close();
			}
			
			ByteArrayInputStream bais = new ByteArrayInputStream(data);

			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			
			Collection c = cf.generateCertificates(bais);

			Iterator it = c.iterator();
			Certificate cert = null;
			// Carefull we accept only one certificate!
			if (it.hasNext()) {
				// Only the first certificate in data is compared. Empty data returns normally.
				cert = (Certificate) it.next();

				// compare the public key with the one of every certificate
				// in the KeyStore
				Enumeration aliases = ks.aliases();
				while (aliases.hasMoreElements()) {
					String alias = (String) aliases.nextElement();
					Certificate certificate = ks.getCertificate(alias);
					// Certificates are matched by public key alone, so any certificate carrying
					// the same key counts as present.
					if (certificate.getPublicKey().equals(cert.getPublicKey()))
						return;
				}
				throw new Exception("A Certificate is missing in the keystore:"
						+ keyPath);
			}
		
	}
}
