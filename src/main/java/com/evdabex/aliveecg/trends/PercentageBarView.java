/*
 * A horizontal bar that shows current/max as a coloured fill followed by a percent label. It
 * inflates a layout holding the fill view and the label, then reads max, current, fill colour and
 * label gap from XML attributes when present. onLayout sets the fill width in proportion to the
 * space left after the label and gap, and places the label just right of the fill. The setters
 * refresh the text and request a new layout so the fill is resized.
 */
package com.evdabex.aliveecg.trends;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdabex.aliveecg.AttrResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

import java.util.Locale;

import com.evdabex.telekardia.utils.AppUtils;

/**
 * Cool view that shows a horizontal bar with a % value
 */
public class PercentageBarView extends LinearLayout {
    private int fillColor;
    private int max;
    private int current;
    View fillView;
    TextView percentLabel;
    private int minFillWidth;
    private int labelGap;

    public PercentageBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These defaults apply only when no attributes are supplied; init replaces them from the
        // attribute set otherwise.
        this.fillColor = 0xFFFF00FF;
        this.max = 100;
        this.current = 50;
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);

        LayoutInflater.from(context).inflate(LayoutIds2.percentageBarView, this, true);

        fillView = findViewById(ResourceIds.percentageBarFill);
        percentLabel = findViewById(ResourceIds.percentageBarLabel);

        if (attrs != null) {
            TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs,
                    AttrResourceIds.percentageBarView, 0, 0);
            max = attributeArray.getInteger(AttrResourceIds.percentageBarViewMax, 100);
            current = attributeArray.getInteger(AttrResourceIds.percentageBarViewCurrent, 50);
            fillColor = attributeArray.getColor(AttrResourceIds.percentageBarViewFillColor, 0xFFFF00FF);
            // labelGap keeps its default of 0 when attrs is null.
            labelGap = attributeArray.getDimensionPixelOffset(AttrResourceIds.percentageBarViewLabelGap, 0);
        }
        // The text is set before the first layout, so the label's width is already known when
        // onLayout subtracts it.
        setPercentTxt(getFraction());
        fillView.setBackgroundColor(fillColor);
        // A one-dp minimum, so a zero value still shows a sliver of colour.
        minFillWidth = (int) AppUtils.dpToPx(1f, context);
    }


    private float getFraction() {
        return (float) current / (float) max;
    }

    private void setPercentTxt(float fraction) {
        // Rounds to whole percent, padded to width two. Example: current 7 and max 20 give 0.35,
        // shown as "35%"; 0.05 is shown as " 5%".
        percentLabel.setText(String.format(Locale.ROOT, "%2.0f%%", fraction * 100f));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The width available to the fill is the view width minus padding, label width and gap.
        // Example: width 300, padding 10+10, label 40, gap 8 gives 232, and current 50 of 100
        // gives a fill of 116.
        int fillValueRangeWidth =
                getWidth() - getPaddingLeft() - getPaddingRight() - percentLabel.getWidth() - labelGap;
        int fillWidth = (int) ((float) current / max * fillValueRangeWidth);
        if (fillWidth < minFillWidth) {
            fillWidth = minFillWidth;
        }
        fillView.setLeft(getPaddingLeft());
        // The fill's bounds are set directly after super.onLayout, which overrides the bounds the
        // LinearLayout gave it.
        fillView.setRight(getPaddingLeft() + fillWidth);

        // The label starts labelGap pixels after the fill's width, so it follows the end of the
        // bar.
        int labelLeft = fillWidth + labelGap;
        int labelRight = labelLeft + percentLabel.getWidth();
        percentLabel.setRight(labelRight);
        percentLabel.setLeft(labelLeft);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCurrent(int current) {
        this.current = current;
        setPercentTxt(getFraction());
        requestLayout();
    }

    public void setMax(int max) {
        // A max of 0 is stored as 1 so that getFraction never divides by zero; other values are
        // kept as given.
        this.max = max == 0 ? max + 1 : max;
        setPercentTxt(getFraction());
        requestLayout();
    }
}
