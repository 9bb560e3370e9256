/*
 * Indexes trusted certificates by their subject principal, so a certificate's issuer name selects
 * the candidate signers. findByIssuerAndSignature then returns the first candidate whose public
 * key verifies the signature. Equality and the hash code both derive from the map alone.
 */
package tls.trust;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * A simple index of trusted certificates that have been loaded into memory.
 */
public final class BasicTrustRootIndex implements TrustRootIndex {
  /**
   * Maps each subject principal to an insertion-ordered set, so several trusted certificates may
   * share one subject.
   */
  private final Map certsBySubject = new LinkedHashMap<>();

  /**
   * Certificates that are equal to one already added collapse into a single entry of the set.
   */
  public BasicTrustRootIndex(X509Certificate... trustedCerts) {
    for (X509Certificate certificate : trustedCerts) {
      X500Principal subject = certificate.getSubjectX500Principal();
      Set subjectCerts = (Set<X509Certificate>) certsBySubject.get(subject);
      if (subjectCerts == null) {
        subjectCerts = new LinkedHashSet<X509Certificate>(1);
        certsBySubject.put(subject, subjectCerts);
      }
      subjectCerts.add(certificate);
    }
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    return other instanceof BasicTrustRootIndex
      && ((BasicTrustRootIndex) other).certsBySubject.equals(this.certsBySubject);
  }

  /**
   * Returns null when no subject matches the issuer name or when no candidate's key verifies the
   * signature. Any exception from verify counts as a mismatch, and the search moves on to the next
   * candidate.
   */
  @Override
  public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
    X500Principal subject = cert.getIssuerX500Principal();
    Set subjectCerts = (Set<X509Certificate>) certsBySubject.get(subject);
    if (subjectCerts == null) {
      return null;
    }
    for (X509Certificate trustedCert : (Set<X509Certificate>) subjectCerts) {
      PublicKey publicKey = trustedCert.getPublicKey();
      try {
        cert.verify(publicKey);
        return trustedCert;
      } catch (Exception ignored) {
      }
    }
    return null;
  }

  @Override
  public int hashCode() {
    return certsBySubject.hashCode();
  }
}
