/*
 * Dagger factory for TeamMemberRepository: get reads a token store, AuthClient, REST controller,
 * preferences and Gson from five providers and passes them to ProModule.provideTeamMemberCache.
 * Since that builds a new repository whose constructor starts a background load, each get call
 * also starts one.
 */
package com.evdabex.pro;

import android.content.SharedPreferences;

import com.evdabex.rest.AuthTokenStore;
import com.evdabex.rest.RestController;
import com.google.gson.Gson;
import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TeamMemberCacheProvider implements Factory<TeamMemberRepository> {
  /**
   * Values are fetched from the providers only when get is called.
   */
  private final Provider<AuthTokenStore> clientProvider;

  private final Provider<AuthClient> apiProvider;

  private final Provider<RestController> webServiceProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<Gson> gsonProvider;

  public TeamMemberCacheProvider(Provider<AuthTokenStore> clientProvider,
      Provider<AuthClient> apiProvider, Provider<RestController> webServiceProvider,
      Provider<SharedPreferences> prefsProvider, Provider<Gson> gsonProvider) {
    this.clientProvider = clientProvider;
    this.apiProvider = apiProvider;
    this.webServiceProvider = webServiceProvider;
    this.prefsProvider = prefsProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public TeamMemberRepository get() {
    return provideTeamMemberCache(clientProvider.get(), apiProvider.get(), webServiceProvider.get(), prefsProvider.get(), gsonProvider.get());
  }

  /**
   * Forwards all five providers to the constructor.
   */
  public static TeamMemberCacheProvider create(Provider<AuthTokenStore> clientProvider,
      Provider<AuthClient> apiProvider, Provider<RestController> webServiceProvider,
      Provider<SharedPreferences> prefsProvider, Provider<Gson> gsonProvider) {
    return new TeamMemberCacheProvider(clientProvider, apiProvider, webServiceProvider, prefsProvider, gsonProvider);
  }

  /**
   * api is typed Object and cast to AuthClient, so a wrong type throws ClassCastException; a null
   * repository from the module throws NullPointerException.
   */
  public static TeamMemberRepository provideTeamMemberCache(AuthTokenStore client, Object api,
      RestController webService, SharedPreferences prefs, Gson gson) {
    return Preconditions.checkNotNullFromProvides(ProModule.provideTeamMemberCache(client, (AuthClient) api, webService, prefs, gson));
  }
}
