/*
 * Wraps the app's REST back ends behind one object. create builds an ApiClient registry with token
 * authentication and body-level request logging, then binds seven service interfaces to base URLs
 * derived from one server URL. The synchronized accessors hand those interfaces to the request
 * methods that follow. Those methods take three shapes: synchronous calls routed through
 * executeOrThrow or executeAndGetBody; raw OkHttp requests that read JSON, update the stored
 * UserProfile or write files; and RxJava streams or unexecuted Calls that only add error logging.
 * Many per-user endpoints take their user ID from a blocking profile load made while the request
 * object is built. The nested WebAppHelpers class chains these calls into sign-up, profile-merge,
 * result-checking and CSV-export streams.
 */
package app.webapp;

import okhttp3.OkHttpClient;

import app.util2.DateTimeUtil;
import app.util2.HttpErrorException;
import app.util.Pair2;
import app.model.Device;
import app.data.EcgCursorFactory;
import app.data.RecordingRepository;
import dagger.hilt.android.EntryPointAccessors;
import json.JsonNavigator;
import logging.Logger2;
import okhttp3.logging.HttpLoggingInterceptor;
import storage.FileStorage;
import ecgfile.EcgFileReader;

import com.evdabex.telekardia.utils.AppUtils;

import android.accounts.AuthenticatorException;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskRequest;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CampaignNotificationReadStatusBody;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CampaignNotificationReadStatusResponse;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CarouselCardResponse;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CreateFeedback;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.KardiaIntelligenceSummaryResponse;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.UpdateFeedback;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.data.AskSchedulerResponse;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.data.SchedulerResponse;
import com.evdabex.aliveecg.LayoutIds;
import com.evdabex.aliveecg.stethio.model.StethIoConfigResponse;
import com.evdabex.aliveecg.stethio.model.StethIoOverReadOrder;
import com.evdabex.aliveecg.stethio.model.api.request.RecordingRequest;
import com.evdabex.aliveecg.stethio.model.api.request.StethIOAudio;
import com.evdabex.aliveecg.stethio.model.api.response.DownloadFileResponse;
import com.evdabex.aliveecg.stethio.model.api.response.RecordingListResponse;
import com.evdabex.aliveecg.stethio.model.api.response.StethIORecordingResponse;
import com.evdabex.data.local.model.BloodSugarEntity;
import com.evdabex.data.local.model.CholesterolEntity;
import com.evdabex.data.local.model.CustomDrugEntity;
import com.evdabex.data.local.model.HealthDetailsProgressEntity;
import com.evdabex.data.local.model.MedicationAllergiesEntity;
import com.evdabex.data.local.model.MedicationsEntity;
import com.evdabex.data.local.model.SurgicalEntity;
import com.evdabex.data.models.ActivityEvent;
import com.evdabex.data.models.BloodPressureListPostBody;
import com.evdabex.data.models.BloodPressureListResponseBody;
import com.evdabex.data.models.BpDeviceListBody;
import com.evdabex.data.models.BpDeviceSyncSummary;
import com.evdabex.data.models.BpSyncSummary;
import com.evdabex.data.models.CancellationRequest;
import com.evdabex.data.models.CarePlanTask;
import com.evdabex.data.models.Caregiver;
import com.evdabex.data.models.DeviceApiResponse;
import com.evdabex.data.models.DrugLog;
import com.evdabex.data.models.EcgSyncV2Response;
import com.evdabex.data.models.Event;
import com.evdabex.data.models.KeyCodeStatusResponse;
import com.evdabex.data.models.LockedDevicesResponse;
import com.evdabex.data.models.NagStatus;
import com.evdabex.data.models.Notes;
import com.evdabex.data.models.PlanStatus;
import com.evdabex.data.models.ProductWrapper;
import com.evdabex.data.models.RecordingCount;
import com.evdabex.data.models.SendRecording;
import com.evdabex.data.models.SendReport;
import com.evdabex.data.models.SummaryResponse;
import com.evdabex.data.models.Symptoms;
import com.evdabex.data.models.UserId;
import com.evdabex.data.models.UserSettings;
import com.evdabex.data.models.WebViewData;
import com.evdabex.data.models.fcm.PromoRegistrationRequest;
import com.evdabex.data.models.fcm.PromoRegistrationResponse;
import com.evdabex.data.models.streak.StreakResponse;
import com.evdabex.rest.AuthTokenStore;
import com.evdabex.rest.AuthenticationStrategy;
import com.evdabex.sync.ServerUrls;
import com.evdabex.sync.AliveSyncAdapter;
import com.evdabex.sync.api.interfaces.IChatWebApp;
import com.evdabex.sync.api.interfaces.IHumanV2WebApp;
import com.evdabex.sync.api.interfaces.IHumanWebApp;
import com.evdabex.sync.api.interfaces.IKardiaV2WebApp;
import com.evdabex.sync.api.interfaces.IKardiaV3WebApp;
import com.evdabex.sync.api.interfaces.IKardiaWebApp;
import com.evdabex.sync.api.interfaces.ISdkWebapp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.adapter.rxjava2.Result;

public class WebAppService {
    private final boolean ready;
    /**
     * Holds the Retrofit service instances and the OkHttp client behind them. Every accessor below
     * and reinstallWebServices go through this one registry, so replacing a service here changes
     * what every later lookup returns.
     */
    private final ApiClient serviceRegistry;
    /**
     * Performs credential and token sign-in. In create, the same TokenAuthenticator object is
     * passed both here and into the registry's constructor.
     */
    private final AuthenticationStrategy<Bundle> authenticator;

    /**
     * Expects a registry whose services are already installed. create is the path in this class
     * that builds such a registry before calling this constructor.
     */
    protected WebAppService(ApiClient serviceRegistry, AuthenticationStrategy<Bundle> authenticator) {
        ready = true;
        this.serviceRegistry = serviceRegistry;
        this.authenticator = authenticator;
    }
    /**
     * Delegates to the application's dependency component instead of keeping a static field.
     * Whether repeated calls return the same instance depends on how that component provides it.
     * The synchronized keyword only serialises the lookup itself.
     */
    public static synchronized WebAppService getInstance() {
        return AliveECGApp.getComponent().webAppService();
    }

    /**
     * Builds the client stack once for a given server URL. It creates the authenticator, assembles
     * the interceptor chain with logging last, creates the registry with the app's Gson, and
     * installs every service interface before returning the new service.
     */
    public static WebAppService create(Context context, String aliveServerUrl, AuthTokenStore restClientConfig) {
        // Takes the application context, so the authenticator, which lives as long as the
        // registry, does not keep a short-lived Activity or Service context alive.
        final TokenAuthenticator authenticator = new TokenAuthenticator(context.getApplicationContext(), restClientConfig);
        // Copied into a mutable LinkedList so the logging interceptor can be appended without
        // touching the list that AppUtils returned. Being added last, logging runs after the
        // network interceptors that AppUtils supplies.
        final List<Interceptor> appInterceptors = new LinkedList<>(AppUtils.getNetworkInterceptors(context));
        // At BODY level the interceptor produces headers and full bodies line by line, and each
        // line is passed to logRequest. logRequest writes a fixed debug entry and does not include
        // the line text.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> {
            logRequest(s);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        appInterceptors.add(loggingInterceptor);
        final ApiClient registry = new ApiClient(
                authenticator, AliveECGApp.getGson(),
                appInterceptors);
        // The two human interfaces use the server URL unchanged. The next four derive their base
        // from it through ServerUrls. IChatWebApp uses getKardiaBaseUrl(), which takes no
        // argument, so its base does not follow aliveServerUrl.
        registry.installWebService(aliveServerUrl, IHumanWebApp.class);
        registry.installWebService(aliveServerUrl, IHumanV2WebApp.class);
        registry.installWebService(ServerUrls.getKardiaV1Url(aliveServerUrl), IKardiaWebApp.class);
        registry.installWebService(ServerUrls.getKardiaV2Url(aliveServerUrl), IKardiaV2WebApp.class);
        registry.installWebService(ServerUrls.getKardiaV3Url(aliveServerUrl), IKardiaV3WebApp.class);
        registry.installWebService(ServerUrls.getKardiaServerUrl(aliveServerUrl), ISdkWebapp.class);
        registry.installWebService(ServerUrls.getKardiaBaseUrl(), IChatWebApp.class);
        return new WebAppService(registry, authenticator);
    }

    /**
     * Rebinds the same seven interfaces with the same URL mapping as create, for a changed server
     * URL, so the two lists must stay in step. Because this method and the accessors are
     * synchronized on this instance, no accessor can return a service while the rebinding is only
     * partly done.
     */
    public synchronized void reinstallWebServices(String aliveServerUrl) {
        serviceRegistry.installWebService(aliveServerUrl, IHumanWebApp.class);
        serviceRegistry.installWebService(aliveServerUrl, IHumanV2WebApp.class);
        serviceRegistry.installWebService(ServerUrls.getKardiaV1Url(aliveServerUrl), IKardiaWebApp.class);
        serviceRegistry.installWebService(ServerUrls.getKardiaV2Url(aliveServerUrl), IKardiaV2WebApp.class);
        serviceRegistry.installWebService(ServerUrls.getKardiaV3Url(aliveServerUrl), IKardiaV3WebApp.class);
        serviceRegistry.installWebService(ServerUrls.getKardiaServerUrl(aliveServerUrl), ISdkWebapp.class);
        serviceRegistry.installWebService(ServerUrls.getKardiaBaseUrl(), IChatWebApp.class);
    }

    /**
     * Each service accessor holds the instance lock while it asks the registry. A lookup made
     * during reinstallWebServices therefore waits and then gets the newly installed service.
     */
    public synchronized IHumanWebApp humanService() {
        return serviceRegistry.getWebService(IHumanWebApp.class);
    }
    public synchronized IHumanV2WebApp humanV2Service() {
        return serviceRegistry.getWebService(IHumanV2WebApp.class);
    }
    public synchronized IKardiaV2WebApp kardiaV2Service() {
        return serviceRegistry.getWebService(IKardiaV2WebApp.class);
    }
    public synchronized IKardiaV3WebApp kardiaV3Service() {
        return serviceRegistry.getWebService(IKardiaV3WebApp.class);
    }
    public synchronized IKardiaWebApp kardiaService() {
        return serviceRegistry.getWebService(IKardiaWebApp.class);
    }
    public synchronized ISdkWebapp sdkService() {
        return serviceRegistry.getWebService(ISdkWebapp.class);
    }
    public synchronized IChatWebApp chatService() { return serviceRegistry.getWebService(IChatWebApp.class); }
    /**
     * Not synchronized. It returns the registry's OkHttp client, which the raw-request and
     * download methods below use directly instead of going through a Retrofit interface.
     */
    public OkHttpClient httpClient() {
        return serviceRegistry.getHttpClient();
    }

