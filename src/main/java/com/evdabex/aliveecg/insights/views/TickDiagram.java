/*
 * Custom view that draws a title, a stack of horizontal rows (dashed lines between rows, a solid
 * line at the bottom), an optional centred label, and a row of day ticks ending on the reference
 * day. onMeasure measures the title and a digit, derives the row height and tick spacing, and
 * stores the top of the rows; onDraw then draws title, extras and content using those cached
 * values. The tick count follows orientation: 14 in landscape, 7 otherwise, re-read on
 * configuration changes. While the animation in fadeAnimation runs, measuring keeps the parent's
 * height instead of the computed one.
 */
package com.evdabex.aliveecg.insights.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import widgets.ViewAnimation;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AttrResourceIds;
import com.evdabex.aliveecg.DialogStyles;
import com.evdabex.aliveecg.DimenResources;
import app.attrs.DrawableIds;
import com.evdabex.aliveecg.StringResources;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateTime;

public class TickDiagram extends View {

    /**
     * Set in onMeasure to three digit heights; row lines, the centre label and the measured height
     * all derive from it.
     */
    private float rowHeight;
    private String title;
    private boolean labelHidden;
    /**
     * True between the animation's start and end callbacks; onMeasure checks it to choose between
     * the parent's height and the computed one.
     */
    private boolean animating;
    private String centerLabel;
    /**
     * Starts at the view's creation time; any value up to 0 draws the ticks without day numbers.
     */
    private long referenceMillis = System.currentTimeMillis();
    /**
     * With 1 row no dashed lines are drawn, only the solid bottom line.
     */
    private int rowCount = 1;
    private float markerSize;
    private float labelSpacing;
    private float logoWidth;
    private float titleX;
    private float monthLabelX;
    private float firstTickOffset;
    private float tickSpacing;
    private float tickInset;
    private float labelOffset;
    private float sectionGap;
    private float headerGap;
    /**
     * Top edge of the rows, stored by computeMeasuredHeight; it is 0 until the first measure pass.
     */
    private float diagramStartY;
    private ViewAnimation fadeAnimation;

    private int gradientStartColor;
    private int topGradientEnd;
    private int bottomGradientEnd;
    private int tickCount;
    private int accentColor;

    private Paint titlePaint;
    private Paint strokePaint;
    private Paint dashedPaint;
    private Paint gridPaint;
    private Paint todayPaint;
    private Paint tickLabelPaint;
    private Paint monthPaint;
    private Paint labelPaint;
    private Paint topGradientPaint;
    private Paint bottomGradientPaint;

    private TextPaint leftTextPaint;

    private Bitmap logoBitmap;

    private Rect titleBounds;
    private Rect digitBounds;
    private Rect monthBounds;

