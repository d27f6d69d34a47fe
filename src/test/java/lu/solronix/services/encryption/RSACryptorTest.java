/*
 * Checks RSACryptor's hybrid scheme: a 2048-bit RSA pair wraps a random session key, the key
 * unwraps to the same bytes, and it decrypts what was encrypted. A different session key must not
 * give the plain text back.
 */
package lu.solronix.services.encryption;

import static org.junit.Assert.*;

import java.io.IOException;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.SecretKey;

import org.junit.Test;

public class RSACryptorTest {

	private final byte[] data = "message en clair, plus long qu'un bloc".getBytes();

	@Test
	public void wrappedSessionKeyDecryptsTheData() throws Exception {
		KeyPair keyPair = RSACryptor.generateKeyPair();
		assertEquals(2048, ((RSAPublicKey) keyPair.getPublic()).getModulus().bitLength());
		SecretKey sessionKey = RSACryptor.generateSessionKeys();
		byte[] wrapped = RSACryptor.encryptSessionKey(sessionKey, keyPair.getPublic());
		// The message is 38 ASCII bytes, which fill three 16-byte blocks, 48 bytes once padded;
		// with the IV that makes 64.
		byte[] encrypted = RSACryptor.encryptData(sessionKey, data);
		// 16 bytes of IV, then the padded blocks
		assertEquals(16 + 48, encrypted.length);

		SecretKey unwrapped = RSACryptor.decryptSessionKey(wrapped, keyPair.getPrivate());
		assertArrayEquals(sessionKey.getEncoded(), unwrapped.getEncoded());
		assertArrayEquals(data, RSACryptor.decryptData(unwrapped, encrypted));
	}

	@Test
	public void anotherKeyDoesNotGiveThePlainText() throws Exception {
		SecretKey sessionKey = RSACryptor.generateSessionKeys();
		byte[] encrypted = RSACryptor.encryptData(sessionKey, data);
		// A wrong key may fail on the padding, which decryptData reports as IOException, or return
		// other bytes; either outcome passes.
		try {
			assertFalse(Arrays.equals(data, RSACryptor.decryptData(RSACryptor.generateSessionKeys(), encrypted)));
		} catch (IOException badPadding) {
		}
	}
}
