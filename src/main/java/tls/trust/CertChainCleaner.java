package tls.trust;

import platform.Platform;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

/**
 * Given a chain of certificates, this produces an ordered chain that leads to a
 * trusted certificate.
 */
public abstract class CertChainCleaner {
  /**
   * Which cleaner is returned, and how it uses the trust manager, is decided by the current
   * Platform.
   */
  public static CertChainCleaner forTrustManager(X509TrustManager trustManager) {
    return Platform.get().buildCertificateChainCleaner(trustManager);
  }

  /**
   * Returns a cleaned chain for {@code chain}. The returned list is ordered from the
   * leaf certificate toward a trusted certificate. If no trusted certificate was found an
   * exception is thrown.
   *
   * @param chain     the original loose chain
   * @param hostname host name
   * @return clean chain
   * @throws SSLPeerUnverifiedException if the cert can't be verified
   */
  public abstract List clean(List chain, String hostname)
    throws SSLPeerUnverifiedException;
}
