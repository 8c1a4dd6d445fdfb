/*
 * Binds the detail screen's view tree, rooted at a NestedScrollView, to 25 public fields, four of
 * which are nested bindings for included layouts. inflate loads the dummy_ecg_history_detail
 * layout and hands its root to bind. bind looks up every required child by id in a fixed order,
 * binds each include through that include's own bind, and throws a NullPointerException naming the
 * first missing id. The root does double duty, because getRoot and ecgHistoryLayout return the
 * same NestedScrollView. All fields are final and set once by the private constructor, so a
 * binding keeps the views it was built with.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentContainerView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.ecg.record.EcgStripView;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

public final class DummyEcgHistoryDetailBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout infoRow;

  @NonNull
  public final TextView valueOne;

  @NonNull
  public final TextView valueTwo;

  @NonNull
  public final EcgStripView analysisResultEcgview;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final Barrier sectionBarrier;

  @NonNull
  public final TextView footerText;

  /**
   * A nested binding for the layout found under history_header_include, not a view itself; its own
   * fields reach into that include.
   */
  @NonNull
  public final TitleRowBinding crPendingLayout;

  @NonNull
  public final ConstraintLayout constrLay;

  @NonNull
  public final View spacerView;

  /**
   * Not looked up by id: bind fills it with the root itself, so it equals getRoot().
   */
  @NonNull
  public final NestedScrollView ecgHistoryLayout;

  @NonNull
  public final NestedScrollView secondaryScroll;

  @NonNull
  public final FragmentContainerView fragmentContainerMoreOptions;

  @NonNull
  public final ListRowBinding chartInclude;

  @NonNull
  public final CardItemBinding3 crCompleteLayout;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final ButtonChipGroupBinding footerInclude;

  @NonNull
  public final LinearLayout bottomRow;

  /**
   * Some parameter names differ from their fields: ecgStrip fills analysisResultEcgview,
   * headerInclude fills crPendingLayout, bodyLayout fills constrLay, scrollView fills
   * ecgHistoryLayout, fragmentContainer fills fragmentContainerMoreOptions and sideInclude fills
   * crCompleteLayout. Argument order must match the call in bind exactly, since many neighbours
   * share a type and a swap would still compile.
   */
  private DummyEcgHistoryDetailBinding(@NonNull NestedScrollView rootView,
      @NonNull View dividerView, @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull TextView headerText, @NonNull ImageView thumbnail, @NonNull TextView statusText,
      @NonNull LinearLayout infoRow, @NonNull TextView valueOne, @NonNull TextView valueTwo,
      @NonNull EcgStripView ecgStrip, @NonNull TextView labelOne, @NonNull TextView labelTwo,
      @NonNull Barrier sectionBarrier, @NonNull TextView footerText,
      @NonNull TitleRowBinding headerInclude, @NonNull ConstraintLayout bodyLayout,
      @NonNull View spacerView, @NonNull NestedScrollView scrollView,
      @NonNull NestedScrollView secondaryScroll,
      @NonNull FragmentContainerView fragmentContainer, @NonNull ListRowBinding chartInclude,
      @NonNull CardItemBinding3 sideInclude, @NonNull TextView captionText,
      @NonNull ButtonChipGroupBinding footerInclude, @NonNull LinearLayout bottomRow) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.headerText = headerText;
    this.thumbnail = thumbnail;
    this.statusText = statusText;
    this.infoRow = infoRow;
    this.valueOne = valueOne;
    this.valueTwo = valueTwo;
    this.analysisResultEcgview = ecgStrip;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.sectionBarrier = sectionBarrier;
    this.footerText = footerText;
    this.crPendingLayout = headerInclude;
    this.constrLay = bodyLayout;
    this.spacerView = spacerView;
    this.ecgHistoryLayout = scrollView;
    this.secondaryScroll = secondaryScroll;
    this.fragmentContainerMoreOptions = fragmentContainer;
    this.chartInclude = chartInclude;
    this.crCompleteLayout = sideInclude;
    this.captionText = captionText;
    this.footerInclude = footerInclude;
    this.bottomRow = bottomRow;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DummyEcgHistoryDetailBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, when a break leaves the block, it names the view that
    // was not found. Lookups run in field order, so only the first missing view is reported even
    // if several are absent.
    int id;
    // Leaving the block early means the view with this id is missing.
    missingId: {
      id = ResourceIds.history_divider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = ResourceIds.history_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.history_subtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.history_header;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = ResourceIds.history_thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = ResourceIds.history_status;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.history_info_row;
      LinearLayout infoRow = ViewBindings.findChildViewById(rootView, id);
      if (infoRow == null) {
        break missingId;
      }

      id = ResourceIds.history_value_one;
      TextView valueOne = ViewBindings.findChildViewById(rootView, id);
      if (valueOne == null) {
        break missingId;
      }

      id = ResourceIds.history_value_two;
      TextView valueTwo = ViewBindings.findChildViewById(rootView, id);
      if (valueTwo == null) {
        break missingId;
      }

      id = ResourceIds.history_ecg_strip;
      EcgStripView ecgStrip = ViewBindings.findChildViewById(rootView, id);
      if (ecgStrip == null) {
        break missingId;
      }

      id = ResourceIds.history_label_one;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = ResourceIds.history_label_two;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = ResourceIds.history_section_barrier;
      Barrier sectionBarrier = ViewBindings.findChildViewById(rootView, id);
      if (sectionBarrier == null) {
        break missingId;
      }

      id = ResourceIds.history_footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = ResourceIds.history_header_include;
      View headerInclude = ViewBindings.findChildViewById(rootView, id);
      if (headerInclude == null) {
        break missingId;
      }
      // Binding the include can throw its own NullPointerException for a child missing inside the
      // include; that happens before any of the remaining lookups below run.
      TitleRowBinding binding_headerInclude = TitleRowBinding.bind(headerInclude);

      id = ResourceIds.history_body;
      ConstraintLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      id = ResourceIds.history_spacer;
      View spacerView = ViewBindings.findChildViewById(rootView, id);
      if (spacerView == null) {
        break missingId;
      }

      // The root is taken by cast, not by lookup, so no id check applies here. A root that is not
      // a NestedScrollView throws ClassCastException at this point instead of producing the
      // missing-view error.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = ResourceIds.history_secondary_scroll;
      NestedScrollView secondaryScroll = ViewBindings.findChildViewById(rootView, id);
      if (secondaryScroll == null) {
        break missingId;
      }

      id = ResourceIds.history_fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // This id is shared with SoldaTecAdapter, which binds the view found under it as an
      // AvatarCardBinding2; here the same id is bound as a ListRowBinding.
      id = ResourceIds.include_content;
      View chartInclude = ViewBindings.findChildViewById(rootView, id);
      if (chartInclude == null) {
        break missingId;
      }
      ListRowBinding binding_chartInclude = ListRowBinding.bind(chartInclude);

      id = ResourceIds.history_side_include;
      View sideInclude = ViewBindings.findChildViewById(rootView, id);
      if (sideInclude == null) {
        break missingId;
      }
      CardItemBinding3 binding_sideInclude = CardItemBinding3.bind(sideInclude);

      id = ResourceIds.title_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = ResourceIds.history_footer_include;
      View footerInclude = ViewBindings.findChildViewById(rootView, id);
      if (footerInclude == null) {
        break missingId;
      }
      ButtonChipGroupBinding binding_footerInclude = ButtonChipGroupBinding.bind(footerInclude);

      id = ResourceIds.history_bottom_row;
      LinearLayout bottomRow = ViewBindings.findChildViewById(rootView, id);
      if (bottomRow == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded; the root is cast a second time here,
      // yielding the same object as scrollView.
      return new DummyEcgHistoryDetailBinding((NestedScrollView) rootView, dividerView, titleText,
          subtitleText, headerText, thumbnail, statusText, infoRow, valueOne, valueTwo, ecgStrip,
          labelOne, labelTwo, sectionBarrier, footerText, binding_headerInclude, bodyLayout,
          spacerView, scrollView, secondaryScroll, fragmentContainer, binding_chartInclude,
          binding_sideInclude, captionText, binding_footerInclude, bottomRow);
    }
    // getResourceName returns the full package:type/entry name, so a missing history_status gives
    // a message ending in id/history_status. If the id is unknown to the resources,
    // Resources.NotFoundException is thrown instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static DummyEcgHistoryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent, so the root is not attached and no parent supplies its
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DummyEcgHistoryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the returned view is the layout's
    // own root rather than the parent, while a non-null parent still supplies layout params.
    // Because attaching is done by hand, attachToParent true requires a non-null parent, or
    // addView throws NullPointerException.
    View root = inflater.inflate(LayoutIds2.dummy_ecg_history_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
