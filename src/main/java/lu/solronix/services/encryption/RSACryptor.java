package lu.solronix.services.encryption;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Hybrid encryption helpers. A Rijndael session key is wrapped with RSA, and the data is encrypted
 * with Rijndael in CBC mode, with the IV stored in front of the ciphertext.
 */
public class RSACryptor
{
	/**
	 * The size is in bits: 256 gives a 32-byte session key.
	 */
	private final static int defaultKeySize = 256;
	/**
	 * Used both to generate session keys and to rebuild them after RSA decryption, so it must suit
	 * defaultCipherAlgorithmForDocEncryption.
	 */
	private final static String defaultAlgorithm = "Rijndael";
	/**
	 * JCA looks up algorithm names without regard to case. Rijndael's default block is 128 bits,
	 * which is why the IV is 16 bytes.
	 */
	private final static String defaultCipherAlgorithmForDocEncryption = "rijndael/CBC/PKCS5Padding";
	/**
	 * PKCS#1 v1.5 padding limits the wrapped data to the modulus length minus 11 bytes. A 2048-bit
	 * key can take 256 − 11 = 245 bytes, so a 32-byte session key fits.
	 */
	private final static String defaultCipherAlgorithmForKeyEncryption = "RSA/ECB/PKCS1Padding";

	static
	{
		// To add BC, the provider of the Rijndael algorithms
		Security.addProvider(new BouncyCastleProvider());
	}


	// ----------------- symmetric
	// encryption-----------------------------------------------

	/**
	 * Generate a session (symmetric key) that will be crypted with the
	 * asymmetric PKCS1 algorithm
	 *
	 * @param keySize Size of the key (in bits)
	 * @return the generated session key
	 * @throws java.security.NoSuchAlgorithmException
	 */
	public static SecretKey generateSessionKeys(int keySize)
			throws NoSuchAlgorithmException
	{
		// All overloads end in generateSessionKeys(String, int).
		return generateSessionKeys(defaultAlgorithm, keySize);
	}

	/**
	 * Generate a session (symmetric key) that will be crypted with the
	 * asymmetric PKCS1 algorithm
	 *
	 * @param algorithm Symmetrical Algorithm to use
	 * @return the generated session key
	 * @throws java.security.NoSuchAlgorithmException
	 */
	public static SecretKey generateSessionKeys(String algorithm)
			throws NoSuchAlgorithmException
	{
		return generateSessionKeys(algorithm, defaultKeySize);
	}



	public static SecretKey generateSessionKeys()
			throws NoSuchAlgorithmException
	{
		return generateSessionKeys(defaultAlgorithm, defaultKeySize);
	}

	/**
	 * Generate a session (symmetric key) that will be crypted with the
	 * asymmetric PKCS1 algorithm
	 *
	 * @param algorithm Symmetrical Algorithm to use
	 * @param keySize Key size for the symmetric key
	 * @return The session key
	 * @throws java.security.NoSuchAlgorithmException
	 */
	public static SecretKey generateSessionKeys(String algorithm, int keySize)
			throws NoSuchAlgorithmException
	{
		// Symmetric algorithm
		KeyGenerator rijndaelKeyGenerator = KeyGenerator
				.getInstance(algorithm);

		// The size is given in bits, not bytes.
		rijndaelKeyGenerator.init(keySize); // 128, 192 and 256 bits available
		// --> the end of the symmetrical crypto job
		return rijndaelKeyGenerator.generateKey();
	}

