/*
 * Checks a host name against the subject alternative names of the session's first peer
 * certificate. IP literals are compared exactly, ignoring case, against IP entries. Other hosts go
 * through matchesPattern against DNS entries, which allows a single leading wildcard that may
 * cover only one label.
 */
package tls.trust;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import util.AddressUtil;

/**
 * Verifies hosts against the subject alternative names of the peer certificate.
 */
public final class StrictHostnameVerifier implements HostnameVerifier {

  /**
   * Shared instance; the private constructor prevents other instances from being created.
   */
  public static final StrictHostnameVerifier INSTANCE = new StrictHostnameVerifier();

  private StrictHostnameVerifier() {
  }

  /**
   * IP entries come first, then DNS names. The certificate's alternative names are parsed once for
   * each type.
   */
  public static List getSubjectAltNames(X509Certificate certificate) {
    List ips = altNamesOfType(certificate, 7);
    List dns = altNamesOfType(certificate, 2);
    List result = new ArrayList<>(ips.size() + dns.size());
    result.addAll(ips);
    result.addAll(dns);
    return result;
  }

  // type 2 is a DNS name, type 7 an IP address
  private static List altNamesOfType(X509Certificate certificate, int type) {
    // Entries with fewer than two elements, the wrong type or a null value are skipped. A parse
    // failure yields an empty list instead of an exception.
    List result = new ArrayList<>();
    try {
      Collection altNames = certificate.getSubjectAlternativeNames();
      if (altNames == null) {
        return Collections.emptyList();
      }
      for (Iterator iterator = altNames.iterator(); iterator.hasNext(); ) {
        List altName = (List) iterator.next();
        if (altName == null || altName.size() < 2) {
          continue;
        }
        Integer altNameType = (Integer) altName.get(0);
        if (altNameType == null || altNameType != type) {
          continue;
        }
        String altNameValue = (String) altName.get(1);
        if (altNameValue != null) {
          result.add(altNameValue);
        }
      }
      return result;
    } catch (CertificateParsingException e) {
      return Collections.emptyList();
    }
  }

  private boolean matchesDns(String host, X509Certificate certificate) {
    // The host is lowercased here and the pattern inside matchesPattern, so the DNS comparison
    // ignores case.
    String hostLowerCase = host.toLowerCase(Locale.US);

    List names = altNamesOfType(certificate, 2);
    for (int i = 0; i < names.size(); i++) {
      String altName = (String) names.get(i);

      if (matchesPattern(hostLowerCase, altName)) {
        return true;
      }
    }
    return false;
  }

  private boolean matchesIp(String host, X509Certificate certificate) {
    List ips = altNamesOfType(certificate, 7);

    for (int i = 0, size = ips.size(); i < size; ++i) {
      if (host.equalsIgnoreCase((String) ips.get(i))) {
        return true;
      }
    }
    return false;
  }

  public boolean verifyHost(String host, X509Certificate certificate) {
    if (AddressUtil.isIpAddress(host)) {
      return matchesIp(host, certificate);
    } else {
      return matchesDns(host, certificate);
    }
  }

  /**
   * Both names must be non-empty, must not start with a dot and must not end in "..". A trailing
   * dot is appended to each, so "example.com" and "example.com." compare equal.
   */
  public boolean matchesPattern(String src, String pattern) {
    if (src == null || src.length() == 0 || src.startsWith(".")
      || src.endsWith("..")) {

      return false;
    }

    if (pattern == null || pattern.length() == 0 || pattern.startsWith(".")
      || pattern.endsWith("..")) {

      return false;
    }

    if (!src.endsWith(".")) {
      src += ".";
    }
    if (!pattern.endsWith(".")) {
      pattern += ".";
    }
    pattern = pattern.toLowerCase(Locale.US);

    if (!pattern.contains("*")) {
      return src.equals(pattern);
    }
    // Only a single leading "*." wildcard is supported.
    if (!pattern.startsWith("*.") ||
      pattern.indexOf('*', 1) != -1) {

      return false;
    }

    // A host shorter than the pattern cannot fill the wildcard label.
    if (src.length() < pattern.length()) {
      return false;
    }
    // A bare "*" pattern, which becomes "*." at this point, is rejected.
    if ("*.".equals(pattern)) {
      return false;
    }
    String suffix = pattern.substring(1);
    if (!src.endsWith(suffix)) {
      return false;
    }
    // Example: for "a.example.com." and "*.example.com." the suffix starts at index 1 and no dot
    // precedes it, so the match succeeds. For "a.b.example.com." a dot is found at index 1, so it
    // fails.
    int suffixStartIndexInValue = src.length() - suffix.length();

    // The wildcard must not span more than one label.
    if (suffixStartIndexInValue > 0) {
      int lastDotBeforeSuffixIndex = src.lastIndexOf('.',
        suffixStartIndexInValue - 1);
      if (lastDotBeforeSuffixIndex != -1) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean verify(String host, SSLSession session) {
    try {
      Certificate[] certificates = session.getPeerCertificates();
      // The first peer certificate is taken as the leaf; an SSLException while reading the
      // certificates makes verification fail.
      X509Certificate x509 = (X509Certificate) certificates[0];
      return verifyHost(host, x509);
    } catch (SSLException e) {
      return false;
    }
  }
}
