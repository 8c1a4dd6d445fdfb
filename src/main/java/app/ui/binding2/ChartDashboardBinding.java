/*
 * Holds typed references to every widget a dashboard screen needs: three bar charts and a
 * horizontal bar chart, ConstraintLayout barriers and guidelines, cards, dividers, progress bars,
 * a header and twenty-five metric text views, plus four nested bindings for repeated stat rows.
 * Callers pass an already inflated ConstraintLayout to bind. bind resolves each id in a fixed
 * order and stops at the first absent one, naming it in the exception; otherwise it passes every
 * result to the private constructor. Once built, the object does not change: every field is final
 * and set once, and getRoot returns the root bind was given.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.evdabex.aliveecg.ResourceIds;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;

/**
 * Implements ViewBinding, so code written against that interface can obtain the root without
 * knowing this concrete layout.
 */
public final class ChartDashboardBinding implements androidx.viewbinding.ViewBinding {
  /**
   * Private and reachable only through getRoot; it is the same view bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as MPAndroidChart's BarChart, so chart methods such as setData and invalidate are
   * available on each without a cast.
   */
  @NonNull
  public final BarChart barChartDaily;

  @NonNull
  public final BarChart barChartWeekly;

  @NonNull
  public final BarChart barChartMonthly;

  @NonNull
  public final HorizontalBarChart barChartHorizontal;

  /**
   * Barriers draw nothing themselves; holding them lets their referenced ids or direction be
   * changed at runtime through the Barrier API.
   */
  @NonNull
  public final Barrier barrierTop;

  @NonNull
  public final Barrier barrierMiddle;

  @NonNull
  public final Barrier barrierBottom;

  @NonNull
  public final Barrier barrierSide;

  @NonNull
  public final Button actionButton;

  /**
   * Typed as plain View, so any widget class under these ids satisfies the lookup; bind only
   * checks that they exist.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final View divider4;

  /**
   * Cards are looked up from the root like every other id, so views nested inside a card are found
   * without first looking up the card.
   */
  @NonNull
  public final CardView cardOne;

  @NonNull
  public final CardView cardTwo;

  @NonNull
  public final CardView cardThree;

  @NonNull
  public final CardView cardFour;

  @NonNull
  public final TextView textPrimary;

  @NonNull
  public final TextView textSecondary;

  /**
   * Guidelines are invisible ConstraintLayout anchors; with these references, code can move them
   * after bind returns, for example through setGuidelinePercent.
   */
  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final Guideline guidelineCenter;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineBottom;

  /**
   * All four rows use the same binding type, FormLayoutBinding, and each is bound to the different
   * view found under its own id.
   */
  @NonNull
  public final FormLayoutBinding statRowOne;

  @NonNull
  public final FormLayoutBinding statRowTwo;

  @NonNull
  public final FormLayoutBinding statRowThree;

  @NonNull
  public final FormLayoutBinding statRowFour;

  @NonNull
  public final TextView headerLabel;

  @NonNull
  public final ProgressBar progressOne;

  @NonNull
  public final ProgressBar progressTwo;

  @NonNull
  public final ProgressBar progressThree;

  @NonNull
  public final ProgressBar progressFour;

  /**
   * The twenty-five metric values are separate fields, not an array or list, so code that fills
   * them must name each one. Adding a metric means a new field, a constructor parameter, a lookup
   * step and an argument in bind.
   */
  @NonNull
  public final TextView metricValue1;

  @NonNull
  public final TextView metricValue2;

  @NonNull
  public final TextView metricValue3;

  @NonNull
  public final TextView metricValue4;

  @NonNull
  public final TextView metricValue5;

  @NonNull
  public final TextView metricValue6;

  @NonNull
  public final TextView metricValue7;

  @NonNull
  public final TextView metricValue8;

  @NonNull
  public final TextView metricValue9;

  @NonNull
  public final TextView metricValue10;

  @NonNull
  public final TextView metricValue11;

  @NonNull
  public final TextView metricValue12;

  @NonNull
  public final TextView metricValue13;

  @NonNull
  public final TextView metricValue14;

  @NonNull
  public final TextView metricValue15;

  @NonNull
  public final TextView metricValue16;

  @NonNull
  public final TextView metricValue17;

  @NonNull
  public final TextView metricValue18;

  @NonNull
  public final TextView metricValue19;

  @NonNull
  public final TextView metricValue20;

  @NonNull
  public final TextView metricValue21;

  @NonNull
  public final TextView metricValue22;

  @NonNull
  public final TextView metricValue23;

  @NonNull
  public final TextView metricValue24;

  @NonNull
  public final TextView metricValue25;