	/**
	 * Encrypt a session key using an asymmetric key.
	 *
	 * @param sessionKey the session key to encrypt
	 * @param publicKey The asymmetric key that will encrypt the session key.
	 * @return The encrypted key.
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public static byte[] encryptSessionKey(SecretKey sessionKey,
			PublicKey publicKey) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException
	{
		return encryptSessionKey(sessionKey, publicKey, defaultCipherAlgorithmForKeyEncryption);
	}

	/**
	 * Encrypt a session key using an asymmetric key.
	 *
	 * @param sessionKey the session key to encrypt
	 * @param publicKey The asymmetric key that will encrypt the session key.
	 * @param cipherAlgorithm the asymmetric cipher algorithm to use
	 * @return The encrypted key.
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public static byte[] encryptSessionKey(SecretKey sessionKey,
			PublicKey publicKey, String cipherAlgorithm) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException
	{
		Cipher rsaCipher = Cipher.getInstance(cipherAlgorithm);

		// Only the holder of the matching private key can recover the session key.
		rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// the key to encrypt (Encrypted session key -> will be sent)
		return rsaCipher.doFinal(sessionKey.getEncoded());
	}

	/**
	 * Decrypt a session key encrypted with the asymmetric key
	 *
	 * @param sessionKey The SecretKey to decrypt
	 * @param privateKey The private key that will decrypt the session key.
	 * @return The decrypted session key.
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public static SecretKey decryptSessionKey(SecretKey sessionKey,
			PrivateKey privateKey) throws NoSuchAlgorithmException,
			InvalidKeyException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException
	{
		return decryptSessionKey(sessionKey,privateKey, defaultAlgorithm, defaultCipherAlgorithmForKeyEncryption);
	}

	/**
	 * Decrypt a session key encrypted with the asymmetric key
	 *
	 * @param sessionKey The encrypted session key bytes
	 * @param privateKey The private key that will decrypt the session key.
	 * @return The decrypted session key.
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public static SecretKey decryptSessionKey(byte[] sessionKey,
			PrivateKey privateKey) throws NoSuchAlgorithmException,
			InvalidKeyException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException
	{
		return decryptSessionKey(sessionKey, privateKey, defaultAlgorithm, defaultCipherAlgorithmForKeyEncryption);
	}

	/**
	 * Decrypt a session key encrypted with the asymmetric key
	 *
	 * @param sessionKey The SecretKey to decrypt
	 * @param privateKey The private key that will decrypt the session key.
	 * @param algorithm algorithm of the reconstructed secret key
	 * @param cipherAlgorithm cipher algorithm
	 * @return The decrypted session key.
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public static SecretKey decryptSessionKey(SecretKey sessionKey,
			PrivateKey privateKey, String algorithm, String cipherAlgorithm) throws NoSuchAlgorithmException,
			InvalidKeyException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException
	{
		// The key's encoded bytes are taken as the RSA ciphertext, so this SecretKey must wrap the
		// encrypted bytes, not a plain key.
		return decryptSessionKey(sessionKey.getEncoded(),privateKey,algorithm,cipherAlgorithm);
	}

	/**
	 * Decrypt a session key encrypted with the asymmetric key
	 *
	 * @param sessionKey The encrypted session key bytes
	 * @param privateKey The private key that will decrypt the session key.
	 * @param algorithm to use for for decoding the bytes stored in sessionKey,
	 * so that a secret key can be reconstructed
	 * @param cipherAlgorithm cipher algorithm
	 * @return The decrypted session key.
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public static SecretKey decryptSessionKey(byte[] sessionKey,
			PrivateKey privateKey, String algorithm, String cipherAlgorithm) throws NoSuchAlgorithmException,
			InvalidKeyException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException
	{
		Cipher rsaCipher = Cipher.getInstance(cipherAlgorithm);
		rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);

		// Decrypt the rijndael key
		byte[] rijndaelKeyBytesDecrypted = rsaCipher.doFinal(sessionKey);

		// Create the key
		return new SecretKeySpec(rijndaelKeyBytesDecrypted,
				algorithm);
	}


	/**
	 * Encrypt data
	 *
	 * @param keyForEncryption secret key to use to encrypt the data
	 * @param dataToEncrypt data to encrypt
	 * @return the encrypted bytes
	 * @throws java.io.IOException
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 */
	public static byte[] encryptData(Key keyForEncryption,
			byte[] dataToEncrypt) throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidAlgorithmParameterException,
			InvalidKeyException
	{
		return encryptData(keyForEncryption, dataToEncrypt, defaultCipherAlgorithmForDocEncryption);
	}


