/*
 * Shows an update prompt that cannot be dismissed, with its wording and button behaviour chosen by
 * a boolean "required" extra. If there are no extras at all, the activity closes at once. A link
 * opens the app's store page. The action button closes the dialog when the update is optional, or
 * sends the user to the home screen and kills the process when it is required. Back presses and
 * taps outside the dialog are ignored, so the user must pick one of these actions.
 */
package com.evdabex.sync;

import app.util2.ClickListener;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

public class DialogVersionCheckerActivity extends Activity {

    private TextView messageView;
    private Button actionButton;

    /**
     * Overriding without calling super swallows the back key, so only the buttons can close the
     * dialog.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * <p>Method to exit the application and return the user to the Home Screen.</p>
     */
    private void exitApp() {
        final Intent homeScreenIntent = new Intent(Intent.ACTION_MAIN);
        homeScreenIntent.addCategory(Intent.CATEGORY_HOME);
        homeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeScreenIntent);
        // Killing this process after launching home ends the whole app, not just this activity, so
        // none of its activities stay running.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * <p>Method to open the Google Play Store on the user's device.</p>
     */
    private void openStore() {
        final String appPackageName = getPackageName();
        try {
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (final ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.versionCheckerDialog);
        setTitle(StringResources.versionCheckTitle);
        setFinishOnTouchOutside(false);

        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A missing "required" key reads as false, so the update is then treated as optional.
            final boolean required = extras.getBoolean("required");
            findViewById(ResourceIds.updateStoreLink).setOnClickListener(new ClickListener() {
                @Override
                public void doClick(final View v) {
                    openStore();
                }
            });
            messageView = findViewById(ResourceIds.versionMessage);
            actionButton = findViewById(ResourceIds.versionActionButton);
            if (required) {
                messageView.setText(getString(StringResources.updateRequiredMessage));
                actionButton.setText(getString(StringResources.updateRequiredButton));
            } else {
                messageView.setText(getString(StringResources.updateOptionalMessage));
                actionButton.setText(getString(StringResources.updateOptionalButton));
            }
            actionButton.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(final View v) {
                    if (required) {
                        exitApp();
                    } else {
                        finish();
                    }
                }
            });
        } else {
            finish();
        }
    }
}
