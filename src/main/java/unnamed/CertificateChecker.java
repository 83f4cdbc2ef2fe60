/*
 * Declares one lookup from an X509 certificate to a trusted X509 certificate.
 */
package unnamed;

import java.security.cert.X509Certificate;

public interface CertificateChecker {
    X509Certificate findTrustedCertificate(X509Certificate certificate);
}
