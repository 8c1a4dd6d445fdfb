/*
 * Builds SoundDetailsViewModel around a SpotSoundDetailsRepository. The factory keeps the provider
 * rather than a repository, so each get call fetches a repository at that moment and wraps it in a
 * new view model. newInstance serves callers that already hold a repository.
 */
package com.evdabex.aliveecg.stethio.viewmodel;

import com.evdabex.aliveecg.stethio.repository.SpotSoundDetailsRepository;

import inject.provider.Provider;

import inject.provider.SubProvider;

public final class SoundDetailsViewModel_Factory implements SubProvider<SoundDetailsViewModel> {
  private final Provider<SpotSoundDetailsRepository> repositoryProvider;

  public SoundDetailsViewModel_Factory(Provider<SpotSoundDetailsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SoundDetailsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static SoundDetailsViewModel_Factory create(
      Provider<SpotSoundDetailsRepository> repositoryProvider) {
    return new SoundDetailsViewModel_Factory(repositoryProvider);
  }

  public static SoundDetailsViewModel newInstance(SpotSoundDetailsRepository repository) {
    return new SoundDetailsViewModel(repository);
  }
}
