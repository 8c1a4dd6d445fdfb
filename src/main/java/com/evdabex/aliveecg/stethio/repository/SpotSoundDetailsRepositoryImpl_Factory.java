/*
 * Supplies SpotSoundDetailsRepositoryImpl objects, which need no dependencies. create hands out
 * one shared factory, built lazily by the holder class on first use, while get and newInstance
 * build a new repository on every call.
 */
package com.evdabex.aliveecg.stethio.repository;

import inject.provider.SubProvider;

public final class SpotSoundDetailsRepositoryImpl_Factory implements SubProvider<SpotSoundDetailsRepositoryImpl> {
  @Override
  public SpotSoundDetailsRepositoryImpl get() {
    return newInstance();
  }

  public static SpotSoundDetailsRepositoryImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SpotSoundDetailsRepositoryImpl newInstance() {
    return new SpotSoundDetailsRepositoryImpl();
  }

  private static final class InstanceHolder {
    private static final SpotSoundDetailsRepositoryImpl_Factory INSTANCE = new SpotSoundDetailsRepositoryImpl_Factory();
  }
}
