/*
 * Builds a WebAppService for injection from an ApiClient and the Bundle-based authentication
 * strategy through ApiModule.createApiService, with a non-null check. get() resolves both
 * providers on each call, so nothing is cached here; the static provide serves callers that
 * already hold both values.
 */
package app.webapp;

import android.os.Bundle;

import com.evdabex.rest.AuthenticationStrategy;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import inject.provider.SubProvider;

public final class ApiServiceProvider implements SubProvider<WebAppService> {
  public static WebAppService provide(ApiClient client,
      AuthenticationStrategy<Bundle> authenticationStrategy) {
    return Preconditions.checkNotNullFromProvides(ApiModule.createApiService(client, authenticationStrategy));
  }

  private final Provider<ApiClient> clientProvider;

  private final Provider<AuthenticationStrategy<Bundle>> authenticationStrategyProvider;

  public ApiServiceProvider(Provider<ApiClient> clientProvider,
      Provider<AuthenticationStrategy<Bundle>> authenticationStrategyProvider) {
    this.clientProvider = clientProvider;
    this.authenticationStrategyProvider = authenticationStrategyProvider;
  }

  @Override
  public WebAppService get() {
    return provide(clientProvider.get(), authenticationStrategyProvider.get());
  }
}
