/*
 * Contract for supplying the application's API interfaces, one getter per service;
 * RetrofitServiceProvider implements it and ServiceAccessor delegates to it.
 */
package app.appointment.api;

import app.api.AppointmentApi;
import app.api.BraintreeApi;
import app.api.ClinicianAvailabilityApi;
import app.api.CommunicationApi;
import app.api.EncounterApi;
import app.api.FeedbackSurveyApi;
import app.api.IntakeFormApi;
import app.api.ScheduleSlotApi;
import app.api.UserProfileApi;

public interface ServiceProvider {
    IntakeFormApi getIntakeFormService();

    ScheduleSlotApi getScheduleService();

    UserProfileApi getProfileService();

    CommunicationApi getCommunicationService();

    EncounterApi getReportService();

    BraintreeApi getPatientService();

    ClinicianAvailabilityApi getNotificationService();

    AppointmentApi getConsultService();

    FeedbackSurveyApi getFeedbackService();
}
