/*
 * Hosts BpHistoryFragment in the history container and closes itself when the fragment back stack
 * becomes empty. The fragment is added with a back stack entry, so popping it brings the count to
 * zero and onBackStackChanged finishes the activity.
 */
package com.evdabex.aliveecg.presenter.bp;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import analytics.ViewUtils2;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

public class BpHistoryActivity extends BpHistoryBaseActivity {


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Monitor the number of fragments on the back stack.  When it is zero close the activity, otherwise do nothing.
    public void onBackStackChanged() {
        // Zero means the history fragment itself was popped. A larger count leaves the activity
        // open.
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityBpHistory);

        ViewUtils2.applyWindowInsets((ViewGroup) findViewById(ResourceIds.historyContainer));

        this.getSupportFragmentManager().addOnBackStackChangedListener(this::onBackStackChanged);

        // Only added on first creation, since after recreation the fragment manager restores the
        // fragment itself.
        if (savedInstanceState == null) {
            this.getSupportFragmentManager().beginTransaction()
                    .addToBackStack("")
                    .add(
                            ResourceIds.historyContainer,
                            new BpHistoryFragment()
                    )
                    .commit();
        }
    }
}
