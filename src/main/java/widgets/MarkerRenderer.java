package widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import chart.dataset.ScatterDataSet;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider;
import com.github.mikephil.charting.renderer.ScatterChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Scatter renderer that shows a text bubble above each highlighted point. The text comes from the
 * label provider; a null text shows no bubble. Lines are separated by '\n'.
 */
public class MarkerRenderer extends ScatterChartRenderer {

    public interface LabelProvider {
        String getLabel(Highlight highlight, Entry entry, ScatterDataProvider dataProvider);
    }

    private final LabelProvider labelProvider;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final float cornerRadius;
    private final RectF bubble = new RectF();

    public MarkerRenderer(ScatterDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler,
                          LabelProvider labelProvider, DisplayMetrics metrics) {
        super(chart, animator, viewPortHandler);
        this.labelProvider = labelProvider;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, metrics));
        bubblePaint.setColor(Color.argb(220, 40, 40, 40));
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, metrics);
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, metrics);
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight h : indices) {
            ScatterDataSet set = mChart.getScatterData().getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForXY(h.getX(), h.getY());
            String text = e == null ? null : labelProvider.getLabel(h, e, mChart);
            if (text == null) {
                continue;
            }
            float[] point = {e.getX(), e.getY() * mAnimator.getPhaseY()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(point);
            drawBubble(c, text.split("\n"), point[0], point[1] - set.getScatterShapeSize() / 2f);
        }
    }

    /** Draws the lines in a rounded box whose bottom centre sits at x, y, kept inside the content. */
    private void drawBubble(Canvas c, String[] lines, float x, float y) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float width = 0f;
        for (String line : lines) {
            width = Math.max(width, textPaint.measureText(line));
        }
        float boxWidth = width + padding * 2;
        float boxHeight = lineHeight * lines.length + padding * 2;
        float left = Math.max(mViewPortHandler.contentLeft(), Math.min(x - boxWidth / 2f, mViewPortHandler.contentRight() - boxWidth));
        float top = Math.max(mViewPortHandler.contentTop(), y - padding - boxHeight);
        bubble.set(left, top, left + boxWidth, top + boxHeight);
        c.drawRoundRect(bubble, cornerRadius, cornerRadius, bubblePaint);
        for (int i = 0; i < lines.length; i++) {
            c.drawText(lines[i], bubble.centerX(), top + padding + i * lineHeight - fm.ascent, textPaint);
        }
    }
}
