/*
 * Builds StethConfigRepositoryImpl from an AppDao. get asks the stored provider for a DAO on each
 * call and passes it to newInstance, so every call yields a new repository. Because the factory
 * carries a provider, create makes a new factory each time instead of sharing one.
 */
package com.evdabex.aliveecg.stethio.repository;

import app.data.dao.AppDao;

import inject.provider.Provider;

import inject.provider.SubProvider;

public final class StethConfigRepositoryImpl_Factory implements SubProvider<StethConfigRepositoryImpl> {
  private final Provider<AppDao> aliveDAOProvider;

  public StethConfigRepositoryImpl_Factory(Provider<AppDao> aliveDAOProvider) {
    this.aliveDAOProvider = aliveDAOProvider;
  }

  @Override
  public StethConfigRepositoryImpl get() {
    return newInstance(aliveDAOProvider.get());
  }

  public static StethConfigRepositoryImpl_Factory create(Provider<AppDao> aliveDAOProvider) {
    return new StethConfigRepositoryImpl_Factory(aliveDAOProvider);
  }

  public static StethConfigRepositoryImpl newInstance(AppDao aliveDAO) {
    return new StethConfigRepositoryImpl(aliveDAO);
  }
}
