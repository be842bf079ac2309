package com.brilerel.XboxOneController.remote.connection;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CryptoExtensions {

    // The console's certificate from the discovery response (X.509, DER)
    public static X509Certificate deserializeCertificate(byte[] certificateBytes) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certificateBytes));
        } catch (CertificateException e) {
            throw new IllegalArgumentException("Invalid console certificate", e);
        }
    }

    // The console's Live ID is the common name of the certificate's subject
    public static String getLiveId(X509Certificate certificate) {
        for (String part : certificate.getSubjectX500Principal().getName().split(",")) {
            if (part.trim().startsWith("CN=")) {
                return part.trim().substring(3);
            }
        }
        return null;
    }
}
