package com.evdabex.telekardia;

import app.attrs.BaseDialogActivity;
import app.attrs.StringIds2;
import app.attrs.ViewIds;

import android.os.Bundle;

import androidx.navigation.fragment.NavHostFragment;

/**
 * Base of the TeleKardia screens that show one navigation graph. The intent's extras become the
 * start destination's arguments, and the fragments read the rest from the intent.
 */
public abstract class TKNavHostActivity extends BaseDialogActivity {

    /**
     * The navigation graph this screen shows.
     */
    protected abstract int getGraphId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(StringIds2.activityRetryPayment);
        if (savedInstanceState == null) {
            onShowGraph();
        }
    }

    protected void onShowGraph() {
        showGraph(getGraphId());
    }

    protected void showGraph(int graphId) {
        NavHostFragment hostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(ViewIds.navHostFragment);
        hostFragment.getNavController().setGraph(graphId, getIntent().getExtras());
    }
}
