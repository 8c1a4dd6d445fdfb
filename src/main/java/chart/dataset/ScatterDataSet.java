/*
 * Adds scatter marker queries for sets of plain Entry: shape size, hole radius and hole color, and
 * the IShapeRenderer that draws the shape.
 */
package chart.dataset;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;

public interface ScatterDataSet extends StrokeDataSet<Entry> {

    float getScatterShapeSize();

    float getScatterShapeHoleRadius();

    int getScatterShapeHoleColor();

    IShapeRenderer getScatterShape();

}
