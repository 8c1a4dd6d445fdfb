/*
 * Runs device setup. It picks the setup graph's start page, starts a Bluetooth scan whenever the
 * scan page is shown, and navigates as the view model's SetupState changes. A milestone extra of 1
 * jumps straight to the success page; otherwise missing permissions send the user to the
 * permission page first. The connection manager's state is mirrored into a status line, and
 * stopping the activity cancels any scan.
 */
package com.evdabex.onboarding;

import app.util2.ClickListener;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.BooleanConstants;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.NavigationResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.ecg.record.DeviceConnectionManager;

import analytics.Permissions;

import logging.Logger2;

public class TriangleSetupActivity extends BaseActivity {

  TextView statusText;
  private TriangleSetupViewModel viewModel;
  NavHostFragment navHostFragment;
  NavController navController;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds2.activityTriangleSetup);

    ViewGroup container = (ViewGroup) findViewById(ResourceIds.contentRoot);
    handleEdgeToEdgeContent(container);

    statusText = (TextView) findViewById(ResourceIds.statusText);
    // finishAffinity finishes this activity and every activity below it in the task that shares
    // its affinity.
    findViewById(ResourceIds.closeButton).setOnClickListener(new ClickListener() {
      @Override public void doClick(View v) {
        finishAllActivities();
      }
    });
    // The status line is shown only when BooleanConstants.DISABLED is true, but it is updated
    // either way.
    if (BooleanConstants.DISABLED) {
      statusText.setVisibility(View.VISIBLE);
    }
    // A missing extra reads as 0, which takes the permission or intro path.
    int milestone = getIntent().getIntExtra("onboarding_milestone", 0);
    viewModel = new ViewModelProvider(this).get(TriangleSetupViewModel.class);
    navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(ResourceIds.setupNavHostFragment);
    navController = navHostFragment.getNavController();

    NavGraph graph = navController.getNavInflater().inflate(NavigationResources.setupNavGraph);
    // The start destination must be set on the inflated graph before setGraph, because setGraph
    // navigates to it immediately.
    if (milestone == 1) {
      graph.setStartDestination(ResourceIds.setupSuccessFragment);
    } else if (!hasLocationPermission()) {
      graph.setStartDestination(ResourceIds.permissionFragment);
    } else {
      graph.setStartDestination(ResourceIds.setupIntroFragment);
    }
    navController.setGraph(graph);
    viewModel.connectionState.observe(this, this::showBleState);
    // Each arrival at the scan screen triggers scanAndConnect. A scan already running is ignored
    // by the view model.
    navController.addOnDestinationChangedListener((navController, navDestination, bundle) -> startScanOnDestination(navController, navDestination, bundle));
    // LiveData replays its latest value to each new observer, so after recreation the last
    // SetupState reaches navigateForState again.
    viewModel.stateLiveData.observe(this, state -> navigateForState(state));
  }


  /**
   * On API 31 and above this checks the Bluetooth permissions; only older releases check coarse
   * location.
   */
  public boolean hasLocationPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      return Permissions.hasBluetoothPermissions(this);
    } else {
      return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
          PackageManager.PERMISSION_GRANTED;
    }
  }

  /**
   * NONE and LOCATION_NEEDED have no case and leave navigation as it is. SUCCESS pops any success
   * page already on the back stack, that entry included, before pushing a new one, so repeated
   * SUCCESS values keep only one copy.
   */
  private void navigateForState(TriangleSetupViewModel.SetupState state) {
    switch (state) {
      case INITIALIZED:
        navController.navigate(ResourceIds.scanFragment);
        break;
      case BLE_ERROR:
        navController.navigate(ResourceIds.bleErrorFragment);
        break;
      case SCAN_TIMEOUT:
        navController.navigate(ResourceIds.scanTimeoutFragment);
        break;
      case FAILURE:
        navController.navigate(ResourceIds.connectionFailureFragment);
        break;
      case SUCCESS:
        navController.navigate(ResourceIds.setupSuccessFragment, null,
            new NavOptions.Builder().setPopUpTo(ResourceIds.setupSuccessFragment,true).build());
        break;

    }
  }

  @Override protected void onStop() {
    // Each time the activity stops, this disposes any running scan and disconnects the device,
    // whatever stage the scan reached.
    viewModel.cancelScan();
    super.onStop();
  }

  private void startScanOnDestination(NavController navController, NavDestination navDestination,
      Bundle bundle) {
    if (navDestination.getId() == ResourceIds.scanFragment) {
      viewModel.scanAndConnect();
    }
  }

  private void showBleState(DeviceConnectionManager.ConnectionState state) {
    Logger2.d("BLE Connection State is now %s", state);
    // connectedAddress stays null until a device connects, so until then the text shows "null".
    statusText.setText("BLE state of " + state + " : " + viewModel.getConnectedAddress());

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


  protected void finishAllActivities() {
    finishAffinity();
  }

}
