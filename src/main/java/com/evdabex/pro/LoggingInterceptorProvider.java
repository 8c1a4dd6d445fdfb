package com.evdabex.pro;

/**
 *  This class is a factory for the HTTP logging interceptor
 *  provided by {@link ProModule}
 */
public final class LoggingInterceptorProvider implements l9.b_2<Sc.a_2> {
  /**
   * The holder class is initialised on the first getInstance call, and the JVM runs that
   * initialisation only once across threads.
   */
  private static final class InstanceHolder {
    private static final LoggingInterceptorProvider INSTANCE = new LoggingInterceptorProvider();
  }

  @Override
  public Sc.a_2 get() {
    // Every get() builds a new interceptor through ProModule, with BODY set.
    return provideLoggingInterceptor();
  }

  public static LoggingInterceptorProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static Sc.a_2 provideLoggingInterceptor() {
    return l9.d_2.e(ProModule.provideLoggingInterceptor());
  }
}