  /**
   * The later dividers are separate fields from divider1 to divider4; they are declared after the
   * metrics, and bind checks them in that same position, last of all.
   */
  @NonNull
  public final View divider5;

  @NonNull
  public final View divider6;

  @NonNull
  public final View divider7;

  @NonNull
  public final View divider8;

  /**
   * Private, so instances come only from bind after every reference has been found. The parameter
   * order must match bind's argument list exactly: many adjacent parameters share a type, so a
   * swap would still compile.
   */
  private ChartDashboardBinding(@NonNull ConstraintLayout rootView,
      @NonNull BarChart barChartDaily, @NonNull BarChart barChartWeekly,
      @NonNull BarChart barChartMonthly, @NonNull HorizontalBarChart barChartHorizontal,
      @NonNull Barrier barrierTop, @NonNull Barrier barrierMiddle, @NonNull Barrier barrierBottom,
      @NonNull Barrier barrierSide, @NonNull Button actionButton, @NonNull View divider1,
      @NonNull View divider2, @NonNull View divider3, @NonNull View divider4,
      @NonNull CardView cardOne, @NonNull CardView cardTwo, @NonNull CardView cardThree,
      @NonNull CardView cardFour, @NonNull TextView textPrimary, @NonNull TextView textSecondary,
      @NonNull Guideline guidelineStart, @NonNull Guideline guidelineCenter,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineBottom,
      @NonNull FormLayoutBinding statRowOne, @NonNull FormLayoutBinding statRowTwo,
      @NonNull FormLayoutBinding statRowThree, @NonNull FormLayoutBinding statRowFour,
      @NonNull TextView headerLabel, @NonNull ProgressBar progressOne,
      @NonNull ProgressBar progressTwo, @NonNull ProgressBar progressThree,
      @NonNull ProgressBar progressFour, @NonNull TextView metricValue1,
      @NonNull TextView metricValue2, @NonNull TextView metricValue3, @NonNull TextView metricValue4,
      @NonNull TextView metricValue5, @NonNull TextView metricValue6,
      @NonNull TextView metricValue7, @NonNull TextView metricValue8,
      @NonNull TextView metricValue9, @NonNull TextView metricValue10,
      @NonNull TextView metricValue11, @NonNull TextView metricValue12,
      @NonNull TextView metricValue13, @NonNull TextView metricValue14,
      @NonNull TextView metricValue15, @NonNull TextView metricValue16,
      @NonNull TextView metricValue17, @NonNull TextView metricValue18,
      @NonNull TextView metricValue19, @NonNull TextView metricValue20,
      @NonNull TextView metricValue21, @NonNull TextView metricValue22,
      @NonNull TextView metricValue23, @NonNull TextView metricValue24,
      @NonNull TextView metricValue25, @NonNull View divider5, @NonNull View divider6,
      @NonNull View divider7, @NonNull View divider8) {
    // Plain assignment with no checks; the non-null guarantee comes from bind, which passes only
    // values it has tested.
    this.rootView = rootView;
    this.barChartDaily = barChartDaily;
    this.barChartWeekly = barChartWeekly;
    this.barChartMonthly = barChartMonthly;
    this.barChartHorizontal = barChartHorizontal;
    this.barrierTop = barrierTop;
    this.barrierMiddle = barrierMiddle;
    this.barrierBottom = barrierBottom;
    this.barrierSide = barrierSide;
    this.actionButton = actionButton;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.divider4 = divider4;
    this.cardOne = cardOne;
    this.cardTwo = cardTwo;
    this.cardThree = cardThree;
    this.cardFour = cardFour;
    this.textPrimary = textPrimary;
    this.textSecondary = textSecondary;
    this.guidelineStart = guidelineStart;
    this.guidelineCenter = guidelineCenter;
    this.guidelineEnd = guidelineEnd;
    this.guidelineBottom = guidelineBottom;
    this.statRowOne = statRowOne;
    this.statRowTwo = statRowTwo;
    this.statRowThree = statRowThree;
    this.statRowFour = statRowFour;
    this.headerLabel = headerLabel;
    this.progressOne = progressOne;
    this.progressTwo = progressTwo;
    this.progressThree = progressThree;
    this.progressFour = progressFour;
    this.metricValue1 = metricValue1;
    this.metricValue2 = metricValue2;
    this.metricValue3 = metricValue3;
    this.metricValue4 = metricValue4;
    this.metricValue5 = metricValue5;
    this.metricValue6 = metricValue6;
    this.metricValue7 = metricValue7;
    this.metricValue8 = metricValue8;
    this.metricValue9 = metricValue9;
    this.metricValue10 = metricValue10;
    this.metricValue11 = metricValue11;
    this.metricValue12 = metricValue12;
    this.metricValue13 = metricValue13;
    this.metricValue14 = metricValue14;
    this.metricValue15 = metricValue15;
    this.metricValue16 = metricValue16;
    this.metricValue17 = metricValue17;
    this.metricValue18 = metricValue18;
    this.metricValue19 = metricValue19;
    this.metricValue20 = metricValue20;
    this.metricValue21 = metricValue21;
    this.metricValue22 = metricValue22;
    this.metricValue23 = metricValue23;
    this.metricValue24 = metricValue24;
    this.metricValue25 = metricValue25;
    this.divider5 = divider5;
    this.divider6 = divider6;
    this.divider7 = divider7;
    this.divider8 = divider8;
  }

