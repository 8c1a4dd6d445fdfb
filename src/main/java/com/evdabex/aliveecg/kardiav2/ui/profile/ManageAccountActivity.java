/*
 * Hosts a WebServiceRegistry fragment in manage_account_container. The navigator is injected from
 * the application component, the layout is set, and the navigator then places the fragment.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile;

import android.os.Bundle;
import android.view.ViewGroup;

import javax.inject.Inject;

import analytics.FragmentNavigator2;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.R;

public class ManageAccountActivity extends BaseActivity {

  @Inject public FragmentNavigator2 navigator;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run before navigator is used below, since the field is only filled by this call.
    AliveECGApp.getComponent().inject(this);

    setContentView(R.layout.activity_manage_account);
    handleEdgeToEdgeContent((ViewGroup) findViewById(R.id.manage_account_root));

    WebServiceRegistry fragment = new WebServiceRegistry();
    navigator.showFragment(getSupportFragmentManager(), fragment, R.id.manage_account_container, false);
  }
}
