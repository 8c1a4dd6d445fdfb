/*
 * Draws a scatter point as a triangle with a drop shadow: an outlined triangle of the data set's
 * shape size, then, when a hole color applies, a smaller filled triangle of that color inside it.
 * One Path is reused for every point and is reset before and after each use.
 */
package com.evdabex.aliveecg.trends;

import com.evdabex.telecommunication.ColorIds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import timber.log.Timber;

import com.evdabex.telekardia.utils.AppUtils;

import chart.dataset.ScatterDataSet;

import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class TriangleRenderer implements IShapeRenderer {

    protected Path path;
    protected Context context;

    private final float strokeWidth;
    private final float shadowRadius;
    private final float shadowDx;
    private final float shadowDy;
    private final int shadowColor;

    public TriangleRenderer(Context c) {
        path = new Path();

        strokeWidth = AppUtils.dpToPx(1f, c);
        Timber.d("Fixing Triangle %f", strokeWidth);

        shadowRadius = AppUtils.dpToPx(1f, c);
        shadowDx = 0f;
        shadowDy = AppUtils.dpToPx(1f, c);
        shadowColor = c.getResources().getColor(ColorIds.shadow);

        context = c;

    }

    @Override
    public void renderShape(Canvas c, ScatterDataSet d, ViewPortHandler p, float x, float y, Paint renderPaint) {

        float size = d.getScatterShapeSize();
        float holeRadius = size/2f;

        float smallSize = AppUtils.dpToPx(d.getScatterShapeHoleRadius(), context); // Core size
        // The border spans from the outer edge to the hole: with size 20 and a hole radius of 6
        // px, holeRadius is 10 and borderWidth is (20 - 12) / 2 = 4.
        float borderWidth = (size - smallSize*2)/2;
        int holeColor = d.getScatterShapeHoleColor();

        renderPaint.setStyle(Paint.Style.FILL);

        path.reset();

        // Draw from top corner clockwise
        path.moveTo(x, y - holeRadius);
        path.lineTo(x + holeRadius, y + holeRadius);
        path.lineTo(x - holeRadius, y + holeRadius);
        // The inner triangle is traced in the opposite direction to the outer one, so under the
        // path's default winding fill its inside stays empty and only a band borderWidth wide is
        // filled.
        if (size > 0.0) {
            // This is how we draw an outline
            path.lineTo(x, y - holeRadius);
            path.moveTo(x - holeRadius + borderWidth, y + holeRadius - borderWidth);
            path.lineTo(x + holeRadius - borderWidth, y + holeRadius - borderWidth);
            path.lineTo(x, y - holeRadius + borderWidth);
            path.lineTo(x - holeRadius + borderWidth, y +holeRadius - borderWidth);
        }

        path.close();
        renderPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        c.drawPath(path, renderPaint);
        path.reset();

        // A shadow radius of zero removes the shadow layer, so the inner fill casts no shadow.
        renderPaint.setShadowLayer(0f, shadowDx, shadowDy, shadowColor);
        // The fill is skipped when the hole color is exactly 1122867; otherwise it is inset a
        // further strokeWidth at the apex and half that along the base.
        if (size > 0.0 && holeColor != 1122867) {
            renderPaint.setColor(holeColor);
            path.moveTo(x, y - holeRadius + borderWidth+strokeWidth);
            path.lineTo(x + holeRadius - borderWidth - strokeWidth/2f, y + holeRadius - borderWidth);
            path.lineTo(x - holeRadius + borderWidth + strokeWidth/2f, y +holeRadius - borderWidth);
            path.close();
            c.drawPath(path, renderPaint);
            path.reset();
        }

    }
}
