/*
 * Tests the TokenResult and InstallationResponse value classes built through their builders.
 * Equality and hash code compare every field, including the nested auth token, and TokenResult's
 * expiration timestamp is the only property its builder requires.
 */
package app.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class InstallationResponseTest {

  /**
   * Builds a complete OK token with a fixed expiration of 3600.
   */
  private static TokenResult token(String token) {
    return TokenResult.builder().setToken(token).setTokenExpirationTimestamp(3600L)
        .setResponseCode(TokenResult.ResponseCode.OK).build();
  }

  private static InstallationResponse response(TokenResult authToken) {
    return InstallationResponse.builder().setUri("projects/1/installations/f1").setFid("f1")
        .setRefreshToken("refresh").setAuthToken(authToken)
        .setResponseCode(InstallationResponse.ResponseCode.OK).build();
  }

  @Test
  public void responseCarriesTheAuthToken() {
    InstallationResponse response = response(token("auth"));
    assertEquals("auth", response.getAuthToken().getToken());
    assertEquals(3600L, response.getAuthToken().getTokenExpirationTimestamp());
    // Separately built responses with the same values are equal and share a hash code.
    assertEquals(response(token("auth")), response);
    assertEquals(response(token("auth")).hashCode(), response.hashCode());
    // Differing only in the nested token string makes the responses unequal.
    assertNotEquals(response(token("other")), response);
  }

  @Test
  public void tokenNeedsOnlyItsExpiration() {
    try {
      // A token without an expiration is rejected at build time, and the message names the missing
      // property.
      TokenResult.builder().setToken("auth").build();
      fail();
    } catch (IllegalStateException expected) {
      assertEquals("Missing required properties: tokenExpirationTimestamp", expected.getMessage());
    }
    // The token string itself is optional and stays null.
    TokenResult bare = TokenResult.builder().setTokenExpirationTimestamp(0L).build();
    assertNull(bare.getToken());
    assertEquals(bare, TokenResult.builder().setTokenExpirationTimestamp(0L).build());
    // InstallationResponse needs no properties, and unset fields read back as null.
    InstallationResponse empty = InstallationResponse.builder().build();
    assertNull(empty.getAuthToken());
    assertEquals(empty, InstallationResponse.builder().build());
    // An empty response differs from one whose only unset field is the auth token.
    assertNotEquals(empty, response(null));
  }
}