  /**
   * Requires rootView to be a ConstraintLayout whose descendants carry all the listed ids. Steps
   * run in declaration order and stop at the first null, so only one missing id is reported per
   * call even when several are absent.
   */
  @NonNull
  public static ChartDashboardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each step assigns id before its lookup, so id always names the view currently being
      // searched, which the message after the block relies on.
      id = ResourceIds.barChartDaily;
      // findChildViewById is generic, so its result is cast to the declared local type. A view of
      // another class under this id throws ClassCastException here and never reaches the null
      // check.
      BarChart barChartDaily = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (barChartDaily == null) {
        break missingId;
      }

      id = ResourceIds.barChartWeekly;
      BarChart barChartWeekly = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (barChartWeekly == null) {
        break missingId;
      }

      id = ResourceIds.barChartMonthly;
      BarChart barChartMonthly = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (barChartMonthly == null) {
        break missingId;
      }

      id = ResourceIds.barChartHorizontal;
      // HorizontalBarChart extends BarChart in MPAndroidChart, but this id is looked up with the
      // narrower type, so a plain BarChart placed here would throw ClassCastException.
      HorizontalBarChart barChartHorizontal = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (barChartHorizontal == null) {
        break missingId;
      }

      id = ResourceIds.barrierTop;
      // Barriers and guidelines are View subclasses, so they are found the same way as visible
      // widgets even though they draw nothing.
      Barrier barrierTop = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (barrierTop == null) {
        break missingId;
      }

      id = ResourceIds.barrierMiddle;
      Barrier barrierMiddle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (barrierMiddle == null) {
        break missingId;
      }

      id = ResourceIds.barrierBottom;
      Barrier barrierBottom = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (barrierBottom == null) {
        break missingId;
      }

      id = ResourceIds.barrierSide;
      Barrier barrierSide = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (barrierSide == null) {
        break missingId;
      }

      id = ResourceIds.actionButton;
      // Typed as android.widget.Button, so a subclass such as AppCompatButton in the layout also
      // passes the assignment.
      Button actionButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.divider1;
      View divider1 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = ResourceIds.divider2;
      View divider2 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = ResourceIds.divider3;
      View divider3 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = ResourceIds.divider4;
      View divider4 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (divider4 == null) {
        break missingId;
      }

