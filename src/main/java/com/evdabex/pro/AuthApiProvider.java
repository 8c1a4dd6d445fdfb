package com.evdabex.pro;

import com.evdabex.rest.AuthTokenStore;

/**
 * This class is a factory for {@link AuthClient} singleton.
 * @see ProModule
 */
public final class AuthApiProvider implements l9.b_2<AuthClient> {
  private final ka.a_2<AuthTokenStore> clientProvider;

  public AuthApiProvider(ka.a_2<AuthTokenStore> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public AuthClient get() {
    // Every get() builds a new AuthClient around the token store from clientProvider.
    return provideAuthApi(clientProvider.get());
  }

  public static AuthClient provideAuthApi(AuthTokenStore authApi) {
    return l9.d_2.e(ProModule.provideTeamMemberApi(authApi));
  }

  public static AuthApiProvider create(ka.a_2<AuthTokenStore> clientProvider) {
    return new AuthApiProvider(clientProvider);
  }
}
