/*
 * Draws a chart frame as an Android view: a title at the top, an optional two-item legend at the
 * right, horizontal axis and grid lines, a centred subtitle, and a row of day ticks with
 * day-of-month numbers under a month label. The constructor reads styled attributes, then builds
 * paints, reusable rects and density-scaled spacings. onMeasure fills the text bounds and column
 * spacing that every draw step reads, so drawing relies on a measure pass having run first. Touch
 * handling only starts once a title click listener is set: a GestureDetector reports taps, and the
 * pressed flag tints the area behind the title.
 */
package com.evdabex.aliveecg.insights.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.Colors;
import com.evdabex.aliveecg.Dimens;
import core.Drawables;
import com.evdabex.aliveecg.Strings;
import com.evdabex.aliveecg.Styleables;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class Diagram extends View implements GestureDetector.OnGestureListener
{

	/**
	 * Filled from titlePaint by drawTitle; isTitleHit takes its hit height from this field, so the
	 * hit box uses the metrics left by the last title draw.
	 */
	final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

	private String title;
	private String subtitle;
	private String leftLabel;
	private String rightLabel;
	private int titleColor;
	private int accentColor;
	/**
	 * Reference time for the day axis: drawDayLabels starts daysToShow days before it and only
	 * prints day numbers when it is positive.
	 */
	private long startTime = System.currentTimeMillis();

	private boolean pressed;
	private boolean showGrid;
	private boolean showAxisLabels;
	/**
	 * Makes computeAxisTop start from a span of 10 instead of 5.
	 */
	private boolean wideSteps;
	/**
	 * When set, hides the grid value boxes, the subtitle and the legend; onConfigurationChanged
	 * clears it.
	 */
	private boolean valuesHidden;
	/**
	 * Only 14 in landscape or 7 otherwise; it sets the tick count and, minus one, the divisor for
	 * columnSpacing.
	 */
	private int daysToShow;
	private float radius;
	private int leftLabelWidth;
	private int rightLabelWidth;
	private int legendHeight;
	/**
	 * Horizontal distance in pixels between day ticks; only onMeasure sets it.
	 */
	private float columnSpacing;
	private int defaultColor;
	private Path path;
	private GestureDetector gestureDetector;
	private OnClickListener titleClickListener;
	private boolean useLargeTitlePadding;

	/**
	 * Each series list is filled with 14 Bars in init, matching the landscape day count.
	 */
	private List<Bar> series1;
	private List<Bar> series2;
	private List<Bar> series3;
	private List<Bar> series4;
	private List<Bar> series5;

	private float labelXOffset;
	private float bottomPadding;
	private float boxPaddingX;
	private float boxPaddingY;
	private float labelSpacing;
	private float legendGap;
	private float leftMargin;

	/**
	 * Starts at min -1 and max -1 and is reset to that on configuration change.
	 */
	private final Range range = new Range();

	private Bitmap icon1;
	private Bitmap icon2;
	private Bitmap icon3;
	private Bitmap icon4;

	/**
	 * drawDayLabels rewrites this each frame, but drawGridLines formats its month before calling
	 * drawDayLabels, so that measurement uses the date left by the previous frame, or construction
	 * time on the first frame.
	 */
	private DateTime currentDate;
	private final Format monthFormat;

	private Paint accentPaint;
	private Paint titlePaint;
	private Paint valuePaint;
	private Paint axisPaint;
	private Paint gridPaint;
	private Paint labelPaint;
	private Paint axisLabelPaint;
	private Paint centerTextPaint;
	private Paint backgroundPaint;
	private Paint highlightPaint;
	private Paint legendPaint1;
	private Paint rightLabelHighlightPaint;
	private Paint legendPaint2;
	private Paint textPaint;
	private Paint legendPaint3;
	private Paint dataLabelPaint;
	private Paint labelHighlightPaint;
	private Paint legendPaint4;

	private Paint todayPaint;

	private Rect titleBounds;
	private RectF boxRect;
	private Rect textBounds;
	private Rect tempBounds;
	private Rect labelBounds;
	private Rect valueBounds;

	public Diagram(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Abbreviated month name in the device's default locale.
		monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
		currentDate = DateTime.now();
		init(context, attrs);
	}

	/**
	 * Worked example with daysToShow 7 and startTime now: the cursor starts at today minus 7, the
	 * month label shows that date's month, and the loop advances before drawing, so ticks carry
	 * today minus 6 through today, with the last one drawn in todayPaint.
	 */
	private void drawDayLabels(Canvas canvas, float yaxis)
	{
		long startDay = startTime;
		currentDate = new DateTime(startDay).plusDays(-daysToShow);

		float segmentLength = 5 * getResources().getDisplayMetrics().density;

		String month = monthFormat.format(currentDate.toDate()).toUpperCase();

		// labelPaint is switched to bold accent for the month only; typeface and colour are
		// restored below, while the small text size stays in place.
		labelPaint.setTypeface(AliveECGApp.getBoldTypeface());
		int previousColor = labelPaint.getColor();
		labelPaint.setColor(accentColor);
		labelPaint.setTextSize(getResources().getDimension(Dimens.diagram_text_size_small));

		// Month baseline sits one digit height plus the tick length below the axis.
		float monthY = yaxis + textBounds.height() + segmentLength;

		canvas.drawText(month, labelXOffset, monthY, labelPaint);

		labelPaint.setTypeface(AliveECGApp.getRegularTypeface());
		labelPaint.setColor(previousColor);

		for(int i = 0; i < daysToShow; i++)
		{
			currentDate = currentDate.plusDays(1);

			// Every tick is shifted right by the month label width measured in drawGridLines, so a
			// longer month name moves the whole row.
			float x = leftMargin + labelBounds.width() + columnSpacing * i;
			// Tick marks rise upward from the axis by segmentLength, which is 5dp.
			canvas.drawLine(x, yaxis, x, yaxis - segmentLength, axisPaint);
			// With a non-positive start time, ticks are still drawn but their numbers are not.
			if(startDay > 0)
			{
				String label = String.valueOf(currentDate.getDayOfMonth());
				float labelY = yaxis + labelBounds.height() + segmentLength;
				Paint paint = DateUtils.isToday(currentDate.getMillis()) ? todayPaint : labelPaint;
				canvas.drawText(label, x, labelY, paint);
			}
		}
	}

	/**
	 * Lays out tick rows over the graph height, drawing value boxes on inner rows when enabled and
	 * the axis line on the last row, then draws the subtitle and the day labels below.
	 */
	private void drawGridLines(Canvas canvas)
	{
		labelPaint.setTextAlign(Paint.Align.CENTER);

		String month = monthFormat.format(currentDate.toDate()).toUpperCase();
		// labelBounds is the month text's size; drawDayLabels uses its width as the horizontal
		// offset and its height for the day-number baseline.
		labelPaint.getTextBounds(month, 0, month.length(), labelBounds);

		// isCompactLayout returns false, so in the shown code there are 3 rows, no value boxes and
		// only the axis line is drawn.
		boolean drawValues = isCompactLayout();

		int ticks = drawValues ? 6 : 3;

		// Example with range -1..-1 and no wide steps: computeAxisTop returns 4 and span is (4 -
		// -1) / 5 = 1, so six compact rows would label rows 1 to 4 as 3, 2, 1, 0. Integer division
		// truncates any remainder.
		int max = computeAxisTop();
		int min = Range.getMin(range);
		int span = (max - min) / 5;

		float height = getResources().getDimension(Dimens.diagram_graph_height);
		// The graph height is split into ticks - 1 equal gaps, so 3 rows give two gaps.
		float spacing = height / (ticks - 1);

		// The first row sits directly below the title and its padding.
		float top = titleBounds.height() + getAfterTitlePadding();
		float bottom = top;
		for(int i = 0; i < ticks; ++i)
		{
			Paint paint = null;
			String value = null;
			boolean box = false;
			bottom = top + i * spacing;

			// Only inner rows can get a value; the first and last never do, and a negative range
			// max suppresses all values.
			if(Range.getMax(range) >= 0 && i != 0 && drawValues && !valuesHidden && i != ticks - 1)
			{
				value = String.valueOf(max - span * i);
				paint = gridPaint;
				box = true;
			}

			// The last row is pushed down by bottomPadding and becomes the solid axis line with no
			// value box.
			if(i == ticks - 1)
			{
				bottom += bottomPadding;
			}

			if(box || i == ticks - 1)
			{
				if(i == ticks - 1)
				{
					paint = axisPaint;
				}
				drawGridLine(canvas, bottom, paint, value, box);
			}
		}

		// Recomputed without bottomPadding so the subtitle centres against the unpadded last row;
		// the padding is added back for the day labels.
		bottom = top + spacing * (ticks - 1);

		if(!valuesHidden && !drawValues)
		{
			drawSubtitle(canvas, top, bottom);
		}

		drawDayLabels(canvas, bottom + bottomPadding);
	}

	/**
	 * Draws a full-width horizontal line at y; with box set, it also draws a rounded value box
	 * centred at labelXOffset. The box size comes from the "000" bounds, so every box is the same
	 * size whatever the value's digit count. The Paint parameter hides the field of the same name.
	 */
	private void drawGridLine(Canvas canvas, float y, Paint axisPaint, String value, boolean box)
	{
		Path path = new Path();
		path.moveTo(0, y);
		path.lineTo(getWidth(), y);
		canvas.drawPath(path, axisPaint);
		if(box)
		{
			// Box width is the "000" width plus 2 * (radius + boxPaddingX); height is the "000"
			// height plus 2 * (radius / 1.5 + boxPaddingY).
			boxRect.set(labelXOffset - valueBounds.width() / 2 - radius - boxPaddingX,
					y - valueBounds.height() / 2 - radius / 1.5f - boxPaddingY,
					labelXOffset + valueBounds.width() / 2 + radius + boxPaddingX,
					y + valueBounds.height() / 2 + radius / 1.5f + boxPaddingY);
			canvas.drawRoundRect(boxRect, radius * 2f, radius * 2f, labelHighlightPaint);
			// The baseline is lowered by half a digit height to centre the text vertically on the
			// line.
			canvas.drawText(value, labelXOffset, y + textBounds.height() / 2, labelPaint);
		}
	}

	/**
	 * Places the right item 20dp from the right edge and the left item further left by the left
	 * item's measured width. Both values are the literal "0". The right dot uses legendPaint1 and
	 * the left dot uses labelPaint.
	 */
	private void drawValueLegend(Canvas canvas)
	{
		labelPaint.setTextAlign(Paint.Align.LEFT);

		float xPadding = 20 * getResources().getDisplayMetrics().density;

		String rightValue = String.valueOf(0);
		// measureLegendWidth stores the label's bounds in textBounds, which drawSubtitle,
		// drawGridLine and drawDayLabels read later in the same onDraw. Their vertical offsets
		// therefore use the label height rather than the digit height from onMeasure.
		float rightXOffset = measureLegendWidth(rightValue, rightLabel, rightLabelWidth);
		float rightLabelX = canvas.getWidth() - rightXOffset - xPadding;

		drawLegendItem(canvas, legendPaint1, rightValue, rightLabel, legendHeight, rightLabelX);

		String leftValue = String.valueOf(0);
		float leftXOffset = measureLegendWidth(leftValue, leftLabel, leftLabelWidth);
		float leftLabelX = canvas.getWidth() - rightXOffset - leftXOffset - xPadding;

		drawLegendItem(canvas, labelPaint, leftValue, leftLabel, legendHeight, leftLabelX);
	}

	/**
	 * The value baseline is at its own height, so its text starts at the top edge. The dot is
	 * centred at y = radius, just after the value plus legendGap, and its left edge aligns with
	 * the label's x. The label sits below the dot at height + 2 * radius + labelSpacing. The paint
	 * argument colours only the dot.
	 */
	private void drawLegendItem(Canvas canvas, Paint paint, String value, String label, int height, float labelX)
	{

		valuePaint.getTextBounds(value, 0, value.length(), tempBounds);
		canvas.drawText(value, labelX, tempBounds.height(), valuePaint);

		float circleX = labelX + radius + tempBounds.width() + legendGap;
		canvas.drawCircle(circleX, radius, radius, paint);

		float labelY = height + radius * 2 + labelSpacing;
		canvas.drawText(label, labelX + tempBounds.width() + legendGap, labelY, labelPaint);
	}

	private void drawSubtitle(Canvas canvas, float yaxis, float bottom)
	{
		// Midpoint of the graph area raised by one textBounds height; centerTextPaint copies
		// labelPaint's centre alignment, so half the width centres it.
		float y = ((yaxis + bottom) / 2f) - (textBounds.height());
		canvas.drawText(subtitle, getWidth() / 2, y, centerTextPaint);
	}

	/**
	 * The title baseline is at |ascent|, so glyph tops meet the view's top edge. While pressed, an
	 * accent tint at alpha 32 spans the title width plus 2dp on each side and the full font
	 * height.
	 */
	private void drawTitle(Canvas canvas)
	{
		titlePaint.getFontMetrics(fontMetrics);
		float xOffset = getTitleXOffset();
		float y = fontHeight(fontMetrics);

		if(pressed)
		{
			int padding = (int) (2 * getResources().getDisplayMetrics().density);
			canvas.drawRect(xOffset - padding, 0, xOffset + titleBounds.width() + padding, y, backgroundPaint);
		}

		canvas.drawText(title, xOffset, (Math.abs(fontMetrics.ascent)), titlePaint);
	}

	private float getAfterTitlePadding()
	{
		return useLargeTitlePadding ? getResources().getDimensionPixelSize(Dimens.diagram_title_padding_large) : getResources().getDimensionPixelSize(Dimens.diagram_title_padding_normal);
	}

	private int getTitleXOffset()
	{
		return getContext().getResources().getDimensionPixelSize(Dimens.diagram_title_offset);
	}

	private boolean isCompactLayout()
	{
		return false;
	}

	/**
	 * Hit box is the title's measured width from the title offset, spanning zero to font height;
	 * an empty title never matches.
	 */
	private boolean isTitleHit(float x, float y)
	{
		if(TextUtils.isEmpty(title))
		{
			return false;
		}

		Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
		titlePaint.getFontMetrics(fontMetrics);
		float xOffset = getTitleXOffset();
		float height = fontHeight(this.fontMetrics);

		RectF titleRect = new RectF(xOffset, 0, xOffset + titleBounds.width(), height);
		return titleRect.contains(x, y);
	}

	/**
	 * Grows the span above range min in a 1-2.5-5 pattern until it reaches range max. Example with
	 * min 0, max 12, no wide steps: start 5, then 10 (i=0 uses factor 2), then 25, and 12 <= 25
	 * stops. Without wide steps the spans run 5, 10, 25, 50, 100, 250; with wide steps they run
	 * 10, 20, 50, 100, 200, 500.
	 */
	private int computeAxisTop()
	{
		int min = Range.getMin(range);
		int max = min + (wideSteps ? 10 : 5);
		int i = 0;
		// Widen the range step by step until it covers the maximum value
		while(Range.getMax(range) > max)
		{
			max = nextStep(min, max, i);
			i++;

			if(wideSteps && ((max - min) == 5 || (max - min) == 25))
			{
				max = nextStep(min, max, i);
				i++;
			}
		}
		return max;
	}

	private int nextStep(int min, int max, int i)
	{
		// Java's remainder keeps the sign, so i = 0 gives (-1) % 3 = -1 and factor 2; factor 2.5
		// applies at i = 1, 4, 7 and so on. The float result is truncated to int.
		return (int) (min + (max - min) * ((i - 1) % 3 == 0 ? 2.5f : 2.0f));
	}

	private float fontHeight(Paint.FontMetrics metrics)
	{
		return Math.abs(metrics.ascent) + Math.abs(metrics.descent);
	}

	/**
	 * valueWidth receives a label width computed in init and is added to the gap plus freshly
	 * measured value and label widths; this overwrites tempBounds and textBounds.
	 */
	private float measureLegendWidth(String value, String label, int valueWidth)
	{
		valuePaint.getTextBounds(value, 0, value.length(), tempBounds);
		labelPaint.getTextBounds(label, 0, label.length(), textBounds);
		return valueWidth + legendGap + tempBounds.width() + textBounds.width();
	}

	private void init(final Context context, AttributeSet attrs)
	{
		// The finally block recycles the TypedArray even if reading an attribute throws.
		TypedArray styles = context.getTheme().obtainStyledAttributes(attrs, Styleables.Diagram, 0, 0);

		try
		{
			subtitle = getResources().getString(Strings.diagram_subtitle);

			title = styles.getString(Styleables.Diagram_title);
			if(title == null)
			{
				// An empty string keeps onMeasure's getTextBounds off null and makes isTitleHit
				// always false.
				title = "";
			}
			titleColor = styles.getColor(Styleables.Diagram_titleColor, getResources().getColor(Colors.diagram_title));

			useLargeTitlePadding = styles.getBoolean(Styleables.Diagram_useLargeTitlePadding, false);

			showAxisLabels = styles.getBoolean(Styleables.Diagram_showAxisLabels, false);
			accentColor = styles.getColor(Styleables.Diagram_accentColor, getResources().getColor(Colors.diagram_accent));

			leftLabel = styles.getString(Styleables.Diagram_leftLabel);
			rightLabel = styles.getString(Styleables.Diagram_rightLabel);

			showGrid = styles.getBoolean(Styleables.Diagram_showGrid, false);

			wideSteps = styles.getBoolean(Styleables.Diagram_wideSteps, false);
			defaultColor = getResources().getColor(Colors.diagram_outline);

			Configuration configuration = getResources().getConfiguration();
			daysToShow = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 14 : 7;
		}
		finally
		{
			styles.recycle();
		}

		// Must follow the attribute reads, because the paints take titleColor, accentColor and
		// defaultColor, and must precede the labelPaint measuring below.
		initPaints();

		titleBounds = new Rect();
		textBounds = new Rect();
		tempBounds = new Rect();
		labelBounds = new Rect();
		valueBounds = new Rect();
		boxRect = new RectF();

		series1 = new ArrayList<>(14);
		series2 = new ArrayList<>(14);
		series3 = new ArrayList<>(14);
		series4 = new ArrayList<>(14);
		series5 = new ArrayList<>(14);
		for(int i = 0; i < 14; ++i)
		{
			series1.add(new Bar());
			series2.add(new Bar());
			series3.add(new Bar());
			series4.add(new Bar());
			series5.add(new Bar());
		}

		path = new Path();

		// Same gate as legend drawing in onDraw, minus valuesHidden; legendHeight is the right
		// label's text height.
		if(useLargeTitlePadding && leftLabel != null && rightLabel != null)
		{
			labelPaint.getTextBounds(leftLabel, 0, leftLabel.length(), textBounds);
			leftLabelWidth = textBounds.width();
			labelPaint.getTextBounds(rightLabel, 0, rightLabel.length(), textBounds);
			rightLabelWidth = textBounds.width();
			legendHeight = textBounds.height();
		}

		// Spacings are defined in dp and multiplied by display density into pixels.
		leftMargin = 40 * getResources().getDisplayMetrics().density;
		labelXOffset = 30 * getResources().getDisplayMetrics().density;
		bottomPadding = 8 * getResources().getDisplayMetrics().density;
		boxPaddingX = 2 * getResources().getDisplayMetrics().density;
		boxPaddingY = 1 * getResources().getDisplayMetrics().density;
		radius = 5 * getResources().getDisplayMetrics().density;
		labelSpacing = 5 * getResources().getDisplayMetrics().density;
		legendGap = labelSpacing * 2;

		// The view is its own gesture listener; onTouchEvent feeds the detector.
		gestureDetector = new GestureDetector(context, this);
	}

	private void initPaints()
	{
		Resources res = getResources();

		accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		accentPaint.setColor(defaultColor);
		accentPaint.setStyle(Paint.Style.STROKE);

		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setColor(titleColor);
		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setTextSize(getResources().getDimension(Dimens.diagram_text_size_title));
		titlePaint.setTypeface(AliveECGApp.getBoldTypeface());

		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(titleColor);
		valuePaint.setStyle(Paint.Style.FILL);
		valuePaint.setTextSize(getResources().getDimension(Dimens.diagram_text_size_value));
		valuePaint.setTypeface(AliveECGApp.getBoldTypeface());

		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setStyle(Paint.Style.STROKE);
		axisPaint.setColor(getResources().getColor(Colors.diagram_axis));

		// Dash lengths of 5 on, 5 off are raw pixels and are not scaled by density.
		gridPaint = new Paint(axisPaint);
		gridPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setColor(accentColor);
		labelPaint.setTextSize(getResources().getDimension(Dimens.diagram_text_size_small));
		labelPaint.setTypeface(AliveECGApp.getRegularTypeface());
		labelPaint.setTextAlign(Paint.Align.CENTER);

		centerTextPaint = new Paint(labelPaint);
		centerTextPaint.setTextSize(getResources().getDimension(Dimens.diagram_text_size_common));

		backgroundPaint = new Paint(labelPaint);
		// Same hue as the accent at alpha 32 of 255, used as the pressed-title tint.
		backgroundPaint.setColor(Color.argb(32, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor)));

		legendPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		legendPaint1.setStyle(Paint.Style.FILL);
		legendPaint1.setColor(res.getColor(Colors.diagram_right_legend));
		legendPaint1.setTextSize(getResources().getDimension(Dimens.diagram_text_size_small));
		legendPaint1.setTypeface(AliveECGApp.getRegularTypeface());

		rightLabelHighlightPaint = new Paint(legendPaint1);
		rightLabelHighlightPaint.setColor(res.getColor(Colors.diagram_right_legend_highlight));

		legendPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		legendPaint2.setStyle(Paint.Style.FILL);
		legendPaint2.setColor(res.getColor(Colors.diagram_second_legend));
		legendPaint2.setTextSize(getResources().getDimension(Dimens.diagram_text_size_small));
		legendPaint2.setTypeface(AliveECGApp.getRegularTypeface());

		legendPaint3 = new Paint(legendPaint2);
		legendPaint3.setColor(res.getColor(Colors.diagram_second_legend_highlight));

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(res.getColor(Colors.diagram_axis));
		textPaint.setTextSize(getResources().getDimension(Dimens.diagram_text_size_small));
		textPaint.setTypeface(AliveECGApp.getRegularTypeface());

		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setColor(getResources().getColor(Colors.diagram_highlight));

		labelHighlightPaint = new Paint(textPaint);
		labelHighlightPaint.setColor(getResources().getColor(Colors.diagram_value_box));

		dataLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dataLabelPaint.setStyle(Paint.Style.FILL);
		dataLabelPaint.setColor(res.getColor(Colors.diagram_data_label));
		dataLabelPaint.setTextSize(getResources().getDimension(Dimens.diagram_text_size_small));
		dataLabelPaint.setTypeface(AliveECGApp.getRegularTypeface());

		legendPaint4 = new Paint(dataLabelPaint);
		legendPaint4.setColor(res.getColor(Colors.diagram_data_label_highlight));

		icon1 = BitmapFactory.decodeResource(getResources(), Drawables.ic_diagram_first);
		icon2 = BitmapFactory.decodeResource(getResources(), Drawables.ic_diagram_second);
		icon3 = BitmapFactory.decodeResource(getResources(), Drawables.ic_diagram_third);
		icon4 = BitmapFactory.decodeResource(getResources(), Drawables.ic_diagram_fourth);

		todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		todayPaint.setStyle(Paint.Style.FILL);
		todayPaint.setColor(getResources().getColor(Colors.diagram_today));
		todayPaint.setTextSize(getResources().getDimension(Dimens.diagram_text_size_small));
		todayPaint.setTypeface(AliveECGApp.getBoldTypeface());
		todayPaint.setTextAlign(Paint.Align.CENTER);
	}

	private void resetRange()
	{
		range.reset();
	}

	/**
	 * columnSpacing depends on daysToShow but is recomputed only in onMeasure.
	 */
	@Override
	protected void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		daysToShow = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 14 : 7;
		resetRange();
		valuesHidden = false;
		invalidate();
	}

	@Override
	public boolean onDown(final MotionEvent e)
	{
		return true;
	}

	/**
	 * Draws title, then legend, then grid. labelPaint's colour and size are reset each frame
	 * because drawDayLabels changes them and drawValueLegend changes alignment.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Skips drawing in layout-editor previews.
		if(isInEditMode()) return;

		labelPaint.setColor(accentColor);
		labelPaint.setTextSize(getResources().getDimension(Dimens.diagram_text_size_small));

		drawTitle(canvas);

		if(useLargeTitlePadding && !valuesHidden && leftLabel != null && rightLabel != null)
		{
			drawValueLegend(canvas);
		}

		drawGridLines(canvas);
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(final MotionEvent e)
	{
	}

	/**
	 * Caches the title, "000", digit and value bounds used by drawing. Height is the sum of
	 * padding, title height, graph height, legend height, digit height, after-title padding and
	 * bottomPadding. Spacing example: width 1080 at density 3 gives (1080 - 240 - 90 - 30) / 6 =
	 * 120 px for 7 days.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		titlePaint.getTextBounds(title, 0, title.length(), titleBounds);
		labelPaint.getTextBounds("000", 0, 3, valueBounds);
		labelPaint.getTextBounds("0", 0, 1, textBounds);
		valuePaint.getTextBounds("0", 0, 1, tempBounds);

		int width = getDefaultSize(0, widthMeasureSpec);
		int height;

		height = getPaddingBottom() + getPaddingTop() + titleBounds.height();

		height = (int) (height + getResources().getDimension(Dimens.diagram_graph_height) +
				getResources().getDimension(Dimens.diagram_legend_height) +
				textBounds.height());
		height += getAfterTitlePadding();
		height += bottomPadding;

		setMeasuredDimension(width, height);

		columnSpacing = (width - leftMargin * 2 - labelXOffset - 10 * getResources().getDisplayMetrics().density) / (daysToShow - 1);
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(final MotionEvent e)
	{
	}

	/**
	 * Reached only with a listener set, because onTouchEvent returns before feeding the detector
	 * otherwise.
	 */
	@Override
	public boolean onSingleTapUp(final MotionEvent e)
	{
		float x = e.getX();
		float y = e.getY();
		if(isTitleHit(x, y))
		{
			titleClickListener.onClick(this);
		}

		return false;
	}

	/**
	 * Without a listener nothing is consumed. Otherwise a detector-consumed event on the title
	 * sets pressed, which onDown makes true for a touch-down. An event the detector does not
	 * consume clears pressed, which covers a lift after a tap because onSingleTapUp returns false.
	 * Every handled event triggers a redraw and returns true.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		boolean result;
		if(titleClickListener == null)
		{
			return false;
		}
		else if(gestureDetector.onTouchEvent(event))
		{
			if(pressed || !isTitleHit(event.getX(), event.getY()))
			{
				result = true;
			}
			else
			{
				pressed = true;
				result = true;
			}
		}
		else
		{
			if(pressed)
			{
				pressed = false;
			}
			result = true;
		}

		invalidate();
		return result;
	}

	public void setTitleClickListener(final OnClickListener titleClickListener)
	{
		this.titleClickListener = titleClickListener;
	}

	/**
	 * Integer bounds for the value axis; reset sets both to -1, and the static getters read them.
	 */
	private static class Range
	{
		private int min;
		private int max;

		private Range()
		{
			reset();
		}

		public static int getMax(final Range range)
		{
			return range.max;
		}

		public static int getMin(final Range range)
		{
			return range.min;
		}

		public void reset()
		{
			min = -1;
			max = -1;
		}
	}

	/**
	 * Per-day entry; both construction and setValue give minimum -1 and offset 0, and a new Bar
	 * holds value -1.
	 */
	private static class Bar
	{
		float value;
		float minimum;
		float offset;

		private Bar()
		{
			setValue(-1);
		}

		public void setValue(float value)
		{
			this.value = value;
			this.minimum = -1;
			this.offset = 0;
		}
	}
}
