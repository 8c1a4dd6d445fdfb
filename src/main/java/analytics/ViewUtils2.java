/*
 * Static view helpers for coloured button backgrounds, height animations and window-inset margins.
 * collapse shrinks a view from its measured height and then hides it as GONE, and expand measures
 * the wrapped height and grows to it from zero. The visibility setters ignore null views and skip
 * calls that would change nothing.
 */
package analytics;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.evdabex.aliveecg.DrawableResources;
import timber.log.Timber;

public class ViewUtils2 {
    public static void setButtonColor(Button button, String buttonColor) {
        try {
            if (buttonColor == null || buttonColor.isEmpty()) {
                button.setBackground(ContextCompat.getDrawable(button.getContext(), DrawableResources.defaultButtonBackground));
            }
            else {
                // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and some colour names;
                // other text throws IllegalArgumentException, caught below, leaving the earlier
                // background in place.
                int color = Color.parseColor(buttonColor);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setColor(color);
                // Stroke width and corner radius are raw pixels, not dp.
                drawable.setStroke(2, color);
                drawable.setCornerRadius(15);
                button.setBackground(drawable);
            }
        }
        catch (Exception e) {
            Timber.e(e);
        }
    }

    public static void collapse(final View view) {
        if (view == null) {
            return;
        }

        // Uses the last measured height, so the view must already have been laid out; a height of
        // zero gives a zero-length animation.
        final int initialHeight = view.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    // On the last frame the view becomes GONE and its layout height keeps the
                    // previous frame's value, which expand later overwrites.
                    view.setVisibility(View.GONE);
                }else {
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // One millisecond per dp of height: 300 px at density 2 gives 150 ms.
        anim.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(anim);
    }

    public static void expand(final View view) {
        if (view == null) {
            return;
        }

        // Measures at the parent's exact width and unbounded height to find the wrapped height; if
        // the parent is not a View, the width is unbounded too.
        int widthSpec = view.getParent() instanceof View
                ? View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int height = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame switches to WRAP_CONTENT so later content changes still resize
                // the view instead of pinning it to the measured height.
                view.getLayoutParams().height = interpolatedTime == 1f ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (height * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        anim.setDuration((int) (height / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(anim);
    }

    public static void applyWindowInsets(ViewGroup viewGroup) {
        ViewCompat.setOnApplyWindowInsetsListener(viewGroup, (v, insets) -> applyInsetMargins(v, insets));
    }

    public static void setGone(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    public static void setInvisible(View view) {
        if(view == null) return;
        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private static WindowInsetsCompat applyInsetMargins(View view, WindowInsetsCompat insets) {
        // Left, right and bottom come from system bars, keyboard and display cutout together, so
        // an open keyboard raises the bottom margin; the top uses only the status bar.
        Insets sideInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime()|WindowInsetsCompat.Type.displayCutout());
        Insets topInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());

        // The parent must supply MarginLayoutParams, otherwise this cast throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        params.leftMargin = sideInsets.left;
        params.bottomMargin = sideInsets.bottom;
        params.rightMargin = sideInsets.right;
        params.topMargin = topInsets.top;

        view.setLayoutParams(params);

        // Consuming the insets stops them being passed on to this view's children.
        return WindowInsetsCompat.CONSUMED;
    }

    public static void setVisible(View view) {
        if(view == null) return;
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
