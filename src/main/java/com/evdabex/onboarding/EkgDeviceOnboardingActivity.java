/*
 * Runs device onboarding from two LiveData values on an activity-scoped view model. Each step goes
 * to handleUiTask, which hides the progress panel and then starts an activity, swaps in a
 * fragment, sets a prompt or finishes. Each prompt goes to showStep, which shows the panel,
 * updates the buttons and opens the learn-about screen or the microphone permission fragment.
 * Intent extras can enter the KDM or triangle-welcome path at creation. Child results return
 * through onActivityResult for requests 1 and 2 and through a launcher that calls chooseKdm.
 */
package com.evdabex.onboarding;

import app.util2.ClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.activityresult.PassThroughIntentContract;

import analytics.Permissions;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.kardiav2.ui.learnmore.KardiaCardLearnAboutActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity;
import com.evdabex.aliveecg.payments.KardiaCardCodeEntryActivity;
import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.evdabex.onboarding.kardiacard.BluetoothFlowActivity;

import device.DeviceType;

import logging.Logger2;

import selection.DeviceEkgOnboardingSelectionFragment;

public class EkgDeviceOnboardingActivity extends BaseActivity {

  /**
   * Registered in onCreate and null until then, so showStep must not launch anything before
   * registration.
   */
  private ActivityResultLauncher<Intent> resultLauncher = null;

