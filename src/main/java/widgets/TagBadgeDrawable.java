package widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The round badge of a tag in the tag lists: an outlined circle when the tag is not chosen, filled
 * with the selected colour and checked when it is. The change can be animated.
 */
public class TagBadgeDrawable extends Drawable {
    private final int size;
    private final int fillColor;
    private final int checkColor;
    private final int selectedColor;
    private final int outlineColor;
    private final float strokeWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path check = new Path();
    private float selection;
    private ValueAnimator animator;
    private int alpha = 255;

    public TagBadgeDrawable(int size, int fillColor, int checkColor, int selectedColor, int outlineColor,
                            int strokeWidth) {
        this.size = size;
        this.fillColor = fillColor;
        this.checkColor = checkColor;
        this.selectedColor = selectedColor;
        this.outlineColor = outlineColor;
        this.strokeWidth = strokeWidth;
    }

    public void showSelected() {
        setSelection(1f);
    }

    public void showDeselected() {
        setSelection(0f);
    }

    public void animateSelect() {
        animateTo(1f);
    }

    public void animateDeselect() {
        animateTo(0f);
    }

    private void setSelection(float value) {
        if (animator != null) {
            animator.cancel();
        }
        selection = value;
        invalidateSelf();
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(selection, target);
        animator.addUpdateListener(a -> {
            selection = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - strokeWidth / 2f;
        paint.setStyle(Paint.Style.FILL);
        setPaintColor(fillColor);
        canvas.drawCircle(cx, cy, radius, paint);
        setPaintColor(selectedColor);
        canvas.drawCircle(cx, cy, radius * selection, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        setPaintColor(selection > 0.5f ? selectedColor : outlineColor);
        canvas.drawCircle(cx, cy, radius, paint);
        if (selection >= 1f) {
            check.rewind();
            check.moveTo(cx - radius / 2f, cy);
            check.lineTo(cx - radius / 8f, cy + radius / 3f);
            check.lineTo(cx + radius / 2f, cy - radius / 3f);
            setPaintColor(checkColor);
            canvas.drawPath(check, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    private void setPaintColor(int color) {
        paint.setColor(color);
        paint.setAlpha((color >>> 24) * alpha / 255);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
