/*
 * Draws a scatter point as a shadowed ring whose outer edge matches the data set's shape size,
 * with an optional filled core of the hole radius inside it.
 */
package com.evdabex.aliveecg.trends;

import com.evdabex.telecommunication.ColorIds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.evdabex.telekardia.utils.AppUtils;

import chart.dataset.ScatterDataSet;

import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CircleRenderer implements IShapeRenderer {

    protected Context context;

    private final float strokeWidth;
    private final float shadowDx = 0f;
    private final float shadowDy;
    private final int shadowColor;


    public CircleRenderer(Context c) {
        context = c;

        strokeWidth = AppUtils.dpToPx(1f, context);
        shadowDy = AppUtils.dpToPx(1f, context);
        shadowColor = c.getResources().getColor(ColorIds.shadow);

    }

    @Override
    public void renderShape(Canvas c, ScatterDataSet d, ViewPortHandler p, float x, float y, Paint renderPaint) {

        float size = d.getScatterShapeSize();
        float holeRadius = size/2f;

        float smallSize = Utils.convertDpToPixel(d.getScatterShapeHoleRadius()); // Core size
        float borderWidth = (size - smallSize*2)/2;
        float borderOffset = borderWidth/2;

        int holeColor = d.getScatterShapeHoleColor();
        if (size > 0.0) {

            renderPaint.setStyle(Paint.Style.STROKE);
            renderPaint.setStrokeWidth(borderWidth);
            renderPaint.setShadowLayer(strokeWidth, shadowDx, shadowDy, shadowColor);
            // A stroke is centred on its radius, so a radius of smallSize + borderWidth/2 places
            // the ring between smallSize and size/2: for size 20 and smallSize 6, borderWidth is
            // 4, and the stroke at radius 8 spans 6 to 10.
            c.drawCircle(x, y, smallSize + borderOffset, renderPaint);

            // The core is skipped when the hole color is exactly 1122867; a shadow radius of zero
            // removes the shadow layer, and the passed paint keeps this fill style and color
            // afterwards.
            if (holeColor != 1122867) {
                renderPaint.setStyle(Paint.Style.FILL);
                renderPaint.setColor(holeColor);
                renderPaint.setShadowLayer(0f, 0f, AppUtils.dpToPx(3f, context), Color.BLACK);
                c.drawCircle(x, y, smallSize, renderPaint);
            }

        } else {
            renderPaint.setStyle(Paint.Style.FILL);
            c.drawCircle(x, y, holeRadius, renderPaint);
        }

    }
}
