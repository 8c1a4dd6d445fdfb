package com.evdabex.sync;


import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import app.util2.ClickListener;
import app.util2.RootedDeviceGuard;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import android.accounts.AccountAuthenticatorActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.R;
import com.evdabex.aliveecg.KardiaConnectCodeActivity;
import com.evdabex.aliveecg.LoggingConfig;
import com.evdabex.aliveecg.kardiav2.MainActivity;
import com.evdabex.aliveecg.AttrIds;
import com.evdabex.aliveecg.presenter.onboard.OnboardActivity;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.fcm.FcmRegistration;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

import logging.Logger2;

import java.io.IOException;

/**
 * This activity transitions users to the Alive Account onboarding or login flows
 * while playing a welcome video in the background
 */
public class AliveAccountAuthenticatorActivity extends AccountAuthenticatorActivity implements
    AppCompatCallback, Player.Listener {

	//region Intent Fields
	private final int requestCodeLogin = 1;
	/**
	 * These request codes are what onActivityResult uses to tell the launched flows apart.
	 */
	private final int requestCodeOnboard = 2;
	private final int requestCodeFinish = 3;
	private final int requestCodeConnectCode = 4;
	/**
	 * Both flags are read in onCreate and read again in onNewIntent, so the later result handling
	 * uses the newest launch intent.
	 */
	private Boolean appCaller = false;
	private Boolean isDeepLinkAction = false;
	// endregion

	private TextureView videoView;
	private View coverView;
	/**
	 * Null whenever no video is playing. onStop releases the player and clears this field.
	 */
	private ExoPlayer player;

  // region Player and handler state
	private final Handler handler = new Handler(); // handler for transition invokes
  // endregion

  //region Services
	private void initServices() {

    // The root check runs before any launch extras are read or any flow is started.
    RootedDeviceGuard deviceGuard = new RootedDeviceGuard();
    deviceGuard.enforceRootCheck(this);
	}
  //endregion

  private void clearAppPreferences() {
    // Signup starts onboarding without a code, so any previously validated code is cleared first.
    AppPreferencesActivity.setValidatedCode("");
  }

  private void startOnboarding(boolean isHaveACode) {
    final Intent onboardingIntent = new Intent(getApplicationContext(), OnboardActivity.class);
	  onboardingIntent.putExtra("start_at", "start_at_tos");
	  onboardingIntent.putExtra("is_from_have_a_code", isHaveACode);
	  // The caller's extras are forwarded so onboarding sees the same launch flags as this
	  // activity.
	  onboardingIntent.putExtras(getIntent().getExtras());
	  startActivityForResult(onboardingIntent, requestCodeOnboard);
  }

  //region Support for Modern version of Delegate Proxy Class

  /**
   * Gets the current delegate
   * @return the delegate
   */
  private AppCompatDelegate getAppCompatDelegate() {
    if(appCompatDelegate == null){
      // Created on first use. Every content, menu and lifecycle override below goes through this
      // one instance.
      appCompatDelegate = AppCompatDelegate.create(this, this);
    }
    return appCompatDelegate;
  }

	private AppCompatDelegate appCompatDelegate;

  //endregion

  //region Logging In

  private void startLogin() {
    final Intent loginIntent = new Intent(getApplicationContext(), OnboardActivity.class);
    loginIntent.putExtra("start_at", "start_at_login");
    loginIntent.putExtras(getIntent().getExtras());
    // Credentials are forwarded only when the launch asked for email login.
    if(getIntent() != null && getIntent().getBooleanExtra("email_enable_login", false)) {
      loginIntent.putExtra("email", getIntent().getStringExtra("email"));
      loginIntent.putExtra("password", getIntent().getStringExtra("password"));
      loginIntent.putExtra("email_enable_login", true);
    }
    startActivityForResult(loginIntent, requestCodeLogin);
  }

  private void showPlayerError(Throwable throwable) {
    // Video failures are logged and otherwise ignored. The cover goes back to full opacity so the
    // static screen shows instead of the video surface.
    Logger2.warn(throwable, "Player error.  Pretending nothing is wrong");
    // if player has an error for any reason, just ignore the error
    coverView.animate().alpha(1).start();
  }
  //endregion

  //region IContent View Methods

  @Override
  public void setContentView(int layoutResID) {
    getAppCompatDelegate().setContentView(layoutResID);
  }

  @Override
  public void setContentView(View view) {
    getAppCompatDelegate().setContentView(view);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    getAppCompatDelegate().setContentView(view, params);
  }

  @Override
  public void addContentView(View view, ViewGroup.LayoutParams params) {
    getAppCompatDelegate().addContentView(view, params);
  }
  //endregion

  //region Media source errors

  /**
   * Logs an error of the media source and shows the cover view again
   *
   * @param mg the error of the media source
   */
  private void onMediaSourceError(final IOException mg) {
    Logger2.warn(mg, "mediaSource error!");
    showPlayerError(mg);
  }

  /**
   * Returns its argument unchanged, so every request from the factory gets the same data source
   * object.
   */
  private static DataSource asDataSource(DataSource dataSource) {
      return dataSource;
  }
  //endregion

  //region Playing Welcome Video

  /**
   * A helper method that cleans up the previous exoplayer (if any) and
   * starts a new one.
   */
  private void startPlayer() {
    // attempt to create a exoplayer object that uses the view to display
    try {

      // must safely cleanup and prior state
      if (player != null) {
        // onStart can run many times, so any earlier player is released before a new one is made.
        player.release();
      }

      // open the raw resource holding the welcome video
      final DataSource dataSource = new RawResourceDataSource(this);
      dataSource.open(
          new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.main_block_0_bumper)));

      // This is the MediaSource representing the media to be loaded:
      final MediaSource extractorSource = new ProgressiveMediaSource.Factory(
              () -> asDataSource(dataSource),
              new DefaultExtractorsFactory()
          ).createMediaSource(MediaItem.fromUri(dataSource.getUri()));
      extractorSource.addEventListener(handler, new MediaSourceEventListener() {
        @Override
        public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                                MediaLoadData mediaLoadData, IOException m, boolean wasCanceled) {
          onMediaSourceError(m);
        }
      });
      final LoopingMediaSource videoSource = new LoopingMediaSource(extractorSource);
      // We need to close now
      dataSource.close();

      // A new player is made on every start, with this activity registered for its callbacks.
      player = new ExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(this)).build();
      player.addListener(this);
      player.setVideoTextureView(videoView);
      player.prepare(videoSource);
      player.setPlayWhenReady(true);

    } catch (IOException ex) {
      // if video player cannot be setup for any reason, just ignore the error
      Logger2.warn(ex, "MediaPlayer ");
      showPlayerError(ex);
    }
  }
  //endregion

  //region Lifecycle

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();

    getAppCompatDelegate().installViewFactory();
    getAppCompatDelegate().onCreate(savedInstanceState);

    // get various services that will be needed later
    initServices();

    // Extras are read only after the root check in initServices.
    appCaller = intent.getBooleanExtra("appCaller", false);
    isDeepLinkAction = intent.getBooleanExtra("isDeepLinkAction", false);
		final String tempToken = intent.getStringExtra("tempToken");
		final String email = intent.getStringExtra("email");

    boolean transitionToProfile = intent.getBooleanExtra("complete user profile", false);
    // No return after this launch, so the branches below may start another activity as well.
    if(transitionToProfile) {
    	final Intent onboardingIntent = new Intent(getApplicationContext(), OnboardActivity.class);
	    onboardingIntent.putExtra("start_at", "start_at_complete_profile");
	    onboardingIntent.putExtras(getIntent().getExtras());
	    startActivityForResult(onboardingIntent, requestCodeOnboard);
    }

    // This allows us to launch in login mode
    final boolean emailEnableLogin = getIntent().getBooleanExtra("email_enable_login", false);

    // With neither an email nor a temp token, only a deep link from the app starts login here;
    // email login mode starts it once, at the end. Otherwise the welcome screen stays.
    if((email == null && tempToken == null) || emailEnableLogin) {
      if(isDeepLinkAction && appCaller && !emailEnableLogin){
        startLogin();
      }
		}
    else {
      // otherwise, transition to login, but pass in the email they are
	    // currently attempting to signin with
	    final Intent loginIntent = new Intent();
      loginIntent.setClass(this, AliveAccountActivity.class);
      loginIntent.putExtra("signin", true);
      loginIntent.putExtra("email", email);
      // An email without a temp token only confirms credentials. Its result comes back under
      // requestCodeFinish and closes this activity.
      if(tempToken == null) {
        // the user only needs to confirm their credentials;
	      // when it returns, this activity finishes with an account authenticator result
	      loginIntent.putExtra("appCaller", true);
	      loginIntent.putExtra("confirmCredentials", true);

        startActivityForResult(loginIntent, requestCodeFinish);
      }
      else {
	      // otherwise, we are doing the login with the temporary token
	      loginIntent.putExtra("appCaller", appCaller);
	      loginIntent.putExtra("tempToken", tempToken);

        startActivityForResult(loginIntent, requestCodeLogin);
      }
      // let the activity fade in
      overridePendingTransition(AttrIds.openEnterAnim, AttrIds.openExitAnim);
		}

    // The layout is set even when another activity was just launched, so returning from it shows
    // the welcome screen.
    setContentView(LayoutIds2.accountAuthenticatorActivity);

    if (LoggingConfig.VISUAL_BETA) {
      findViewById(ResourceIds.visualBetaBanner).setVisibility(View.VISIBLE);
    }

    videoView = findViewById(ResourceIds.videoTextureView);
    coverView = findViewById(ResourceIds.videoCover);

    final View button_signup = findViewById(ResourceIds.signupButton);
    final View button_login = findViewById(ResourceIds.loginButton);
    final TextView connectCodeLink = findViewById(ResourceIds.connectCodeLink);

    button_signup.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        clearAppPreferences();
        startOnboarding(false);
      }
    });

    button_login.setOnClickListener(new ClickListener()
    {
    	@Override public void doClick(View v)
    	{
    		startLogin();
    	}
    });

    // OR-ing in the flag keeps the existing paint flags and adds the underline.
    connectCodeLink.setPaintFlags(connectCodeLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    connectCodeLink.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        final Intent connectIntent =
                new Intent(getApplicationContext(), KardiaConnectCodeActivity.class);
        connectIntent.putExtra("is_from_have_a_code", true);
        // A launch without extras is allowed here, unlike in the other flows.
        if (getIntent().getExtras() != null){
          connectIntent.putExtras(getIntent().getExtras());
        }
        startActivityForResult(connectIntent, requestCodeConnectCode);
      }
    });

    Context context = getApplicationContext();
    // Any existing push registration with the server is dropped whenever this screen is created.
    if(FcmRegistration.isRegisteredWithServer(context)) {
      FcmRegistration fcmRegistration = new FcmRegistration();
      fcmRegistration.unregisterOnServer(context);
    }
    if(getIntent() != null && getIntent().getBooleanExtra("email_enable_login", false)) {
      startLogin();
    }
	}

  @Override
	protected void onResume() {
		super.onResume();

    // In-app messages are suppressed while this screen is visible. The empty event name means
    // nothing is logged or triggered.
    this.updateFirebaseMessaging(true, "");

	}

	@Override
	public void onStart() {
		super.onStart();

    // In visual beta mode the cover is hidden and no player is started.
    if (LoggingConfig.VISUAL_BETA) {
      // hide the video when in visual beta mode
      coverView.setAlpha(0);
      return;
    }

    startPlayer();
	}

	@Override
	protected void onStop()
	{
    // This runs before the beta check, so the delegate is stopped on both paths.
    getAppCompatDelegate().onStop();

    if (LoggingConfig.VISUAL_BETA) {
      // hide the video when in visual beta mode
      super.onStop();
      return;
    }

		// turn player off
		if(player != null) {
			// Clearing the field keeps startPlayer from releasing the same player twice.
			player.release();
			player = null;
		}

    // reset the alpha
    coverView.setAlpha(1);

    super.onStop();
	}

  @Override
  protected void onDestroy() {
    getAppCompatDelegate().onDestroy();
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    appCaller = intent.getBooleanExtra("appCaller", false);
    isDeepLinkAction = intent.getBooleanExtra("isDeepLinkAction", false);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    getAppCompatDelegate().onPostCreate(savedInstanceState);
  }
  //endregion

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK) {
			setAccountAuthenticatorResult(data.getExtras());
			// The confirm flow replaces the returned extras with an empty result before finishing.
			if(requestCode == requestCodeFinish) {
				setAccountAuthenticatorResult(new Bundle());
				setResult(RESULT_OK, new Intent());
				finish();
				overridePendingTransition(AttrIds.finishEnterAnim, AttrIds.finishExitAnim);
			}
			// Only an in-app caller continues into MainActivity after a login or onboarding
			// result.
			if(appCaller && (requestCode == requestCodeLogin || requestCode == requestCodeOnboard)) {
				MainActivity.start(this, getIntent().getExtras());
				finish();
				overridePendingTransition(AttrIds.finishEnterAnim, AttrIds.finishExitAnim);
			} else if (requestCode == requestCodeConnectCode){
        startOnboarding(true);
      } else {
        // This isn't the main login flow,
        // JUST finish in the task!
        Logger2.debug("Not main login flow" +
                "  Just finishing in task.");
        finish();
        // NO overridePendingTransition
      }
		} else {
			// Of the non-OK results, only a cancelled confirm flow closes this screen. Other
			// cancels return to the welcome screen.
			if(requestCode == requestCodeFinish && resultCode == RESULT_CANCELED) {
				finish();
        overridePendingTransition(AttrIds.finishEnterAnim, AttrIds.finishExitAnim);
			}
		}

	}

	//region Player and delegate callbacks

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int state)
	{
		Logger2.debug("onPlayerStateChanged: %d: %s", state, playWhenReady ? "Play When Ready" : "Stopped");
	}

  @Override
  public void setTitle(CharSequence title) {
    getAppCompatDelegate().setTitle(title);
    super.setTitle(title);
  }

  @Override
  public void onSupportActionModeStarted(ActionMode mode) {
  }

  @Override
  public void onSupportActionModeFinished(ActionMode mode) {
  }

  @Override
  public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
    return null;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    getAppCompatDelegate().onConfigurationChanged(newConfig);
  }

  @Override
  public MenuInflater getMenuInflater() {
    return getAppCompatDelegate().getMenuInflater();
  }

  @Override
  public void invalidateOptionsMenu() {
    getAppCompatDelegate().invalidateOptionsMenu();
  }


	@Override public void onTracksChanged(Tracks tracks)
	{ }

	@Override public void onShuffleModeEnabledChanged(boolean flag)
	{ }

	@Override public void onTimelineChanged(Timeline timeline, int reason)
	{}

	@Override public void onPlaybackParametersChanged(PlaybackParameters parameters)
	{ }

  @Override public void onLoadingChanged(boolean flag)
  {}

  @Override public void onPlayerError(PlaybackException error)
	{
    // Player errors are handled the same way as media source errors.
    showPlayerError(error);
	}

  @Override
  public void onRepeatModeChanged(int repeatMode) {
  }

  @Override public void onPositionDiscontinuity(int reason)
	{}

	@Override public void onRenderedFirstFrame() {
    Logger2.debug("onRenderedFirstFrame");

    // reveal the videoView
    if(coverView.getAlpha() == 1) {
      coverView.animate().alpha(0).start();
    }
  }
  public void u0()
	{
	}

	@Override public void onVideoSizeChanged(VideoSize videoSize)
	{
	}
	//endregion

  public void updateFirebaseMessaging(boolean suppressInAppMessage, String eventName) {
    FirebaseInAppMessaging firebaseInAppMessaging =
            FirebaseInAppMessaging.getInstance();

    firebaseInAppMessaging.setMessagesSuppressed(suppressInAppMessage);

    if(!eventName.equals("")) {
      FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
      firebaseAnalytics.logEvent(eventName, null);
      firebaseInAppMessaging.triggerEvent(eventName);
    }

  }
}
