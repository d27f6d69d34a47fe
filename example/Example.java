/*
 * Runs four of the library's jobs in turn on input built in place and prints each outcome. The
 * jobs are splitting a string on the delimiter ";;", escaping text for HTML, a round trip in which
 * a fresh RSA key pair wraps a random session key that encrypts the data, and zipping then
 * unzipping bytes through the temp directory.
 */
import java.io.File;
import java.security.KeyPair;

import javax.crypto.SecretKey;

import lu.solronix.services.encryption.RSACryptor;
import lu.solronix.services.file.FileAccess;
import lu.solronix.services.normalizer.Normalizer;
import lu.solronix.services.util.Tokenizer;

/**
 * A short tour of a few of the library's jobs, on input made here.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Tokenizer tokenizer = new Tokenizer("alpha;;;;beta;;gamma", ";;");
		System.out.print("Tokens (" + tokenizer.countTokens() + "):");
		while (tokenizer.hasMoreTokens()) {
			System.out.print(" <" + tokenizer.nextToken() + ">");
		}
		System.out.println();

		System.out.println("HTML: " + Normalizer.normalizeToHTML("Café <b> & \"thé\""));

		KeyPair keyPair = RSACryptor.generateKeyPair();
		SecretKey sessionKey = RSACryptor.generateSessionKeys();
		// The data is later decrypted with the key recovered from wrappedKey by the private key,
		// not with sessionKey, so the printed text proves the wrap round trip too.
		byte[] wrappedKey = RSACryptor.encryptSessionKey(sessionKey, keyPair.getPublic());
		byte[] encrypted = RSACryptor.encryptData(sessionKey, "a secret message".getBytes("UTF-8"));
		SecretKey unwrappedKey = RSACryptor.decryptSessionKey(wrappedKey, keyPair.getPrivate());
		System.out.println("RSA/AES: " + encrypted.length + " bytes encrypted, decrypted to \""
				+ new String(RSACryptor.decryptData(unwrappedKey, encrypted), "UTF-8") + "\"");

		String tmpDir = System.getProperty("java.io.tmpdir") + File.separator;
		byte[] zipped = FileAccess.zipFile("hello hello hello hello".getBytes("UTF-8"), tmpDir);
		System.out.println("Zip: " + zipped.length + " bytes, unzipped to \""
				+ new String(FileAccess.unzipFile(zipped, tmpDir), "UTF-8") + "\"");
	}
}
