/*
 * Builds StethConfigViewModel around a StethConfigRepository. Only the provider is stored, so
 * every get call asks it for a repository and wraps that in a new view model. create makes a new
 * factory per call, and newInstance skips the provider entirely.
 */
package com.evdabex.aliveecg.stethio.viewmodel;

import com.evdabex.aliveecg.stethio.repository.StethConfigRepository;

import inject.provider.Provider;

import inject.provider.SubProvider;

public final class StethConfigViewModel_Factory implements SubProvider<StethConfigViewModel> {
  private final Provider<StethConfigRepository> repositoryProvider;

  public StethConfigViewModel_Factory(Provider<StethConfigRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public StethConfigViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static StethConfigViewModel_Factory create(
      Provider<StethConfigRepository> repositoryProvider) {
    return new StethConfigViewModel_Factory(repositoryProvider);
  }

  public static StethConfigViewModel newInstance(StethConfigRepository repository) {
    return new StethConfigViewModel(repository);
  }
}
