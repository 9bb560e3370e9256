/*
 * Tests StrictHostnameVerifier at three levels: verify against a session's peer certificates,
 * verifyHost against a certificate's subject alternative names, and matchesPattern on a single
 * name and pattern. The certificates are CertChainCleanerTest's static fields, which that class
 * loads from certs.pem.
 */
package tls.trust;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.junit.Test;

public class StrictHostnameVerifierTest {
  private static final StrictHostnameVerifier VERIFIER = StrictHostnameVerifier.INSTANCE;

  /**
   * The proxy answers every SSLSession method with the given object, or throws it when it is an
   * exception, so getPeerCertificates yields the array or fails.
   */
  private static SSLSession session(Object peerCertificates) {
    return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(),
        new Class<?>[] {SSLSession.class}, (proxy, method, args) -> {
          if (peerCertificates instanceof Exception) {
            throw (Exception) peerCertificates;
          }
          return peerCertificates;
        });
  }

  @Test
  public void verifiesHostAgainstTheLeafOfTheSession() {
    SSLSession session =
        session(new Certificate[] {CertChainCleanerTest.LEAF, CertChainCleanerTest.INTER});
    assertTrue(VERIFIER.verify("www.example.com", session));
    assertFalse(VERIFIER.verify("example.org", session));
    // A session whose certificate lookup throws gives false instead of propagating the exception.
    assertFalse(VERIFIER.verify("example.com", session(new SSLPeerUnverifiedException("none"))));
  }

  @Test
  public void matchesDnsNamesAndIpAddresses() {
    // The IPv6 entry is read back as the security provider writes it ("2001:db8::1" or
    // "2001:db8:0:0:0:0:0:1"); the match is textual.
    String ipv6 = (String) StrictHostnameVerifier.getSubjectAltNames(CertChainCleanerTest.LEAF)
        .get(1);
    for (String host : new String[] {"Example.COM", "example.com.", "a.example.com", "10.0.0.1",
        ipv6}) {
      assertTrue(host, VERIFIER.verifyHost(host, CertChainCleanerTest.LEAF));
    }
    // Another address, a wildcard over two labels, and the subject's name (never consulted).
    for (String host : new String[] {"10.0.0.2", "a.b.example.com", "Leaf"}) {
      assertFalse(host, VERIFIER.verifyHost(host, CertChainCleanerTest.LEAF));
    }
    // A certificate without alternative names matches nothing.
    assertFalse(VERIFIER.verifyHost("example.com", CertChainCleanerTest.INTER));
  }

  @Test
  public void wildcardCoversExactlyOneLeadingLabel() {
    // Letter case in the pattern is ignored.
    assertTrue(VERIFIER.matchesPattern("www.example.com", "*.EXAMPLE.com"));
    // In order: a wildcard needs a label to cover, a bare star, a partial-label wildcard, two
    // wildcards, a leading dot, and a doubled trailing dot.
    String[][] rejected = {
        {"example.com", "*.example.com"}, {"com", "*"}, {"www.example.com", "w*.example.com"},
        {"a.b.com", "*.*.com"}, {"www.example.com", ".example.com"},
        {"example.com..", "example.com"}};
    for (String[] pair : rejected) {
      assertFalse(pair[0] + " ~ " + pair[1], VERIFIER.matchesPattern(pair[0], pair[1]));
    }
  }
}
