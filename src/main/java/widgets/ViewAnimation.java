package widgets;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Fades a custom-drawn view in, redrawing it on every frame so that its own drawing follows.
 */
public class ViewAnimation extends Animation {
    private final View view;

    public ViewAnimation(View view) {
        this.view = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.setAlpha(interpolatedTime);
        view.invalidate();
    }
}
