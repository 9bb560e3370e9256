/*
 * TokenResultImpl is the concrete TokenResult: a token string, an expiration timestamp and a
 * response code in final fields that only the nested Builder sets. The Builder refuses to build
 * until the timestamp is set, while token and response code may stay null. equals compares against
 * any TokenResult through its getters, and hashCode mixes the same three values.
 */
package app.installation;

/**
 * Immutable value implementation of {@link TokenResult}.
 */
final class TokenResultImpl extends TokenResult {

  private final String token;

  /**
   * Because this is a primitive long it can never be null here. The builder tracks "unset" with a
   * boxed Long instead.
   */
  private final long tokenExpirationTimestamp;

  private final TokenResult.ResponseCode responseCode;

  private TokenResultImpl(
      String token, long tokenExpirationTimestamp, TokenResult.ResponseCode responseCode) {
    this.token = token;
    this.tokenExpirationTimestamp = tokenExpirationTimestamp;
    this.responseCode = responseCode;
  }

  @Override
  public TokenResult.ResponseCode getResponseCode() {
    return responseCode;
  }

  @Override
  public String getToken() {
    return token;
  }

  @Override
  public long getTokenExpirationTimestamp() {
    return tokenExpirationTimestamp;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TokenResult) {
      TokenResult that = (TokenResult) o;
      // The timestamp is compared by value with ==, and the other two fields null-safely.
      return (token == null ? that.getToken() == null : token.equals(that.getToken()))
          && tokenExpirationTimestamp == that.getTokenExpirationTimestamp()
          && (responseCode == null
              ? that.getResponseCode() == null
              : responseCode.equals(that.getResponseCode()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = ((token == null ? 0 : token.hashCode()) ^ 1000003) * 1000003;
    // The long is folded into an int by XORing its high 32 bits into its low ones: 2^32 + 5 gives
    // (2^32 + 5) ^ 1, whose int cast is 4.
    long timestamp = tokenExpirationTimestamp;
    return (h ^ (int) (timestamp ^ timestamp >>> 32)) * 1000003
        ^ (responseCode == null ? 0 : responseCode.hashCode());
  }

  @Override
  public String toString() {
    return "TokenResult{token=" + token + ", tokenExpirationTimestamp=" + tokenExpirationTimestamp
        + ", responseCode=" + responseCode + "}";
  }

  /**
   * Builder for {@link TokenResultImpl}; the expiration timestamp is required.
   */
  static final class Builder extends TokenResult.Builder {

    private String token;

    /**
     * Boxed so that null means the setter was never called, which build checks.
     */
    private Long tokenExpirationTimestamp;

    private TokenResult.ResponseCode responseCode;

    @Override
    public TokenResult build() {
      // The names of unset required fields are gathered here, each with a leading space. With only
      // the timestamp missing, the message reads "Missing required properties:
      // tokenExpirationTimestamp".
      String missing = "";
      if (tokenExpirationTimestamp == null) {
        missing = missing + " tokenExpirationTimestamp";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing the timestamp here cannot hit null, because the check above has already thrown in
      // that case.
      return new TokenResultImpl(token, tokenExpirationTimestamp, responseCode);
    }

    @Override
    public TokenResult.Builder setResponseCode(TokenResult.ResponseCode responseCode) {
      this.responseCode = responseCode;
      return this;
    }

    @Override
    public TokenResult.Builder setToken(String token) {
      this.token = token;
      return this;
    }

    @Override
    public TokenResult.Builder setTokenExpirationTimestamp(long tokenExpirationTimestamp) {
      // The primitive argument is autoboxed, so after this call build sees it as set.
      this.tokenExpirationTimestamp = tokenExpirationTimestamp;
      return this;
    }

  }

}
