package tls.trust;

import java.security.cert.X509Certificate;

/**
 * An index of trusted root certificates.
 */
public interface TrustRootIndex {
  /**
   * Returns the trusted certificate that issued and signed {@code cert}, or null if none did.
   */
  X509Certificate findByIssuerAndSignature(X509Certificate cert);
}
