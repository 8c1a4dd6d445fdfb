/*
 * Gives callers each API interface by delegating to the shared RetrofitServiceProvider, so all
 * services use the same Retrofit client.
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

public class ServiceAccessor {

    private final ServiceProvider provider;

    /**
     * Only the first SessionInfo passed to any ServiceAccessor configures the provider;
     * getInstance ignores later ones.
     */
    public ServiceAccessor(SessionInfo settings) {
        provider = RetrofitServiceProvider.getInstance(settings);
    }

    /**
     * Each getter returns a new interface proxy on every call, so callers that need a service
     * repeatedly can keep the result.
     */
    public AppointmentApi getConsultService () {
        return provider.getConsultService();
    }

    public BraintreeApi getPatientService () {
        return provider.getPatientService();
    }

    public ClinicianAvailabilityApi getNotificationService () {
        return provider.getNotificationService();
    }

    public CommunicationApi getCommunicationService(){
        return provider.getCommunicationService();
    }

    public EncounterApi getReportService(){
        return provider.getReportService();
    }

    public FeedbackSurveyApi getFeedbackService(){
        return provider.getFeedbackService();
    }

    public IntakeFormApi getIntakeFormService(){
        return provider.getIntakeFormService();
    }

    public ScheduleSlotApi getScheduleService(){
        return provider.getScheduleService();
    }

    public UserProfileApi getProfileService(){
        return provider.getProfileService();
    }
}
