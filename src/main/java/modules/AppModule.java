package modules;

import android.content.Context;

import analytics.FragmentNavigator2;

/**
 * The application's own bindings for AppComponent.
 */
public class AppModule {
  public AppModule(Context context) {
  }

  public FragmentNavigator2 provideFragmentNavigator() {
    return new FragmentNavigator2();
  }
}
