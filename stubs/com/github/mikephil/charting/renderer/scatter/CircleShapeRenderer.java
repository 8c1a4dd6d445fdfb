// Stand-in for MPAndroidChart's CircleShapeRenderer (library not served): a filled circle, or a ring
// around a hole when the data set gives a hole radius.
package com.github.mikephil.charting.renderer.scatter;

import android.graphics.Canvas;
import android.graphics.Paint;

import chart.dataset.ScatterDataSet;

import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CircleShapeRenderer implements IShapeRenderer {

    @Override
    public void renderShape(Canvas c, ScatterDataSet dataSet, ViewPortHandler viewPortHandler, float posX, float posY, Paint renderPaint) {
        float radius = dataSet.getScatterShapeSize() / 2f;
        float hole = Utils.convertDpToPixel(dataSet.getScatterShapeHoleRadius());
        if (hole > 0f && hole < radius) {
            renderPaint.setStyle(Paint.Style.STROKE);
            renderPaint.setStrokeWidth(radius - hole);
            c.drawCircle(posX, posY, (radius + hole) / 2f, renderPaint);
            if (dataSet.getScatterShapeHoleColor() != 1122867) {
                renderPaint.setStyle(Paint.Style.FILL);
                renderPaint.setColor(dataSet.getScatterShapeHoleColor());
                c.drawCircle(posX, posY, hole, renderPaint);
            }
        } else {
            renderPaint.setStyle(Paint.Style.FILL);
            c.drawCircle(posX, posY, radius, renderPaint);
        }
    }
}
