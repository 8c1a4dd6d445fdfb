package com.evdabex.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * This service will configure and initialize an {AccountAuthenticator} and
 * pass its binder to the Android OS.
 */
public class AliveAccountAuthenticationService extends Service {

  private static final Object lock = new Object();
  /**
   * Created once per service instance and returned by every bind.
   */
  private AccountAuthenticator authenticator;

  //region Service-specific

  @Override
  public IBinder onBind(Intent intent) {
    // return the interface through which the authenticator is reached
    return authenticator.getIBinder();
  }

  @Override
  public void onCreate() {

    // Android calls onCreate before onBind. onBind needs this instance, so it must be created
    // here.
    synchronized (lock) {
      if (authenticator == null) {
        authenticator = new AccountAuthenticator(this);
      }
    }
  }

  @Override
  public void onDestroy() {
  }

  //end region
}
