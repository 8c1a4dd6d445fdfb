// Stand-in for MPAndroidChart's ScatterDataSet (library not served): points drawn by a shape renderer.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.renderer.scatter.CircleShapeRenderer;
import com.github.mikephil.charting.renderer.scatter.IShapeRenderer;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> implements chart.dataset.ScatterDataSet {

    private float mShapeSize = 15f;
    private IShapeRenderer mShapeRenderer = new CircleShapeRenderer();
    private float mScatterShapeHoleRadius;
    /** 1122867 is the "no hole colour" value: the shape is drawn without a hole fill. */
    private int mScatterShapeHoleColor = 1122867;

    public ScatterDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setScatterShapeSize(float size) {
        mShapeSize = size;
    }

    @Override
    public float getScatterShapeSize() {
        return mShapeSize;
    }

    public void setScatterShape(ScatterChart.ScatterShape shape) {
        mShapeRenderer = new CircleShapeRenderer();
    }

    public void setShapeRenderer(IShapeRenderer renderer) {
        mShapeRenderer = renderer;
    }

    @Override
    public IShapeRenderer getScatterShape() {
        return mShapeRenderer;
    }

    public void setScatterShapeHoleRadius(float radius) {
        mScatterShapeHoleRadius = radius;
    }

    @Override
    public float getScatterShapeHoleRadius() {
        return mScatterShapeHoleRadius;
    }

    public void setScatterShapeHoleColor(int color) {
        mScatterShapeHoleColor = color;
    }

    @Override
    public int getScatterShapeHoleColor() {
        return mScatterShapeHoleColor;
    }
}
