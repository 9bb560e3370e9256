/*
 * InstallationResponse is an abstract value holding the result of an installation request: a URI,
 * a fid, a refresh token, an auth token and a response code. Callers get instances only through
 * builder(), whose setters chain and whose build call returns the finished value.
 */
package app.installation;

/**
 * Response of an installation request.
 */
public abstract class InstallationResponse {

  /**
   * Each call returns a new builder whose fields all start null, and build checks none of them.
   */
  public static InstallationResponse.Builder builder() {
    return new InstallationResponseImpl.Builder();
  }

  public abstract String getUri();

  public abstract String getFid();

  public abstract String getRefreshToken();

  public abstract TokenResult getAuthToken();

  public abstract ResponseCode getResponseCode();

  /**
   * Outcome of an installation request.
   */
  public enum ResponseCode {
    OK,
    BAD_CONFIG
  }

  /**
   * Builder for {@link InstallationResponse}.
   */
  public abstract static class Builder {

    public abstract Builder setUri(String uri);

    public abstract Builder setFid(String fid);

    public abstract Builder setRefreshToken(String refreshToken);

    public abstract Builder setAuthToken(TokenResult authToken);

    public abstract Builder setResponseCode(InstallationResponse.ResponseCode responseCode);

    public abstract InstallationResponse build();

  }

}
