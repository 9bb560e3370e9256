package util;

import java.util.regex.Pattern;

/**
 * Tells IP address literals from host names, without any lookup.
 */
public final class AddressUtil {
  /**
   * Leading zeros are not accepted, so "01" or "010" fails as an octet.
   */
  private static final String OCTET = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";
  private static final Pattern IPV4 = Pattern.compile("(" + OCTET + "\\.){3}" + OCTET);
  // An IPv6 literal has at least one colon and otherwise only hex digits (and dots for an
  // embedded IPv4 tail).
  private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F]*:[0-9a-fA-F:.]*");

  private AddressUtil() {
  }

  public static boolean isIpAddress(String host) {
    return host != null && (IPV4.matcher(host).matches() || IPV6.matcher(host).matches());
  }
}
