/*
 * Hosts the weight history list. On first creation it adds a WeightListFragment to the container
 * as a back-stack entry, and a back-stack listener finishes the activity once that stack is empty.
 */
package com.evdabex.aliveecg.presenter.weight;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

import analytics.ViewUtils2;

public class WeightHistoryActivity extends BaseHiltActivity {

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackStackChanged() {
        // Registered in onCreate. The activity finishes once the back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityWeightHistory);

        ViewGroup rootView = findViewById(ResourceIds.contentRoot);
        ViewUtils2.applyWindowInsets(rootView);

        getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);

        // Only on a fresh start, since after recreation the fragment manager restores the fragment
        // and its entry. Because the fragment is on the back stack, pressing back pops it, empties
        // the stack and finishes the activity.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .add(ResourceIds.fragmentContainer, new WeightListFragment())
                    .commit();
        }
    }
}
