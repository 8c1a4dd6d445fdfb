/*
 * Holds the credentials and ids that the request classes read at send time; all three start as
 * null until their setters are called.
 */
package app.request;

public class RequestContext {

  private String authToken = null;
  private String clientId = null;
  private String sessionId = null;

  public String getAuthHeader() {
    // A token "abc" yields "bearer abc"; with no token the header is null.
    return authToken != null ? "bearer " + authToken : null;
  }

  public String getClientId() {
    return clientId;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setAuthToken(final String authToken) {
    this.authToken = authToken;
  }

  public void setClientId(final String clientId) {
    this.clientId = clientId;
  }

  public void setSessionId(final String sessionId) {
    this.sessionId = sessionId;
  }
}
