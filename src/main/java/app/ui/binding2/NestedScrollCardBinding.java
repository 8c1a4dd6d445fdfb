/*
 * Binds a NestedScrollView layout made of a card, a content ConstraintLayout, a divider and three
 * included sections, plus an included header, each include wrapped in its own binding. Only bind
 * is offered, so the caller must supply an already-inflated view. bind resolves the header,
 * content, divider, chart dashboard, item card, barrier panel and card in that order, and a
 * missing view ends the lookup with a NullPointerException that names its id.
 */
package app.ui.binding2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import app.attrs.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NestedScrollCardBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final HeaderBinding headerBinding;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final ChartDashboardBinding footerBinding;

  @NonNull
  public final ItemCardBinding balloonBinding;

  @NonNull
  public final BarrierPanelBinding chartBinding;

  @NonNull
  public final CardView cardView;

  private NestedScrollCardBinding(@NonNull NestedScrollView rootView,
      @NonNull HeaderBinding headerBinding, @NonNull ConstraintLayout contentLayout,
      @NonNull View divider, @NonNull ChartDashboardBinding footerBinding,
      @NonNull ItemCardBinding balloonBinding, @NonNull BarrierPanelBinding chartBinding,
      @NonNull CardView cardView) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.footerBinding = footerBinding;
    this.balloonBinding = balloonBinding;
    this.chartBinding = chartBinding;
    this.cardView = cardView;
  }

  @NonNull
  public static NestedScrollCardBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      id = ViewIds.headerInclude;
      View headerBinding = ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      // Each include is bound as soon as it is found, so its nested binding is built before later
      // siblings are checked. Any exception from it ends this bind before the later ids are looked
      // up.
      HeaderBinding binding_headerBinding = HeaderBinding.bind(headerBinding);

      id = ViewIds.scrollContentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.dividerView;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.chartDashboardInclude;
      View footerBinding = ViewBindings.findChildViewById(rootView, id);
      if (footerBinding == null) {
        break missingId;
      }
      // The chart-dashboard include is stored as footerBinding; below, the item-card and
      // barrier-panel includes become balloonBinding and chartBinding. Field names follow this
      // mapping, not the layout ids.
      ChartDashboardBinding binding_footerBinding = ChartDashboardBinding.bind(footerBinding);

      id = ViewIds.itemCardInclude;
      View balloonBinding = ViewBindings.findChildViewById(rootView, id);
      if (balloonBinding == null) {
        break missingId;
      }
      ItemCardBinding binding_balloonBinding = ItemCardBinding.bind(balloonBinding);

      id = ViewIds.barrierPanelInclude;
      View chartBinding = ViewBindings.findChildViewById(rootView, id);
      if (chartBinding == null) {
        break missingId;
      }
      BarrierPanelBinding binding_chartBinding = BarrierPanelBinding.bind(chartBinding);

      id = ViewIds.scrollCard;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The cast requires a NestedScrollView root. A wrong root type is detected only after every
      // child has been found.
      return new NestedScrollCardBinding((NestedScrollView) rootView, binding_headerBinding,
          contentLayout, divider, binding_footerBinding, binding_balloonBinding,
          binding_chartBinding, cardView);
    }
    // id still holds the last id tried, so with the header and content found but no divider, the
    // message names ViewIds.dividerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }
}
