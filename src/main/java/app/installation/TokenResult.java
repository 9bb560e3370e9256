package app.installation;

/**
 * Result of an auth token request: the token, when it expires, and how the request went.
 */
public abstract class TokenResult {

  /**
   * Each call returns a new builder; the expiration timestamp must be set before build.
   */
  public static TokenResult.Builder builder() {
    // TokenResultImpl supplies the concrete builder and the result it builds.
    return new TokenResultImpl.Builder();
  }

  public abstract String getToken();

  public abstract long getTokenExpirationTimestamp();

  public abstract ResponseCode getResponseCode();

  /**
   * Outcome of a token request.
   */
  public enum ResponseCode {
    OK,
    BAD_CONFIG
  }

  /**
   * Builder for {@link TokenResult}.
   */
  public abstract static class Builder {

    /**
     * Each setter returns the builder, so calls can be chained before build.
     */
    public abstract Builder setToken(String token);

    public abstract Builder setTokenExpirationTimestamp(long tokenExpirationTimestamp);

    public abstract Builder setResponseCode(TokenResult.ResponseCode responseCode);

    public abstract TokenResult build();

  }

}
