package di;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.webapp.ApiClientProvider;
import app.webapp.ApiServiceProvider;
import app.webapp.AuthStoreProvider;
import app.webapp.GsonProvider;
import app.webapp.HttpLoggingProvider;
import app.webapp.RestClientProvider;
import app.webapp.WebAppService;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.kardiav2.ui.profile.AboutActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.BasicReminderActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.ManageAccountActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.ManageRemindersActivity;
import com.evdabex.ecg.record.EcgRecordComponent;
import com.evdabex.rest.AuthTokenStore;
import com.evdabex.rest.AuthenticationStrategy;
import com.google.gson.Gson;

import dagger.Lazy;
import dagger.internal.Preconditions;

import inject.provider.DoubleCheck;
import inject.provider.Provider;

import modules.AppModule;

/**
 * Builds AppComponent: the web services come from app.webapp's providers, wired to the rest client
 * and Gson that the application hands in.
 */
public final class ComponentBuilder {
  private Application application;
  private Context context;
  private AppModule appModule;
  private EcgRecordComponent recordConfig;
  private Lazy<AuthTokenStore> restClientProvider;
  private Lazy<Gson> gsonProvider;

  private ComponentBuilder() {
  }

  public static ComponentBuilder builder() {
    return new ComponentBuilder();
  }

  public ComponentBuilder application(Application application) {
    this.application = Preconditions.checkNotNull(application);
    return this;
  }

  public ComponentBuilder context(Context context) {
    this.context = Preconditions.checkNotNull(context);
    return this;
  }

  public ComponentBuilder appModule(AppModule appModule) {
    this.appModule = Preconditions.checkNotNull(appModule);
    return this;
  }

  public ComponentBuilder recordConfig(EcgRecordComponent recordConfig) {
    this.recordConfig = Preconditions.checkNotNull(recordConfig);
    return this;
  }

  public ComponentBuilder restClientProvider(Lazy<AuthTokenStore> restClientProvider) {
    this.restClientProvider = Preconditions.checkNotNull(restClientProvider);
    return this;
  }

  public ComponentBuilder gsonProvider(Lazy<Gson> gsonProvider) {
    this.gsonProvider = Preconditions.checkNotNull(gsonProvider);
    return this;
  }

  public AppComponent build() {
    Preconditions.checkBuilderRequirement(application, Application.class);
    Preconditions.checkBuilderRequirement(context, Context.class);
    Preconditions.checkBuilderRequirement(appModule, AppModule.class);
    Preconditions.checkBuilderRequirement(recordConfig, EcgRecordComponent.class);
    Preconditions.checkBuilderRequirement(restClientProvider, Lazy.class);
    Preconditions.checkBuilderRequirement(gsonProvider, Lazy.class);
    return new AppComponentImpl(this);
  }

  private static final class AppComponentImpl implements AppComponent {
    private final AppModule appModule;
    private final Provider<AuthenticationStrategy<Bundle>> restClient;
    private final Provider<WebAppService> webAppService;

    private AppComponentImpl(ComponentBuilder builder) {
      this.appModule = builder.appModule;
      Context context = builder.context;
      Lazy<AuthTokenStore> authStore = builder.restClientProvider;
      Lazy<Gson> gson = builder.gsonProvider;
      // One rest client and one web service for the whole process; both are made on first use.
      this.restClient = DoubleCheck.provider((Provider<AuthenticationStrategy<Bundle>>) () ->
          RestClientProvider.provide(AuthStoreProvider.provide(authStore), context));
      this.webAppService = DoubleCheck.provider((Provider<WebAppService>) () ->
          ApiServiceProvider.provide(ApiClientProvider.provide(GsonProvider.provide(gson),
              HttpLoggingProvider.provide(), restClient.get(), context), restClient.get()));
    }

    @Override
    public WebAppService webAppService() {
      return webAppService.get();
    }

    @Override
    public void inject(AliveECGApp app) {
    }

    @Override
    public void inject(ManageAccountActivity activity) {
      activity.navigator = appModule.provideFragmentNavigator();
    }

    @Override
    public void inject(ManageRemindersActivity activity) {
      activity.fragmentTransactionHelper = appModule.provideFragmentNavigator();
    }

    @Override
    public void inject(AboutActivity activity) {
      activity.fragmentTransactionHelper = appModule.provideFragmentNavigator();
    }

    @Override
    public void inject(BasicReminderActivity activity) {
      activity.fragmentTransactionHelper = appModule.provideFragmentNavigator();
    }

    @Override
    public void inject(FragmentContainerActivity activity) {
      activity.fragmentTransactionHelper = appModule.provideFragmentNavigator();
    }
  }
}
