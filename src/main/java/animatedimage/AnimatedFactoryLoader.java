package animatedimage;

import W4.d_2;

import X4.i_2;

import Z4.f_2;

import e5.b_2;

import java.util.concurrent.ExecutorService;

public class AnimatedFactoryLoader {
  private static AnimatedFactoryProvider factory = null;
  private static boolean initialized = false;

  public static AnimatedFactoryProvider createAnimatedFactory(
      d_2 imagePipelineFactory,
      f_2 platformBitmapFactory,
      i_2<n4.d_2, b_2> bitmapCountingMemoryCache,
      boolean useBackgroundThreadExecutor,
      ExecutorService executorService) {
    // A successful load is cached: later calls return the same factory and ignore their arguments.
    // Until one succeeds, every call retries the load and returns null.
    if (!initialized) {
      // Load the animated factory implementation reflectively; it may be absent.
      try {
        Class<?> factoryClass =
          Class.forName("com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl");
        factory =
          (AnimatedFactoryProvider)
            factoryClass
              .getConstructor(
                d_2.class,
                f_2.class,
                i_2.class,
                boolean.class,
                r4.d_2.class)
              .newInstance(
                imagePipelineFactory,
                platformBitmapFactory,
                bitmapCountingMemoryCache,
                useBackgroundThreadExecutor,
                executorService);
      } catch (Throwable ignore) {
      }

      // Only a built factory marks the loader done, so a missing class leaves room to retry.
      if (factory != null) {
        initialized = true;
      }
    }

    return factory;
  }
}
