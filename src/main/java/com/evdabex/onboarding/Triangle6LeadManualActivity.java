/*
 * Drives the step-by-step 6-lead EKG manual. A navigation host shows the steps, while this
 * activity updates the shared heading, subtitle, demo image, help image and footer labels for each
 * destination. A view model owns the video player and exposes two LiveData flags: when playerReady
 * turns true, the activity attaches a freshly prepared player, and overlayVisible toggles the
 * footer view. The destination listener and both observers are registered in onStart and removed
 * in onStop.
 */
package com.evdabex.onboarding;

import com.google.android.exoplayer2.util.Util;

import app.util2.ClickListener;

import com.google.android.exoplayer2.ExoPlayer;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import app.attrs.StringIds;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

public class Triangle6LeadManualActivity  extends BaseActivity {

    /**
     * These are the footer's back and action views; their color and visibility change with each
     * step.
     */
    TextView primaryLabel;
    TextView secondaryLabel;

    TextView subtitleView;

    TextView headingView;
    ImageView demoImage;

    PlayerView videoPlayer;
    ImageView helpImage;

    View skipPanel;
    View overlayView;

    ImageButton closeButton;

    /**
     * The view model is scoped to this activity, so the player and its saved position survive a
     * configuration change.
     */
    Triangle6LeadManualViewModel viewModel;
    NavController navController;
    NavController.OnDestinationChangedListener destinationListener;
    NavHostFragment navHostFragment;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.triangle6LeadLayout);

        final ViewGroup container = findViewById(ResourceIds.root);
        handleEdgeToEdgeContent(container);

        overlayView = findViewById(ResourceIds.footer);
        primaryLabel = findViewById(ResourceIds.back);
        secondaryLabel = findViewById(ResourceIds.action);
        subtitleView = findViewById(ResourceIds.subtitle);
        headingView = findViewById(ResourceIds.heading);
        demoImage = findViewById(ResourceIds.demoImage);
        videoPlayer = findViewById(ResourceIds.videoPlayer);
        helpImage = findViewById(ResourceIds.helpImage);
        skipPanel= findViewById(ResourceIds.skipPanel);

        // The local skipButton first takes the action view, which skips to the next step, and is
        // then reused for the back view.
        View skipButton = findViewById(ResourceIds.action);
        closeButton = findViewById(ResourceIds.close);
         skipButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                onSkipClicked();
            }
        });

        skipButton = findViewById(ResourceIds.back);
        skipButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                onBackPressed();
            }
        });


        // This is initial text only; onDestinationChanged replaces the heading once a step
        // destination is shown.
        setHeading("Now Learning");
        closeButton.setVisibility(View.GONE);
        // navController must be set here, because onStart registers the destination listener on
        // it.
        navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(ResourceIds.triangleNavHost);
        navController = navHostFragment.getNavController();

        setSubtitle("Now Learning");

        viewModel = new ViewModelProvider(this).get(Triangle6LeadManualViewModel.class);

    }


    @Override
    protected void onStart() {
        super.onStart();

        // The window background is captured once per start and reused as the demo image for
        // destinations that have none of their own.
        Drawable decorBackground = this.getWindow().getDecorView().getBackground();

        // The listener is kept in a field so that onStop can remove exactly this instance.
        destinationListener = (controller, destination, arguments)->onDestinationChanged(decorBackground, controller, destination, arguments);
        navController.addOnDestinationChangedListener(destinationListener);
        // Both observers use this activity as lifecycle owner, so they only fire while it is
        // started, and each receives the latest value when it becomes active.
        viewModel.playerReady.observe(this, isReady->onVideoStateChanged(isReady));
        viewModel.overlayVisible.observe(this, visible-> setOverlayVisible(visible));

    }


    private void onDestinationChanged(Drawable decorBackground, NavController ignore, NavDestination destinationGraph,
                                      Bundle arguments) {

        // Destinations are matched by graph id. An unlisted id falls to the last branch, which
        // only swaps in the window background and leaves the other views as the previous step set
        // them.
        int id = destinationGraph.getId();

        if (id == ResourceIds.screen1) {
            // View.VISIBLE is 0, so setLabelVisibility takes case 0 and shows both labels. The
            // completed branch passes View.GONE (8), which falls to the default and hides both.
            setLabelVisibility(View.VISIBLE);
            setHeading("Take a 6-Lead EKG");
            helpImage.setVisibility(View.GONE);
            setDemoImage(null);
            applyTextColor(StringIds.firstStepLabelColor);

        }
        else if (id == ResourceIds.screen2) {
            setLabelVisibility(View.VISIBLE);
            setHeading("Take a 6-Lead EKG");
            helpImage.setVisibility(View.VISIBLE);
            // The view model turns high quality off for one manufacturer string; those devices get
            // the lower-quality step image.
            if (viewModel.isHighQualityEnabled()) {
                Drawable drawable = getResources().getDrawable(DrawableResources.screen2HighQualityImage);
                setDemoImage(drawable);
            }
            else {
                Drawable drawable = getResources().getDrawable(DrawableResources.screen2Image);
                setDemoImage(drawable);

            }
            applyTextColor(StringIds.stepLabelColor);
        }
        else if (id == ResourceIds.screen3) {
            setLabelVisibility(View.VISIBLE);
            setHeading("Take a 6-Lead EKG");
            helpImage.setVisibility(View.VISIBLE);

            if (viewModel.isHighQualityEnabled()) {
                Drawable drawable = getResources().getDrawable(DrawableResources.screen3HighQualityImage);
                setDemoImage(drawable);
            }
            else {
                Drawable drawable = getResources().getDrawable(DrawableResources.screen3Image);
                setDemoImage(drawable);
            }
            applyTextColor(StringIds.stepLabelColor);
        }
        else if (id == ResourceIds.screen4) {
            setLabelVisibility(View.VISIBLE);
            setHeading("Take a 6-Lead EKG");
            helpImage.setVisibility(View.VISIBLE);
            if (viewModel.isHighQualityEnabled()) {
                Drawable drawable = getResources().getDrawable(DrawableResources.screen4HighQualityImage);
                setDemoImage(drawable);
            }
            else {
                Drawable drawable = getResources().getDrawable(DrawableResources.screen4Image);
                setDemoImage(drawable);
            }


            applyTextColor(StringIds.stepLabelColor);
        }
        else if (id == ResourceIds.completed) {
            // Only the completed destination sets the subtitle, so returning to an earlier step
            // keeps "Learning Completed".
            setSubtitle("Learning Completed");
            setHeading("Congratulations!");
            helpImage.setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(DrawableResources.completedImage);
            setDemoImage(drawable);
            setLabelVisibility(View.GONE);
        }
        else {
            setDemoImage(decorBackground);
        }

    }


    protected void onSkipClicked() {


        // The video fades out over 400 ms while navigation proceeds, and PlaybackListener fades it
        // back in when the player next reaches ready.
        videoPlayer.animate().alpha(0f).setDuration(400).setInterpolator(new LinearInterpolator());

        navController.navigate(ResourceIds.navigateNext);

    }

    protected void setDemoImage(Drawable drawable) {
        demoImage.setImageDrawable(drawable);
    }

    protected void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    protected void setHeading(String heading) {
        headingView.setText(heading);
    }

    void applyTextColor(int id) {

        primaryLabel.setTextColor(getColor(id));

        // getCompoundDrawables returns four slots (left, top, right, bottom), with null for sides
        // that have no drawable. SRC_IN then recolors each drawable to the label color while
        // keeping its shape.
        Drawable[] drawables = primaryLabel.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable !=null) {
                drawable.setColorFilter(getColor(id), PorterDuff.Mode.SRC_IN);
            }
        }

        secondaryLabel.setTextColor(getColor(id));

        drawables = secondaryLabel.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable !=null) {
                drawable.setColorFilter(getColor(id), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * @param state  0, both visible, 1 second visible, 2 primary visible, any other, nothing visible.
     */
    protected void setLabelVisibility(int state) {
        switch (state) {
            case 0:
                primaryLabel.setVisibility(View.VISIBLE);
                secondaryLabel.setVisibility(View.VISIBLE);
                break;
            case 1:
                secondaryLabel.setVisibility(View.VISIBLE);
                primaryLabel.setVisibility(View.GONE);
                break;
            case 2:
                primaryLabel.setVisibility(View.VISIBLE);
                secondaryLabel.setVisibility(View.GONE);
                break;
            default:
                primaryLabel.setVisibility(View.GONE);
                secondaryLabel.setVisibility(View.GONE);
                break;
        }
    }

    void setOverlayVisible(boolean visible) {
        // The footer is hidden while video plays and shown again when playback ends or fails.
        overlayView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void onVideoStateChanged(Boolean isReady) {

        // Only a true value acts; false, which is sent on release or at the end of playback, is
        // ignored. isReady is unboxed here, which relies on the view model only ever setting
        // non-null values.
        if (isReady) {
            videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            // preparePlayer releases any existing player first, so each true value replaces the
            // player instead of adding a second one.
            ExoPlayer player = viewModel.preparePlayer();
            videoPlayer.setPlayer(player);

            player.addListener(new PlaybackListener(this));
            videoPlayer.setUseController(false);
            setOverlayVisible(false);

        }

    }


    @Override
    public void onBackPressed() {
        // Applies the same 400 ms fade-out as skip, then the inherited back handling; this is
        // reached from the on-screen back view.
        videoPlayer.animate().alpha(0f).setDuration(400).setInterpolator(new LinearInterpolator());
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Ignore the hardware back key.

        if ((keyCode == KeyEvent.KEYCODE_BACK)){
            return true;
        }
        return false;
    }

    /*
      The player is released in onStop() above API level 23 and in onPause() otherwise.
     */


    @Override
    public void onStop() {
        super.onStop();
        // Removes exactly what onStart registered, so a restart does not stack duplicate listeners
        // or observers.
        navController.removeOnDestinationChangedListener(destinationListener);
        viewModel.playerReady.removeObservers(this);
        viewModel.overlayVisible.removeObservers(this);
        // Because both checks use Util.SDK_INT, each API level releases the player in exactly one
        // of onPause or onStop.
        if (Util.SDK_INT > 23) {
            viewModel.releasePlayer();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            viewModel.releasePlayer();
        }
    }


}
