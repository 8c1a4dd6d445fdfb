package com.evdabex.pro;

import android.content.SharedPreferences;

import com.evdabex.rest.AuthTokenStore;
import com.evdabex.rest.RestController;
import com.google.gson.Gson;

/**
 * Factory for TeamMemberRepository, resolving all five dependencies on each get().
 */
public final class TeamMemberCacheProvider implements l9.b_2<TeamMemberRepository> {
  private final ka.a_2<AuthTokenStore> clientProvider;

  private final ka.a_2<AuthClient> apiProvider;

  private final ka.a_2<RestController> webServiceProvider;

  private final ka.a_2<SharedPreferences> prefsProvider;

  private final ka.a_2<Gson> gsonProvider;

  public TeamMemberCacheProvider(ka.a_2<AuthTokenStore> clientProvider,
      ka.a_2<AuthClient> apiProvider, ka.a_2<RestController> webServiceProvider,
      ka.a_2<SharedPreferences> prefsProvider, ka.a_2<Gson> gsonProvider) {
    this.clientProvider = clientProvider;
    this.apiProvider = apiProvider;
    this.webServiceProvider = webServiceProvider;
    this.prefsProvider = prefsProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public TeamMemberRepository get() {
    // Every get() builds a new repository, which starts its own pair of background loads.
    return provideTeamMemberCache(clientProvider.get(), apiProvider.get(), webServiceProvider.get(), prefsProvider.get(), gsonProvider.get());
  }

  public static TeamMemberCacheProvider create(ka.a_2<AuthTokenStore> clientProvider,
      ka.a_2<AuthClient> apiProvider, ka.a_2<RestController> webServiceProvider,
      ka.a_2<SharedPreferences> prefsProvider, ka.a_2<Gson> gsonProvider) {
    return new TeamMemberCacheProvider(clientProvider, apiProvider, webServiceProvider, prefsProvider, gsonProvider);
  }

  /**
   * api is typed Object and cast to AuthClient, so any other type throws ClassCastException.
   */
  public static TeamMemberRepository provideTeamMemberCache(AuthTokenStore client, Object api,
      RestController webService, SharedPreferences prefs, Gson gson) {
    return l9.d_2.e(ProModule.provideTeamMemberCache(client, (AuthClient) api, webService, prefs, gson));
  }
}