    /**
     * Entry point used with EntryPointAccessors, so this class can reach the ECG cursor factory
     * without being injected itself.
     */
    public interface DatabaseProvider {
        EcgCursorFactory get();
    }

    /**
     * The database is looked up through EntryPointAccessors on every call, not cached.
     */
    private EcgCursorFactory database() {
        return databaseProvider().get();
    }

    /**
     * Resolves the entry point from the application context on every call. A caller such as
     * ensureEventUploaded, which calls database() twice, performs two lookups.
     */
    private DatabaseProvider databaseProvider() {
        return EntryPointAccessors.fromApplication(AliveECGApp.getAppContext().getApplicationContext(), DatabaseProvider.class);
    }

    private static void logRequest(String message) {
        Logger2.debug("Logged-OutOnboard");
    }

    /**
     * Both authenticate methods hand the registry to the authenticator together with the
     * credentials or token. They return the authenticator's Bundle unchanged and let its
     * IOExceptions pass through.
     */
    public Bundle authenticateWithCredentials(String username, String password) throws IOException {
        return authenticator.authenticateWithCredentials(serviceRegistry, username, password);
    }

    public Bundle authenticateWithToken(String authtoken) throws IOException {
        return authenticator.authenticateWithToken(serviceRegistry, authtoken);
    }

    /**
     * Synchronous sign-up. A non-2xx status surfaces as a retrofit HttpException from
     * executeOrThrow instead of being returned. It is private and reached from createAccount only
     * through signUpUnchecked.
     */
    private Response<ResponseBody> signUp(Map<String, Object> body) throws AuthenticatorException, IOException {
        return executeOrThrow(humanService().accountSignUp(body));
    }

    /**
     * Returns true only when the request succeeds and never returns false. Every HTTP failure is
     * turned into an AuthenticatorException below, while IOExceptions from the call itself, such
     * as a dropped connection, propagate unchanged.
     */
    public boolean resetPassword(String email) throws AuthenticatorException, IOException {
        try {
            executeOrThrow(humanService().accountResetPassword(email));
            return true;
        } catch (HttpException e) {
            // Message rules: if there is no response, the message stays null; if there is a
            // response with no error body, the message is the status text, for example Error
            // resetting password. (400); if the body parses, the message is the first errors
            // entry; any parse failure gives the exception's text.
            Response<?> errorResponse = e.response();
            String message = null;
            if (errorResponse != null) {
                if (e.response().errorBody() != null) {
                    try {
                        String errorBody = e.response().errorBody().string();
                        // The body must be a JSON object. A non-object body, a missing errors key,
                        // which makes get return null, or a first entry that is not an object all
                        // throw here and end in the catch below.
                        JsonObject errorJson = new JsonParser().parse(errorBody).getAsJsonObject();
                        if (errorJson != null) {
                            JsonArray errors = errorJson.get("errors").getAsJsonArray();
                            if (errors != null) {
                                // The loop ends on its first pass, because getAsJsonObject either
                                // returns the element or throws. Only the first entry is used, so
                                // for {"errors":[{"code":7},{"code":8}]} the message is the text
                                // {"code":7}.
                                for (int i = 0; i < errors.size(); i++) {
                                    JsonElement error = errors.get(i).getAsJsonObject();
                                    if (error != null) {
                                        message = error.toString();
                                        Logger2.warn(error.toString());
                                        break;
                                    }
                                }
                            }
                        } else {
                            message = "Error resetting password. (" + e.response().code() + ")";
                        }
                    } catch (Exception parseException) {
                        // Any exception thrown while reading or parsing is logged and folded into
                        // the message. The method still throws AuthenticatorException and never
                        // throws the parse error itself.
                        Logger2.exception(parseException,
                                "Swallowed Exception while resetting password.  No special error feedback so just throwing something checked instead");
                        message = "Error resetting password. (" + parseException.getMessage() + ")";
                    }
                } else {
                    message = "Error resetting password. (" + e.response().code() + ")";
                }
            }
            // Reached for every HttpException. When e.response() was null, the
            // AuthenticatorException carries a null message.
            throw new AuthenticatorException(message);
        }
    }

    /**
     * Same flow and error mapping as resetPassword. The only difference is the extra argument 1
     * passed to accountResetPassword.
     */
    public boolean resetPasswordWithFlag(String email) throws AuthenticatorException, IOException {
        try {
            executeOrThrow(humanService().accountResetPassword(email, 1));
            return true;
        } catch (HttpException e) {
            Response<?> errorResponse = e.response();
            String message = null;
            if (errorResponse != null) {
                if (e.response().errorBody() != null) {
                    try {
                        String errorBody = e.response().errorBody().string();
                        JsonObject errorJson = new JsonParser().parse(errorBody).getAsJsonObject();
                        if (errorJson != null) {
                            JsonArray errors = errorJson.get("errors").getAsJsonArray();
                            if (errors != null) {
                                for (int i = 0; i < errors.size(); i++) {
                                    JsonElement error = errors.get(i).getAsJsonObject();
                                    if (error != null) {
                                        message = error.toString();
                                        Logger2.warn(error.toString());
                                        break;
                                    }
                                }
                            }
                        } else {
                            message = "Error resetting password. (" + e.response().code() + ")";
                        }
                    } catch (Exception parseException) {
                        Logger2.exception(parseException,
                                "Swallowed Exception while resetting password.  No special error feedback so just throwing something checked instead");
                        message = "Error resetting password. (" + parseException.getMessage() + ")";
                    }
                } else {
                    message = "Error resetting password. (" + e.response().code() + ")";
                }
            }
            throw new AuthenticatorException(message);
        }
    }

    /**
     * Reads the identity settings from the nn_files endpoint, stores them on the profile, then
     * keeps a local model file in step with the server using a conditional GET keyed on the file's
     * MD5. A non-2xx response on the first request throws: AuthenticatorException for 401,
     * IOException otherwise.
     */
    public void checkIdentityModel(String authToken, Context context) throws IOException, AuthenticatorException {
        Logger2.info("checkIdentityModel() authToken set: " + (authToken != null));

        // This raw OkHttp request sets the Authorization header from the caller's token itself,
        // because it is built directly on the shared client rather than through a service
        // interface.
        Request request = new Request.Builder()
                .addHeader("Authorization", authToken)
                .url(ServerUrls.getApiV1Builder() + "nn_files")
                .build();
        okhttp3.Response response = httpClient().newCall(request).execute();

        if (response.isSuccessful()) {
            // string() reads and closes the response body. The identity child object supplies
            // every setting read below.
            JsonNavigator nj = JsonNavigator.parse(response.body().string())
                    .getChild("identity");

            String url = nj.getStringValue("url");
            // Fallbacks used by getIntOr and getBooleanOr: 20 recordings, 3600 seconds (60 * 60)
            // and enabled true. The variable named minutes holds the seconds value read from
            // minimumDelaySeconds and is stored as identityTrainingDelaySec.
            int recordings = nj.getIntOr("minimumRecordings", 20);
            int minutes = nj.getIntOr("minimumDelaySeconds", 60 * 60);
            boolean enabled = nj.getBooleanOr("enabled", true);

            Logger2.info("checkIdentityModel() minRecordings: " + recordings + ", delaySeconds: " + minutes + ", enabled: " + enabled + ", identityUrl: " + url);

            UserProfile profile = new UserProfile();
            synchronized (UserProfile.lock) { // so that the sync's own profile update, saved meanwhile, is not saved over
                profile.load2();
                profile.identityTrainingRecords = recordings;
                profile.identityTrainingDelaySec = minutes;
                profile.identityEnabled = enabled;
                profile.save();
            }

            // The model sits under a fixed name in the app's private files directory. Its MD5
            // serves as the version tag sent to the server.
            File modelFile = new File(context.getFilesDir(), "identity.tensorflow");
            if (AppUtils.isNullOrEmpty(url)) {
                //////////////////////////////////////////////////
                //
                // no model url on the server: delete the local copy if any
                //
                //////////////////////////////////////////////////
                Logger2.info("checkIdentityModel() identity model url is not set. Deleting local copy...");
                AppUtils.deleteFile(modelFile);
            } else {
                //////////////////////////////////////////////////
                //
                // download the model if the server's copy has changed
                //
                //////////////////////////////////////////////////
                String md5 = null;
                // With no local file there is no MD5 and no conditional header, so the request
                // fetches the full file.
                if (modelFile.exists()) {
                    md5 = AppUtils.md5(modelFile);
                }
                Logger2.info("checkIdentityModel() md5: %s", md5);

                Request.Builder requestBuilder = new Request.Builder().url(url);
                if (md5 != null) {
                    // If-None-Match lets the server answer 304 when its copy's tag equals this
                    // MD5, which skips the download entirely.
                    requestBuilder.addHeader("If-None-Match", md5);
                }
                okhttp3.Response modelResponse = httpClient().newCall(requestBuilder.build()).execute();

                // Status handling: 200 stores the generation header and writes the file; 304
                // leaves everything as it is; 404 deletes the file and clears the stored
                // generation. Any other status changes nothing and only closes the response below.
                if (modelResponse.code() == 200) {
                    if (!modelFile.exists()) {
                        Logger2.info("checkIdentityModel() fetching model first time...");
                        // On a first download the parent directory is created, in case the files
                        // directory does not exist yet.
                        modelFile.getParentFile().mkdirs();
                    } else {
                        Logger2.info("checkIdentityModel() file is updated on server. Rewriting old one");
                    }
                    synchronized (UserProfile.lock) {
                        profile.load2();
                        // The profile is reloaded under the lock before this change, so fields
                        // saved by other code since the first save are kept. header() returns null
                        // when the header is missing, which stores a null generation.
                        profile.identityNetworkGeneration = modelResponse.header("x-amz-meta-network-generation");
                        Logger2.info("checkIdentityModel() saving network generation: %s", profile.identityNetworkGeneration);
                        profile.save();
                    }

                    // FileOutputStream truncates any older copy before the body is streamed in. If
                    // the copy fails, the response is closed before the exception is rethrown, so
                    // the connection is released.
                    try (FileOutputStream modelOut = new FileOutputStream(modelFile)) {
                        AppUtils.copyStream(modelResponse.body().byteStream(), modelOut);
                    } catch (IOException copyException) {
                        modelResponse.close();
                        throw copyException;
                    }
                    Logger2.info("checkIdentityModel() saved: " + modelFile.length() + " bytes to " + modelFile.getAbsolutePath());
                } else if (modelResponse.code() == 304) {
                    Logger2.info("checkIdentityModel() no changes on server, skipping");
                } else if (modelResponse.code() == 404) {
                    Logger2.info("checkIdentityModel() network doesn't exist on server. Deleting local copy...");
                    AppUtils.deleteFile(modelFile);
                    synchronized (UserProfile.lock) {
                        profile.load2();
                        profile.identityNetworkGeneration = null;
                        profile.save();
                    }
                }

                // Closes the model response after a 200, 304, 404 or any other status.
                modelResponse.close();
            }
        } else {
            ////////////////////////////////////////////////////
            //
            // Request failed: 401 is an authentication problem
            //
            ////////////////////////////////////////////////////
            Logger2.info("checkIdentityModel() failed with " + response.code() + ": " + response.message());
            // Closed before code() and message() are read. Both come from the status line, not the
            // body, so they remain available after closing.
            response.close();
            // A 401 is reported as AuthenticatorException and every other failure status as a
            // plain IOException. Both messages include the code and the reason phrase.
            if (response.code() == 401) {
                throw new AuthenticatorException("Failed to get status, code: " + response.code() + ": " + response.message());
            } else {
                throw new IOException("Failed to get status, code: " + response.code() + ": " + response.message());
            }
        }
    }

