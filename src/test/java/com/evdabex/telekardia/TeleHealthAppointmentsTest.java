package com.evdabex.telekardia;

import static com.evdabex.telekardia.TeleHealthPatient.await;
import static com.evdabex.telekardia.TeleHealthPatient.texts;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.attrs.ViewIds;

import com.evdabex.aliveecg.StartedAliveECGApp;

import consultations.AppointmentsTabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.web.WebAppStandIn;

/** The telehealth appointments of a patient, against the telehealth service's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedAliveECGApp.class)
public class TeleHealthAppointmentsTest {

    private WebAppStandIn web;

    @Before
    public void startServer() throws Exception {
        web = new WebAppStandIn();
        System.setProperty("app_server", web.getUrl());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("app_server");
        web.close();
    }

    @Test
    public void careTabListsTheBookedAppointmentWithItsClinician() throws Exception {
        TeleHealthPatient patient = new TeleHealthPatient(web);
        patient.bookOnServer(TeleHealthPatient.tomorrowAt(10));

        AppointmentsTabFragment tab = patient.openCareTab();

        RecyclerView upcoming = tab.requireView().findViewById(ViewIds.upcomingList);
        await(() -> upcoming.getChildCount() == 1);
        String row = String.join(" ", texts(upcoming.getChildAt(0)));
        assertTrue(row, row.contains("Kim"));
    }
}
