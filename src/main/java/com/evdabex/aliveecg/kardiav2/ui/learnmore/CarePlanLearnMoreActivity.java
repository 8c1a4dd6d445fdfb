/*
 * Runs a three-page walkthrough whose pages are destinations of a navigation host, while the
 * footer controls belong to the activity. A destination listener, active between onStart and
 * onStop, maps each page id to an index from 0 to 2. updatePage restyles the footer for that index
 * and calls updateDots with a one-based number to pick the highlighted dot. Next fires the shared
 * next action, the action label goes back and Done finishes the activity. Reaching any destination
 * other than the three pages triggers the default back handling.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore;

import app.util2.ClickListener;

import com.evdabex.telecommunication.ColorIds;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.BaseActivity;
import app.attrs.DrawableIds;
import app.attrs.ViewIds;
import com.evdabex.aliveecg.LayoutIds;

public class CarePlanLearnMoreActivity extends BaseActivity {

    /**
     * Footer views are bound once in onCreate, and every update method assumes onCreate has
     * already run.
     */
    TextView actionText, nextText, doneText;
    ImageView dot1, dot2, dot3;
    private NavController navController;
    /**
     * Kept in a final field so that onStart adds and onStop removes the same instance. A fresh
     * method reference each time would not match on removal.
     */
    private final NavController.OnDestinationChangedListener destinationListener = this::onNavDestinationChanged;

    /**
     * Page 1 maps to index 0, page 2 to 1 and page 3 to 2. Any other destination calls
     * super.onBackPressed directly instead of the override below, which only delegates anyway.
     */
    private void onNavDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        int id = destination.getId();
        if (id == ViewIds.carePlanPage1Id) {
            updatePage(0);
        } else if (id == ViewIds.carePlanPage2Id) {
            updatePage(1);
        } else if (id == ViewIds.carePlanPage3Id) {
            updatePage(2);
        } else {
            super.onBackPressed();
        }
    }

    protected void closeActivity() {
        finish();
    }

    protected void navigateToNext() {
        // One action id serves both page transitions, so each page that shows Next needs an action
        // with this id. NavController.navigate throws IllegalArgumentException when the current
        // destination cannot resolve it.
        navController.navigate(ViewIds.navigateNextId);
    }

    /**
     * page is one-based, unlike updatePage: updatePage(0) passes 1, which selects the first dot.
     * Any value outside 1 to 3 leaves all three dots unchanged.
     */
    void updateDots(int page) {
        switch (page) {
            case 1:
                dot1.setBackgroundResource(DrawableIds.pageDotSelected);
                dot2.setBackgroundResource(DrawableIds.pageDotUnselected);
                dot3.setBackgroundResource(DrawableIds.pageDotUnselected);
                break;
            case 2:
                dot1.setBackgroundResource(DrawableIds.pageDotUnselected);
                dot2.setBackgroundResource(DrawableIds.pageDotSelected);
                dot3.setBackgroundResource(DrawableIds.pageDotUnselected);
                break;
            case 3:
                dot1.setBackgroundResource(DrawableIds.pageDotUnselected);
                dot2.setBackgroundResource(DrawableIds.pageDotUnselected);
                dot3.setBackgroundResource(DrawableIds.pageDotSelected);
                break;
        }
    }

    /**
     * On the first page, back is disabled and shown in the disabled colour; the second page
     * enables it again with the enabled colour. The third page enables back, swaps Next for Done
     * and keeps whatever text colour was last set. Any other index hides all three footer views.
     */
    protected void updatePage(int page) {
        switch (page) {
            case 0:
                actionText.setEnabled(false);
                actionText.setTextColor(getColor(ColorIds.colorTextDisabled));
                actionText.setText(StringResources.actionLabel);
                nextText.setText(StringResources.nextLabel);
                nextText.setVisibility(View.VISIBLE);
                doneText.setVisibility(View.GONE);
                updateDots(1);
                break;
            case 1:
                actionText.setEnabled(true);
                actionText.setTextColor(getColor(ColorIds.colorTextEnabled));
                actionText.setText(StringResources.actionLabel);
                nextText.setText(StringResources.nextLabel);
                nextText.setVisibility(View.VISIBLE);
                doneText.setVisibility(View.GONE);
                updateDots(2);
                break;
            case 2:
                actionText.setEnabled(true);
                actionText.setText(StringResources.actionLabel);
                nextText.setText(StringResources.nextLabel);
                doneText.setVisibility(View.VISIBLE);
                nextText.setVisibility(View.GONE);
                updateDots(3);
                break;
            default:
                actionText.setVisibility(View.GONE);
                nextText.setVisibility(View.GONE);
                doneText.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the root, footer, dot and nav host ids used below; findViewById
        // returns null for any that are absent.
        setContentView(LayoutIds.carePlanLearnMoreActivity);

        ViewGroup rootView = findViewById(ViewIds.rootView);
        handleEdgeToEdgeContent(rootView);

        actionText = findViewById(ViewIds.actionTextView);
        nextText = findViewById(ViewIds.nextTextView);
        doneText = findViewById(ViewIds.doneTextView);
        dot1 = findViewById(ViewIds.dot1View);
        dot2 = findViewById(ViewIds.dot2View);
        dot3 = findViewById(ViewIds.dot3View);

        // Click wiring: Done closes the activity, Next advances a page and the action label goes
        // back.
        findViewById(ViewIds.doneTextView).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                closeActivity();
            }
        });
        findViewById(ViewIds.nextTextView).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                navigateToNext();
            }
        });
        findViewById(ViewIds.actionTextView).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                onBackPressed();
            }
        });

        // setContentView has already inflated the navigation host. Its controller then serves
        // navigateToNext and the destination listener.
        var host = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(ViewIds.navHostFragment);
        navController = host.getNavController();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When added, the controller calls the listener at once with the current destination, so
        // the footer matches the visible page on every start, including after rotation.
        if (null != navController) {
            navController.addOnDestinationChangedListener(destinationListener);
        }
    }

    @Override
    protected void onStop() {
        // Removed before super.onStop so that no footer update runs while the activity is stopped;
        // onStart adds the listener back.
        if (null != navController) {
            navController.removeOnDestinationChangedListener(destinationListener);
        }
        super.onStop();
    }
}
