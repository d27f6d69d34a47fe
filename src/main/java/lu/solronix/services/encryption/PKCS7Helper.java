package lu.solronix.services.encryption;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.KeyTransRecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.util.encoders.Base64;

/**
 * Static CMS/PKCS#7 helpers for signing, enveloping and PEM conversion, all run through the
 * BouncyCastle provider.
 */
public class PKCS7Helper
{

	/**
	 * Every method passes the provider by its name "BC", so they fail with NoSuchProviderException
	 * unless this registration has run. addProvider leaves an already installed provider in place.
	 */
	static
	{
		// To add BC, the provider named by SECURITY_PROVIDER
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Algo to use to encrypt data in a Cryptographic Message
	 * Syntax package
	 */
	public static final String ENCRYPTION_ALGO_AES256_CBC = CMSEnvelopedDataGenerator.AES256_CBC;

	/**
	 * Digest algo to use to sign a document in a Cryptographic Message
	 * Syntax package
	 */
	public static final String DIGEST_ALGO_SHA1 = CMSSignedDataGenerator.DIGEST_SHA1;

	/**
	 * Security provider to use (BC = BouncyCastle)
	 */
	public static final String SECURITY_PROVIDER = "BC";

	/**
	 * Beginning tag of a PKCS7 PEM structure, followed by a line break
	 */
	public static final String PEM_PKCS7_BEGIN_TAG = "-----BEGIN PKCS7-----\n";

	/**
	 * End tag of a PKCS7 PEM structure, preceded by a line break
	 */
	public static final String PEM_PKCS7_END_TAG = "\n-----END PKCS7-----";


	/**
	 *
	 * @param data the data that contains CMS to process
	 * @return certificate the Sender of the CMS DER Structure
	 * @throws java.security.NoSuchAlgorithmException,
	 *         java.security.NoSuchProviderException, CMSException,
	 *         CertStoreException
	 */
	public static Certificate getSenderCertificateFromSignedEnvelope(byte[] data)
			throws NoSuchAlgorithmException,
			NoSuchProviderException, CMSException, CertStoreException
	{
		// Extract every signatures from data
		CMSSignedData signature = new CMSSignedData(data);

		// extract only the first signature
		SignerInformation signer = (SignerInformation) signature.getSignerInfos().getSigners().iterator().next();
		CertStore cs = signature.getCertificatesAndCRLs("Collection", SECURITY_PROVIDER);

		// The signer's SID selects its certificate from those embedded in the structure. If none
		// is embedded, next() throws NoSuchElementException. The signature itself is not verified.
		Iterator iter = cs.getCertificates(signer.getSID()).iterator();
		return (X509Certificate) iter.next();
	}

	/**
	 *
	 * @param data the data that contains CMS to process
	 * @return collection of the recipient informations of the CMS DER Structure
	 * @throws org.bouncycastle.cms.CMSException
	 */
	public static Collection getRecipientCertificatesFromCryptedEnvelope(byte[] data)
			throws CMSException
	{
		// The returned collection holds recipient information entries taken from the envelope, not
		// X509Certificate objects.
		CMSEnvelopedData ced = new CMSEnvelopedData(data);

		return ced.getRecipientInfos().getRecipients();
	}

	/**
	 * Encrypt the given data using the specified encryption algorithm
	 *
	 * @param data the data to encrypt
	 * @param encryptionAlgorithm Algorithm to use for the encryption (defined in the PKCS package,
	 *                            another package can have the same name...)
	 * @param recipientCertificates Certificates of the recipients of the content
	 *
	 * @return the data crypted
	 * @throws java.security.NoSuchAlgorithmException, NoSuchProviderException, CMSException
	 * @throws java.io.IOException
	 */
	public static byte[] encrypt(byte[] data, String encryptionAlgorithm, List recipientCertificates)
			throws NoSuchAlgorithmException,
			NoSuchProviderException, CMSException,
			IOException
	{
		// Generating the "enveloppe": the content is crypted with the
		// symmetric algorithm, whose key is protected with the public key
		// of each recipient certificate
		CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();

		// Every list element must be an X509Certificate, otherwise ClassCastException is thrown.
		// Each recipient gets its own copy of the content key, wrapped with its public key.
		for (Iterator itCertificates = recipientCertificates
				.iterator(); itCertificates.hasNext();)
			gen.addKeyTransRecipient((X509Certificate) itCertificates.next());

		// No signature here, the goal is only to protect the content
		CMSEnvelopedData envData = gen.generate(new CMSProcessableByteArray(data), encryptionAlgorithm, SECURITY_PROVIDER);

		return envData.getEncoded();
	}

	/**
	 * Get the DER encoded data from PEM data.
	 *
	 * @param data data in PEM format
	 * @return content in DER format
	 *
	 * @throws java.io.IOException
	 */
	public static byte[] convertPEMtoDER(byte[] data)
			throws IOException
	{
		// The reader uses the platform default charset. The first PEM object must be a PKCS7
		// ContentInfo, otherwise the cast fails.
		PEMReader pemReader = new PEMReader(new InputStreamReader(
				new ByteArrayInputStream(data)));
		ContentInfo result = (ContentInfo) pemReader.readObject();

		return result.getDEREncoded();
	}

	/**
	 * Get the PEM encoded data
	 * @param data data in DER format
	 * @return content in PEM format, or null if the encoding failed
	 */
	public static byte[] convertDERtoPEM(byte[] data)
	{
		ByteArrayOutputStream out = null;
		try
		{

			out = new ByteArrayOutputStream();

			// attach the beginning tag
			out.write(PEM_PKCS7_BEGIN_TAG.getBytes());

			// Example: 300 input bytes encode to 400 characters, written as 6 lines of 63 plus a
			// last line of 22.
			byte[] encodedData = Base64.encode(data);

			// insert a line break every 63 characters
			int compt = 0;
			final int limitLineBreak = 63;
			for (int i = 0; i < encodedData.length; i++)
			{
				// The break is written before the next character, so the last encoded line never
				// ends with a break; the end tag supplies its own.
				if (compt == limitLineBreak)
				{
					// Different way to write a line break depending on your
					// system
					// you then might want to put a "\r\n" if you are on a
					// Windows system
					// or a "\r" if you are on an old MacOS system.
					out.write("\n".getBytes());

					// reset the counter...
					compt = 0;
				}
				compt++;

				out.write(encodedData[i]);

			}
			// attach the end tag of the Certification Header
			out.write(PEM_PKCS7_END_TAG.getBytes());

			return out.toByteArray();

		} catch (Exception e)
		{
			// Any failure is only printed and turns into a null return.
			System.out.println("Error while encoding PKCS7 content");
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Decrypt the data using a recipient private key
	 * @param data the PKCS#7 crypted data (in DER)
	 * @param certificate certificate to use for decryption
	 * @param recipientPrivateKey key to use for decryption
	 * @return the plain data, or null if the certificate is not a recipient
	 * @throws CMSException
	 * @throws java.security.NoSuchProviderException
	 */
	public static byte[] decrypt(byte[] data, X509Certificate certificate, PrivateKey recipientPrivateKey)
			throws CMSException, NoSuchProviderException
	{
		CMSEnvelopedData ced = new CMSEnvelopedData(data);

		Collection recipients = ced.getRecipientInfos().getRecipients();

		KeyTransRecipientInformation rinfo = null;
		for (Iterator itRecip = recipients.iterator(); itRecip.hasNext();)
		{
			KeyTransRecipientInformation tmp = (KeyTransRecipientInformation) itRecip.next();
			// The recipient is matched on serial number alone. Every entry must be key-transport
			// information, otherwise the cast fails.
			if (tmp.getRID().getSerialNumber().equals(certificate.getSerialNumber()))
			{
				rinfo = tmp;
				break;
			}
		}
		if (null == rinfo)
		{
			// No info about the certificate used for encryption
			return null;
		}


		// "BC" extracted from BouncyCastle
		// The getContent method actually decrypt the content
		// with the recipientPrivateKey
		return rinfo.getContent(recipientPrivateKey, SECURITY_PROVIDER);
	}

	/**
	 * Make a PKCS7 envelope and sign the content.
	 *
	 * @param data content to sign
	 * @param digestAlgorithm digest algorithm to use to sign
	 * @param senderCertificate certificate corresponding to the private
	 *        key to use for signature
	 * @param senderPrivateKey private key to use for signature
	 * @throws NoSuchAlgorithmException,
	 *         InvalidAlgorithmParameterException,
	 *         NoSuchProviderException, CertStoreException, CMSException,
	 *         IOException
	 */
	public static byte[] signWithAttachedContent(byte[] data, String digestAlgorithm, X509Certificate senderCertificate, PrivateKey senderPrivateKey)
			throws NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, NoSuchProviderException,
			CertStoreException, CMSException, IOException
	{
		/* Signature part */
		// No CRL bag (doesn't matter in this case)
		CMSSignedDataGenerator signGen = new CMSSignedDataGenerator();
		// The certificate must belong to senderPrivateKey, because its identifier is written as
		// the signer ID.
		signGen.addSigner(senderPrivateKey, senderCertificate, digestAlgorithm);

		// Adding a certificate in the encoded data
		// This certificate should be the certificate for the signature,
		// when we don't carry out the certificate in the PKCS7 structure,
		// we then have to specify explicitly which certificate was used to
		// make the
		// signature (because there is more than one certificate that can be
		// used for signature)
		ArrayList certList = new ArrayList();
		// The only embedded certificate is the sender's; getSenderCertificateFromSignedEnvelope
		// finds it again through the signer ID.
		certList.add(senderCertificate);
		CertStore certs = CertStore.getInstance("Collection", new CollectionCertStoreParameters(certList), SECURITY_PROVIDER);
		signGen.addCertificatesAndCRLs(certs);

		CMSProcessable content = new CMSProcessableByteArray(data);

		// Make the signature with the content in the structure (2nd param
		// is
		// true)
		CMSSignedData signedData = signGen.generate(content, true, SECURITY_PROVIDER);

		return signedData.getEncoded();
	}

	/**
	 * Unsign the content and get ONLY unsigned content
	 *
	 * @param data PKCS#7 data
	 * @return the plain data
	 * @throws org.bouncycastle.cms.CMSException
	 */
	public static byte[] unsign(byte[] data) throws CMSException
	{
		// The signature is not checked. The method works only on data that carries its content,
		// such as the output of signWithAttachedContent.
		CMSSignedData signature = new CMSSignedData(data);
		CMSProcessable sc = signature.getSignedContent();
		return (byte[]) sc.getContent();
	}
	
}
