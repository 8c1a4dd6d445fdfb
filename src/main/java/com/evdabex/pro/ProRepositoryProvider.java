/*
 * Dagger factory for EcgRepository: each get call pulls a context, database, team member
 * repository and REST controller from four providers and passes them, in that order, to
 * ProModule.provideProRepository through the static provideProRepository.
 */
package com.evdabex.pro;

import android.content.Context;

import com.evdabex.rest.RestController;
import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * This class is a factory for {@link EcgRepository} singletons.
 * @see ProModule
 */
public final class ProRepositoryProvider implements Factory<EcgRepository> {
  /**
   * Providers are stored, not their values, so each get call queries all four afresh.
   */
  private final Provider<Context> contextProvider;

  private final Provider<KardiaEcgDatabase> databaseProvider;

  private final Provider<TeamMemberRepository> teamMemberCacheProvider;

  private final Provider<RestController> webServiceProvider;

  public ProRepositoryProvider(Provider<Context> contextProvider,
      Provider<KardiaEcgDatabase> databaseProvider,
      Provider<TeamMemberRepository> teamMemberCacheProvider,
      Provider<RestController> webServiceProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
    this.teamMemberCacheProvider = teamMemberCacheProvider;
    this.webServiceProvider = webServiceProvider;
  }

  @Override
  public EcgRepository get() {
    return provideProRepository(contextProvider.get(), databaseProvider.get(), teamMemberCacheProvider.get(), webServiceProvider.get());
  }

  /**
   * Static entry that just forwards to the constructor.
   */
  public static ProRepositoryProvider create(Provider<Context> contextProvider,
      Provider<KardiaEcgDatabase> databaseProvider,
      Provider<TeamMemberRepository> teamMemberCacheProvider,
      Provider<RestController> webServiceProvider) {
    return new ProRepositoryProvider(contextProvider, databaseProvider, teamMemberCacheProvider, webServiceProvider);
  }

  /**
   * Database and cache arrive as Object and are cast; an argument of another type throws
   * ClassCastException. A null result from the module throws NullPointerException.
   */
  public static EcgRepository provideProRepository(Context context, Object db, Object cache,
      RestController webService) {
    return Preconditions.checkNotNullFromProvides(ProModule.provideProRepository(context, (KardiaEcgDatabase) db, (TeamMemberRepository) cache, webService));
  }
}
