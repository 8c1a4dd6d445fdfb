/*
 * Releases reference-counted Bitmaps by recycling them, so a released bitmap must not be drawn
 * again; one shared instance is created lazily on first use.
 */
package imagepipeline;

import android.graphics.Bitmap;

import com.facebook.common.references.ResourceReleaser;

public class BitmapRecycler implements ResourceReleaser<Bitmap> {


    private BitmapRecycler() {

    }

    private static BitmapRecycler instance;

    public static BitmapRecycler getInstance() {
        if (instance == null) {
            instance = new BitmapRecycler();
        }

        return instance;
    }

    @Override
    public void release(final Bitmap value) {
        value.recycle();
    }
}