    /**
     * Makes two independent requests with the caller's token. The first stores a verified mailing
     * address on the profile. The second decides whether the user should be asked for an address
     * and sets AliveECGApp.loggingEnabled to match.
     */
    public void checkMailingAddress(String authToken) throws IOException {
        Logger2.debug("checkMailingAddress() prompted: " + AliveECGApp.loggingEnabled);

        // Fetch mailing address:
        Request request = new Request.Builder()
                .addHeader("Authorization", authToken)
                .url(ServerUrls.getUserApiUrl() + "/address")
                .build();
        okhttp3.Response response = httpClient().newCall(request).execute();
        Logger2.info("checkMailingAddress() /address: rsp: %s", response);
        // A failure of the first request is only logged and the response closed. The prompt check
        // below still runs.
        if (response.isSuccessful() && response.body() != null) {
            String bodyStr = response.body().string();
            // The address is stored only when verification is exactly "ok". The whole body is then
            // parsed as a MailingAddress and saved on a freshly loaded profile, replacing the
            // previous address.
            if ("ok".equals(JsonNavigator.parse(bodyStr).getStringValue("verification"))) {
                UserProfile.MailingAddress mailingAddress = AliveECGApp.getGson().fromJson(bodyStr, UserProfile.MailingAddress.class);
                UserProfile profile = new UserProfile().load2();
                profile.mailingAddress = mailingAddress;
                profile.save();
            }
        } else {
            Logger2.warn("checkMailingAddress() failed to fetch mailing address");
            response.close();
        }

        // Check if we should prompt for the address
        request = new Request.Builder()
                .addHeader("Authorization", authToken)
                .url(ServerUrls.getUserApiUrl() + "/prompt_address")
                .build();
        response = httpClient().newCall(request).execute();
        Logger2.info("checkMailingAddress() /prompt_address: %s", response);
        if (response.isSuccessful()) {
            // Only a true promptAddress sets the flag and sends the user_mailing_address_prompted
            // broadcast. Any other value clears AliveECGApp.loggingEnabled. A failed request
            // leaves the flag as it was.
            if (JsonNavigator.parse(response.body().string()).getBooleanValue("promptAddress") == Boolean.TRUE) {
                AliveECGApp.loggingEnabled = true;
                AliveECGApp.getInstance().broadcastAction("user_mailing_address_prompted");
            } else {
                AliveECGApp.loggingEnabled = false;
            }
        } else {
            response.close();
        }
    }

    /**
     * Fetches the user status with the caller's token, applies it to the stored profile and
     * returns the raw JSON text. A failed request throws AuthenticatorException for 401 and
     * IOException otherwise.
     */
    public String fetchConnectionStatus(String authToken) throws IOException, AuthenticatorException {
        Logger2.debug("URL from AliveURL is %s", ServerUrls.getUserApiUrl());
        Logger2.debug("HUMAN  AliveURL is %s", ServerUrls.getApiV1Builder());

        Request request = new Request.Builder()
                .addHeader("Authorization", authToken)
                .url(ServerUrls.getUserApiUrl() + "/status")
                .build();
        okhttp3.Response response = httpClient().newCall(request).execute();
        if (response.isSuccessful()) {
            String bodyStr = response.body().string();
            Logger2.info("getAndSaveConnectionStatus() response: " + bodyStr);
            // The body is applied to the user profile before being returned, so callers get the
            // same text that was applied. Both boolean options are passed as true.
            AliveECGApp.getInstance().applyUserProfile(bodyStr, true, true);

            return bodyStr;
        } else {
            response.close();
            // The response is closed before this split. Code and message still work here because
            // they come from the status line.
            if (response.code() == 401) {
                Logger2.info("getAndSaveConnectionStatus() failed with " + response.code() + ": " + response.message());
                throw new AuthenticatorException("Failed to get status, code: " + response.code() + ": " + response.message());
            } else {
                Logger2.info("getAndSaveConnectionStatus() failed with " + response.code() + ": " + response.message());
                throw new IOException("Failed to get status, code: " + response.code() + ": " + response.message());
            }
        }
    }

    /**
     * For ecgFileName abc with isEnhanced true, the URL ends in /enhanced-abc.atc; with isEnhanced
     * false, it ends in /abc.atc. The file is written to destination, replacing any existing file.
     * Any IOException is printed and turns into a false result; otherwise the method returns true.
     */
    public boolean downloadEcgFile(String authToken, String ecgFileName, boolean isEnhanced, File destination) {
        final String url = ServerUrls.getRecordingsUrl() + "/" + (isEnhanced ? "enhanced-" : "") + ecgFileName + ".atc";
        try  {
            // The temporary directory is created if missing, and a temporary file is created in it
            // and deleted at once. The download itself writes straight to destination.
            final File tmpDir = FileStorage.getTempDir();
            tmpDir.mkdirs();
            //noinspection ResultOfMethodCallIgnored
            File.createTempFile("~ecg", ".atc", tmpDir).delete();
            final Map<String,String> headers = new HashMap<>(1);
            headers.put("Authorization", authToken);
            downloadWithHeaders(url, headers, destination);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Downloads the PDF report of an overread order into the reports directory under fileName,
     * requesting metric or imperial units according to the user's units preference.
     */
    public void downloadPdfReport(String authToken, String overreadOrderId, String fileName) throws ApiException2 {
        final SharedPreferences preferences = AppPreferencesActivity.getDefaultPrefs();
        // units holds a 1-based index into the layoutIdExtraE string array and defaults to "1", so
        // "2" reads the second entry. If that entry equals the metric label, the query asks for
        // metric, otherwise imperial. A non-numeric or out-of-range value throws a runtime
        // exception before any request is made.
        final String unitNumber = preferences.getString("units", "1");
        final String unit = AliveECGApp.getAppContext().getResources().getStringArray(LayoutIds.layoutIdExtraE)[Integer.parseInt(unitNumber) - 1];
        final String metricUnit = AliveECGApp.getAppContext().getResources().getString(StringResources.unitMetric);
        final String unitPreference = unit.equals(metricUnit) ? "metric" : "imperial";
        // For order id 42 with metric units, the URL is the overread-orders base followed by
        // /42/report.pdf?unitPreference=metric.
        final String url = ServerUrls.getOverreadOrdersUrl() + "/" + overreadOrderId + "/report.pdf?unitPreference=" + unitPreference;
        File file = new File(FileStorage.getReportsDir(), fileName);

        try {
            // A temporary PDF file is created and deleted at once. The download writes directly to
            // the reports file.
            File.createTempFile("~report", ".pdf", FileStorage.getTempDir()).delete();
            final Map<String,String> headers = new HashMap<>(1);
            headers.put("Authorization", authToken);
            downloadWithHeaders(url, headers, file);
        } catch (IOException e) {
            // IOExceptions from the download are wrapped in ApiException2, which keeps the
            // original exception as its cause.
            throw new ApiException2(e);
        }
    }

    /**
     * Differs from downloadPdfReport in three ways: the base comes from getOverreadUrl, the path
     * ends in /report without .pdf, and no temporary file is created.
     */
    public void downloadReport(String authToken, String overreadOrderId, String fileName) throws ApiException2 {
        final SharedPreferences preferences = AppPreferencesActivity.getDefaultPrefs();
        final String unitNumber = preferences.getString("units", "1");
        final String unit = AliveECGApp.getAppContext().getResources().getStringArray(LayoutIds.layoutIdExtraE)[Integer.parseInt(unitNumber) - 1];
        final String metricUnit = AliveECGApp.getAppContext().getResources().getString(StringResources.unitMetric);
        final String unitPreference = unit.equals(metricUnit) ? "metric" : "imperial";
        final String url = ServerUrls.getOverreadUrl() + "/" + overreadOrderId + "/report?unitPreference=" + unitPreference;
        File file = new File(FileStorage.getReportsDir(), fileName);

        try {
            final Map<String,String> headers = new HashMap<>(1);
            headers.put("Authorization", authToken);
            // Setting Accept-Encoding by hand stops OkHttp from adding gzip and transparently
            // decompressing the body, so the bytes are written to the file exactly as the server
            // sends them.
            headers.put("Accept-Encoding", "*");
            downloadWithHeaders(url, headers, file);
        } catch (IOException e) {
            throw new ApiException2(e);
        }
    }

    @SuppressWarnings("unused")
    public boolean downloadUrl(String url, File dest) throws IOException {
        return downloadWithHeaders(url, null, dest);
    }

    /**
     * Builds a GET for url with each map entry added through addHeader, or with no extra headers
     * when the map is null, and returns downloadFile's result.
     */
    public boolean downloadWithHeaders(String url, Map<String,String> headers, File dest) throws IOException {
        final Request.Builder requestBuilder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> p : headers.entrySet()) {
                requestBuilder.addHeader(p.getKey(), p.getValue());
            }
        }
        return downloadFile(requestBuilder.build(), dest);
    }

