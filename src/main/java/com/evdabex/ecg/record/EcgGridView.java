/*
 * Custom view that draws an ECG-paper grid: thin minor lines, thicker major lines every five minor
 * steps, a horizontal center line and a border. Cell size comes from the display's horizontal dpi
 * and gridSizeCm, so one cell spans that many physical centimetres. updateGrid recomputes the
 * sizes and rebuilds three cached paths, and onSizeChanged and setGridSize both call it. onDraw
 * only strokes the cached paths.
 */
package com.evdabex.ecg.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

class EcgGridView extends View {
    /**
     * One grid cell in pixels; cellHeight is set equal to it, so cells are square.
     */
    private float cellWidth;
    private float cellHeight;
    private int gridWidth;
    private int gridHeight;
    private Path majorGridPath;
    private Path minorGridPath;
    private Path borderPath;
    private float gridSizeCm;
    private final Paint gridPaint;
    private final Paint minorPaint;
    /**
     * Pixels per dp, used to scale stroke widths to the screen.
     */
    private final float density;

    public EcgGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(density);
        gridPaint.setColor(Color.rgb(0xe8, 0xe8, 0xe8));
        gridPaint.setStyle(Paint.Style.STROKE);

        minorPaint = new Paint();
        minorPaint.setAntiAlias(true);
        // Minor lines use half the major stroke width.
        minorPaint.setStrokeWidth(density * 0.5f);
        minorPaint.setColor(Color.rgb(0xe8, 0xe8, 0xe8));
        minorPaint.setStyle(Paint.Style.STROKE);

        this.setBackgroundColor(Color.WHITE);
    }

    void buildPaths() {
        // Paths are created on the first build, then rewound and reused on each rebuild.
        if (majorGridPath == null) {
            minorGridPath = new Path();
            majorGridPath = new Path();
            borderPath = new Path();
        }

        // rewind clears the previous geometry but keeps the path's internal storage for reuse.
        minorGridPath.rewind();
        majorGridPath.rewind();
        borderPath.rewind();

        // Minor spacing is a tenth of a cell. Example: gridWidth 1000 px and cellWidth 100 px give
        // a step of 10 and 101 positions, from x 0 to x 1000.
        int horizontalNumMinorLines = (int) ((this.gridWidth) / (this.cellWidth / 10)) + 1;
        float horizontalStepSize = this.cellWidth / 10;
        float offset = 0;

        for (int i = 0; i < horizontalNumMinorLines; i++) {
            // Every fifth position falls on a major line, which is half a cell apart, so that line
            // is left to the major path.
            if (i % 5 != 0) {
                minorGridPath.moveTo(offset, 0);
                minorGridPath.lineTo(offset, this.gridHeight);
            }
            offset += horizontalStepSize;
        }
        // Horizontal minor lines are mirrored out from the vertical center, two per pass, so the
        // loop runs half the count. Example: gridHeight 600 and cellHeight 100 give 61 lines and
        // 30 passes, with offsets 0 to 290 on each side. gridHeight / 2 is integer division, so an
        // odd height puts the center on the pixel above the true middle.
        int verticalNumMinorLines = (int) ((this.gridHeight) / (this.cellHeight / 10)) + 1;
        float verticalStepSize = this.cellHeight / 10;
        offset = 0;

        for (int i = 0; i < verticalNumMinorLines / 2; i++) {
            if (i % 5 != 0) {
                minorGridPath.moveTo(0, (this.gridHeight / 2) + offset);
                minorGridPath.lineTo(this.gridWidth, (this.gridHeight / 2) + offset);
                minorGridPath.moveTo(0, (this.gridHeight / 2) - offset);
                minorGridPath.lineTo(this.gridWidth, (this.gridHeight / 2) - offset);
            }
            offset += verticalStepSize;
        }

        //hori
        int numLines = (int) (this.gridWidth * 2 / this.cellWidth) + 1;
        // Major vertical lines sit every half cell from x 0. Example: gridWidth 1000 and cellWidth
        // 100 give 21 lines, at x 0, 50, up to 1000.
        float stepSize = this.cellWidth / 2;
        offset = 0;

        for (int i = 0; i < numLines; i++) {
            majorGridPath.moveTo(offset, 0);
            majorGridPath.lineTo(offset, this.gridHeight);
            offset += stepSize;
        }

        //middle line
        majorGridPath.moveTo(0, this.gridHeight / 2);
        majorGridPath.lineTo(this.gridWidth, this.gridHeight / 2);
        // Example: gridHeight 600 and cellHeight 100 give numLines 14, so the loop below runs i
        // from 1 to 6 and adds line pairs at 50 to 300 px from the center, the last pair landing
        // on the top and bottom edges.
        numLines = (int) (this.gridHeight * 2 / this.cellHeight) + 2;//1 extra for the middle line
        stepSize = this.cellHeight / 2;
        // Starts one step out, because the center line was already drawn above.
        offset = stepSize;

        //vert
        for (int i = 1; i < numLines / 2; i++) {
            majorGridPath.moveTo(0, (this.gridHeight / 2) + offset);
            majorGridPath.lineTo(this.gridWidth, (this.gridHeight / 2) + offset);
            majorGridPath.moveTo(0, (this.gridHeight / 2) - offset);
            majorGridPath.lineTo(this.gridWidth, (this.gridHeight / 2) - offset);
            offset += stepSize;
        }

        //border
        borderPath.moveTo(0, 0);
        // With the moveTo above, these four segments trace the view's outline and return to the
        // origin; the border is stroked with the major paint.
        borderPath.lineTo(this.gridWidth, 0);
        borderPath.lineTo(this.gridWidth, this.gridHeight);
        borderPath.lineTo(0, this.gridHeight);
        borderPath.lineTo(0, 0);
    }

    void setGridSize(float cm) {
        // The grid is rebuilt at the current view size, and postInvalidate is used because it can
        // request a redraw from a thread other than the UI thread.
        gridSizeCm = cm;
        updateGrid(getWidth(), getHeight());
        this.postInvalidate();
    }

    void updateGrid(int w, int h) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        float x_dpi = metrics.xdpi;

        // Dividing dpi by 2.54 gives pixels per centimetre. Example: xdpi 254 and gridSizeCm 0.5
        // give a cellWidth of 50 px.
        cellWidth = (x_dpi / 2.54f) * gridSizeCm;
        cellHeight = cellWidth;

        this.gridWidth = w;
        this.gridHeight = h;
        buildPaths();
    }

    public void setMajorGridColor(int color) {
        // Only the paint changes, and the paths stay as they were built, so a redraw is enough.
        gridPaint.setColor(color);
        invalidate();
    }

    public void setMinorGridColor(int color) {
        minorPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Minor lines are drawn first, so major lines and the border paint over them where they
        // meet.
        canvas.drawPath(minorGridPath, minorPaint);
        canvas.drawPath(majorGridPath, gridPaint);
        canvas.drawPath(borderPath, gridPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateGrid(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
