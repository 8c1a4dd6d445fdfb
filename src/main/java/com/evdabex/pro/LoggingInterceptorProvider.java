/*
 * Dagger factory for the HTTP logging interceptor, kept as one shared instance.
 */
package com.evdabex.pro;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 *  This class is a factory for the HTTP logging interceptor
 *  provided by {@link ProModule}
 */
public final class LoggingInterceptorProvider implements Factory<HttpLoggingInterceptor> {
  /**
   * The holder class loads on first getInstance, so the single instance is created lazily by class
   * initialization.
   */
  private static final class InstanceHolder {
    private static final LoggingInterceptorProvider INSTANCE = new LoggingInterceptorProvider();
  }

  @Override
  public HttpLoggingInterceptor get() {
    return provideLoggingInterceptor();
  }

  public static LoggingInterceptorProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static HttpLoggingInterceptor provideLoggingInterceptor() {
    // Null from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(ProModule.provideLoggingInterceptor());
  }
}
