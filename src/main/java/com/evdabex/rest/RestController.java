package com.evdabex.rest;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import android.net.TrafficStats;

import com.google.gson.Gson;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The base class for all HTTP service API translators
 */
@SuppressWarnings("WeakerAccess, unused")
public class RestController {

  //region Authtoken header replacement support

  /**
   * This is a special header value that will automatically be substituted with the stored auth
   * token in the 'Authorization' header.
   *
   * To have an auto token replacement happen, simply add an Authorization header with the
   * following value:
   *   @Headers("Authorization: RestController.autoAuthtoken")
   */
  public static final String HEADER_AUTO_AUTHTOKEN = "RestController.autoAuthtoken";

  // endregion
  private static final String TAG = "RestController"; // NON-NLS

  //region Protected

  // a dictionary of known WebService instances
  private final Map<Class<?>, Object> webServices = new HashMap<>();

  // the strategy that allows us to customize various ways to authorize with this API
  private final AuthenticationStrategy authStrategy;

  // We need 1 http client that can be reused for all the services
  // note that user interceptors are injected into this client
  protected final OkHttpClient httpClient;
  // the gson json interpreter that the users of this RestController use to marshill json
  private final Gson gson;

  // Set to run Http IO on the IO Scheduler (otherwise the single scheduler is used)
  private final boolean useIoScheduler;

  // called by child classes with the proper authentication strategy
  protected RestController(
      AuthenticationStrategy authStrategy, Gson gson, List<Interceptor> interceptors) {
    // This constructor always runs Http IO on the IO scheduler.
    this.useIoScheduler = true;
    this.gson = gson;
    this.authStrategy = authStrategy;
    // authStrategy must be assigned before this call, because configureHttpClient calls into it. A
    // subclass override of configureHttpClient runs here, before the subclass's own fields are
    // initialised.
    this.httpClient = buildHttpClient(new OkHttpClient.Builder(), interceptors);
  }

  // called by child classes that choose which scheduler runs the Http IO
  protected RestController(
      AuthenticationStrategy authStrategy, Gson gson, List<Interceptor> interceptors,
      boolean useIoScheduler) {
    this.useIoScheduler = useIoScheduler;
    this.gson = gson;
    this.authStrategy = authStrategy;
    // Same ordering rule as the other constructor: the fields used by configureHttpClient are set
    // first.
    this.httpClient = buildHttpClient(new OkHttpClient.Builder(), interceptors);
  }

  /**
   * Creates the base http client that gets reused by all the sub Rest APIs
   * @return the built http client
   */
  private OkHttpClient buildHttpClient(OkHttpClient.Builder builder, List<Interceptor> interceptors) {
    // The defaults, the socket tagging interceptor and the strategy's setup are added first, so
    // user interceptors come after them in the list.
    configureHttpClient(builder);

    // add user interceptors
    if (interceptors != null) {
      // A null list just means there are no extra interceptors.
      builder.interceptors().addAll(interceptors);
    }

    // One client is built per controller and shared by every service installed on it.
    return builder.build();

  }

  /***
   * Allows overriding child classes sets more reasonable connection timeouts, etc.
   * Default code here sets timeouts of 5 s., 30 s. and 2 min., disables two client options
   * and tags the sockets of each call
   */
  protected void configureHttpClient(OkHttpClient.Builder builder) {

    // set timeouts to reasonable values
    builder
        .connectTimeout(5, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(2, TimeUnit.MINUTES)
        .followRedirects(false).followSslRedirects(false);

    // send an android socket tag with each call
    // so we can later analyze it in the android tools
    builder.interceptors().add(new Interceptor() {

      // Each controller's client has its own counter, starting at 1. The increment is atomic
      // because calls can run on several threads at once. Past Integer.MAX_VALUE it wraps to
      // negative tags.
      private AtomicInteger tagCounter = new AtomicInteger(1);

      @Override
      public Response intercept(Interceptor.Chain chain) throws IOException {
        // Tag this and future sockets with the tag number
        TrafficStats.setThreadStatsTag(tagCounter.getAndIncrement());
        // The tag is set on the calling thread before the request proceeds, so sockets opened for
        // this call carry it. The request itself is not changed.
        return chain.proceed(chain.request());
      }
    });

    // allow the auth strategy to configure whatever other headers or settings it needs in this
    // http client
    authStrategy.configureHttpClient(this, builder);

  }

  //endregion

  //region Service Call support

  /**
   * A internal factory method that creates a new retrofit builder, which is initialized with
   * our underlining JSON marshaligclient and RxJava
   *
   * @return a new initialized retrofit builder
   */
  protected Retrofit.Builder createBaseRetrofitBuilder() {

    // Run Http IO on the IO Scheduler or on the single scheduler
    RxJava2CallAdapterFactory callbackFactory = useIoScheduler ?
        RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()) :
        RxJava2CallAdapterFactory.createWithScheduler(Schedulers.single());

    // Create the default call http client and add the json marshaling engine
    return new Retrofit.Builder()
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(callbackFactory)
        .client(httpClient);

  }
  /**
   * A generic method to retrieve an installed instance of a web service
   *
   * @param clazz WebService retrofit interface class
   * @param <WebService> generic to allow strong typing inside the class (Note that the return
   *                   value is defined to be the same as  passed in
   * @return the installed webservice, or null if none was installed for this class
   */
  public synchronized <WebService>  WebService getWebService(Class<WebService> clazz) {
    // get the service from the internal cache
    WebService service = (WebService)webServices.get(clazz);

    // The cast cannot mismatch, because installWebService keys each instance by the interface it
    // was created from. Returns null for a class that was never installed.
    return service;
  }

  /**
   * A method that creates a new web service instance and inserts it, overwriting any existing
   * instance for the same class
   * @param baseUrl — the baseUrl this new instance should run
   * @param serviceClass — The class that we will use to index this service
   * @param <WebService> — the type to place the new service
   */
  public synchronized <WebService> void installWebService(
      String baseUrl, Class<WebService> serviceClass) {
    // we need to insure that all urls have a end slash
    String newUrl = baseUrl;
    // Retrofit rejects a base URL whose path lacks a trailing slash, so ".../v1" becomes
    // ".../v1/".
    if (!(newUrl.endsWith("/"))) {
      newUrl += "/";
    }
    // create a service and store it
    WebService service = createBaseRetrofitBuilder()
        .baseUrl(newUrl)
        .build()
        .create(serviceClass);

    // This replaces any earlier instance for the class. Callers already holding the old instance
    // keep using it.
    webServices.put(serviceClass, service);
  }

  //endregion

}