    /**
     * Returns true after writing a successful response body to file. It returns false when a
     * successful response has no body, and it throws HttpErrorException, built from the call and
     * the response, for any non-2xx status.
     */
    public boolean downloadFile(Request request, File file) throws IOException {
        Logger2.debug("downloadFile: Downloading (%s -> %s)", request.url(), file);

        final okhttp3.Call call = httpClient().newCall(request);
        final okhttp3.Response response = call.execute();
        if (response.isSuccessful()) {
            if (response.body() != null) {
                // An existing file is deleted first. If deletion fails, only a log line is
                // written, and Okio.sink still opens the file for writing, which truncates it.
                if (file.exists()) {
                    Logger2.info("downloadFile(): overwriting file %s", file);
                    if (!file.delete()) {
                        Logger2.info("downloadFile(): Couldn't delete file %s for overwriting", file.getName());
                    }
                }

                // try-with-resources closes both the sink and the source even if readAll throws.
                // readAll streams the whole body into the file and returns the byte count that is
                // logged.
                try(Sink outfile = Okio.buffer(Okio.sink(file))) {
                    // The buffered source has to be closed as well.
                    try (BufferedSource source = Okio.buffer(Okio.source(response.body().byteStream()))) {
                        final long bytesSaved = source.readAll(outfile);
                        Logger2.debug("downloadFile: Downloaded %d bytes", bytesSaved);
                    }
                }
            } else {
                Logger2.info("downloadFile: Request succeeded but there was no response body!\n(for: %s -> %s", request.url(), file);
                return false;
            }
        } else {
            throw new HttpErrorException(call, response);
        }

        return true;
    }

    /**
     * Unlike downloadFile, this hands back the open response. The caller owns it and must close it
     * or read its body to the end. A missing body is only logged, and a non-2xx status throws
     * HttpErrorException.
     */
    public okhttp3.Response downloadResponse(Request request) throws IOException {
        final okhttp3.Call call = httpClient().newCall(request);
        final okhttp3.Response response = call.execute();
        if (response.isSuccessful()) {
            if (response.body() == null) {
                Logger2.info("downloadFile: Request succeeded but there was no response body!\n(for URL: %s", request.url());
            }
        } else {
            throw new HttpErrorException(call, response);
        }

        return response;
    }

    /**
     * Posts local user, event and recording changes together with the last sync time, and returns
     * the server's JSON reply. HTTP failures are not caught here: they reach the caller as the
     * unchecked HttpException, or as IOException for network errors.
     */
    public JsonObject postChanges(String authToken, JSONArray user, JSONArray event, JSONArray recording, long lastSuccessfulSyncTimeUtc) throws IOException, JSONException {
        JsonObject json = null;
        try {
            final JSONObject body = new JSONObject();
            // Only arrays that are non-null and non-empty are added. With an empty user array and
            // two event entries, the body is {"events_changes":[two
            // entries],"last_sync_timestamp":T}, and last_sync_timestamp is always present.
            if (user != null && user.length() > 0) {
                body.put("user_changes", user);
                Logger2.debug("User Changes: %s", user.toString());
            }
            if (event != null && event.length() > 0) {
                body.put("events_changes", event);
            }
            if (recording != null && recording.length() > 0) {
                body.put("recordings_changes", recording);
            }
            body.put("last_sync_timestamp", lastSuccessfulSyncTimeUtc);

            // The JSON text is encoded as UTF-8 bytes and labelled application/json.
            RequestBody postbody = RequestBody.create(MediaType.parse("application/json"), body.toString().getBytes(StandardCharsets.UTF_8));
            json = executeAndGetBody(humanService().postChangesOld(authToken, postbody));
        } catch (IllegalStateException e) {
            // An IllegalStateException is logged and reported, after which the method returns null
            // instead of a reply.
            Logger2.warn("after postChanges IllegalStateException %s", e.getMessage());
            ErrorReporter.INSTANCE.recordException(e);
        }
        return json;
    }

    /**
     * Sends {"password": password} with no media type. It returns the JSON body of a 2xx reply or
     * throws HttpException for any other status.
     */
    public JsonObject mergeIxdadex(String password) throws IOException {
        final JsonObject reqBody = new JsonObject();
        reqBody.addProperty("password", password);
        return executeAndGetBody(humanService().postIxdadexMerge("RestController.autoAuthtoken", RequestBody.create(null, reqBody.toString())));
    }

    /**
     * Asks the server to send the ECG identified by the ecg_public_id entry of data. It returns
     * normally on success and throws ApiException2 carrying a user-facing string in every failure
     * case.
     */
    public void sendToEmr(String tkID, Bundle data) throws ApiException2 {
        final Context context = AliveECGApp.getAppContext();
        final String publicId = data.getString("ecg_public_id", "");
        // Without an ECG ID there is nothing to send.
        if (publicId.isEmpty()) {
            // A missing or empty public ID is rejected before any request is made, with the same
            // not-allowed message used for a 403.
            Logger2.warn("Missing the ECG public ID");
            throw new ApiException2(context.getResources().getString(StringResources.emrSendNotAllowed));
        }

        Response<?> response = null;
        // Outcomes: on success the method returns normally; 403 and 404 map to their own messages;
        // any other HTTP status, or an IOException, which is only logged, leaves response null and
        // ends in the emrSendFailed message. A 500, for example, gives emrSendFailed.
        try {
            response = executeOrThrow(humanService().sendToEMR(tkID, publicId));
        } catch (HttpException httpException) {
            if (httpException.response() != null) {
                if (httpException.response().code() == 403) {
                    throw new ApiException2(context.getResources().getString(StringResources.emrSendNotAllowed));
                } else if (httpException.response().code() == 404) {
                    throw new ApiException2(context.getResources().getString(StringResources.emrRecordingNotFound));
                }
            }
        } catch (IOException e) {
            Logger2.exception(e, "Failed to complete request to send to EMR.  By the way, what the hell feature is this even for?");
        }
        if (response == null) {
            throw new ApiException2(context.getResources().getString(StringResources.emrSendFailed));
        }
    }

    /**
     * The blood-pressure calls here run synchronously and return the parsed body of a 2xx reply; a
     * non-2xx status throws HttpException.
     */
    public BpSyncSummary getBloodPressureSummary() throws IOException {
        return executeAndGetBody(humanService().getBloodPressureSummary("RestController.autoAuthtoken"));
    }

    public BpDeviceSyncSummary getBpDeviceSummary() throws IOException {
        return executeAndGetBody(humanService().getBpDeviceSummary("RestController.autoAuthtoken"));
    }
    /**
     * Returns the whole response rather than the body. The start and end tokens come from a
     * BpDeviceSyncSummary fetched earlier.
     */
    public Response<ResponseBody> getBpDeviceWithSync(final BpDeviceSyncSummary summary) throws IOException {
        return executeOrThrow(humanService().getBpDeviceWithSyncFields("RestController.autoAuthtoken", summary.getStartToken(), summary.getEndToken()));
    }

    public BloodPressureListResponseBody postBloodPressures(final BloodPressureListPostBody body) throws IOException {
        return executeAndGetBody(humanService().postBloodPressures("RestController.autoAuthtoken", body));
    }

    /**
     * Streaming variant. toResponses turns each Result into its Response on success, or into a
     * stream error carrying HttpException or the network error.
     */
    public Flowable<Response<BloodPressureListResponseBody>> getBloodPressuresWithSync(final BpSyncSummary summary) {
        return humanService().getBloodPressuresWithSyncFields("RestController.autoAuthtoken", summary.getStartToken(), summary.getEndToken()).compose(WebAppHelpers::toResponses);
    }

    /**
     * Returns the raw CSV body unread. The caller must close it or consume its stream, as
     * saveBpCsv does.
     */
    public ResponseBody getBloodPressureCsv(final String startDate, final String endDate) throws IOException {
        return executeAndGetBody(humanService().getBloodPressureCsv("RestController.autoAuthtoken", startDate, endDate));
    }

    /**
     * Returns the body of a 2xx reply. Retrofit gives a null body for 204 and 205 replies, so
     * callers get null in those cases.
     */
    public static <T> T executeAndGetBody(Call<T> call) throws HttpException, IOException {
        return executeOrThrow(call).body();
    }

    /**
     * Runs the call synchronously on the current thread, so it must not be used on the Android
     * main thread. Any non-2xx status becomes an unchecked retrofit HttpException holding the
     * response, while network failures arrive as IOException.
     */
    public static <T> Response<T> executeOrThrow(Call<T> call) throws HttpException, IOException {
        Logger2.debug("executeOrThrow: ==== BEGIN CALL %s", call.request().url());

        Response<T> response = call.execute();
        Logger2.debug("executeOrThrow: ==== END CALL %s", call.request().url());
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }

