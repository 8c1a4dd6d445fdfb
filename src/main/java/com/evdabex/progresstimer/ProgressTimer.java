/*
 * Draws a pie-style timer on a CompoundButton: a full background circle, a wedge for progress/max
 * that starts at twelve o'clock and runs clockwise, and a centered shadow drawable. Colors, max,
 * progress and the shadow come from XML attributes with defaults when the view is constructed.
 * Each setter updates its field and redraws. Only max and progress survive state save and restore,
 * through SavedState. The checked state, set by setPinned, reaches a stateful shadow through
 * drawableStateChanged.
 */
package com.evdabex.progresstimer;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.evdabex.aliveecg.Colors;
import core.Drawables;
import res.Styleables;

public class ProgressTimer extends CompoundButton {

    /**
     * Defaults to 100. When it is zero, no progress wedge is drawn, which avoids dividing by zero.
     */
    private int max;
    private int progress;

    /**
     * These bounds are reused on every onDraw so drawing allocates no new objects.
     */
    private Rect shadowBounds = new Rect();
    private RectF arcBounds = new RectF();

    private Paint circlePaint;
    private Paint progressPaint;
    private Drawable shadowDrawable;
    /**
     * The shadow is drawn as a square of this side, taken from the drawable's intrinsic width.
     */
    private int shadowSize;

    public ProgressTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray styled = context.obtainStyledAttributes(attrs, Styleables.ProgressTimer);
        Resources res = getResources();

        progress = styled.getInteger(Styleables.ProgressTimer_progress, 0);
        max = styled.getInteger(Styleables.ProgressTimer_max, 100);

        int defaultCircleColor = res.getColor(Colors.timerCircle);
        int circleColor = styled.getColor(Styleables.ProgressTimer_circleColor, defaultCircleColor);
        int defaultProgressColor = res.getColor(Colors.timerProgress);
        int progressColor = styled.getColor(Styleables.ProgressTimer_progressColor, defaultProgressColor);
        // Uses the shadowDrawable attribute, or falls back to the timerShadow resource.
        shadowDrawable = res.getDrawable(styled.getResourceId(Styleables.ProgressTimer_shadowDrawable, Drawables.timerShadow));
        if (shadowDrawable != null) {
            // The callback lets the drawable ask this view to redraw itself.
            shadowDrawable.setCallback(this);
            shadowSize = shadowDrawable.getIntrinsicWidth();
        }
        // Recycled only after every attribute has been read; the TypedArray must not be used
        // afterwards.
        styled.recycle();

        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A stateful shadow follows the view's drawable state, such as checked.
        if (shadowDrawable != null && shadowDrawable.isStateful()) {
            shadowDrawable.setState(getDrawableState());
        }
    }

    public int getCircleColor() {
        return circlePaint.getColor();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressColor() {
        return progressPaint.getColor();
    }

    public Drawable getShadowDrawable() {
        return shadowDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Arc bounds: the padded area, grown by half a pixel on each side
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Outsets by half a pixel per side; for example, a 100×100 padded area becomes -0.5 to
        // 100.5.
        arcBounds.set(-0.5f, -0.5f, width + 0.5f, height + 0.5f);
        arcBounds.offset(getPaddingLeft(), getPaddingTop());

        // Draw background circle
        canvas.drawArc(arcBounds, 0, 360, true, circlePaint);

        // Draw progress arc
        if (max != 0 && progress != 0) {
            // The sweep uses integer arithmetic, so progress 25 of 100 gives 90 degrees and
            // progress 1 of 7 gives 51 degrees. The start angle of -90 is the top of the circle.
            canvas.drawArc(arcBounds, -90, 360 * progress / max, true, progressPaint);
        }

        if (shadowDrawable != null) {
            shadowBounds.set(0, 0, shadowSize, shadowSize);
            // The shadow is centered on the whole view, padding included.
            shadowBounds.offset((getWidth() - shadowSize) / 2, (getHeight() - shadowSize) / 2);
            shadowDrawable.setBounds(shadowBounds);
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State of another type is passed to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        max = ss.max;
        progress = ss.progress;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable s = super.onSaveInstanceState();
        // When saving is disabled, only the superclass state is returned.
        if (!isSaveEnabled()) {
            return s;
        }
        SavedState ss = new SavedState(s);
        ss.max = max;
        ss.progress = progress;
        return ss;
    }

    public void setCircleColor(int circleColor) {
        circlePaint.setColor(circleColor);
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setPinned(boolean pinned) {
        setChecked(pinned);
    }

    public void setProgress(int progress) {
        // Progress must be between 0 and max, inclusive; for example, with max 100, a value of 101
        // or -1 throws.
        if (progress > max || progress < 0)
            throw new IllegalArgumentException(
                    String.format("Progress (%d) must be between %d and %d", progress, 0, max));
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        progressPaint.setColor(progressColor);
        invalidate();
    }

    public void setShadowDrawable(Drawable d) {
        // Detaches the old drawable so it can no longer invalidate this view.
        if (shadowDrawable != null) {
            shadowDrawable.setCallback(null);
        }
        shadowDrawable = d;
        if (shadowDrawable != null) {
            shadowDrawable.setCallback(this);
            if (shadowDrawable.isStateful()) {
                shadowDrawable.setState(getDrawableState());
            }
            shadowSize = shadowDrawable.getIntrinsicWidth();
        }
        invalidate();
    }

    /**
     * Carries max and progress in a Parcel across the view being recreated.
     */
    public static class SavedState extends BaseSavedState {
        private int max;
        private int progress;

        public SavedState(Parcelable source) {
            super(source);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads progress first and then max, matching the order in writeToParcel.
            progress = in.readInt();
            max = in.readInt();
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The write order must stay in step with the Parcel constructor.
            out.writeInt(progress);
            out.writeInt(max);
        }
    }
}