    /**
     * Reused as a day cursor by drawDateRow, which overwrites it on every draw.
     */
    private DateTime currentDate = DateTime.now();
    /**
     * Abbreviated month in the default locale; callers upper-case the result.
     */
    private final Format monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());

    public TickDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initFromAttributes(context, attrs);
    }

    /**
     * Sums top padding, one digit height per row, a section gap between rows, three header gaps
     * and the title height; e.g. padding 0, digit 20, 1 row, header gap 8, title 30 gives
     * 0+20+0+24+30 = 74.
     */
    private float getDiagramStart() {
        return (float) (getPaddingTop() + (digitBounds.height() * rowCount) + (sectionGap * (rowCount - 1)) + (headerGap * 3) + this.titleBounds.height());
    }

    private void drawBand(Canvas canvas, float startY, float endY) {
    }

    /**
     * The line spans the full view width at the given y.
     */
    private void drawHorizontalLine(Canvas canvas, float y, Paint paint, int rowIndex) {
        final Path path = new Path();
        path.moveTo(0F, y);
        path.lineTo(getWidth(), y);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws row lines top to bottom, then the label, then the date row just below the bottom line
     * at y.
     */
    private void drawContent(Canvas canvas) {

        int i;
        float y;

        this.tickLabelPaint.setTextAlign(Paint.Align.CENTER);

        String dateString = this.monthFormat.format(this.currentDate.toDate()).toUpperCase();
        this.tickLabelPaint.getTextBounds(dateString, 0, dateString.length(), this.monthBounds);

        drawBand(canvas, diagramStartY + rowHeight * rowCount, diagramStartY);

        // With rowCount 3 the dashed lines fall at start+rowHeight and start+2·rowHeight; the
        // solid line follows at start+3·rowHeight.
        for (i = 1; i < rowCount; i++) {
            y = diagramStartY + (rowHeight * i);
            drawHorizontalLine(canvas, y, dashedPaint, i - 1);
        }

        y = diagramStartY + (rowHeight * rowCount);
        drawHorizontalLine(canvas, y, gridPaint, rowCount - 1);

        if (!labelHidden && shouldDrawLabel()) {
            drawCenterLabel(canvas);
        }

        drawDateRow(canvas, y);
    }

    private boolean shouldDrawLabel() {
        return true;
    }

    private void drawCenterLabel(Canvas canvas) {
        // Vertical middle of all rows, raised by labelOffset (10 dp); labelPaint copies centre
        // alignment, so width/2 centres the text.
        float y = diagramStartY + (rowHeight * rowCount / 2F);

        y -= labelOffset;

        canvas.drawText(this.centerLabel, (getWidth() / 2), y, this.labelPaint);
    }

    /**
     * Starts tickCount days before the reference time and advances one day before each tick, so
     * the last tick lands on the reference day: 7 ticks with reference on the 10th show 4 through
     * 10.
     */
    private void drawDateRow(Canvas canvas, float y) {
        this.currentDate = new DateTime(referenceMillis).plusDays(-tickCount);

        final float d = getResources().getDisplayMetrics().density;
        final float markerGap = d * 5F;
        final String dateString = this.monthFormat.format(this.currentDate.toDate()).toUpperCase();

        this.tickLabelPaint.getTextBounds(dateString, 0, dateString.length(), this.monthBounds);
        this.tickLabelPaint.setTypeface(AliveECGApp.getBoldTypeface());

        // The colour is saved and restored around the month label; the typeface goes bold for the
        // month and back to regular for the day numbers.
        int color = this.tickLabelPaint.getColor();

        this.tickLabelPaint.setTextSize(getResources().getDimension(DimenResources.tickLabelTextSize));
        // Month baseline sits one digit height plus 5 dp below the bottom line.
        canvas.drawText(dateString, this.monthLabelX, this.digitBounds.height() + y + markerGap, this.tickLabelPaint);

        this.tickLabelPaint.setTypeface(AliveECGApp.getRegularTypeface());
        this.tickLabelPaint.setColor(color);

        for (int i = 0; i < this.tickCount; i++) {
            this.currentDate = this.currentDate.plusDays(1);

            // E.g. density 2 (offset 80), spacing 100, month width 40: tick 0 at x 120, tick 1 at
            // 220.
            float x = this.firstTickOffset + (i * this.tickSpacing) + this.monthBounds.width();

            // Each tick rises markerGap above the bottom line.
            canvas.drawLine(x, y, x, y - markerGap, this.gridPaint);

            // A reference time of 0 or less draws ticks only, without day numbers.
            if (referenceMillis > 0L) {
                final String text = String.valueOf(this.currentDate.getDayOfMonth());
                // The tick for today's date uses the bold todayPaint.
                Paint textPaint = DateUtils.isToday(this.currentDate.getMillis()) ? this.todayPaint : this.tickLabelPaint;
                canvas.drawText(text, x, this.monthBounds.height() + y + markerGap, textPaint);
            }
        }
    }

    private void drawExtras(Canvas canvas) {
    }

    private void drawTitle(Canvas canvas) {
        canvas.drawText(this.title, this.titleX, this.titleBounds.height(), this.titlePaint);
    }

    /**
     * Reads the title, builds the paints and bounds rectangles, then sets the tick count and
     * density-scaled spacings; the TypedArray is recycled in finally even if the read throws.
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrResourceIds.tickDiagramAttrs, 0, 0);

        try {
            this.title = a.getString(AttrResourceIds.tickDiagramTitle);
        } finally {
            a.recycle();
        }

        initPaints();

        this.titleBounds = new Rect();
        this.digitBounds = new Rect();
        this.monthBounds = new Rect();

        float density = getResources().getDisplayMetrics().density;

        this.tickCount = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 14 : 7;
        this.centerLabel = getResources().getString(StringResources.tickDiagramCenterLabel);

        this.firstTickOffset = 40F * density;
        this.titleX = getResources().getDimensionPixelSize(DimenResources.titleStartX);
        this.monthLabelX = 30F * density;
        this.markerSize = 13F * density;
        this.labelSpacing = 12F * density;
        this.logoWidth = 15F * density;
        this.tickInset = 5F * density;
        this.sectionGap = 10F * density;
        this.headerGap = getResources().getDimensionPixelSize(DimenResources.headerGap);
        this.labelOffset = (getResources().getDisplayMetrics().density * 10F);

        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.outWidth = (int) logoWidth;
        options.outHeight = (int) labelSpacing;
        this.logoBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.tickDiagramLogo, options);
    }

    /**
     * Both shaders span the first row, from diagramStartY to one rowHeight below it, and clamp
     * past those ends; they differ only in their end colour.
     */
    private void updateGradients() {
        float start = this.diagramStartY;
        float end = start + this.rowHeight;

        final Shader top = new LinearGradient(0F, start, 0F, end, this.gradientStartColor, this.topGradientEnd, Shader.TileMode.CLAMP);

        start = this.diagramStartY;
        end = start + this.rowHeight;

        final Shader bottom = new LinearGradient(0F, start, 0F, end, this.gradientStartColor, this.bottomGradientEnd, Shader.TileMode.CLAMP);

        this.topGradientPaint.setShader(top);
        this.bottomGradientPaint.setShader(bottom);
    }

    /**
     * Besides the paints, creates a one-second animation that keeps its end state; when it ends,
     * the listener clears animating and requests layout so the computed height applies again.
     */
    private void initPaints() {
        this.fadeAnimation = new ViewAnimation(this);
        this.fadeAnimation.setFillAfter(true);
        this.fadeAnimation.setDuration(1000L);
        this.fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                TickDiagram.this.animating = false;
                TickDiagram.this.invalidate();
                TickDiagram.this.requestLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                TickDiagram.this.animating = true;
            }
        });

        this.accentColor = getResources().getColor(DialogStyles.accentColor);

        this.titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.titlePaint.setColor(this.accentColor);
        this.titlePaint.setStyle(Paint.Style.FILL);
        this.titlePaint.setTextSize(this.getResources().getDimension(DimenResources.titleTextSize));
        this.titlePaint.setTypeface(AliveECGApp.getBoldTypeface());

        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(this.accentColor);
        this.strokePaint.setStrokeWidth(3F * getResources().getDisplayMetrics().density);

        final int gridColor = getResources().getColor(DialogStyles.gridColor);

        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setColor(gridColor);

        // Same colour as the grid, drawn as 5-pixel dashes with 5-pixel gaps.
        this.dashedPaint = new Paint(this.gridPaint);
        this.dashedPaint.setPathEffect(new DashPathEffect(new float[]{5.0F, 5.0F}, 0.0F));

        this.tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.tickLabelPaint.setStyle(Paint.Style.FILL);
        this.tickLabelPaint.setColor(gridColor);
        this.tickLabelPaint.setTextSize(getResources().getDimension(DimenResources.tickLabelTextSize));
        this.tickLabelPaint.setTypeface(AliveECGApp.getRegularTypeface());
        this.tickLabelPaint.setTextAlign(Paint.Align.CENTER);

        // Copies tick-label colour, typeface and centre alignment, with a larger text size.
        this.labelPaint = new Paint(this.tickLabelPaint);
        this.labelPaint.setTextSize(getResources().getDimension(DimenResources.centerLabelTextSize));

        this.monthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.monthPaint.setStyle(Paint.Style.FILL);
        this.monthPaint.setColor(gridColor);
        this.monthPaint.setTextSize(getResources().getDimension(DimenResources.tickLabelTextSize));
        this.monthPaint.setTypeface(AliveECGApp.getBoldTypeface());
        this.monthPaint.setTextAlign(Paint.Align.CENTER);

        this.leftTextPaint = new TextPaint(this.monthPaint);
        this.leftTextPaint.setTextAlign(Paint.Align.LEFT);

        this.todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.todayPaint.setStyle(Paint.Style.FILL);
        this.todayPaint.setColor(getResources().getColor(DialogStyles.todayColor));
        this.todayPaint.setTextSize(getResources().getDimension(DimenResources.tickLabelTextSize));
        this.todayPaint.setTypeface(AliveECGApp.getBoldTypeface());
        this.todayPaint.setTextAlign(Paint.Align.CENTER);

        // The grid colour with alpha 48 of 255.
        this.topGradientEnd = Color.argb(48, Color.red(gridColor), Color.green(gridColor), Color.blue(gridColor));
        this.bottomGradientEnd = getContext().getResources().getColor(DialogStyles.gradientEndColor);
        // 0x20FFFFFF: translucent white
        this.gradientStartColor = 553648127;
        this.topGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.topGradientPaint.setDither(true);
        this.bottomGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bottomGradientPaint.setDither(true);
    }

    /**
     * Adds one extra row height beyond the rows, which leaves room for the date row; e.g.
     * rowHeight 60, 1 row, padding 0, margin 16 gives 136, plus a start of 74 gives 210.
     */
    private int computeMeasuredHeight() {
        int height = (int) (getPaddingBottom() + (this.rowHeight * (this.rowCount + 1)) + getResources().getDimension(DimenResources.diagramBottomMargin));

        // Side effect: the drawing code reads diagramStartY from here.
        this.diagramStartY = getDiagramStart();

        return (int) (height + this.diagramStartY);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Shows the label again and rebuilds the gradients for the new layout.
        this.tickCount = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 14 : 7;
        this.labelHidden = false;

        updateGradients();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In the layout editor nothing beyond the base drawing is done.
        if (isInEditMode()) {
            return;
        }

        // Resets colour and size each frame so paint state changed during drawing does not carry
        // into the next frame.
        this.tickLabelPaint.setColor(getResources().getColor(DialogStyles.gridColor));
        this.tickLabelPaint.setTextSize(this.getResources().getDimension(DimenResources.tickLabelTextSize));

        drawTitle(canvas);
        drawExtras(canvas);
        drawContent(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The title attribute must be set, since its length is read here.
        this.titlePaint.getTextBounds(this.title, 0, this.title.length(), this.titleBounds);
        this.tickLabelPaint.getTextBounds("0", 0, 1, this.digitBounds);

        this.rowHeight = this.digitBounds.height() * 3;

        int width = getDefaultSize(0, widthMeasureSpec);
        int height = this.animating ? getDefaultSize(0, heightMeasureSpec) : computeMeasuredHeight();

        setMeasuredDimension(width, height);

        // Space left after both tick offsets, the month column and 10 dp, split into tickCount-1
        // gaps; e.g. density 2, width 1080, 7 ticks: (1080-160-60-20)/6 = 140. tickCount is 7 or
        // 14, so the divisor is 6 or 13.
        this.tickSpacing = (width - (this.firstTickOffset * 2F) - this.monthLabelX - (10F * getResources().getDisplayMetrics().density)) / (this.tickCount - 1);
    }
}
