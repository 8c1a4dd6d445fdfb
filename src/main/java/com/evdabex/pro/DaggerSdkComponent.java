package com.evdabex.pro;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdabex.rest.AuthTokenStore;
import com.evdabex.rest.RestController;
import com.google.gson.Gson;

/**
 * Wires the SDK's object graph. KardiaSdk builds one on each initialize call.
 */
final class DaggerSdkComponent {
  public static ProAuthComponent.ProAuthComponentBuilder builder() {
    return new Builder();
  }

  /**
   * Collects the three modules. build() hands them to SdkComponent, which creates every provider
   * in its constructor.
   */
  private static final class Builder implements ProAuthComponent.ProAuthComponentBuilder {
    private KardiaEcgDatabase database;

    private Environment2 authModule;

    private R1.a_2 networkModule;

    @Override
    public ProAuthComponent build() {
      l9.d_2.a(database, KardiaEcgDatabase.class);
      l9.d_2.a(authModule, Environment2.class);
      l9.d_2.a(networkModule, R1.a_2.class);
      return new SdkComponent(networkModule, database, authModule);
    }

    @Override
    public Builder setNetworkModule(R1.a_2 networkModule) {
      this.networkModule = l9.d_2.b(networkModule);
      return this;
    }

    @Override
    public Builder setAuthModule(Environment2 authModule) {
      this.authModule = l9.d_2.b(authModule);
      return this;
    }

    @Override
    public Builder setDatabase(KardiaEcgDatabase database) {
      this.database = l9.d_2.b(database);
      return this;
    }
  }

  private static final class SdkComponent implements ProAuthComponent {
    private final SdkComponent sdkComponent = this;

    private l9.e_2<Context> contextProvider;

    private l9.e_2<KardiaEcgDatabase> databaseProvider;

    private l9.e_2<SharedPreferences> sharedPreferencesProvider;

    private l9.e_2<AuthTokenStore> authTokenStoreProvider;

    private l9.e_2<AuthApi> apiProvider;

    private l9.e_2<Gson> gsonProvider;

    private l9.e_2<Sc.a_2> loggingInterceptorProvider;

    private l9.e_2<Environment2> environmentProvider;

    private l9.e_2<RestService> restServiceProvider;

    private l9.e_2<RestController> restControllerProvider;

    private l9.e_2<TeamMemberRepository> teamMemberRepositoryProvider;

    private l9.e_2<EcgRepository> ecgRepositoryProvider;

    private SdkComponent(R1.a_2 networkModuleParam,
        KardiaEcgDatabase databaseParam, Environment2 authModuleParam) {

      initialize(networkModuleParam, databaseParam, authModuleParam);

    }

    /**
     * Order matters here. Each factory receives provider fields assigned on the lines above it, so
     * moving a line earlier would pass a still-null field.
     */
    private void initialize(final R1.a_2 networkModuleParam,
        final KardiaEcgDatabase databaseParam, final Environment2 authModuleParam) {
      this.contextProvider = R1.b_2.a(networkModuleParam);
      this.databaseProvider = l9.c_2.a(databaseParam);
      this.sharedPreferencesProvider = l9.a_2.a(SharedPreferencesProvider.create(contextProvider));
      this.authTokenStoreProvider = l9.a_2.a(AuthClientProvider.create(sharedPreferencesProvider));
      this.apiProvider = l9.a_2.a(AuthApiProvider.create(authTokenStoreProvider));
      this.gsonProvider = l9.a_2.a(GsonProviderFactory.getInstance());
      this.loggingInterceptorProvider = l9.a_2.a(LoggingInterceptorProviderFactory.getInstance());
      this.environmentProvider = l9.c_2.a(authModuleParam);
      this.restServiceProvider = l9.a_2.a(GsonRestServiceProvider.create(gsonProvider, apiProvider, loggingInterceptorProvider, environmentProvider));
      this.restControllerProvider = l9.a_2.a(WebServiceProvider.create(restServiceProvider));
      this.teamMemberRepositoryProvider = TeamMemberCacheProvider.create(authTokenStoreProvider, apiProvider, restControllerProvider, sharedPreferencesProvider, gsonProvider);
      this.ecgRepositoryProvider = l9.a_2.a(ProRepositoryProvider.create(contextProvider, databaseProvider, teamMemberRepositoryProvider, restControllerProvider));
    }

    /**
     * Fills the three KardiaSdk fields. The repository and rest controller come from their
     * providers, and the session comes from provideTeamMemberRepository.
     */
    private KardiaSdk injectKardiaSdk(KardiaSdk instance) {
      SdkInjector.injectRepository(instance, ecgRepositoryProvider.get());
      SdkInjector.injectRestService(instance, restControllerProvider.get());
      SdkInjector.injectSession(instance, provideTeamMemberRepository());
      return instance;
    }

    @Override
    public void inject(KardiaSdk kardiaSdk) {
      injectKardiaSdk(kardiaSdk);
    }

    /**
     * Calls the factory method directly with the current value of each provider, rather than going
     * through teamMemberRepositoryProvider.
     */
    public TeamMemberRepository provideTeamMemberRepository() {
      return TeamMemberCacheProvider.provideTeamMemberCache(authTokenStoreProvider.get(), apiProvider.get(), restControllerProvider.get(), sharedPreferencesProvider.get(), gsonProvider.get());
    }
  }
}
