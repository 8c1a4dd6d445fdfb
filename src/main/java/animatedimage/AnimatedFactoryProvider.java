package animatedimage;

import android.content.Context;

import c5.c_2;

/**
 * Creates the animated factory for a context and exposes two caches.
 */
public interface AnimatedFactoryProvider {
  d5.a_2 createAnimatedFactory(Context context);

  c_2 getPrimaryCache();

  c_2 getSecondaryCache();
}
