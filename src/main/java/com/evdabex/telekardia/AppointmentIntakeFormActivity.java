/*
 * Dialog-based activity that does nothing beyond showing the appointmentIntakeForm layout when it
 * is created.
 */
package com.evdabex.telekardia;

import app.attrs.BaseDialogActivity;
import app.attrs.StringIds2;

import android.os.Bundle;

public class AppointmentIntakeFormActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(StringIds2.appointmentIntakeForm);
    }
}
