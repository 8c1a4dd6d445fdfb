/*
 * Builds a single shared AnimatedFactory by loading its implementation class by name and calling
 * its five-argument constructor, then keeps the result in static fields. Any failure to load or
 * construct the class is swallowed, so the method returns null and tries again on the next call.
 */
package animatedimage;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.SerialExecutorService;
import com.facebook.imagepipeline.animated.factory.AnimatedFactory;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.image.CloseableImage;

import java.util.concurrent.ExecutorService;

public class AnimatedFactoryLoader {
  /**
   * Stays null while no attempt has succeeded, so callers must handle a null result.
   */
  private static AnimatedFactory factory = null;
  /**
   * Turns true only after a factory is built, so failed attempts do not block later retries.
   */
  private static boolean initialized = false;

  public static AnimatedFactory createAnimatedFactory(
      PlatformBitmapFactory platformBitmapFactory,
      ExecutorSupplier executorSupplier,
      CountingMemoryCache<CacheKey, CloseableImage> bitmapCountingMemoryCache,
      boolean useBackgroundThreadExecutor,
      ExecutorService executorService) {
    // Once a factory exists, later calls skip construction and ignore their arguments.
    if (!initialized) {
      // Load the animated factory implementation reflectively; it may be absent.
      try {
        Class<?> factoryClass =
          Class.forName("com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl");
        factory =
          (AnimatedFactory)
            factoryClass
              .getConstructor(
                PlatformBitmapFactory.class,
                ExecutorSupplier.class,
                CountingMemoryCache.class,
                boolean.class,
                SerialExecutorService.class)
              .newInstance(
                platformBitmapFactory,
                executorSupplier,
                bitmapCountingMemoryCache,
                useBackgroundThreadExecutor,
                executorService);
      } catch (Throwable ignore) {
      }

      // Any thrown error leaves factory null here, so initialized stays false.
      if (factory != null) {
        initialized = true;
      }
    }

    return factory;
  }
}
