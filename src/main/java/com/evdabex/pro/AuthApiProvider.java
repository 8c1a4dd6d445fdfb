/*
 * Dagger factory for AuthClient: each get reads the AuthTokenStore from its provider and hands it
 * to ProModule.provideTeamMemberApi.
 */
package com.evdabex.pro;

import com.evdabex.rest.AuthTokenStore;
import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * This class is a factory for {@link AuthClient} singleton.
 * @see ProModule
 */
public final class AuthApiProvider implements Factory<AuthClient> {
  /**
   * Queried on every get call.
   */
  private final Provider<AuthTokenStore> clientProvider;

  public AuthApiProvider(Provider<AuthTokenStore> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public AuthClient get() {
    return provideAuthApi(clientProvider.get());
  }

  public static AuthClient provideAuthApi(AuthTokenStore authApi) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so
    // callers never receive null.
    return Preconditions.checkNotNullFromProvides(ProModule.provideTeamMemberApi(authApi));
  }

  public static AuthApiProvider create(Provider<AuthTokenStore> clientProvider) {
    return new AuthApiProvider(clientProvider);
  }
}
