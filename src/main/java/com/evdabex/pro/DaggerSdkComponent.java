/*
 * Builds the SDK's dependency graph by hand in the style of Dagger-generated code. A caller gets a
 * builder, sets the context holder, the environment and the database, and build() returns a
 * component whose initialize step chains providers in this order: context, shared preferences,
 * token store, auth client, REST service and controller, team member repository, and finally the
 * ECG repository. Most providers are wrapped in DoubleCheck, so each of those dependencies is
 * created on its first get() and reused for the life of that component. inject(KardiaSdk) copies
 * the finished objects into the SDK's fields through SdkInjector.
 */
package com.evdabex.pro;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdabex.rest.AuthTokenStore;
import com.evdabex.rest.RestController;
import com.google.gson.Gson;
import javax.inject.Provider;
import dagger.internal.Preconditions;
import dagger.internal.InstanceFactory;
import dagger.internal.DoubleCheck;
import okhttp3.logging.HttpLoggingInterceptor;
import context.ContextHolder;
import context.ContextFactory;

final class DaggerSdkComponent {
  public static ProAuthComponent.ProAuthComponentBuilder builder() {
    return new Builder();
  }

  /**
   * Each setter throws NullPointerException on null and returns the same builder, so the three
   * calls can come in any order.
   */
  private static final class Builder implements ProAuthComponent.ProAuthComponentBuilder {
    private KardiaEcgDatabase database;

    private Environment2 authModule;

    private ContextHolder networkModule;

    @Override
    public ProAuthComponent build() {
      // checkBuilderRequirement throws IllegalStateException naming the missing type, so a skipped
      // setter fails here and not later inside a provider.
      Preconditions.checkBuilderRequirement(database, KardiaEcgDatabase.class);
      Preconditions.checkBuilderRequirement(authModule, Environment2.class);
      Preconditions.checkBuilderRequirement(networkModule, ContextHolder.class);
      return new SdkComponent(networkModule, database, authModule);
    }

    @Override
    public Builder setNetworkModule(ContextHolder networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    @Override
    public Builder setAuthModule(Environment2 authModule) {
      this.authModule = Preconditions.checkNotNull(authModule);
      return this;
    }

    @Override
    public Builder setDatabase(KardiaEcgDatabase database) {
      this.database = Preconditions.checkNotNull(database);
      return this;
    }
  }

  private static final class SdkComponent implements ProAuthComponent {
    private final SdkComponent sdkComponent = this;

    private Provider<Context> contextProvider;

    private Provider<KardiaEcgDatabase> databaseProvider;

    private Provider<SharedPreferences> sharedPreferencesProvider;

    private Provider<AuthTokenStore> authTokenStoreProvider;

    private Provider<AuthClient> apiProvider;

    private Provider<Gson> gsonProvider;

    private Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

    private Provider<Environment2> environmentProvider;

    private Provider<RestService> restServiceProvider;

    private Provider<RestController> restControllerProvider;

    private Provider<TeamMemberRepository> teamMemberRepositoryProvider;

    private Provider<EcgRepository> ecgRepositoryProvider;

    private SdkComponent(ContextHolder networkModuleParam,
        KardiaEcgDatabase databaseParam, Environment2 authModuleParam) {

      initialize(networkModuleParam, databaseParam, authModuleParam);

    }

    private void initialize(final ContextHolder networkModuleParam,
        final KardiaEcgDatabase databaseParam, final Environment2 authModuleParam) {
      // This provider is not memoized: every get() calls ContextFactory.provideContext again with
      // the same holder.
      this.contextProvider = () -> ContextFactory.provideContext(networkModuleParam);
      this.databaseProvider = InstanceFactory.create(databaseParam);
      // Each create() captures the provider fields as they are at that moment, so these
      // assignments must stay in dependency order. Moving one above a provider it uses would
      // capture null.
      this.sharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesProvider.create(contextProvider));
      this.authTokenStoreProvider = DoubleCheck.provider(AuthClientProvider.create(sharedPreferencesProvider));
      this.apiProvider = DoubleCheck.provider(AuthApiProvider.create(authTokenStoreProvider));
      this.gsonProvider = DoubleCheck.provider(GsonProvider.getInstance());
      this.loggingInterceptorProvider = DoubleCheck.provider(LoggingInterceptorProvider.getInstance());
      this.environmentProvider = InstanceFactory.create(authModuleParam);
      this.restServiceProvider = DoubleCheck.provider(GsonRestServiceProvider.create(gsonProvider, apiProvider, loggingInterceptorProvider, environmentProvider));
      this.restControllerProvider = DoubleCheck.provider(WebServiceProvider.create(restServiceProvider));
      // This provider is not wrapped in DoubleCheck, so this component does not cache the results
      // of repeated get() calls on it.
      this.teamMemberRepositoryProvider = TeamMemberCacheProvider.create(authTokenStoreProvider, apiProvider, restControllerProvider, sharedPreferencesProvider, gsonProvider);
      this.ecgRepositoryProvider = DoubleCheck.provider(ProRepositoryProvider.create(contextProvider, databaseProvider, teamMemberRepositoryProvider, restControllerProvider));
    }

    private KardiaSdk injectKardiaSdk(KardiaSdk instance) {
      SdkInjector.injectRepository(instance, ecgRepositoryProvider.get());
      // restControllerProvider is memoized, so this is the same controller instance that any other
      // get() on it within this component returns.
      SdkInjector.injectRestService(instance, restControllerProvider.get());
      SdkInjector.injectSession(instance, provideTeamMemberRepository());
      return instance;
    }

    @Override
    public void inject(KardiaSdk kardiaSdk) {
      injectKardiaSdk(kardiaSdk);
    }

    /**
     * Calls provideTeamMemberCache directly with the memoized token store, auth client,
     * controller, preferences and Gson. Nothing here caches the result.
     */
    public TeamMemberRepository provideTeamMemberRepository() {
      return TeamMemberCacheProvider.provideTeamMemberCache(authTokenStoreProvider.get(), apiProvider.get(), restControllerProvider.get(), sharedPreferencesProvider.get(), gsonProvider.get());
    }
  }
}
