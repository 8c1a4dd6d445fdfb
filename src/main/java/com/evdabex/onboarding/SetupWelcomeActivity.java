/*
 * Hosts the welcome screens in a navigation host with a shared footer. The action button advances
 * the graph, and finishes this activity when it leaves the destination labelled
 * fragment_welcome_screen03. The back button uses the inherited back handling, and the close view
 * finishes this task's activities through finishAffinity. The hardware back key is swallowed.
 */
package com.evdabex.onboarding;

import app.util2.ClickListener;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public class SetupWelcomeActivity extends BaseActivity {

    NavController navController;

    View footerView;

    TextView backButton;
    TextView nextButton;


    NavHostFragment navHostFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.setupWelcomeLayout);
        final ViewGroup container = findViewById(ResourceIds.root);
        handleEdgeToEdgeContent(container);

        footerView = findViewById(ResourceIds.footer);
        backButton = findViewById(ResourceIds.back);
        nextButton = findViewById(ResourceIds.action);

        final View toolbar = findViewById(ResourceIds.close);


        toolbar.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                closeAllScreens();

            }
        });

        // The backButton field is bound to the action view just long enough to set its next
        // handler, then rebound to the back view below. nextButton already refers to that same
        // action view.
        backButton =  findViewById(ResourceIds.action);

        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {

                onNextClicked();
            }
        });


        backButton =  findViewById(ResourceIds.back);
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                goBack();
            }
        });

        // This must run after setContentView, and onNextClicked relies on navController being set
        // here.
        navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(ResourceIds.navHost);
        navController = navHostFragment.getNavController();

    }

    protected void goBack() {
        // Calls the inherited back handling directly, so the on-screen back button works even
        // though onKeyDown swallows the hardware key.
        super.onBackPressed();
    }

    protected void closeAllScreens() {
        // Finishes this activity and the ones below it in the task that share its affinity.
        finishAffinity();
    }


    protected void onNextClicked() {

        // The match is on the destination label string, so renaming that label in the navigation
        // graph changes this branch. On screen03 the final navigate is followed by finish(), which
        // leaves the welcome flow.
        if (navController.getCurrentDestination().getLabel().equals("fragment_welcome_screen03")) {

            NavOptions navOptions = new NavOptions.Builder()
                    .build();
            navController.navigate(ResourceIds.navigateNext, null, navOptions);
            finish();
        }
        else {
            navController.navigate(ResourceIds.navigateNext);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Swallow the hardware back key.

        if ((keyCode == KeyEvent.KEYCODE_BACK)){
            return true;
        }
        return false;
    }

}
