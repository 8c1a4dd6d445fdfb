/*
 * Static provider methods that assemble the pro networking and storage graph: private preferences
 * feed a token store, the store feeds AuthClient, which with Gson and the logging interceptor
 * builds the RestService, exposed again as RestController. The team member and ECG repositories
 * are built from these pieces, and provideWebServiceInterface returns its argument unchanged,
 * typed as the interface.
 */
package com.evdabex.pro;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdabex.rest.AuthTokenStore;
import com.evdabex.rest.RestController;
import com.evdabex.rest.SharedPreferencesAuthTokenStore;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Interceptor;

abstract class ProModule {


    public static SharedPreferences getPublicAuthPrefs(Context context) {
        // Private mode keeps the file readable only by this app.
        return context.getSharedPreferences("kardia_public_auth.prefs", Context.MODE_PRIVATE);
    }

    public static AuthTokenStore provideAuthClient(SharedPreferences prefs) {
        // Uses the same name string as the preferences file opened in getPublicAuthPrefs.
        return new SharedPreferencesAuthTokenStore(prefs, "kardia_public_auth.prefs");
    }

    public static AuthClient provideTeamMemberApi(AuthTokenStore authApi) {
        return new AuthClient(authApi);
    }

    public static TeamMemberRepository provideTeamMemberCache(AuthTokenStore client,
                                                              AuthClient api,
                                                              RestController webService,
                                                              SharedPreferences prefs,
                                                              Gson gson) {
        return new TeamMemberRepository(client, api, webService, prefs, gson);
    }


    /**
     * Only the logging interceptor is installed, and EcgApi is bound to authModule.url, or to the
     * kardia web app on the host's own server (its "app_server" property) where it names one.
     */
    public static RestService provideWebService(Gson gson, AuthClient client,
                                                HttpLoggingInterceptor loggingInterceptor,
                                                Environment2 authModule) {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(loggingInterceptor);
        // The interceptor list is handed to the service at construction, before the web service is
        // installed.
        RestService service = new RestService(client, gson, interceptors);
        String host = System.getProperty("app_server");
        service.installWebService(host != null ? host + "/i/v1/" : authModule.url, EcgApi.class);
        return service;
    }

    public static RestController provideWebServiceInterface(RestService restService) {
        // Returns the same RestService object typed as RestController.
        return restService;
    }

    public static Gson provideGson() {
        return ThreadLocalGson.createGson();
    }

    public static EcgRepository provideProRepository(Context context,
                                                     KardiaEcgDatabase db,
                                                     TeamMemberRepository cache,
                                                     RestController webService) {
        return new EcgRepository(context, db, cache, webService);
    }


    private static void logHttp(String message) {
        timber.log.Timber.tag("EvdaBexHttp").d(message);
    }

    public static HttpLoggingInterceptor provideLoggingInterceptor() {
        // BODY level logs request and response lines, headers and bodies, each line passed to
        // logHttp at debug level under the EvdaBexHttp tag.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(ProModule::logHttp);
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return interceptor;
    }

}
