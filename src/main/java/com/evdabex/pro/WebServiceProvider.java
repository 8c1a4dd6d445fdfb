package com.evdabex.pro;

import com.evdabex.rest.RestController;

/**
 * This class is a factory for the {@link RestController} interface supporting
 * features in {@link ProModule}
 */
public final class WebServiceProvider implements l9.b_2<RestController> {
  private final ka.a_2<RestService> serviceProvider;

  public WebServiceProvider(ka.a_2<RestService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public RestController get() {
    // Returns the RestService from serviceProvider seen as a RestController, not a new object.
    return provideWebService(serviceProvider.get());
  }

  public static WebServiceProvider create(ka.a_2<RestService> serviceProvider) {
    return new WebServiceProvider(serviceProvider);
  }

  /**
   * Takes Object and casts it to RestService, so any other type throws ClassCastException.
   */
  public static RestController provideWebService(Object service) {
    return l9.d_2.e(ProModule.provideWebServiceInterface((RestService) service));
  }
}
