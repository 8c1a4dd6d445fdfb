/*
 * Draws one filled circle per ECG record, ordered so normal rhythm comes first, then AF,
 * undetermined and everything else, wrapping onto new rows when the view runs out of width.
 * addRecord and setRecords keep the list sorted with the shared comparator and request a new
 * layout; onMeasure sizes the view from the circle count, and onDraw places circles left to right
 * using the same size and gap.
 */
package com.evdabex.aliveecg.trends;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evdabex.aliveecg.DialogStyles;
import com.evdabex.aliveecg.EcgRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.evdabex.telekardia.utils.AppUtils;

import logging.Logger2;

public class FindingIndicatorDiagram extends View {

  /**
   * Circle diameter and gap, set once in loadColors from 14 dp and 6 dp.
   */
  private int circleSizePx;
  private int paddingPx;

  private int nsrColor;
  private int afColor;
  private int undeterminedColor;
  private int naColor;

  private static final FindingPriorityComparator recordComparator =
      new FindingPriorityComparator();

  private List<EcgRecord> records = new ArrayList<>();
  private final Paint indicatorPaint = new Paint();

  public FindingIndicatorDiagram(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadColors();
  }

  public void addRecord(EcgRecord ecgRecord) {
    Logger2.d("addRecord: %s", ecgRecord);
    records.add(ecgRecord);
    // The whole list is re-sorted on every add so the drawing order stays grouped by finding
    // priority.
    Collections.sort(records, recordComparator);
    Logger2.d("After adding: ECG Records is %s", records);

    requestLayout();
  }

  /**
   * Returns the internal list itself, not a copy.
   */
  public List<EcgRecord> getRecords() {
    return records;
  }

  private int calculateIndicatorsWidth() {
    Logger2.d("calculateIndicatorsWidth: sizePx: %d ecgRecords.size(): %d indicatorPaddingPx",
        circleSizePx, records.size(), paddingPx);

    // With no records the result is 0; otherwise n circles and n - 1 gaps, so 3 records at 14 px
    // and 6 px give 42 + 12 = 54.
    if (records.size() == 0) {
      return circleSizePx * records.size();
    }

    return (circleSizePx * records.size()) + (paddingPx * (records.size() - 1));
  }

  private int calculateRows(int width, int viewWidth) {
    // Content that fits gives one row; otherwise 54 px of content in a 40 px view gives 54 / 40 +
    // 1 = 2 rows.
    if (width <= viewWidth) {
      return 1;
    }

    return (width / viewWidth) + 1;
  }

  private int colorFor(EcgRecord ecgRecord) {
    // Priority 4 is NSR, 3 AF and 2 undetermined; 1 and any other value fall back to the N/A
    // colour.
    switch(FindingPriorityComparator.priorityOf(ecgRecord)) {
      case 3:
        return afColor;
      case 2:
        return undeterminedColor;
      case 4:
        return nsrColor;
      case 1:
      default:
        return naColor;

    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (records.size() == 0) {
      return;
    }

    final int left = getPaddingLeft();
    final int top = getPaddingTop();
    final int clipCount = canvas.save();

    int xOffset = left;
    int yOffset = top;

    final int radius = circleSizePx / 2;

    for (int i = 0; i < records.size(); i++) {
      EcgRecord ecgRecord = records.get(i);
      indicatorPaint.setColor(colorFor(ecgRecord));
      Logger2.d("Drawing green_circle at %d,%d", xOffset + radius, yOffset + radius);
      canvas.drawCircle(xOffset + radius, yOffset + radius, radius, indicatorPaint);
      xOffset += circleSizePx + paddingPx;
      // After each circle x advances by one circle and gap; when the next circle would cross the
      // right padding edge, drawing wraps to the left padding one row lower.
      if (xOffset + circleSizePx > getMeasuredWidth() -getPaddingRight()) {
        xOffset = left;
        yOffset += circleSizePx + paddingPx;
      }
    }
    canvas.restoreToCount(clipCount);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int widthMeasureSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    final int heightMeasureSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    final int widthMeasureSpecSize = MeasureSpec.getSize(widthMeasureSpec);
    final int heightMeasureSpecSize = MeasureSpec.getSize(heightMeasureSpec);

    int widthSize;
    int heightSize;

    int indicatorsWidth = calculateIndicatorsWidth();

    if (widthMeasureSpecMode == MeasureSpec.EXACTLY) {
      widthSize = widthMeasureSpecSize;
    } else {
      // Without an exact width the view asks for all circles on one line plus padding, capped by
      // an AT_MOST limit.
      widthSize = indicatorsWidth + getPaddingLeft() + getPaddingRight();
      if (widthMeasureSpecMode == MeasureSpec.AT_MOST) {
        widthSize = Math.min(widthSize, widthMeasureSpecSize);
      }
    }

    // A width of 0 is replaced by 1 so calculateRows never divides by zero.
    int rows = calculateRows(indicatorsWidth, widthSize > 0 ? widthSize : 1);

    if (heightMeasureSpecMode == MeasureSpec.EXACTLY) {
      heightSize = heightMeasureSpecSize;
    } else {
      // Height follows the width formula per row: 2 rows of 14 px with a 6 px gap give 34 px plus
      // vertical padding.
      heightSize = (circleSizePx * rows) + (paddingPx * (rows - 1)) + getPaddingTop() + getPaddingBottom();

      if (heightMeasureSpecMode == MeasureSpec.AT_MOST) {
        heightSize = Math.min(heightSize, heightMeasureSpecSize);
      }
    }

    setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), widthSize),
        Math.max(getSuggestedMinimumHeight(), heightSize));
  }

  public void setRecords(List<EcgRecord> ecgRecords) {
    // Copies the given list, so sorting does not reorder the caller's list.
    this.records = new ArrayList<>(ecgRecords);
    Collections.sort(records, recordComparator);
    requestLayout();
  }

  private void loadColors() {
    circleSizePx = (int) AppUtils.dpToPx(14, getContext());
    paddingPx = (int) AppUtils.dpToPx(6, getContext());

    nsrColor = getContext().getResources().getColor(DialogStyles.finding_nsr);
    afColor = getContext().getResources().getColor(DialogStyles.finding_af);
    undeterminedColor = getContext().getResources().getColor(DialogStyles.finding_undetermined);
    naColor = getContext().getResources().getColor(DialogStyles.finding_na);
  }

  private static class FindingPriorityComparator implements Comparator<EcgRecord> {

    public static int priorityOf(EcgRecord ecgRecord) {
      // NSR is checked first, so a record flagged both NSR and AF gets priority 4.
      if (ecgRecord.normalSinusRhythm != null && ecgRecord.normalSinusRhythm) {
        return 4;
      } else if (ecgRecord.afibDetected != null && ecgRecord.afibDetected) {
        return 3;
      } else if (ecgRecord.undetermined != null && ecgRecord.undetermined) {
        return 2;
      } else {
        return 1;
      }
    }

    @Override
    public int compare(EcgRecord lhs, EcgRecord rhs) {
      // Subtracting lhs from rhs sorts descending: comparing NSR (4) with AF (3) gives 3 - 4 = -1,
      // so NSR sorts first.
      return priorityOf(rhs) - priorityOf(lhs);
    }

  }

}
