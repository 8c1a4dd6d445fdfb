/*
 * Wraps the result summary layout, a ConstraintLayout root with a barrier, a button, eight text
 * views and a panel bound through TimelineItemBinding. inflate builds the tree and attaches it
 * only on request. bind looks up the eleven children in declaration order, then passes them to the
 * private constructor. The first missing child stops the search and is named in a
 * NullPointerException.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ResultSummaryBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout helper View, found by id like the visible children.
   */
  public final Barrier barrier;

  public final Button actionButton;

  public final TextView primaryText;

  public final TextView secondaryText;

  public final TextView tertiaryText;

  public final TextView quaternaryText;

  /**
   * A nested binding over the found panel view rather than a View.
   */
  public final TimelineItemBinding summaryPanel;

  public final TextView valueText;

  public final TextView labelText;

  public final TextView footerText;

  public final TextView hintText;

  private ResultSummaryBinding(ConstraintLayout rootView, Barrier barrier, Button actionButton,
                               TextView primaryText, TextView secondaryText, TextView tertiaryText, TextView quaternaryText,
                               TimelineItemBinding summaryPanel, TextView valueText, TextView labelText,
                               TextView footerText, TextView hintText) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.actionButton = actionButton;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.tertiaryText = tertiaryText;
    this.quaternaryText = quaternaryText;
    this.summaryPanel = summaryPanel;
    this.valueText = valueText;
    this.labelText = labelText;
    this.footerText = footerText;
    this.hintText = hintText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for a detached tree: null parent and false, so no attachment is attempted.
   */
  public static ResultSummaryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because addView is called on it directly.
   */
  public static ResultSummaryBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                             boolean attachToParent) {
    // Attach is kept false so the explicit addView below is the only attachment; the parent, when
    // given, still shapes the LayoutParams.
    View root = inflater.inflate(LayoutIds2.result_summary2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ResultSummaryBinding bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The barrier is the first lookup, so a layout missing every child reports
      // ResourceIds.barrier.
      id = ResourceIds.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = ResourceIds.resultActionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.resultPrimaryText;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = ResourceIds.resultSecondaryText;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = ResourceIds.resultTertiaryText;
      TextView tertiaryText = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryText == null) {
        break missingId;
      }

      id = ResourceIds.resultQuaternaryText;
      TextView quaternaryText = ViewBindings.findChildViewById(rootView, id);
      if (quaternaryText == null) {
        break missingId;
      }

      id = ResourceIds.resultSummaryPanel;
      // Found as a plain View because only TimelineItemBinding needs its concrete type.
      View summaryPanel = ViewBindings.findChildViewById(rootView, id);
      if (summaryPanel == null) {
        break missingId;
      }
      // The nested bind runs mid-sequence, so its own failure surfaces before the four remaining
      // text views are checked.
      TimelineItemBinding binding_summaryPanel = TimelineItemBinding.bind(summaryPanel);

      id = ResourceIds.resultValueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = ResourceIds.resultLabelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ResourceIds.resultFooterText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // Last lookup; if only this view is absent, id is ResourceIds.hintText and the message names
      // it.
      id = ResourceIds.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // Cast to ConstraintLayout only after all eleven lookups pass; any other root type fails
      // with ClassCastException.
      return new ResultSummaryBinding((ConstraintLayout) rootView, barrier, actionButton,
          primaryText, secondaryText, tertiaryText, quaternaryText, binding_summaryPanel, valueText,
          labelText, footerText, hintText);
    }
    // The resource name comes from the root's Resources, so the message shows the package, type
    // and entry name of the absent id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
