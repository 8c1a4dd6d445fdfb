/*
 * Hosts the retry-payment navigation graph in a dialog-style activity. It picks the start screen
 * from the session state and passes the intent's navigation parameters and scheduled appointment
 * as the graph's start arguments. If the nav host fragment is missing, the activity logs the
 * problem, shows a toast and finishes.
 */
package com.evdabex.telekardia.ui.payment.retry;

import app.attrs.BaseDialogActivity;
import app.attrs.ResourceIdsG;
import app.attrs.StringIds2;
import app.attrs.ViewIds;

import android.os.Bundle;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.telekardia.AppointmentManager;
import com.evdabex.telekardia.models.network.WelnoNiaNavigationInfo;
import com.evdabex.telekardia.utils.AppUtils;

import java.io.Serializable;

import logging.Logger2;

public class RetryPaymentActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(StringIds2.activityRetryPayment);

        NavHostFragment hostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(ViewIds.navHostFragment);
        if (hostFragment != null) {
            NavController navController = hostFragment.getNavController();
            NavGraph graph = navController.getNavInflater().inflate(ResourceIdsG.retryPaymentGraph);
            WelnoNiaNavigationInfo navigationInfo = (WelnoNiaNavigationInfo) getIntent().getSerializableExtra("arg_navigation_parameters");
            // Start screen choice: with a verified session and a timeout above zero the verified
            // destination is used; a timeout of 0 keeps the default retry destination.
            int startDestination = ViewIds.retryStartDestination;
            int sessionTimeout = AppointmentManager.getInstance().getSession().getSessionTimeout();
            boolean isBenched = AppointmentManager.getInstance().getSession().isVerified();
            if (isBenched && sessionTimeout > 0) {
                startDestination = ViewIds.verifiedStartDestination;
            }
            // Stored on this activity's intent without the country prefix, so fragments that read
            // the activity intent can find it.
            String phone = AppointmentManager.getInstance().getPhone();
            if (phone != null) {
                getIntent().putExtra("arg_profile_phone_number", AppUtils.stripCountryPrefix(phone));
            }
            // Either value may be null when the intent lacks that extra; it is passed on as it is.
            Bundle bundle = new Bundle();
            bundle.putSerializable("arg_navigation_parameters", navigationInfo);

            Serializable serializable = getIntent().getSerializableExtra("arg_scheduled_appointment");
            bundle.putSerializable("arg_scheduled_appointment", serializable);

            // The start destination has to be set on the graph before setGraph, which opens that
            // destination with the bundle.
            graph.setStartDestination(startDestination);
            navController.setGraph(graph, bundle);
        } else {
            Logger2.log("navHost fragment is null");
            Toast.makeText(this, "Technical error", Toast.LENGTH_SHORT).show();
            finish();
        }

    }
}
