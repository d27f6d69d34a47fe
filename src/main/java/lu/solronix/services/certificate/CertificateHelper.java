/*
 * Static helpers for X.509 certificates: reading one from a file, taking its SHA-1 fingerprint
 * over the DER encoding, giving the issuer name, and listing the URLs in its CRL distribution
 * points extension. The CRL lookup branches on the concrete certificate class, using the JDK's
 * internal classes for one and Bouncy Castle ASN.1 parsing for the other, and wraps parsing
 * failures in CRLException. main chains these calls on one file and prints the results.
 */
package lu.solronix.services.certificate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.X509CertificateObject;

import sun.security.x509.CRLDistributionPointsExtension;
import sun.security.x509.DistributionPoint;
import sun.security.x509.GeneralName;
import sun.security.x509.X509CertImpl;

/**
 * Helper pour travailler sur les objets de type Certificate.
 */
public class CertificateHelper {
	public static final String CERTIFICAT_FORMAT = "X.509";
	public static final String FINGERPRINT_HASH_ALGO = "SHA-1";

	/**
	 * Hashes the full DER encoding, so the result is 20 bytes; any change to the encoded
	 * certificate changes it.
	 */
	public static byte[] getFingerprint(X509Certificate cert) throws NoSuchAlgorithmException,
			CertificateEncodingException {
		MessageDigest md = MessageDigest.getInstance(FINGERPRINT_HASH_ALGO);
		byte[] der = cert.getEncoded();
		md.update(der);
		return md.digest();
	}

	public static String getFingerprintAsString(X509Certificate cert) throws NoSuchAlgorithmException,
			CertificateEncodingException {
		byte[] digest = getFingerprint(cert);
		return DefaultFingerprintFormatter.format(digest);
	}

	public static String getIssuer(X509Certificate cert) {
		// Returns the toString of the issuer Principal, so the text layout is whatever that
		// Principal class produces.
		return cert.getIssuerDN().toString();
	}

	/**
	 * Cette methode retourne une liste des adresses URL contenu dans le champ crlDistributionPoints du certificat.
	 * 
	 * @param certificate
	 * @return List<String> la liste des adresses URL contenu dans le champ crlDistributionPoints.
	 */
	public static List<String> getCrlUrlStringList(X509Certificate certificate) throws CRLException {
		List<String> crlURLStringList = new ArrayList<String>();

		if (null == certificate) { // no certificate: empty list
			return crlURLStringList;
		}

		// Sun X509CertImpl implementation
		if (certificate instanceof X509CertImpl) {
			X509CertImpl certificateImpl = (X509CertImpl) certificate;
			CRLDistributionPointsExtension crlDistributionPointsExtension = certificateImpl
					.getCRLDistributionPointsExtension();
			if (crlDistributionPointsExtension != null) {
				try {
					@SuppressWarnings("unchecked")
					List<DistributionPoint> distributionPoints = (List<DistributionPoint>) crlDistributionPointsExtension
							.get("points");
					for (DistributionPoint distributionPoint : distributionPoints) {
						List<GeneralName> arrGeneralName = distributionPoint.getFullName().names();
						for (GeneralName generalName : arrGeneralName) {
							String generalNameString = generalName.toString();
							if (generalNameString.startsWith("URIName: ")) {
								String crlURLString = generalNameString.substring(9);
								crlURLStringList.add(crlURLString);
							}
						}
					}
				} catch (Exception ex) {
					throw new CRLException(ex);
				}
			}
		} else if (certificate instanceof X509CertificateObject) {
			// bouncy castle implementation
			X509CertificateObject certificateObject = (X509CertificateObject) certificate;
			// The value comes wrapped in a DER OCTET STRING, so the first readObject unwraps it
			// and the second parses the distribution points sequence inside.
			byte[] bytes = certificateObject.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
			if (null == bytes)
				throw new CRLException("CRLDistributionPoints not found");

			try {
				// read cdp
				ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(bytes));
				ASN1OctetString octs = (ASN1OctetString) aIn.readObject();
				aIn = new ASN1InputStream(new ByteArrayInputStream(octs.getOctets()));
				DERObject derObject = aIn.readObject();
				CRLDistPoint crldp = new CRLDistPoint((ASN1Sequence) derObject);
				org.bouncycastle.asn1.x509.DistributionPoint[] dps = crldp.getDistributionPoints();
				for (int i = 0; i < dps.length; i++) {
					org.bouncycastle.asn1.x509.DistributionPoint dp = dps[i];
					DistributionPointName name = dp.getDistributionPoint();
					// The cast expects a full name; a relative name or an absent point name fails
					// here and ends as CRLException.
					GeneralNames names = (GeneralNames) name.getName();
					org.bouncycastle.asn1.x509.GeneralName[] gns = names.getNames();
					for (int j = 0; j < gns.length; j++) {
						org.bouncycastle.asn1.x509.GeneralName gn = gns[j];
						// keep only URI names
						if (gn.getTagNo() == org.bouncycastle.asn1.x509.GeneralName.uniformResourceIdentifier) {
							try {
								// Only a URISyntaxException skips the entry; a URI that cannot
								// become a URL reaches the outer catch and abandons the whole
								// list.
								URI uri = new URI(((DERString) gn.getName()).getString());
								URL urlFromURI = uri.toURL();
								String crlURLString = urlFromURI.toString();
								crlURLStringList.add(crlURLString);
							} catch (URISyntaxException urisEe) {
								// invalid URI: skipped
							}
						}
					}
				}

			} catch (Exception ex) {
				throw new CRLException("Error retrieving CRL Distribution points ", ex);
			}
		} else {
			throw new CRLException("Missing security Provider to manage object of type:"
					+ certificate.getClass().getName());
		}
		return crlURLStringList;
	}

	/**
	 * Reads one certificate from the file; on any failure the stack trace is printed and null is
	 * returned, so callers must check for null.
	 */
	public static X509Certificate readCertifFile(File file) {
		X509Certificate cert = null;
		try {
			InputStream inStream = new FileInputStream(file);
			try {
				CertificateFactory cf = CertificateFactory.getInstance(CERTIFICAT_FORMAT);
				cert = (X509Certificate)cf.generateCertificate(inStream);
			} finally {
				inStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cert;
	}

	/**
	 * Reads a certificate from a fixed local path and prints its fingerprint, issuer and CRL URLs;
	 * a null certificate from a failed read ends in the catch below.
	 */
	public static void main(String[] args) {
		File file = new File("C:\\Documents and Settings\\user\\Desktop\\B00000080.cer");
		X509Certificate certif = CertificateHelper.readCertifFile(file);

		try {
			System.out.println("Certificat lu du fichier: " + file.toString());
			System.out.println("FingerPrint:" + CertificateHelper.getFingerprintAsString(certif));
			System.out.println("Issuer:" + CertificateHelper.getIssuer(certif));
			System.out.println("CRL URLS:" + CertificateHelper.getCrlUrlStringList(certif));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
