/*
 * Android view model that builds a DataSource from the Application when it is constructed and
 * holds it in a private field for the view model's lifetime.
 */
package com.evdabex.telekardia.ui.reviewhealth;

import data.DataSource;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class BookAppointmentReviewHealthSummaryViewModel extends AndroidViewModel {
    private DataSource repository;

    public BookAppointmentReviewHealthSummaryViewModel(@NonNull Application application) {
        super(application);
        repository = new DataSource(application);
    }
}
