package tls.trust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

public class CertChainCleanerTest {
  // certs.pem: a leaf (example.com, *.example.com, 10.0.0.1, 2001:db8::1) issued by Inter, issued
  // by the self-signed Root; and A and B, which sign each other.
  static final X509Certificate LEAF, INTER, ROOT, A, B;

  static {
    // The indexes below follow the order of the certificates in certs.pem.
    try (InputStream in = CertChainCleanerTest.class.getResourceAsStream("certs.pem")) {
      X509Certificate[] c = CertificateFactory.getInstance("X.509").generateCertificates(in)
          .toArray(new X509Certificate[0]);
      LEAF = c[0];
      INTER = c[1];
      ROOT = c[2];
      A = c[3];
      B = c[4];
    } catch (Exception e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private static CertChainCleaner trusting(X509Certificate... trusted) throws Exception {
    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
    // Loading with null creates an empty store; setCertificateEntry fails on a store that was
    // never loaded.
    keyStore.load(null, null);
    for (X509Certificate cert : trusted) {
      // The alias is the subject name, so two trusted certificates with the same subject keep only
      // the last.
      keyStore.setCertificateEntry(cert.getSubjectX500Principal().getName(), cert);
    }
    TrustManagerFactory factory =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    factory.init(keyStore);
    // Assumes the first trust manager of the default algorithm is an X509TrustManager.
    return CertChainCleaner.forTrustManager((X509TrustManager) factory.getTrustManagers()[0]);
  }

  private static List clean(CertChainCleaner cleaner, X509Certificate... presented)
      throws SSLPeerUnverifiedException {
    // A mutable copy, since Arrays.asList gives a fixed-size list.
    return cleaner.clean(new ArrayList<>(Arrays.asList(presented)), "example.com");
  }

  private static String rejection(CertChainCleaner cleaner, X509Certificate... presented) {
    try {
      // fail throws an AssertionError, which this catch does not take, so an accepted chain fails
      // the test.
      fail("accepted " + clean(cleaner, presented));
    } catch (SSLPeerUnverifiedException expected) {
      return expected.getMessage();
    }
    // Not reached, because fail always throws; the compiler still needs a return.
    return null;
  }

  @Test
  public void ordersPresentedChainFromLeafToTrustedRoot() throws Exception {
    // Presented out of order; the result runs from leaf to root.
    assertEquals(Arrays.asList(LEAF, INTER, ROOT), clean(trusting(ROOT), LEAF, ROOT, INTER));
  }

  @Test
  public void trustedCertsEndTheChain() throws Exception {
    // A trusted leaf is listed once.
    assertEquals(Arrays.asList(ROOT), clean(trusting(ROOT), ROOT));
    // A trusted intermediate that was not presented is added and, with no issuer known, ends it.
    assertEquals(Arrays.asList(LEAF, INTER), clean(trusting(INTER), LEAF));
  }

  @Test
  public void rejectsUntrustedAndOverLongChains() throws Exception {
    // Only A is trusted, so no path from the leaf ends at a trusted certificate.
    assertTrue(rejection(trusting(A), LEAF, INTER, ROOT).startsWith("Failed to find a trusted"));
    // A and B issue each other, so the chain never reaches a self-signed root.
    assertTrue(rejection(trusting(A, B), A).startsWith("Certificate chain too long"));
  }
}
