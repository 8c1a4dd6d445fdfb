package com.evdabex.rest;

/**
 * A general interface for any system that might wish to store
 * an auth token between runs
 */
public interface AuthTokenStore {

  /**
   * Saved the given token to (some) permanent storage
   * @param token The Auth token
   */
  void setToken(String token);

  /**
   * retrieves the Auth token from permanent storage
   * @return the auth token string. null means clear
   */
  String getToken();

  /**
   * Sets the token to null (clearing it)
   * Note that this will change the response of getToken to null
   */
  void clear();
}
