/*
 * Hosts the manual's screens in a navigation host and restyles a shared header, image and
 * Back/Next bar for each destination. Navigation changes arrive in onDestinationChanged, which
 * picks the subtitle, icons, panel mode, image and accent colour by destination id.
 * TriangleManualViewModel owns video playback: when its videoReady LiveData turns true, the
 * activity attaches a new player with a PlaybackFadeListener, and Back or Next fade the video out
 * before leaving. onCreate must bind the views, NavController and view model before onStart
 * registers on them, and onStop removes those same registrations.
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

import androidx.annotation.ColorRes;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.StringResources;
import com.google.android.exoplayer2.ui.PlayerView;

public class TriangleManualActivity extends BaseActivity {

  View overlayView;
  NavController navController;
  /**
   * Kept in a final field so onStart and onStop pass the same object; a fresh
   * this::onDestinationChanged would be a new instance, and removeOnDestinationChangedListener
   * would not match it.
   */
  final NavController.OnDestinationChangedListener destinationListener = this::onDestinationChanged;
  NavHostFragment navHostFragment;

  TextView backText;
  TextView nextText;
  TextView titleText;
  TextView subtitleText;
  ImageView imageView;
  ImageView primaryIcon;
  ImageView secondaryIcon;
  PlayerView playerView;

  TriangleManualViewModel viewModel;

  View videoFrame;
  ImageButton closeButton;

  @Override protected void onStart() {
    super.onStart();


    navController.addOnDestinationChangedListener(destinationListener);
    // LiveData delivers its current value on observe, so the initial videoReady false and
    // controlsVisible true are applied at once on every start.
    viewModel.videoReady.observe(this, this::onVideoReady);
    viewModel.controlsVisible.observe(this, this::setOverlayVisible);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds2.activityTriangleManual);

    ViewGroup container = (ViewGroup) findViewById(ResourceIds.contentRoot);
    handleEdgeToEdgeContent(container);

    overlayView = findViewById(ResourceIds.overlayView);
    backText = (TextView) findViewById(ResourceIds.backText);
    nextText = (TextView) findViewById(ResourceIds.nextText);
    titleText = (TextView) findViewById(ResourceIds.titleText);
    subtitleText = (TextView) findViewById(ResourceIds.subtitleText);
    imageView = (ImageView) findViewById(ResourceIds.imageView);
    primaryIcon = (ImageView) findViewById(ResourceIds.primaryIcon);
    secondaryIcon = (ImageView) findViewById(ResourceIds.secondaryIcon);
    playerView = (PlayerView) findViewById(ResourceIds.playerView);

    videoFrame = findViewById(ResourceIds.videoFrame);
    closeButton = (ImageButton) findViewById(ResourceIds.closeButton);
    // Next and Back are wired to the same TextViews bound above, and both fade the video out
    // before moving.
    findViewById(ResourceIds.nextText).setOnClickListener(new ClickListener() {
      @Override public void doClick(View v) {

        skipToNext();
      }
    });
    findViewById(ResourceIds.backText).setOnClickListener(new ClickListener() {
      @Override public void doClick(View v) {
        onBackPressed();
      }
    });
    setTitleText("Now Learning");

    // The close button is hidden for the manual and nothing in this activity shows it again.
    closeButton.setVisibility(View.GONE);

    // Precondition: the layout's manualNavHostFragment must be a NavHostFragment, or the cast or
    // the next line fails.
    navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(ResourceIds.manualNavHostFragment);
    navController = navHostFragment.getNavController();

    // Scoped to this activity, so the same view model and its saved playback position survive
    // configuration changes.
    viewModel = new ViewModelProvider(this).get(TriangleManualViewModel.class);
  }

  /**
   * Starts a 400 ms linear fade of the video to transparent, then runs the inherited back handling
   * at once without waiting for the fade.
   */
  @Override public void onBackPressed() {
    playerView.animate()
        .alpha(0f)
        .setDuration(400)
        .setInterpolator(new LinearInterpolator());
    super.onBackPressed();
  }

  /**
   * Uses the same fade as Back, then follows actionSkipToNext from the current destination;
   * PlaybackFadeListener fades the view in again when a player it listens to becomes ready.
   */
  protected void skipToNext() {
    playerView.animate()
        .alpha(0f)
        .setDuration(400)
        .setInterpolator(new LinearInterpolator());
    navController.navigate(ResourceIds.actionSkipToNext);
  }


  /**
   * Also bound to controlsVisible, so the view model decides when the overlay shows; false removes
   * it from layout with GONE.
   */
  void setOverlayVisible(boolean b) {
    overlayView.setVisibility(b ? View.VISIBLE : View.GONE);
  }

  void setTitleText(String title) {
    titleText.setText(title);
  }

  void setSubtitleText(String subtitle) {
    subtitleText.setText(subtitle);
  }

  /**
   * Each mode changes only the views it names and leaves the others as they were. Mode 1 shows the
   * overlay and hides Back, mode 2 shows the overlay and hides Next, mode 0 shows Back and Next
   * without touching the overlay, and any other value (the completed page passes -1) hides both.
   * So going from -1 to 1 leaves Next hidden.
   */
  protected void setPanelMode(int mode) {
    switch (mode) {
      case 1:
        overlayView.setVisibility(View.VISIBLE);
        backText.setVisibility(View.GONE);
        break;
      case 2:
        overlayView.setVisibility(View.VISIBLE);
        nextText.setVisibility(View.GONE);
        break;
      case 0:
        backText.setVisibility(View.VISIBLE);
        nextText.setVisibility(View.VISIBLE);
        break;
      default:
        backText.setVisibility(View.GONE);
        nextText.setVisibility(View.GONE);
        break;
    }
  }


  /**
   * Loads the drawable from resources and replaces whatever imageView showed before.
   */
  protected void showImage(int imageResourceId) {
    Drawable drawable = getResources().getDrawable(imageResourceId);
    imageView.setImageDrawable(drawable);
  }

  /**
   * The NavController also calls this with the current destination as soon as the listener is
   * added in onStart. Ids that match no branch leave the header as it was.
   */
  private void onDestinationChanged(NavController nc, NavDestination nd, Bundle b) {
    int id = nd.getId();
    if (id == ResourceIds.deviceStepOneFragment) {
      setSubtitleText(getString(StringResources.deviceStepOneSubtitle));
      primaryIcon.setVisibility(View.VISIBLE);
      secondaryIcon.setVisibility(View.GONE);
      setPanelMode(1);
      showImage(DrawableResources.manualDeviceImage);
      applyAccentColor(StringIds.manualAccent);
    } else if (id == ResourceIds.deviceStepTwoFragment) {
      setSubtitleText(getString(StringResources.deviceStepTwoSubtitle));
      primaryIcon.setVisibility(View.VISIBLE);
      secondaryIcon.setVisibility(View.GONE);
      setPanelMode(1);
      showImage(DrawableResources.manualDeviceImage);
      applyAccentColor(StringIds.manualAccent);
    } else if (id == ResourceIds.atrialFibrillationFragment) {
      primaryIcon.setVisibility(View.GONE);
      secondaryIcon.setVisibility(View.VISIBLE);
      setPanelMode(0);
      // isFadeSupported is false only on devices whose manufacturer matches the literal in the
      // view model's constructor, and those devices get the landscape image.
      if (viewModel.isFadeSupported()) {
        showImage(DrawableResources.placeholder_atrialfibrillation);
      } else {
        showImage(DrawableResources.placeholder_atrialfibrillation_landscape);
      }
      setSubtitleText(getString(StringResources.rhythmSubtitle));
      applyAccentColor(StringIds.rhythmAccent);
    } else if (id == ResourceIds.normalSinusRhythmFragment) {
      primaryIcon.setVisibility(View.GONE);
      secondaryIcon.setVisibility(View.VISIBLE);
      setPanelMode(0);
      if (viewModel.isFadeSupported()) {
        showImage(DrawableResources.placeholder_normalsinusrhythm_trim);
      } else {
        showImage(DrawableResources.placeholder_normalsinusrhythm_landscape_trim);
      }
      setSubtitleText(getString(StringResources.rhythmSubtitle));
      applyAccentColor(StringIds.rhythmAccent);
    } else if (id == ResourceIds.rhythmIntroFragment) {
      primaryIcon.setVisibility(View.GONE);
      secondaryIcon.setVisibility(View.GONE);
      setPanelMode(1);
      setSubtitleText(getString(StringResources.rhythmSubtitle));
      // The intro page clears the image with null, so an image from an earlier page does not stay
      // on screen.
      imageView.setImageDrawable(null);
      applyAccentColor(StringIds.manualAccent);
    } else if (id == ResourceIds.completed) {
      // The last page has no next page: its own Done closes the manual, so Back and Next hide.
      setSubtitleText("Learning Completed");
      // This branch does not touch primaryIcon or the accent colour, so both keep what the
      // previous destination set.
      secondaryIcon.setVisibility(View.GONE);
      setPanelMode(-1);
      showImage(DrawableResources.completedImage);
    }
  }

  /**
   * A false value does nothing here. On true, createPlayer first releases any earlier player, so
   * the view holds one live player, and each call adds a new PlaybackFadeListener to that new
   * player.
   */
  private void onVideoReady(Boolean isReady) {
    if (isReady) {
      setOverlayVisible(false);
      playerView.setResizeMode(3);
      ExoPlayer instance = viewModel.createPlayer();
      playerView.setPlayer(instance);
      // Hides ExoPlayer's built-in playback controls, so the view shows only the video.
      playerView.setUseController(false);

      instance.addListener(new PlaybackFadeListener(this));
    }
  }

  /**
   * Tints Back and Next the same way: the text colour plus each compound drawable.
   * getCompoundDrawables returns four slots (left, top, right, bottom) with null for empty ones.
   * SRC_IN keeps each icon's alpha shape and replaces its pixels with the accent colour.
   */
  void applyAccentColor(@ColorRes int resourceId) {
    backText.setTextColor(getColor(resourceId));
    for (Drawable drawable : backText.getCompoundDrawables()) {
      if (drawable != null) {
        drawable.setColorFilter(getColor(resourceId), PorterDuff.Mode.SRC_IN);
      }
    }
    nextText.setTextColor(getColor(resourceId));
    for (Drawable drawable : nextText.getCompoundDrawables()) {
      if (drawable != null) {
        drawable.setColorFilter(getColor(resourceId), PorterDuff.Mode.SRC_IN);
      }
    }
  }


  /**
   * Returning true marks a hardware Back key-down as handled here; every other key returns false
   * without calling super.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return false;
  }

  @Override public void onStop() {
    super.onStop();
    // Mirrors onStart, so a restart does not register observers or the listener twice.
    navController.removeOnDestinationChangedListener(destinationListener);
    viewModel.videoReady.removeObservers(this);
    viewModel.controlsVisible.removeObservers(this);
    // From API 24 an activity can stay visible after onPause in multi-window mode, so there the
    // player is kept until onStop, while onPause covers API 23 and below. The two conditions never
    // both hold, so one pause/stop cycle releases once.
    if (Util.SDK_INT > 23) {
      viewModel.releasePlayer();
    }
  }

  @Override public void onPause() {
    super.onPause();
    if (Util.SDK_INT <= 23) {
      viewModel.releasePlayer();
    }
  }
}
