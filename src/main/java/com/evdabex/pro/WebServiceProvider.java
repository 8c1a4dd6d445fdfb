/*
 * Dagger factory that exposes the RestService from its provider as a RestController through
 * ProModule.provideWebServiceInterface.
 */
package com.evdabex.pro;

import com.evdabex.rest.RestController;
import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * This class is a factory for the {@link RestController} interface supporting
 * features in {@link ProModule}
 */
public final class WebServiceProvider implements Factory<RestController> {
  /**
   * Read on each get call.
   */
  private final Provider<RestService> serviceProvider;

  public WebServiceProvider(Provider<RestService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public RestController get() {
    return provideWebService(serviceProvider.get());
  }

  public static WebServiceProvider create(Provider<RestService> serviceProvider) {
    return new WebServiceProvider(serviceProvider);
  }

  /**
   * service is typed Object and cast to RestService, throwing ClassCastException for another type;
   * a null result throws NullPointerException.
   */
  public static RestController provideWebService(Object service) {
    return Preconditions.checkNotNullFromProvides(ProModule.provideWebServiceInterface((RestService) service));
  }
}
