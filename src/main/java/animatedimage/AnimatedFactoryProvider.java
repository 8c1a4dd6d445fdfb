/*
 * Creates a DrawableFactory from a Context and exposes two ImageDecoder instances through getters.
 */
package animatedimage;

import android.content.Context;

import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.drawable.DrawableFactory;

public interface AnimatedFactoryProvider {
  DrawableFactory createAnimatedFactory(Context context);

  ImageDecoder getPrimaryCache();

  ImageDecoder getSecondaryCache();
}
