/*
 * Monitor callback that the setup view model passes to each ECG monitor it creates; it holds only
 * a reference to that view model.
 */
package com.evdabex.onboarding;

import com.evdabex.universal_monitor.ECGMonitorCallback;

class ScanMonitorCallback extends ECGMonitorCallback {

  final TriangleSetupViewModel viewModel;

  ScanMonitorCallback(TriangleSetupViewModel viewModel) {
    super();
    this.viewModel = viewModel;
  }
}
