/*
 * Supplies StethIOOverReadRepositoryImpl objects, which need no dependencies. create returns one
 * shared factory that the holder class builds lazily on first use, while get and newInstance
 * construct a new repository each time.
 */
package com.evdabex.aliveecg.stethio.repository;

import inject.provider.SubProvider;

public final class StethIOOverReadRepositoryImpl_Factory implements SubProvider<StethIOOverReadRepositoryImpl> {
  @Override
  public StethIOOverReadRepositoryImpl get() {
    return newInstance();
  }

  public static StethIOOverReadRepositoryImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StethIOOverReadRepositoryImpl newInstance() {
    return new StethIOOverReadRepositoryImpl();
  }

  private static final class InstanceHolder {
    private static final StethIOOverReadRepositoryImpl_Factory INSTANCE = new StethIOOverReadRepositoryImpl_Factory();
  }
}
