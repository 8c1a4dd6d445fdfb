/*
 * Builds one shared Retrofit client and hands out API interfaces created from it, as the
 * ServiceProvider that ServiceAccessor uses. getInstance keeps a single static provider, and the
 * first SessionInfo it is given is the one used. The Retrofit instance is built lazily on the
 * first service request. It gets a base URL taken from the session, an auth interceptor, optional
 * basic HTTP logging, 60-second timeouts, RxJava2 call adapters and Gson conversion, and is then
 * reused for every later service.
 */
package app.appointment.api;

import app.attrs.SessionInfo;

import app.api.AppointmentApi;
import app.api.BraintreeApi;
import app.api.ClinicianAvailabilityApi;
import app.api.CommunicationApi;
import app.api.EncounterApi;
import app.api.FeedbackSurveyApi;
import app.api.IntakeFormApi;
import app.api.ScheduleSlotApi;
import app.api.UserProfileApi;

import com.evdabex.telekardia.AppointmentManager;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServiceProvider implements ServiceProvider {

    private static RetrofitServiceProvider instance;

    private Retrofit retrofit;
    private SessionInfo settings;

    public RetrofitServiceProvider( SessionInfo settings ){
        this.settings = settings;
    }

    /**
     * Later calls return the existing provider and ignore their settings argument; the second null
     * check inside the lock stops two threads that both saw null from each creating a provider.
     */
    public static RetrofitServiceProvider getInstance( SessionInfo settings){

        if(instance == null){
            synchronized (RetrofitServiceProvider.class){
                if(instance==null) {
                    instance = new RetrofitServiceProvider( settings );

                }
            }
        }
        return instance;
    }

    private Retrofit getRetrofit(){

        // Built once and cached, so later changes to the session, such as a new base URL, do not
        // reach the existing client.
        if ( retrofit == null) {

            retrofit = buildRetrofit(false);
        }

        return retrofit;
    }

    private Retrofit buildRetrofit(Boolean useServerUrl){

        // HttpUrl.get throws IllegalArgumentException if the session string is not a valid http or
        // https URL, so a bad value fails here, before any client is built.
        HttpUrl baseUrl = buildBaseUrl(useServerUrl);

        AuthTokenInterceptor authInterceptor = new AuthTokenInterceptor( settings );

        // OkHttpClient for making the requests
        OkHttpClient.Builder client = new OkHttpClient.Builder();

        // Logging is added only if the session is authenticated at build time, and it is added
        // before the auth interceptor, so it logs requests as they were before that interceptor
        // ran; because the client is cached, this choice is fixed from then on.
        if (AppointmentManager.getInstance().getSession().isAuthenticated()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel( HttpLoggingInterceptor.Level.BASIC );
            client.addInterceptor( loggingInterceptor );
        }

        // Add the interceptor to the client builder.
        client.addInterceptor( authInterceptor );

        // Timeouts.timeoutSeconds, which is 60, applies to both reading and connecting.
        client.readTimeout( Timeouts.timeoutSeconds, TimeUnit.SECONDS );
        client.connectTimeout( Timeouts.timeoutSeconds, TimeUnit.SECONDS );

        OkHttpClient httpClient = client.build();

        return  new Retrofit.Builder()
                .baseUrl( baseUrl )
                .client( httpClient )
                .addCallAdapterFactory( RxJava2CallAdapterFactory.create() )
                .addConverterFactory( GsonConverterFactory.create() )
                .build();
    }

    private HttpUrl buildBaseUrl ( Boolean useServerUrl ) {
        return HttpUrl.get( useServerUrl
                ? AppointmentManager.getInstance().getSession().getRegion()
                : AppointmentManager.getInstance().getSession().getRefreshToken());
    }

    @Override
    public IntakeFormApi getIntakeFormService( ){
        // Each call creates a new proxy from the shared Retrofit instance; every getter below
        // follows the same pattern.
        return getRetrofit().create( IntakeFormApi.class );
    }

    @Override
    public ScheduleSlotApi getScheduleService( ){
        return getRetrofit().create( ScheduleSlotApi.class );
    }

    @Override
    public UserProfileApi getProfileService( ){
        return getRetrofit().create( UserProfileApi.class );
    }

    @Override
    public CommunicationApi getCommunicationService(){
        return getRetrofit().create( CommunicationApi.class );
    }

    @Override
    public EncounterApi getReportService(){
        return getRetrofit().create( EncounterApi.class );
    }

    @Override
    public BraintreeApi getPatientService(){
        return  getRetrofit().create( BraintreeApi.class );
    }

    @Override
    public ClinicianAvailabilityApi getNotificationService(){
        return getRetrofit().create( ClinicianAvailabilityApi.class );
    }

    @Override
    public AppointmentApi getConsultService(){
        return  getRetrofit().create( AppointmentApi.class );
    }

    @Override
    public FeedbackSurveyApi getFeedbackService(){
        return getRetrofit().create( FeedbackSurveyApi.class );
    }

}
