package tls.trust;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * A CertChainCleaner that uses the certificates in the given trust root index to
 * construct a certificate chain from the leaf cert to a trusted root. Given a
 * chain with certs A, B and C, this class builds the chain if each of A, B and C
 * is signed by the following cert.
 */
public final class CertChainBuilder extends CertChainCleaner {
  private final TrustRootIndex trustIndex;

  public CertChainBuilder(TrustRootIndex trustIndex) {
    this.trustIndex = trustIndex;
  }

  private boolean isSignedBy(X509Certificate certificate,
                             X509Certificate signingCert) {
    // The name check comes first. Any verification error counts as not signed.
    if (!certificate.getIssuerDN().equals(signingCert.getSubjectDN())) {
      return false;
    }

    try {
      certificate.verify(signingCert.getPublicKey());
      return true;
    } catch (GeneralSecurityException e) {
      return false;
    }
  }

  @Override
  public List clean(List chain, String hostname) throws SSLPeerUnverifiedException {
    Deque queue = new ArrayDeque<>(chain);
    List result = new ArrayList<>();
    // The leaf stays first. An empty chain makes removeFirst throw NoSuchElementException.
    result.add(queue.removeFirst());
    int count = 0;
    boolean foundTrustedCert = false;

    int stopIndex = count++;
    // stopIndex runs 0 to 8, so there are at most nine rounds of one added cert each. Longer
    // chains throw.
    while (stopIndex < 9) {
      X509Certificate last = (X509Certificate) result.get(result.size() - 1);
      X509Certificate trustedCert = trustIndex
        .findByIssuerAndSignature(last);

      if (trustedCert != null) {
        // Only skipped when the chain is just the leaf and the leaf is that trusted cert, so it is
        // never listed twice.
        if (result.size() > 1 || !last.equals(trustedCert)) {
          result.add(trustedCert);
        }

        // A self-signed trusted cert ends the chain.
        if (isSignedBy(trustedCert, trustedCert)) {
          return result;
        }

        // A trusted cert that isn't self-signed doesn't end the chain. Its issuer is still sought
        // in the index and among the presented certs, and if neither has it the chain so far is
        // accepted.
        foundTrustedCert = true;
      } else {

        Iterator iterator = queue.iterator();
        boolean found = false;
        while (iterator.hasNext()) {
          X509Certificate signingCert = (X509Certificate) iterator.next();
          if (isSignedBy(last, signingCert)) {
            iterator.remove();
            result.add(signingCert);
            found = true;
            break;
          }
        }

        if (!found) {
          if (foundTrustedCert) {
            return result;
          }
          throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + last);
        }
      }
      stopIndex = count++;
    }

    throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    return other instanceof CertChainBuilder
      && ((CertChainBuilder) other).trustIndex.equals(this.trustIndex);
  }

  @Override
  public int hashCode() {
    return trustIndex.hashCode();
  }

}