      id = ResourceIds.cardOne;
      // The search covers the root's whole subtree, so the nesting depth of a card in the layout
      // does not affect whether it is found.
      CardView cardOne = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cardOne == null) {
        break missingId;
      }

      id = ResourceIds.cardTwo;
      CardView cardTwo = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cardTwo == null) {
        break missingId;
      }

      id = ResourceIds.cardThree;
      CardView cardThree = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cardThree == null) {
        break missingId;
      }

      id = ResourceIds.cardFour;
      CardView cardFour = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (cardFour == null) {
        break missingId;
      }

      id = ResourceIds.textPrimary;
      TextView textPrimary = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (textPrimary == null) {
        break missingId;
      }

      id = ResourceIds.textSecondary;
      TextView textSecondary = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (textSecondary == null) {
        break missingId;
      }

      id = ResourceIds.guidelineStart;
      Guideline guidelineStart = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = ResourceIds.guidelineCenter;
      Guideline guidelineCenter = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guidelineCenter == null) {
        break missingId;
      }

      id = ResourceIds.guidelineEnd;
      Guideline guidelineEnd = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = ResourceIds.guidelineBottom;
      Guideline guidelineBottom = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      // Each included row is first fetched as a plain View so it goes through the same null check
      // and missingId exit; only then is it wrapped.
      id = ResourceIds.statRowOne;
      View statRowOne = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (statRowOne == null) {
        break missingId;
      }
      // FormLayoutBinding.bind runs before the next id is assigned. If it throws, that exception
      // leaves this method directly and the message after the block is never built.
      FormLayoutBinding binding_statRowOne = FormLayoutBinding.bind(statRowOne);

      id = ResourceIds.statRowTwo;
      View statRowTwo = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (statRowTwo == null) {
        break missingId;
      }
      // Rows two to four repeat the same pattern, each nested binding receiving the root found
      // under its own id.
      FormLayoutBinding binding_statRowTwo = FormLayoutBinding.bind(statRowTwo);

      id = ResourceIds.statRowThree;
      View statRowThree = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (statRowThree == null) {
        break missingId;
      }
      FormLayoutBinding binding_statRowThree = FormLayoutBinding.bind(statRowThree);

      id = ResourceIds.statRowFour;
      View statRowFour = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (statRowFour == null) {
        break missingId;
      }
      FormLayoutBinding binding_statRowFour = FormLayoutBinding.bind(statRowFour);

      id = ResourceIds.headerLabel;
      TextView headerLabel = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (headerLabel == null) {
        break missingId;
      }

      id = ResourceIds.progressOne;
      // Progress bars are only found and typed here; their max and progress keep whatever values
      // the layout sets.
      ProgressBar progressOne = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressOne == null) {
        break missingId;
      }

      id = ResourceIds.progressTwo;
      ProgressBar progressTwo = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressTwo == null) {
        break missingId;
      }

      id = ResourceIds.progressThree;
      ProgressBar progressThree = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressThree == null) {
        break missingId;
      }

      id = ResourceIds.progressFour;
      ProgressBar progressFour = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressFour == null) {
        break missingId;
      }

      id = ResourceIds.metricValue1;
      // Metric values are checked from 1 to 25 in order; a layout missing both metricValue7 and
      // metricValue12 reports only metricValue7.
      TextView metricValue1 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue1 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue2;
      TextView metricValue2 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue2 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue3;
      TextView metricValue3 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue3 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue4;
      TextView metricValue4 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue4 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue5;
      TextView metricValue5 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue5 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue6;
      TextView metricValue6 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue6 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue7;
      TextView metricValue7 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue7 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue8;
      TextView metricValue8 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue8 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue9;
      TextView metricValue9 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue9 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue10;
      TextView metricValue10 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue10 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue11;
      TextView metricValue11 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue11 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue12;
      TextView metricValue12 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue12 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue13;
      TextView metricValue13 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue13 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue14;
      TextView metricValue14 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue14 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue15;
      TextView metricValue15 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue15 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue16;
      TextView metricValue16 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue16 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue17;
      TextView metricValue17 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue17 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue18;
      TextView metricValue18 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue18 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue19;
      TextView metricValue19 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue19 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue20;
      TextView metricValue20 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue20 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue21;
      TextView metricValue21 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue21 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue22;
      TextView metricValue22 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue22 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue23;
      TextView metricValue23 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue23 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue24;
      TextView metricValue24 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue24 == null) {
        break missingId;
      }

      id = ResourceIds.metricValue25;
      TextView metricValue25 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (metricValue25 == null) {
        break missingId;
      }

      id = ResourceIds.divider5;
      View divider5 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (divider5 == null) {
        break missingId;
      }

      id = ResourceIds.divider6;
      View divider6 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (divider6 == null) {
        break missingId;
      }

      id = ResourceIds.divider7;
      View divider7 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (divider7 == null) {
        break missingId;
      }

      id = ResourceIds.divider8;
      View divider8 = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (divider8 == null) {
        break missingId;
      }

      // Reached only when all 61 lookups found a view. The root cast comes last, so missing
      // children are reported before a wrong root type fails with ClassCastException.
      return new ChartDashboardBinding((ConstraintLayout) rootView, barChartDaily, barChartWeekly,
          barChartMonthly, barChartHorizontal, barrierTop, barrierMiddle, barrierBottom,
          barrierSide, actionButton, divider1, divider2, divider3, divider4, cardOne, cardTwo,
          cardThree, cardFour, textPrimary, textSecondary, guidelineStart, guidelineCenter,
          guidelineEnd, guidelineBottom, binding_statRowOne, binding_statRowTwo,
          binding_statRowThree, binding_statRowFour, headerLabel, progressOne, progressTwo,
          progressThree, progressFour, metricValue1, metricValue2, metricValue3, metricValue4,
          metricValue5, metricValue6, metricValue7, metricValue8, metricValue9, metricValue10,
          metricValue11, metricValue12, metricValue13, metricValue14, metricValue15, metricValue16,
          metricValue17, metricValue18, metricValue19, metricValue20, metricValue21, metricValue22,
          metricValue23, metricValue24, metricValue25, divider5, divider6, divider7, divider8);
    }
    // Runs only after a break; getResourceName turns the int id into its readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers get either a fully populated binding or an
    // exception, never a partial object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower ConstraintLayout return type, so callers need
   * no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
