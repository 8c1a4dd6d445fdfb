package com.evdabex.rest;

/**
 * A in-memory version of a auth token store.
 * Note that this is not usually the best abstraction
 * but can be a technique to avoid excessive mocking IO
 */
public class InMemoryAuthTokenStore implements AuthTokenStore {

  /**
   * The token is kept only while this object lives. A null passed to the constructor starts the
   * store cleared.
   */
  private String token;

  public InMemoryAuthTokenStore(String token) {
    this.token = token;
  }

  /**
   * Stores the given token in memory
   *
   * @param token The Auth token
   */
  @Override
  public void setToken(String token) {
    this.token = token;
  }

  /**
   * retrieves the Auth token from memory
   *
   * @return the auth token string. null means clear
   */
  @Override
  public String getToken() {
    return token;
  }

  /**
   * Sets the token to null (clearing it)
   * Note that this will change the response of getToken to null
   */
  @Override
  public void clear() {
    // Same effect as setToken(null).
    token = null;
  }
}
