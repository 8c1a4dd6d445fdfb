package com.evdabex.telekardia;

import app.api.SingleAppointmentCallback;
import app.appointment.api.AppointmentApiClient;
import app.appointment.api.ServiceAccessor;
import app.attrs.SessionInfo;

import android.content.Intent;

import com.evdabex.aliveecg.R;
import com.evdabex.telekardia.models.network.ScheduledAppointmentInfo;
import com.evdabex.telekardia.models.network.SingleAppointmentResponse;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.telekardia.utils.ErrorDialogHandler;

/**
 * Opened from a tapped appointment notification. It loads the appointment, then shows the
 * waiting room for TIME_FOR_CALL, the feedback form for FEEDBACK, and the appointment details for
 * the other types.
 */
public class TKPushNotificationManagerActivity extends TKNavHostActivity {

    @Override
    protected int getGraphId() {
        return R.xml.tk_view_appointment_details_graph;
    }

    @Override
    protected void onShowGraph() {
        String appointmentId = getIntent().getStringExtra("arg_appointment_id");
        SessionInfo session = AppointmentManager.getInstance().getSession();
        AppointmentApiClient apiClient = new AppointmentApiClient(new ServiceAccessor(session).getConsultService());
        apiClient.getSingleAppointment(session.getUserId(), appointmentId, new SingleAppointmentCallback() {
            @Override
            public void onSingleAppointment(SingleAppointmentResponse response) {
                showAppointment(appointmentId, response.getResult());
            }

            @Override
            public void onError(Throwable error) {
                new ErrorDialogHandler(ErrorDialogHandler.ErrorType.EXCEPTION, "").show(TKPushNotificationManagerActivity.this);
            }
        });
    }

    private void showAppointment(String appointmentId, ScheduledAppointmentInfo appointment) {
        Intent intent = getIntent();
        String type = intent.getStringExtra("arg_notification_type");
        if ("TIME_FOR_CALL".equals(type)) {
            intent.putExtra("scheduled_appointment_info", appointment);
            intent.putExtra("isFromHome", true);
            showGraph(R.xml.tk_waiting_room_graph);
        } else if ("FEEDBACK".equals(type)) {
            String physicianInfo = appointment.getPhysician().getFirstName() == null ? ""
                    : "Dr. " + appointment.getPhysician().getFirstName() + " " + appointment.getPhysician().getLastName();
            intent.putExtra("arg_physician_info", physicianInfo);
            intent.putExtra("arg_consultation_start_time", AppUtils.formatIsoDateMediumLocale(appointment.getScheduledStartTime())
                    + "\n" + AppUtils.formatIsoTimeLocalized(this, appointment.getScheduledStartTime()));
            intent.putExtra("arg_from_push_notification", true);
            intent.putExtra("arg_communication_mode", appointment.getAppointmentChannelTypeId());
            showGraph(R.xml.tk_collect_feedback_graph);
        } else {
            intent.putExtra("arg_current_appointment_id", appointmentId);
            intent.putExtra("arg_scheduled_appointment", appointment);
            showGraph(getGraphId());
        }
    }
}