  /**
   * Reads the current prompt rather than taking a parameter, and runs via setProgressVisible(true)
   * from showStep. Prompts other than the two handled leave both buttons as they are.
   */
  private void updateButtons() {
    EkgDeviceOnboardingViewModel.OnboardingPrompt prompt = getViewModel().getPrompt().getValue();
    if (prompt == null) {
      return;
    }

    Button buttonX = findViewById(ResourceIds.optionButton);
    Button buttonY = findViewById(ResourceIds.continueButton);
    switch (prompt) {
      // Only continue is offered here; its click reports DEVICE_CHOSEN.
      case AUDIO_PERMISSION:
        buttonX.setVisibility(View.GONE);
        buttonY.setVisibility(View.VISIBLE);

        break;
      case WHAT_AN_EKG:
        buttonY.setVisibility(View.GONE);
        buttonX.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * Static forwarders used by the anonymous click listeners in bindClickListeners.
   */
  static void dispatchDeviceChosen(EkgDeviceOnboardingActivity activity) {
    activity.deviceChosen();
  }

  static void dispatchUserCancel(EkgDeviceOnboardingActivity activity) {
    activity.userCancelled();
  }

  /**
   * ViewModelProvider returns the same instance for this activity on every call, so the many calls
   * here share one view model state.
   */
  private EkgDeviceOnboardingViewModel getViewModel() {
    return new ViewModelProvider(EkgDeviceOnboardingActivity.this).get(EkgDeviceOnboardingViewModel.class);
  }

  private void handleUiTask(EkgDeviceOnboardingViewModel.OnboardingStep task) {
    Logger2.d("handling UI Task %s", task);
    // Every step first hides the progress panel that showStep turned on.
    setProgressVisible(false);
    switch (task) {
      case DEVICE_CHOSEN:
        // Runs before finish() so that a result set there reaches the caller.
        setOnboardingResult();

        // all done now.  The calling activity should continue.
        finish();
        break;

      case SHOW_CHOOSE_DEVICE: {
        // reset the screen
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // show the choose device dialog
        DeviceEkgOnboardingSelectionFragment fragment = new DeviceEkgOnboardingSelectionFragment();
        getSupportFragmentManager().beginTransaction()
            .replace(ResourceIds.fragmentContainer, fragment)
            .commit();
      }
      break;
      case SHOW_KDM_ONBOARDING:
        // Without record-audio permission, the permission prompt is set and the step ends.
        // Otherwise the WHAT_AN_EKG prompt makes showStep open the learn-about screen.
        if (!Permissions.hasRecordAudioPermission(this)) {
          getViewModel().setPrompt(EkgDeviceOnboardingViewModel.OnboardingPrompt.AUDIO_PERMISSION);
          return;
        }
        getViewModel().setPrompt(EkgDeviceOnboardingViewModel.OnboardingPrompt.WHAT_AN_EKG);
        break;
      case SHOW_TRIANGLE_SETUP: {
        Intent setupTriangleIntent = new Intent(EkgDeviceOnboardingActivity.this, TriangleSetupActivity.class);
        // Request code 1 makes onActivityResult recheck triangle setup on return.
        setupTriangleIntent.putExtra("onboarding_milestone", 1);
        startActivityForResult(setupTriangleIntent, 1);
        break;
      }
      case SHOW_TRIANGLE_WELCOME: {
        Intent pairTriangleIntent = new Intent(this, FragmentContainerActivity.class);
        pairTriangleIntent.putExtra(FragmentContainerActivity.findYourDeviceExtra, true);
        startActivityForResult(pairTriangleIntent, 2);
        break;
      }
      case USER_CANCEL:
        finish();
        break;
      case SHOW_KARDIA_CARD_CODE_ENTRY:
        // finish() removes this activity, so going back from the new screen does not return here.
        startActivity(new Intent(EkgDeviceOnboardingActivity.this, KardiaCardCodeEntryActivity.class));
        finish();
        break;
      case SHOW_KARDIA_CARD_BLUETOOTH_SETUP:
        startActivity(new Intent(EkgDeviceOnboardingActivity.this, BluetoothFlowActivity.class));
        finish();
        break;
    }
  }

  /**
   * Ignores the result's code and data: whatever the learn-about screen returns, the view model
   * moves on with chooseKdm.
   */
  private void onPermissionResult(ActivityResult result) {
    getViewModel().chooseKdm();
  }

  private void showFragment(Fragment fragment) {
    getSupportFragmentManager().beginTransaction()
        .replace(ResourceIds.fragmentContainer, fragment)
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .commit();
  }

  private void deviceChosen() {
    handleUiTask(EkgDeviceOnboardingViewModel.OnboardingStep.DEVICE_CHOSEN);
  }

  private void userCancelled() {
    handleUiTask(EkgDeviceOnboardingViewModel.OnboardingStep.USER_CANCEL);
  }

  private void showStep(EkgDeviceOnboardingViewModel.OnboardingPrompt step) {
    // The panel is shown before the switch; setProgressVisible(true) also refreshes the buttons
    // for the current prompt.
    setProgressVisible(true);

    switch (step) {
      case WHAT_AN_EKG: {
        Intent i = new Intent(this, KardiaCardLearnAboutActivity.class);
        i.putExtra("recording_device", DeviceType.KDM.getTypeName());
        // Requires resultLauncher to be registered; the result goes to onPermissionResult.
        resultLauncher.launch(i);
        break;
      }
      case AUDIO_PERMISSION: {
          MicrophonePermissionFragment fragment = new MicrophonePermissionFragment();
          showFragment(fragment);
      }
      break;
    }
  }

  public static DeviceType deviceFromIntent(Intent data) {
    if (data != null) {
      // The extra is a DeviceType ordinal as written by setOnboardingResult. A missing extra or
      // null intent gives UNSPECIFIED, and a value outside values() throws
      // ArrayIndexOutOfBoundsException.
      int i = data.getIntExtra("device", DeviceType.UNSPECIFIED.ordinal());
      return DeviceType.values()[i];
    }
    return DeviceType.UNSPECIFIED;
  }

  private void bindClickListeners () {
    findViewById(ResourceIds.continueButton).setOnClickListener(new ClickListener() {
      @Override public void doClick (View v) {
        dispatchDeviceChosen(EkgDeviceOnboardingActivity.this);
      }
    });

    findViewById(ResourceIds.cancelButton).setOnClickListener(new ClickListener() {
      @Override public void doClick (View v) {
        dispatchUserCancel(EkgDeviceOnboardingActivity.this);
      }
    });
  }

  private void setOnboardingResult() {
    // Branches are tested in order. consumer_ekg_activity clears the paired triangle address and
    // opens ConsumerEkgActivity. Either tutorial flag opens it and finishes; the settings flag is
    // already caught by the second branch, so the third is reached only with the km6l flag.
    // Otherwise the selected device goes back to the caller.
    if (getIntent() != null && getIntent().getBooleanExtra("consumer_ekg_activity", false)) {
      AppPreferencesActivity.setPairedTriangleAddress(null);
      startActivity(new Intent(this, ConsumerEkgActivity.class));
    } else if (getIntent() != null && (getIntent().getBooleanExtra("show_km1l_tutorial_from_device_selection", false) || getIntent().getBooleanExtra("show_tutorial_launch_from_settings", false))) {
      // navigate to the KM1L tutorial
      startActivity(new Intent(this, ConsumerEkgActivity.class));
      finish();
    } else if (getIntent() != null && (getIntent().getBooleanExtra("show_km6l_tutorial_from_device_selection", false) || getIntent().getBooleanExtra("show_tutorial_launch_from_settings", false))) {
      // navigate to the KM6L tutorial
      startActivity(new Intent(this, ConsumerEkgActivity.class));
      finish();
    } else {
      // pass the info back to the caller
      Intent intent = new Intent();
      // Without a selected device the result carries no device extra, which deviceFromIntent reads
      // as UNSPECIFIED.
      if (getViewModel().getSelectedDevice() != null && getViewModel().getSelectedDevice().getValue() != null) {
        intent.putExtra("device", getViewModel().getSelectedDevice().getValue().ordinal());
      }
      setResult(RESULT_OK, intent);
    }
  }

  private void setProgressVisible(boolean visible) {
    // Only showing the panel refreshes the buttons; hiding leaves them as they were.
    if (visible) {
      findViewById(ResourceIds.progressPanel).setVisibility(View.VISIBLE);
      updateButtons();
    } else {
      findViewById(ResourceIds.progressPanel).setVisibility(View.GONE);
    }
  }

  @Override protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 1 rechecks triangle setup whatever the result code; request 2 finishes on cancel,
    // opens the 6L lesson (which stores milestone 2 and answers as request 2) once a new user's 6L
    // is paired, and rechecks otherwise.
    switch (requestCode) {
      case 1:
        getViewModel().checkTriangleSetup();
        break;
      case 2:
        if (resultCode == RESULT_CANCELED) {
          finish();
        } else if (AppPreferencesActivity.getOnboardingMilestone() != 2
            && !TextUtils.isEmpty(AppPreferencesActivity.getPairedTriangleAddressFromApp())) {
          Intent lesson = new Intent(this, KardiaCardLearnAboutActivity.class);
          lesson.putExtra("recording_device", DeviceType.TRIANGLE.getTypeName());
          startActivityForResult(lesson, 2);
        } else {
          getViewModel().checkDeviceSetup();
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Content must be set before any handleUiTask call below, since it looks up the progress panel
    // by id.
    setContentView(LayoutIds2.ekgDeviceOnboarding);
    handleEdgeToEdgeContent(findViewById(ResourceIds.rootLayout));
    bindClickListeners();


    // Observers deliver only once the activity is started. Prompts set by the handleUiTask calls
    // below therefore reach showStep after resultLauncher is registered at the end of onCreate.
    getViewModel().getStep().observe(this, task -> {
      handleUiTask(task);
    });

    getViewModel().getPrompt().observe(this, step -> {
      showStep(step);
    });

    // The km1l flag wins if both tutorial flags are set.
    if (getIntent() != null && getIntent().getBooleanExtra("show_km1l_tutorial_from_device_selection", false)) {
      handleUiTask(EkgDeviceOnboardingViewModel.OnboardingStep.SHOW_KDM_ONBOARDING);
    }

    else if (getIntent() != null && getIntent().getBooleanExtra("show_km6l_tutorial_from_device_selection", false)) {
      handleUiTask(EkgDeviceOnboardingViewModel.OnboardingStep.SHOW_TRIANGLE_WELCOME);
    }

    // Registered in onCreate, before the activity starts, as the ActivityResult APIs require.
    resultLauncher = registerForActivityResult(new PassThroughIntentContract(), result -> {
      onPermissionResult(result);
    });
  }
}
