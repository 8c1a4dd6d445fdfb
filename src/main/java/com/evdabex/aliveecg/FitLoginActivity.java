/*
 * Toggles the Google Fit connection without any layout of its own. If Fit permissions are already
 * granted it shows a sign-out dialog, otherwise a sign-in dialog. Any fragment passed back through
 * FragmentCallback ends the activity instead of being displayed.
 */
package com.evdabex.aliveecg;

import app.util2.GoogleFitRepository;
import app.util2.FragmentCallback;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class FitLoginActivity extends BaseActivity implements FragmentCallback {

    /**
     * Whether the activity disconnects or connects depends only on the current Fit permission
     * state.
     */
    private void connectOrDisconnectFit() {

        // if currently connected, disconnect, otherwise connect
        if (GoogleFitRepository.INSTANCE.hasFitPermissions(this))
            (new SignOutDialogFragment()).show(getSupportFragmentManager(), "disconnect Fit");
        else
            FitSignInDialogFragment.showSignInDialog(this);
    }

    /**
     * The fragment is ignored, and this callback only closes the activity.
     */
    @Override
    public void showFragment(Fragment frag) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View frontLayout = findViewById(android.R.id.content);
        handleEdgeToEdgeContent((ViewGroup)frontLayout);

        // There is no XML layout for this activity, just toggle FIT connnection
        if (savedInstanceState == null)
            connectOrDisconnectFit();
    }
}
