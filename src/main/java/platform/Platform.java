package platform;

import javax.net.ssl.X509TrustManager;

import tls.trust.BasicTrustRootIndex;
import tls.trust.CertChainBuilder;
import tls.trust.CertChainCleaner;

/**
 * Access to platform-specific features. This platform cleans chains against the certificates that
 * the trust manager accepts as issuers.
 */
public class Platform {
  /**
   * A single shared instance, and get always returns it.
   */
  private static final Platform PLATFORM = new Platform();

  public static Platform get() {
    return PLATFORM;
  }

  public CertChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
    // getAcceptedIssuers is read once, when the cleaner is built, not on each later check.
    return new CertChainBuilder(new BasicTrustRootIndex(trustManager.getAcceptedIssuers()));
  }
}