        return response;
    }

    /**
     * getUserId runs right away on the calling thread and blocks on the profile load. The returned
     * Call has not been executed yet.
     */
    public Call<List<MedicationsEntity>> postMedications(final List<MedicationsEntity> medications) {
        final String userId = getUserId();
        return kardiaService().postMedications("RestController.autoAuthtoken", userId, medications);
    }

    public Call<List<MedicationsEntity>> getMedications() {
        return kardiaService().getMedications("RestController.autoAuthtoken", getUserId());
    }

    /**
     * The constant 50 is passed between the user ID and the drug filter. doOnError only adds
     * logging: the error still reaches the subscriber. The same holds for every stream method
     * below that attaches an error hook.
     */
    public Flowable<Result<List<DrugLog>>> getMedicationRecords(final String drug, final String startDate, final String endDate) {
        return kardiaV2Service().getMedicationRecords("RestController.autoAuthtoken", getUserId(), 50, drug, startDate, endDate).doOnError(WebAppService::medicationRecordsGetError);
    }

    /**
     * Error hooks like this one log the throwable and return normally, which leaves the original
     * error in the stream.
     */
    private static void medicationRecordsGetError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    /**
     * saveDrugLogs and postDrugLogs send the same request with the same arguments and differ only
     * in which logging hook is attached.
     */
    public Flowable<List<DrugLog>> saveDrugLogs(final List<DrugLog> drugLogs) {
        return kardiaV2Service().postDrugLogs("RestController.autoAuthtoken", getUserId(), drugLogs).doOnError(WebAppService::drugLogsSaveError);
    }

    private static void drugLogsSaveError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    /**
     * saveSymptoms and postSymptoms hit the same endpoint with the same arguments and differ only
     * in their error hook. The same pairing holds for the notes and activity methods below.
     */
    public Flowable<List<Symptoms>> saveSymptoms(final List<Symptoms> symptoms) {
        return kardiaService().postSymptomsRecord("RestController.autoAuthtoken", getUserId(), symptoms).doOnError(WebAppService::symptomsSaveError);
    }

    private static void symptomsSaveError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    public Flowable<List<Symptoms>> postSymptoms(final List<Symptoms> symptoms) {
        return kardiaService().postSymptomsRecord("RestController.autoAuthtoken", getUserId(), symptoms).doOnError(WebAppService::symptomsPostError);
    }

    private static void symptomsPostError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    public Flowable<List<Notes>> saveNotes(final List<Notes> notes) {
        return kardiaService().postNotesRecord("RestController.autoAuthtoken", getUserId(), notes).doOnError(WebAppService::notesSaveError);
    }

    private static void notesSaveError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    public Flowable<List<Notes>> postNotes(final List<Notes> notes) {
        return kardiaService().postNotesRecord("RestController.autoAuthtoken", getUserId(), notes).doOnError(WebAppService::notesPostError);
    }

    private static void notesPostError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    public Flowable<List<ActivityEvent>> saveActivityEvents(final List<ActivityEvent> activityEvents) {
        return kardiaService().postActivitiesRecord("RestController.autoAuthtoken", getUserId(), activityEvents).doOnError(WebAppService::activityRecordsPostError);
    }

    private static void activityRecordsPostError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    public Flowable<List<ActivityEvent>> postActivityEvents(final List<ActivityEvent> activityEvents) {
        return kardiaService().postActivitiesRecord("RestController.autoAuthtoken", getUserId(), activityEvents).doOnError(WebAppService::activityEventsPostError);
    }

    private static void activityEventsPostError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    public Flowable<List<DrugLog>> postDrugLogs(final List<DrugLog> drugLogs) {
        return kardiaV2Service().postDrugLogs("RestController.autoAuthtoken", getUserId(), drugLogs).doOnError(WebAppService::drugLogsPostError);
    }

    private static void drugLogsPostError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    /**
     * Uses the user ID passed in instead of calling getUserId, so building this stream does not
     * block on the profile load. The notes and activities record getters below work the same way.
     */
    public Flowable<Result<List<Symptoms>>> getSymptomsRecords(final String symptoms, final String userId, final String startDate, final String endDate) {
        return kardiaService().getSymptomsRecords("RestController.autoAuthtoken", userId, 50, symptoms, startDate, endDate).doOnError(WebAppService::symptomsRecordsGetError);
    }

    private static void symptomsRecordsGetError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    public Flowable<Result<List<ActivityEvent>>> getActivitiesRecords(final String activity, final String userId, final String startDate, final String endDate) {
        return kardiaService().getActivitiesRecords("RestController.autoAuthtoken", userId, 50, activity, startDate, endDate).doOnError(WebAppService::activitiesRecordsGetError);
    }

    private static void activitiesRecordsGetError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    public Flowable<Result<List<Notes>>> getNotesRecords(final String notes, final String userId, final String startDate, final String endDate) {
        return kardiaService().getNotesRecords("RestController.autoAuthtoken", userId, 50, notes, startDate, endDate).doOnError(WebAppService::notesRecordsGetError);
    }

    private static void notesRecordsGetError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    /**
     * Allergy, health-detail, care-plan, drug, surgical, cholesterol and blood-sugar methods below
     * follow one pattern: the endpoint is called with the current user's ID and a logging error
     * hook is attached.
     */
    public Flowable<List<MedicationAllergiesEntity>> postMedicationAllergies(final List<MedicationAllergiesEntity> medicationAllergies) {
        return kardiaService().postMedicationAllergies("RestController.autoAuthtoken", getUserId(), medicationAllergies).doOnError(WebAppService::medicationAllergiesPostError);
    }

    private static void medicationAllergiesPostError(Throwable t) throws Exception {
        Logger2.exception(t, "Medication Allergies post REST error");
    }

    public Flowable<Result<List<MedicationAllergiesEntity>>> getMedicationAllergies() {
        return kardiaService().getMedicationAllergies("RestController.autoAuthtoken", getUserId()).doOnError(WebAppService::medicationAllergiesGetError);
    }

    private static void medicationAllergiesGetError(Throwable t) throws Exception {
        Logger2.exception(t, "Medication Allergies get REST error");
    }

    public Flowable<HealthDetailsProgressEntity> postHealthDetailProgress(HealthDetailsProgressEntity healthDetailsProgressEntity) {
        final String userId = getUserId();
        return kardiaService().postHealthDetailProgressData("RestController.autoAuthtoken", userId, healthDetailsProgressEntity).doOnError(WebAppService::healthDetailPostError);
    }

    private static void healthDetailPostError(Throwable t) throws Exception {
        Logger2.exception(t, "Health Detail Progress post REST error");
    }

    public Flowable<HealthDetailsProgressEntity> getHealthDetailProgress() {
        return kardiaService().getHealthDetailProgressData("RestController.autoAuthtoken", getUserId()).doOnError(WebAppService::healthDetailGetError);
    }

    private static void healthDetailGetError(Throwable t) throws Exception {
        Logger2.exception(t, "Health Detail Progress get REST error");
    }

    public Flowable<List<CarePlanTask>> postCarePlan(final List<CarePlanTask> carePlanTasks) {
        return kardiaService().postCarePlan("RestController.autoAuthtoken", getUserId(), carePlanTasks).doOnError(WebAppService::carePlanPostError);
    }

    private static void carePlanPostError(Throwable t) throws Exception {
        Logger2.exception(t, "addCarePlanTasks REST error");
    }

    /**
     * Passes its argument in the position where most other methods pass the user ID. Its error
     * hook writes only a fixed tagged debug line, without the throwable.
     */
    public Flowable<Result<List<CarePlanTask>>> getCarePlan(final String carePlanTasks) {
        return kardiaService().getCarePlan("RestController.autoAuthtoken", carePlanTasks).doOnError(WebAppService::carePlanGetError);
    }

    private static void carePlanGetError(Throwable t) throws Exception {
        Logger2.tag("CPData").debug("getCarePlanTasks REST error");
    }

    public Flowable<List<CarePlanTask>> putCarePlan(final List<CarePlanTask> carePlanTasks) {
        return kardiaService().putCarePlan("RestController.autoAuthtoken", getUserId(), carePlanTasks).doOnError(WebAppService::carePlanPutError);
    }

    private static void carePlanPutError(Throwable t) throws Exception {
        Logger2.exception(t, "updateCarePlanTasks REST error");
    }

    /**
     * The hook for this list writes a fixed warning without the throwable, so the cause is visible
     * only to the subscriber.
     */
    public Flowable<List<CustomDrugEntity>> getCustomDrugs() {
        return kardiaService().getCustomDrugs("RestController.autoAuthtoken", getUserId()).doOnError(WebAppService::customDrugsGetError);
    }

    private static void customDrugsGetError(Throwable t) throws Exception {
        Logger2.warn("Error in getting custom drug list");
    }

    public Flowable<List<SurgicalEntity>> postSurgicalHistory(final List<SurgicalEntity> surgicalEntities) {
        return kardiaService().postSurgicalHistory("RestController.autoAuthtoken", getUserId(), surgicalEntities).doOnError(WebAppService::surgicalHistoryPostError);
    }

    private static void surgicalHistoryPostError(Throwable t) throws Exception {
        Logger2.error(t, "Add Surgical History REST error");
    }

    public Flowable<List<SurgicalEntity>> putSurgicalHistory(final List<SurgicalEntity> surgicalEntities) {
        return kardiaService().putSurgicalHistory("RestController.autoAuthtoken", getUserId(), surgicalEntities).doOnError(WebAppService::surgicalHistoryPutError);
    }

    private static void surgicalHistoryPutError(Throwable t) throws Exception {
        Logger2.error(t, "Add Surgical History REST error");
    }

    /**
     * Declared as a Publisher, but the value returned is the service's Flowable with the error
     * hook added. It passes 50 as its third argument.
     */
    public Publisher<? extends Result<List<SurgicalEntity>>> getSurgicalHistory() {
        return kardiaService().getSurgicalHistory("RestController.autoAuthtoken", getUserId(), 50).doOnError(WebAppService::surgicalHistoryGetError);
    }

    private static void surgicalHistoryGetError(Throwable t) throws Exception {
        Logger2.error(t, "GET Surgical History REST error");
    }

    public Flowable<List<CholesterolEntity>> postCholesterol(final List<CholesterolEntity> cholesterolData) {
        return kardiaService().postCholesterol("RestController.autoAuthtoken", getUserId(), cholesterolData).doOnError(WebAppService::cholesterolPostError);
    }

    private static void cholesterolPostError(Throwable t) throws Exception {
        Logger2.error(t, "Add Cholesterol REST error");
    }

    public Publisher<? extends Result<List<CholesterolEntity>>> getCholesterol(String unused) {
        return kardiaService().getCholesterol("RestController.autoAuthtoken", getUserId()).doOnError(WebAppService::cholesterolGetError);
    }

    private static void cholesterolGetError(Throwable t) throws Exception {
        Logger2.error(t, "GET BloodSugars REST error");
    }

    public Flowable<List<BloodSugarEntity>> postBloodSugars(final List<BloodSugarEntity> bloodSugars) {
        return kardiaService().postBloodSugars("RestController.autoAuthtoken", getUserId(), bloodSugars).doOnError(WebAppService::bloodSugarsPostError);
    }

    private static void bloodSugarsPostError(Throwable t) throws Exception {
        Logger2.error(t, "Add BloodSugars REST error");
    }

    public Publisher<? extends Result<List<BloodSugarEntity>>> getBloodSugars(String unused) {
        return kardiaService().getBloodSugars("RestController.autoAuthtoken", getUserId()).doOnError(WebAppService::bloodSugarsGetError);
    }

    private static void bloodSugarsGetError(Throwable t) throws Exception {
        Logger2.error(t, "GET BloodSugars REST error");
    }

    private static void syncError(Throwable t) throws Exception {
        Logger2.error(t, "GET BloodSugars REST error");
    }

    /**
     * Uses the v2 human service and sends only the start date and token, with no user ID, so it
     * does not block on the profile load.
     */
    public Flowable<EcgSyncV2Response> getSync(final String startDate, final String token) {
        return humanV2Service().getSync("RestController.autoAuthtoken", startDate, token).doOnError(WebAppService::syncError);
    }

    public Flowable<DeviceApiResponse> postPairedDevices(List<Device> devices) {
        return kardiaService().postUserPairedDevices("RestController.autoAuthtoken", getUserId(), devices).doOnError(WebAppService::pairedDevicePostError);
    }

    private static void pairedDevicePostError(Throwable t) throws Exception {
        Logger2.error(t, "Error while post call of Paired Device");
    }

    public Flowable<List<Device>> getUserPairedDevices() {
        return kardiaService().getUserPairedDevices("RestController.autoAuthtoken", getUserId()).doOnError(WebAppService::pairedDevicesGetError);
    }
    private static void pairedDevicesGetError(Throwable t) throws Exception {
        Logger2.error(t, "Error while get call of Paired Device");
    }

    /**
     * The device ID is read from the device object and sent alongside the same object as the
     * request body.
     */
    public Flowable<Device> updatePairedDevice(Device device) {
        return kardiaService().updateUserPairedDevices("RestController.autoAuthtoken", getUserId(), device.getDeviceId(), device).doOnError(WebAppService::pairedDeviceUpdateError);
    }

    private static void pairedDeviceUpdateError(Throwable t) throws Exception {
        Logger2.error(t, "Error while post call of Paired Device");
    }

    /**
     * With Result as the element type, the RxJava 2 Retrofit adapter delivers HTTP and network
     * failures as Result values rather than stream errors, so callers inspect each Result for
     * success.
     */
    public Flowable<Result<Void>> sendRecordingToCaregiver(SendRecording sendRecording) {
        return kardiaService().postCaregiversSendRecording("RestController.autoAuthtoken", getUserId(), sendRecording).doOnError(WebAppService::sendRecordingError);
    }
    private static void sendRecordingError(Throwable t) throws Exception {
        Logger2.error(t, "Caregivers SendRecording REST error");
    }

    /**
     * The report object's toString is logged before the request is built.
     */
    public Flowable<Result<Void>> sendReportToCaregiver(SendReport sendReport) {
        Logger2.debug("post sendReport object %s", sendReport.toString());
        return kardiaService().postCaregiversSendReport("RestController.autoAuthtoken", getUserId(), sendReport).doOnError(WebAppService::sendReportError);
    }
    private static void sendReportError(Throwable t) throws Exception {
        Logger2.error(t, "Caregivers SendReport REST error");
    }

    /**
     * Unlike putCaregivers and postCaregivers, this takes the user ID from the caller and does not
     * call getUserId.
     */
    public Flowable<Result<List<Caregiver>>> getCaregivers(String userId) {
        return kardiaService().getCaregivers("RestController.autoAuthtoken", userId).doOnError(WebAppService::caregiversGetError);
    }
    public Flowable<List<Caregiver>> putCaregivers(List<Caregiver> caregivers) {
        return kardiaService().putCaregivers("RestController.autoAuthtoken", getUserId(), caregivers).doOnError(WebAppService::caregiversPutError);
    }
    private static void caregiversPutError(Throwable t) throws Exception {
        Logger2.error(t, "Caregivers REST error");
    }

    public Flowable<List<Caregiver>> postCaregivers(final List<Caregiver> caregivers) {
        return kardiaService().postCaregivers("RestController.autoAuthtoken", getUserId(), caregivers).doOnError(WebAppService::caregiversPostError);
    }

    private static void caregiversPostError(Throwable t) throws Exception {
        Logger2.error(t, "Caregivers REST error");
    }
    private static void caregiversGetError(Throwable t) throws Exception {
        Logger2.error(t, "Caregivers REST error");
    }

    /**
     * Synchronous update. It returns the server's copy of the device list body, or throws
     * HttpException for a non-2xx status.
     */
    public BpDeviceListBody updateBpDevices(BpDeviceListBody newBodyState) throws IOException {
        return executeAndGetBody(humanService().updateBpDevices("RestController.autoAuthtoken", newBodyState));
    }

    public Flowable<List<UserSettings>> postUserSettings(List<UserSettings> userSettings) {
        return kardiaService().postUserSettings("RestController.autoAuthtoken", getUserId(), userSettings).doOnError(WebAppService::userSettingsPostError);
    }

    private static void userSettingsPostError(Throwable t) throws Exception {
        Logger2.error(t, "UserSettings POST REST error");
    }

    public Flowable<List<UserSettings>> getUserSettingsList() {
        return kardiaService().getUserSettingsList("RestController.autoAuthtoken", getUserId()).doOnError(WebAppService::userSettingsGetError);
    }

    private static void userSettingsGetError(Throwable t) throws Exception {
        Logger2.error(t, "UserSettings GET REST error");
    }

    public Flowable<Result<RecordingCount>> getUserRecordingCount() {
        return kardiaService().getUserRecordingCount("RestController.autoAuthtoken", getUserId()).doOnError(WebAppService::recordingCountGetError);
    }

    private static void recordingCountGetError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    /**
     * Returns a Single whose JSON object is turned through SummaryResponse into a map of per-date
     * integer values. A failure inside that parsing becomes the Single's error and is also logged
     * by the hook attached after the map step.
     */
    public Single<HashMap<String, Integer>> getRecordSummary(final String startDate, final String endDate) {
        return kardiaService().getRecordSummary("RestController.autoAuthtoken", startDate, endDate).map(WebAppService::parseRecordSummary).doOnError(WebAppService::recordSummaryGetError);
    }

    private static HashMap<String, Integer> parseRecordSummary(JsonObject summary) throws Exception {
        return SummaryResponse.fromJson(summary).getMapDateValue();
    }

    private static void recordSummaryGetError(Throwable t) throws Exception {
        Logger2.exception(t, "getRecordSummary REST error");
    }

    public Flowable<Result<List<NagStatus>>> getUserNagStatus() {
        return kardiaService().getUserNagStatus("RestController.autoAuthtoken", getUserId()).doOnError(WebAppService::nagStatusGetError);
    }

    private static void nagStatusGetError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    /**
     * Wraps the single status string in a one-element list, because the endpoint takes a list.
     */
    public Flowable<Result<List<NagStatus>>> updateNagStatus(String nagStatus) {
        List<String> statusList = new ArrayList<>();
        statusList.add(nagStatus);
        return kardiaService().updateUserNagStatus("RestController.autoAuthtoken", getUserId(), statusList).doOnError(WebAppService::nagStatusUpdateError);
    }

    private static void nagStatusUpdateError(Throwable t) throws Exception {
        Logger2.error(t, "REST error");
    }

    /**
     * The only call here that goes through the SDK service, whose base URL comes from
     * getKardiaServerUrl.
     */
    public Flowable<KeyCodeStatusResponse> checkKeyCodeStatus(String keyCode) {
        return sdkService().checkKeyCodeStatus("RestController.autoAuthtoken", keyCode).doOnError(WebAppService::keyCodeStatusError);
    }

    private static void keyCodeStatusError(Throwable t) throws Exception {
        Logger2.exception(t, "Error in checking keycode");
    }

    public Flowable<Result<ProductWrapper>> getProducts() {
        return kardiaV3Service().getProducts("RestController.autoAuthtoken").doOnError(WebAppService::productsGetError);
    }

    private static void productsGetError(Throwable t) throws Exception {
        Logger2.error(t, "Get products REST error");
    }

    /**
     * The StethIo methods return unexecuted Calls. The caller chooses whether to execute or
     * enqueue them and handles the response codes itself.
     */
    public Call<StethIoConfigResponse> getStethIoConfig() {
        return kardiaService().getStethIoConfig("RestController.autoAuthtoken", getUserId());
    }

    public Call<DownloadFileResponse> downloadAudioFile(String downloadUrl) {
        return kardiaService().downloadAudioFile("RestController.autoAuthtoken", downloadUrl);
    }

    /**
     * Builds a two-part multipart upload: the audio file under the upload field and the metadata
     * JSON under the metadata field.
     */
    public Call<StethIOAudio> uploadStethIoAudio(String path, StethIOAudio audioData) throws IOException {
        File file = new File(path);
        // OkHttp reads the file only when the request body is written, so a missing path fails
        // when the Call runs, not here.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part mediaFile = MultipartBody.Part.createFormData("upload", file.getName(), requestBody);

        // A plain Gson instance, not the app's configured one, serialises the metadata, so the
        // app-wide Gson settings do not apply to this JSON.
        Gson gson = new Gson();
        String auditoryJson = gson.toJson(audioData);
        MultipartBody.Part payload = MultipartBody.Part.createFormData("metadata", auditoryJson);

        return kardiaService().uploadStethIOAudio("RestController.autoAuthtoken", payload, mediaFile);
    }

    public Call<StethIORecordingResponse> submitRecording(RecordingRequest request) {
        return kardiaService().submitRecording("RestController.autoAuthtoken", request);
    }

    public Call<StethIORecordingResponse> updateRecording(String id, RecordingRequest request) {
        return kardiaService().updateRecording("RestController.autoAuthtoken", id, request);
    }

    public Call<ResponseBody> deleteRecording(String id) {
        return kardiaService().deleteRecording("RestController.autoAuthtoken", id);
    }

    public Call<List<StethIoOverReadOrder>> getStethIoOverReadOrders() {
        return kardiaService().getStethIoOverReadOrders("RestController.autoAuthtoken");
    }

    public Call<List<RecordingListResponse>> getStethIoRecordings() {
        return kardiaService().getStethIORecordings("RestController.autoAuthtoken", getUserId());
    }

    /**
     * Profile fields are loaded on the calling thread. The product ID stays null when the profile
     * has no plan status. The body marks notificationId as read with true.
     */
    public Call<CampaignNotificationReadStatusResponse> putNotificationReadStatus(String notificationId) {
        UserProfile userProfile = UserProfile.load();
        PlanStatus planStatus = userProfile.getPlanStatus();
        String currentProductID = null;
        if (planStatus != null) {
            currentProductID = planStatus.getCurrentProductID();
        }
        return chatService().putNotificationReadStatus("RestController.autoAuthtoken", userProfile.publicId, userProfile.getAccountTypeName(), currentProductID, new CampaignNotificationReadStatusBody(notificationId, true));
    }

    public Call<CarouselCardResponse> getCarouselCards(String audience) {
        PlanStatus planStatus = UserProfile.load().getPlanStatus();
        if (planStatus != null) {
            planStatus.getCurrentProductID();
        }
        return chatService().getCarouselCards("RestController.autoAuthtoken", audience);
    }

    public Flowable<Result<LockedDevicesResponse>> getLockedDevices() {
        return kardiaService().getLockedDevices("RestController.autoAuthtoken").doOnError(WebAppService::lockedDevicesGetError);
    }

    private static void lockedDevicesGetError(Throwable t) throws Exception {
        Logger2.tag("WebAppService").debug("getLockedDevices REST error: %s", t.getMessage());
    }

    /**
     * The feedback and ask calls send the same three profile values as putNotificationReadStatus:
     * public ID, account type name and the current product ID, which may be null.
     */
    public Call<SchedulerResponse> updateFeedback(UpdateFeedback feedback) {
        UserProfile userProfile = UserProfile.load();
        PlanStatus planStatus = userProfile.getPlanStatus();
        String currentProductID = null;
        if (planStatus != null) {
            currentProductID = planStatus.getCurrentProductID();
        }
        return chatService().updateFeedback("RestController.autoAuthtoken", userProfile.publicId, userProfile.getAccountTypeName(), currentProductID, feedback);
    }

    public Call<SchedulerResponse> createFeedback(CreateFeedback feedback) {
        UserProfile userProfile = UserProfile.load();
        PlanStatus planStatus = userProfile.getPlanStatus();
        String currentProductID = null;
        if (planStatus != null) {
            currentProductID = planStatus.getCurrentProductID();
        }
        return chatService().createFeedback("RestController.autoAuthtoken", userProfile.publicId, userProfile.getAccountTypeName(), currentProductID, feedback);
    }

    public Call<AskSchedulerResponse> setAskMode() {
        UserProfile userProfile = UserProfile.load();
        PlanStatus planStatus = userProfile.getPlanStatus();
        String currentProductID = null;
        if (planStatus != null) {
            currentProductID = planStatus.getCurrentProductID();
        }
        return chatService().setAskMode("RestController.autoAuthtoken", userProfile.publicId, userProfile.getAccountTypeName(), currentProductID);
    }

    /**
     * The country comes from a second UserProfile.load() call. The request also carries a fixed
     * version string and the platform name android along with the campaign key.
     */
    public Call<AskSchedulerResponse> getEmberCampaignData(String campaignKey) {
        UserProfile userProfile = UserProfile.load();
        PlanStatus planStatus = userProfile.getPlanStatus();
        String currentProductID = null;
        if (planStatus != null) {
            currentProductID = planStatus.getCurrentProductID();
        }
        return chatService().getEmberCampaignData("RestController.autoAuthtoken", UserProfile.load().country, "5.44.1-3c4c0ce0b4", "android", userProfile.publicId, userProfile.getAccountTypeName(), currentProductID, campaignKey);
    }

    public Call<AskSchedulerResponse> askRequest(AskRequest askRequest) {
        UserProfile userProfile = UserProfile.load();
        PlanStatus planStatus = userProfile.getPlanStatus();
        String currentProductID = null;
        if (planStatus != null) {
            currentProductID = planStatus.getCurrentProductID();
        }
        return chatService().askRequest("RestController.autoAuthtoken", userProfile.publicId, userProfile.getAccountTypeName(), currentProductID, askRequest);
    }

    public Call<KardiaIntelligenceSummaryResponse> getKardiaIntelligenceSummary(String range) {
        PlanStatus planStatus = UserProfile.load().getPlanStatus();
        if (planStatus != null) {
            planStatus.getCurrentProductID();
        }
        return chatService().getKardiaIntelligenceSummary("RestController.autoAuthtoken", range);
    }

    /**
     * The type string is wrapped in a CancellationRequest body.
     */
    public Call<WebViewData> getCancellationData(String type) {
        return kardiaService().getDataForCancellation("RestController.autoAuthtoken", new CancellationRequest(type));
    }

    public Call<StreakResponse> getStreak(String userId){
        return kardiaService().getStreak("RestController.autoAuthtoken", userId);
    }

    public Call<PromoRegistrationResponse> registerPromo(PromoRegistrationRequest promoRegistrationRequest) {
        return kardiaService().registerPromo("RestController.autoAuthtoken", promoRegistrationRequest);
    }

    /**
     * Returns a Single of Result, so HTTP failures usually arrive as Result values. The hook logs
     * any error that does reach the stream.
     */
    public Single<Result<Void>> postRecordingToTk(final String recordingId, final String tokenUrl) {
        return kardiaService().postRecordingToTK("RestController.autoAuthtoken", recordingId, tokenUrl).doOnError(WebAppService::recordingUploadError);
    }

    private static void recordingUploadError(Throwable t) throws Exception {
        Logger2.error(t, "POST recording to TK failed");
    }

    /**
     * Blocks the calling thread with blockingGet until the profile load completes, then returns
     * its publicId. Every method above that calls it therefore blocks when the request is
     * assembled, not when it is subscribed to or executed.
     */
    public String getUserId() {
        Logger2.debug("GET USER ID ");
        return UserProfile.loadProfileAsync().blockingGet().publicId;
    }

    public Flowable<Result<UserId>> getUserProfile() {
        return kardiaService().getUserProfile("RestController.autoAuthtoken", getUserId()).doOnError(WebAppService::userProfileGetError);
    }

    private static void userProfileGetError(Throwable t) throws Exception {
        Logger2.error(t, "UserSettings GET REST error");
    }

    public Call<UserId> getUserProfileByCall() {
        return kardiaService().getUserProfileByCall("RestController.autoAuthtoken", getUserId());
    }

    /**
     * Places an unlock overread order for the ECG named in data and returns the server's JSON
     * reply. A missing ECG ID or any failed request ends in ApiException2.
     */
    public JsonObject placeUnlockOverreadOrder(String tkId, Bundle data, String caseId) throws ApiException2 {
        // Get the ECG ID
        final String publicId = data.getString("ecg_public_id", "");
        // If for some reason we don't have an ECG ID, cancel processing the unlock.
        if (publicId.isEmpty()) {
            // An empty public ID stops the order before any request is made.
            Logger2.warn("Order is missing the ECG public ID");
            throw new ApiException2("Invalid order");
        }

        // Gets the filter if there's one provided
        final String filter = data.getString("ecg_preferred_filter", null);

        // The ecg_preferred_filter value may be null when data does not contain it, and it is
        // passed on as null in that case.
        JsonObject response = null;
        try {
            response = executeAndGetBody(humanService().placeUnlockOverreadOrder(tkId, publicId, filter, caseId));
        } catch (HttpException | IOException e) {
            e.printStackTrace();
        }

        if (response == null) {
            throw new ApiException2("Order was not successful. Check details and try again.");
        }
        return response;
    }

    /**
     * Lets createAccount's lambda call the private signUp through one static entry. Anything
     * thrown is rethrown unchanged by sneakyThrow, so AuthenticatorException, IOException or
     * HttpException becomes the Flowable's error.
     */
    static Response<ResponseBody> signUpUnchecked(WebAppService service, Map<String, Object> map) {
        try {
            return service.signUp(map);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as is. The
        // RuntimeException return type exists only so callers can write throw sneakyThrow(e).
        throw (T) thrown;
    }

    /**
     * Checked exception for order, report and send failures. It carries either a user-facing
     * message or the IOException that caused it.
     */
    public static class ApiException2 extends Exception {
        public ApiException2(String detailMessage) {
            super(detailMessage);
        }

        public ApiException2(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Makes sure a record has a server ID, uploading its event first when needed. It returns null
     * for a null record, the stored copy when one already has a server ID, and otherwise the
     * re-read record after upload, or the passed record if the upload returns nothing.
     */
    private EcgRecord ensureEventUploaded(EcgRecord record, RecordingRepository recordingRepository) throws Exception {
        if (record == null) {
            return null;
        }

        // Already has a server ID
        if (!TextUtils.isEmpty(record.serverId)) {
            return record;
        }

        // Re-fetch from db to be sure we're up to date
        Cursor recordCursor = database().getEcgRecord(record.eventRowId);
        // The stored copy is read by eventRowId and returned if it already has a server ID, so no
        // second upload is made. Each cursor is closed on both the found and the empty path.
        if (recordCursor != null && recordCursor.getCount() > 0) {
            recordCursor.moveToFirst();
            final EcgRecord dbVersion = EcgRecord.fromCursor(recordCursor);
            recordCursor.close();
            if (!TextUtils.isEmpty(dbVersion.serverId)) {
                return dbVersion;
            }
        } else if (recordCursor != null) {
            recordCursor.close();
        }

        // need to upload first
        final Event e = recordingRepository.getEvent(record.eventRowId).blockingGet();
        // Goes through getInstance() instead of this. A null reply, such as when the raw ECG file
        // cannot be opened, leaves the record as it was passed in.
        final JsonObject response = getInstance().uploadEvent(e, record);
        if (response == null) {
            Logger2.warn("Upload event failed. Null response.");
            return record;
        }

        // Stores the server reply together with the current UTC time in milliseconds. The record
        // is then read back so the returned copy carries the stored server ID; if no row is found,
        // the original record is returned.
        AliveSyncAdapter.saveEventAndRecording(record.eventRowId, record, response,
                DateTimeUtil.nowUtc().getMillis());

        recordCursor = database().getEcgRecord(record.eventRowId);
        if (recordCursor != null && recordCursor.getCount() > 0) {
            recordCursor.moveToFirst();
            record = EcgRecord.fromCursor(recordCursor);
            recordCursor.close();
        } else if (recordCursor != null) {
            recordCursor.close();
        }
        return record;
    }

    /**
     * No scheduler is set, so the upload runs on the thread that subscribes. A null record makes
     * ensureEventUploaded return null, which RxJava 2's fromCallable turns into a
     * NullPointerException error.
     */
    public Observable<EcgRecord> uploadEventAsync(final EcgRecord record, final RecordingRepository recordingRepository) {
        final WebAppService service = this;
        return Observable.fromCallable(() -> service.ensureEventUploaded(record, recordingRepository));
    }

    /**
     * Posts an event, plus its raw and enhanced ECG files when a record is given, as one multipart
     * request, and returns the server's JSON reply. It returns null without any request when the
     * raw file cannot be opened.
     */
    public JsonObject uploadEvent(Event e, EcgRecord record) throws IOException, JSONException {
        Logger2.debug("uploadEvent: %s\n%s", e, record);

        // The event JSON is built first. The recording object is nested under the recording key
        // only when the raw ECG file opens.
        final JSONObject eventObj = e.jsonRecordForUpload(true);

        MultipartBody.Part sensorPart = null;
        MultipartBody.Part enhancedPart = null;
        if (record != null) {
            final EcgFileReader ecgFile = new EcgFileReader();
            final String rawFileName = FileStorage.getRawFileName(record.uuid);
            try {
                // The raw file is opened only to check that it can be read. The multipart part
                // then streams the same file from disk.
                if (ecgFile.open(new File(FileStorage.getRecordingsDir(), rawFileName))) {
                    Logger2.debug("Uploading ECG: %s", rawFileName);
                    final JSONObject recordingObj = record.jsonRecordForUpload(true);
                    eventObj.put("recording", recordingObj);

                    final File rawFile = new File(FileStorage.getRecordingsDir(), rawFileName);
                    sensorPart = MultipartBody.Part.createFormData("raw_ecg", rawFile.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), rawFile));

                    // When the enhanced file is missing, the legacy path is used instead, and the
                    // atc part below is built from whichever of the two was chosen.
                    File enhancedFile = FileStorage.getEnhancedAtcFile(record.uuid);
                    if (!enhancedFile.exists()) {
                        final File legacyFile = FileStorage.getLegacyEnhancedFile(record.uuid);
                        Logger2.info("Enhanced file %s did not exist.  Attempting to find under legacy name %s", enhancedFile, legacyFile);
                        enhancedFile = legacyFile;
                        Logger2.debug("Legacy Enhanced File exists? %s", enhancedFile.exists());
                    }

                    enhancedPart = MultipartBody.Part.createFormData("atc", enhancedFile.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), enhancedFile));
                } else {
                    Logger2.warn("Could not open ECG file: %s", rawFileName);

                    // A raw file that cannot be opened aborts the upload with null after a
                    // non-fatal exception is recorded. The finally block still closes the reader.
                    FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("ECG File " + rawFileName + " Was unexpectedly not found"));
                    return null;
                }
            } catch (IllegalStateException stateEx) {
                // An IllegalStateException while building the parts is only logged. Execution then
                // continues to the request with whatever parts were already built.
                Logger2.exception(stateEx, "Error attempting to query/read ECG for upload: %s", record.uuid);
            } finally {
                ecgFile.close();
            }
        }

        // The json part is always present. With a null record it carries only the event object.
        final MultipartBody.Part jsonPart = MultipartBody.Part.createFormData("json", eventObj.toString());

        // File parts that were never built are passed to createEvent as null. This happens with no
        // record or after an IllegalStateException.
        JsonObject objectResponse = executeAndGetBody(
                humanService().createEvent("RestController.autoAuthtoken", jsonPart, sensorPart, enhancedPart));

        if (objectResponse != null) {
            Logger2.debug("uploadEvent: JSON response: %s", objectResponse.toString());
        }
        return objectResponse;
    }

    /**
     * Static Rx helpers that reach the service through getInstance() and move the blocking calls
     * onto the io scheduler.
     */
    public static class WebAppHelpers {

        /**
         * Emits one pair of auth token and parsed profile for a new account, or a single error.
         * The blocking request runs on the io scheduler.
         */
        public static Flowable<Pair2<String, UserProfile>> createAccount(
                final String email,
                final String password,
                final String countryCode,
                final Boolean contactConsent,
                final Boolean initialIxdadexOptin) {

            // Create signup parameters map
            final Map<String, Object> body = new HashMap<>();
            // Email and password are always sent. The three optional fields are added only when
            // non-null, so a null country code leaves country_code out of the body instead of
            // sending null.
            body.put("email", email);
            body.put("password", password);
            // Country is optional
            if (countryCode != null) {
                body.put("country_code", countryCode);
            }
            // Contact consent is optional
            if (contactConsent != null) {
                body.put("contact_consent", contactConsent);
            }
            // Initial ixdadex opt in is optional
            if (initialIxdadexOptin != null) {
                body.put("initial_ixdadex_optin", initialIxdadexOptin);
            }

            // fromCallable runs the blocking sign-up. concatMap then turns the raw response into
            // one pair or an error. subscribeOn moves both steps onto the io scheduler.
            return Flowable.fromCallable(
                    () -> executeSignUp(body)
            ).concatMap(
                    WebAppService.WebAppHelpers::parseSignUpResponse
            ).subscribeOn(Schedulers.io());
        }

        public static Observable<UserProfile> fetchUserProfiles(Observable<String> authTokens) {
            // Each token becomes its own merge request. Because every inner stream runs on the io
            // scheduler, flatMap may emit the profiles in a different order from the tokens.
            return authTokens.flatMap(WebAppService.WebAppHelpers::fetchUserProfile);
        }

        /**
         * mergeIxdadex runs on the io scheduler. Parsing into a UserProfile follows on the same io
         * thread.
         */
        private static ObservableSource<? extends UserProfile> fetchUserProfile(final String authToken) throws Exception {
            return Observable.just(
                    authToken
            ).map(
                    getInstance()::mergeIxdadex
            ).subscribeOn(
                    Schedulers.io()
            ).map(
                    WebAppHelpers::parseUserProfile
            );
        }

        private static UserProfile parseUserProfile(JsonObject jsonObj) throws Exception {
            return new UserProfile().updateFromJson(jsonObj);
        }

        private static Response<ResponseBody> executeSignUp(Map<String, Object> body) throws Exception {
            return WebAppService.signUpUnchecked(getInstance(), body);
        }

        private static Publisher<Pair2<String, UserProfile>> parseSignUpResponse(Response<ResponseBody> resp) throws Exception {
            // The body stream is wrapped before the status is checked. Closing the reader in the
            // finally block also closes that stream, on both the success and the error path.
            JsonReader reader = new JsonReader(new InputStreamReader(
                    resp.body().byteStream()));
            try {
                Gson gson = AliveECGApp.createGson();
                // Only 201 counts as success. executeOrThrow has already turned non-2xx statuses
                // into errors, so a 200 here yields the error creating account. On 201, auth_token
                // gives the first element and the same JSON object fills a new UserProfile.
                if (resp.code() == 201) {
                    final JsonObject obj = gson.fromJson(reader, JsonObject.class);

                    return Flowable.just(
                            new Pair2<>(obj.get("auth_token").getAsString(), new UserProfile().updateFromJson(obj))
                    );
                } else {
                    return Flowable.error(new Exception("error creating account"));
                }
            } finally {
                reader.close();
            }
        }

        /**
         * Turns a stream of Retrofit Results into a stream of successful Responses, converting
         * each failure into a stream error.
         */
        public static <T> Flowable<Response<T>> toResponses(Flowable<Result<T>> responses) {
            return responses.flatMap(WebAppService.WebAppHelpers::checkResult);
        }

        private static <T> Publisher<Response<T>> checkResult(Result<T> r) throws Exception {
            // A 401 Result becomes an HttpException holding that response. A Result with no
            // response, such as after a socket timeout, passes its stored error on unchanged.
            if (r.response() != null) {
                if (r.response().isSuccessful()) {
                    return Flowable.just(r.response());
                } else {
                    return Flowable.error(new HttpException(r.response()));
                }
            } else {
                return Flowable.error(r.error());
            }
        }

        public static Observable<File> downloadBpCsv(LocalDate startDate, String start, String end) {
            // The start and end strings go to the server. startDate is used only to name the saved
            // file. The fetch runs on the io scheduler and the save follows on the same thread.
            return Observable.fromCallable(
                    () -> fetchBpCsv(start, end)
            ).subscribeOn(
                    Schedulers.io()
            ).map(
                    rsp -> saveBpCsv(startDate, rsp)
            );
        }

        private static ResponseBody fetchBpCsv(String start, String end) throws Exception {
            return getInstance().getBloodPressureCsv(start, end);
        }

        private static File saveBpCsv(LocalDate startDate, ResponseBody responseBody) throws Exception {
            Logger2.debug("downloadBpCsv: Downloaded CSV.  Saving");
            // Files are written to an exported folder inside the app cache directory, which is
            // created if missing.
            final File exportFolder = new File(AliveECGApp.getInstance().getCacheDir() + File.separator + "exported");
            //noinspection ResultOfMethodCallIgnored
            exportFolder.mkdirs();

            // The name uses the pattern dd-MMM-yyyy, a two-digit day, an abbreviated month in the
            // default locale and a four-digit year, so two exports with the same start date share
            // one file name.
            final String csvFileName = String.format("BloodPressure_%s.csv", DateTimeFormat.forPattern("dd-MMM-yyyy").print(startDate.toDateTimeAtStartOfDay()));
            Logger2.debug("CSV Filename: %s", csvFileName);
            // Any earlier file with that name is deleted before writing, and the delete result is
            // ignored.
            final File outFile = new File(exportFolder, csvFileName);
            //noinspection ResultOfMethodCallIgnored
            outFile.delete();

            Logger2.debug("downloadBpCsv: Set up files");
            // try-with-resources closes both streams; closing the body's stream also releases the
            // response.
            try (InputStream is = responseBody.byteStream()) {
                try (OutputStream out = new FileOutputStream(outFile)) {
                    // Copies in 8192-byte chunks and logs each read count. The loop stops when
                    // read returns -1 at end of stream, or 0, which read only gives for an empty
                    // buffer.
                    byte[] buffer = new byte[8192];
                    while (true) {
                        final int bytesRead = is.read(buffer);
                        Logger2.debug("downloadBpCsv: Read in %d bytes", bytesRead);
                        if (bytesRead > 0) {
                            out.write(buffer, 0, bytesRead);
                        }
                        if (bytesRead <= 0) {
                            break;
                        }
                    }
                }
                return outFile;
            }
        }
    }
}
