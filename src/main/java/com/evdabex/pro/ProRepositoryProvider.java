package com.evdabex.pro;

import android.content.Context;

import com.evdabex.rest.RestController;

/**
 * This class is a factory for {@link EcgRepository} singletons.
 * @see ProModule
 */
public final class ProRepositoryProvider implements l9.b_2<EcgRepository> {
  private final ka.a_2<Context> contextProvider;

  private final ka.a_2<KardiaEcgDatabase> databaseProvider;

  private final ka.a_2<TeamMemberRepository> teamMemberCacheProvider;

  private final ka.a_2<RestController> webServiceProvider;

  public ProRepositoryProvider(ka.a_2<Context> contextProvider,
      ka.a_2<KardiaEcgDatabase> databaseProvider,
      ka.a_2<TeamMemberRepository> teamMemberCacheProvider,
      ka.a_2<RestController> webServiceProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
    this.teamMemberCacheProvider = teamMemberCacheProvider;
    this.webServiceProvider = webServiceProvider;
  }

  @Override
  public EcgRepository get() {
    // Every get() resolves all four dependencies and builds a new EcgRepository.
    return provideProRepository(contextProvider.get(), databaseProvider.get(), teamMemberCacheProvider.get(), webServiceProvider.get());
  }

  public static ProRepositoryProvider create(ka.a_2<Context> contextProvider,
      ka.a_2<KardiaEcgDatabase> databaseProvider,
      ka.a_2<TeamMemberRepository> teamMemberCacheProvider,
      ka.a_2<RestController> webServiceProvider) {
    return new ProRepositoryProvider(contextProvider, databaseProvider, teamMemberCacheProvider, webServiceProvider);
  }

  /**
   * db and cache are typed Object and cast to KardiaEcgDatabase and TeamMemberRepository, so other
   * types throw ClassCastException.
   */
  public static EcgRepository provideProRepository(Context context, Object db, Object cache,
      RestController webService) {
    return l9.d_2.e(ProModule.provideProRepository(context, (KardiaEcgDatabase) db, (TeamMemberRepository) cache, webService));
  }
}
