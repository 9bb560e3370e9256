/*
 * InstallationResponseImpl is the concrete InstallationResponse: five final fields, set once by a
 * private constructor that only the nested Builder calls. Builder collects values through chained
 * setters and passes them to that constructor in build. equals and hashCode are derived from all
 * five fields, so equal contents give equal hashes.
 */
package app.installation;

/**
 * Immutable value implementation of {@link InstallationResponse}.
 */
final class InstallationResponseImpl extends InstallationResponse {

  private final String uri;

  private final String fid;

  private final String refreshToken;

  private final TokenResult authToken;

  private final InstallationResponse.ResponseCode responseCode;

  /**
   * No validation happens here, so any field may be null, as when its setter was never called.
   */
  private InstallationResponseImpl(
      String uri,
      String fid,
      String refreshToken,
      TokenResult authToken,
      InstallationResponse.ResponseCode responseCode) {
    this.uri = uri;
    this.fid = fid;
    this.refreshToken = refreshToken;
    this.authToken = authToken;
    this.responseCode = responseCode;
  }

  @Override
  public TokenResult getAuthToken() {
    return authToken;
  }

  @Override
  public String getFid() {
    return fid;
  }

  @Override
  public String getRefreshToken() {
    return refreshToken;
  }

  @Override
  public InstallationResponse.ResponseCode getResponseCode() {
    return responseCode;
  }

  @Override
  public String getUri() {
    return uri;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any InstallationResponse implementation can be equal, because the other side is read through
    // its getters. Each field is compared null-safely, so two nulls match and null against a value
    // does not.
    if (o instanceof InstallationResponse) {
      InstallationResponse that = (InstallationResponse) o;
      return (uri == null ? that.getUri() == null : uri.equals(that.getUri()))
          && (fid == null ? that.getFid() == null : fid.equals(that.getFid()))
          && (refreshToken == null
              ? that.getRefreshToken() == null
              : refreshToken.equals(that.getRefreshToken()))
          && (authToken == null
              ? that.getAuthToken() == null
              : authToken.equals(that.getAuthToken()))
          && (responseCode == null
              ? that.getResponseCode() == null
              : responseCode.equals(that.getResponseCode()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field's hash is XORed into the running value, which is then multiplied by 1000003, with
    // int overflow wrapping. A null field contributes 0, and the response code is XORed in last
    // without a final multiply.
    int h = ((uri == null ? 0 : uri.hashCode()) ^ 1000003) * 1000003;
    h = (h ^ (fid == null ? 0 : fid.hashCode())) * 1000003;
    h = (h ^ (refreshToken == null ? 0 : refreshToken.hashCode())) * 1000003;
    h = (h ^ (authToken == null ? 0 : authToken.hashCode())) * 1000003;
    return h ^ (responseCode == null ? 0 : responseCode.hashCode());
  }

  @Override
  public String toString() {
    return "InstallationResponse{uri=" + uri + ", fid=" + fid + ", refreshToken=" + refreshToken
        + ", authToken=" + authToken + ", responseCode=" + responseCode + "}";
  }

  /**
   * Builder for {@link InstallationResponseImpl}.
   */
  static final class Builder extends InstallationResponse.Builder {

    /**
     * All builder fields start null, and none is required.
     */
    private String uri;

    private String fid;

    private String refreshToken;

    private TokenResult authToken;

    private InstallationResponse.ResponseCode responseCode;

    @Override
    public InstallationResponse build() {
      // build copies the builder's current values, so one builder can build several instances, and
      // later setter calls leave instances already built unchanged.
      return new InstallationResponseImpl(uri, fid, refreshToken, authToken, responseCode);
    }

    @Override
    public InstallationResponse.Builder setAuthToken(TokenResult authToken) {
      this.authToken = authToken;
      return this;
    }

    @Override
    public InstallationResponse.Builder setFid(String fid) {
      this.fid = fid;
      return this;
    }

    @Override
    public InstallationResponse.Builder setRefreshToken(String refreshToken) {
      this.refreshToken = refreshToken;
      return this;
    }

    @Override
    public InstallationResponse.Builder setResponseCode(
        InstallationResponse.ResponseCode responseCode) {
      this.responseCode = responseCode;
      return this;
    }

    @Override
    public InstallationResponse.Builder setUri(String uri) {
      // Calling a setter again overwrites the earlier value, and returning this lets the calls
      // chain.
      this.uri = uri;
      return this;
    }

  }

}