	/**
	 * Encrypt data
	 *
	 * @param keyForEncryption secret key to use to encrypt the data
	 * @param dataToEncrypt data to encrypt
	 * @param cipherAlgorithm algorithm to use for encryption
	 * @return the encrypted bytes
	 * @throws java.io.IOException
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 */
	public static byte[] encryptData(Key keyForEncryption,
			byte[] dataToEncrypt, String cipherAlgorithm) throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidAlgorithmParameterException,
			InvalidKeyException
	{

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();


		// Generate random 16 byte initialisation bytes
		SecureRandom random = new SecureRandom();
		// The IV length equals the 128-bit block. A fresh random IV on every call makes the same
		// data and key give different output.
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		// write initialisation bytes to stream (to first bytes !)
		outputStream.write(iv);

		IvParameterSpec spec = new IvParameterSpec(iv);

		// Symmetric algorithm
		Cipher symmetricCipher = Cipher.getInstance(cipherAlgorithm);
		// A key whose length or algorithm does not suit the cipher is rejected here with
		// InvalidKeyException.
		symmetricCipher.init(Cipher.ENCRYPT_MODE, keyForEncryption, spec);

		// Create streams
		CipherOutputStream cos = new CipherOutputStream(outputStream,
				symmetricCipher);

		// Write to cipher output stream (will write in the outputStream
		// through symmetricCipher)
		cos.write(dataToEncrypt);

		// Closing the cipher stream writes the final padded block
		cos.close();

		// Done. The outputStream contains the IV and the encrypted message
		byte[] encryptedData = outputStream.toByteArray(); // The resulted
		// byte array

		outputStream.close();

		return encryptedData;
	}

	/**
	 * Decrypt data
	 *
	 * @param key secret key to use for decryption
	 * @param dataToDecrypt data to decrypt
	 * @return the decrypted bytes
	 * @throws java.io.IOException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 */
	public static byte[] decryptData(Key key, byte[] dataToDecrypt) throws IOException,
			NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidKeyException, InvalidAlgorithmParameterException
	{
		return decryptData(key, dataToDecrypt, defaultCipherAlgorithmForDocEncryption);
	}


	/**
	 * Decrypt data
	 *
	 * @param key secret key to use for decryption
	 * @param dataToDecrypt data to decrypt
	 * @param cipherAlgorithm cipher algorithm
	 * @return the decrypted bytes
	 * @throws java.io.IOException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 */
	public static byte[] decryptData(Key key, byte[] dataToDecrypt, String cipherAlgorithm) throws IOException,
			NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidKeyException, InvalidAlgorithmParameterException
	{
		// Expects the [IV][ciphertext] layout written by encryptData.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(dataToDecrypt);
		// Read the 16 first bytes (initialisation bytes)
		// This stream will not be decyphered, it is just used to temporarily
		// hold bytes to restore IV
		DataInputStream dis = new DataInputStream(inputStream);

		// Read the 16 initialisation bytes written by encryptData
		byte[] iv = new byte[16];
		// Input shorter than 16 bytes leaves the remaining IV bytes at zero.
		dis.read(iv);

		// ----- Reconstruction of the IV
		// There are 16 bytes in our case (which is 1 block equivalent to 128
		// bits)
		IvParameterSpec spec = new IvParameterSpec(iv);

		// Settings up the cipher
		Cipher cipher = Cipher.getInstance(cipherAlgorithm);
		cipher.init(Cipher.DECRYPT_MODE, key, spec);

		// Create in streams
		CipherInputStream cis = new CipherInputStream(dis, cipher);

		// Create out streams
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		// Read from cipher input stream and write to a byte array
		int theByte = 0;
		// The padding is removed when the stream reaches its end, so the result has the original
		// plaintext length.
		while ((theByte = cis.read()) != -1)
		{
			outputStream.write(theByte);
		}
		byte[] decryptedData = outputStream.toByteArray();

		// Clean up (CLOSE STREAMS !!)
		cis.close();
		outputStream.close();

		return decryptedData;
	}

	/**
	 * Creates the RSA key pair used by encryptSessionKey and decryptSessionKey.
	 */
	public static KeyPair generateKeyPair() throws NoSuchAlgorithmException
	{
		 KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
		 // A 2048-bit modulus can wrap at most 245 bytes with the default PKCS#1 padding.
		 keyPairGenerator.initialize(2048);
		 return keyPairGenerator.genKeyPair();

	}
}
