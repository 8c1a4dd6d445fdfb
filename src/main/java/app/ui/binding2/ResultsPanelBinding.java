/*
 * Binds the results panel, a NestedScrollView root holding titled text and icon pairs, a barrier,
 * an OptionsViewGroup and four option rows. inflate builds the tree from LayoutIds2.resultsPanel
 * and hands it to bind. bind resolves eighteen children by id in declaration order and reuses the
 * root itself as scrollView. The first missing id aborts with a NullPointerException naming it.
 * Three of the ids it uses, itemIcon, itemArrowIcon and itemBadgeText, are also used by
 * SettingsItemBinding, so a view carrying one of those ids can be found by either binding.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.commonresources.view.OptionsViewGroup;

public final class ResultsPanelBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final AppCompatImageView titleIcon;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final AppCompatImageView subtitleIcon;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final AppCompatImageView bodyIcon;

  @NonNull
  public final TextView footerText;

  /**
   * A constraint Barrier is found and held like any other child view. The lookup only requires
   * that a Barrier with this id exists below the root.
   */
  @NonNull
  public final Barrier contentBarrier;

  /**
   * This is the same object as rootView, held a second time under a public name.
   */
  @NonNull
  public final NestedScrollView scrollView;

  /**
   * The lookup is typed to OptionsViewGroup. A view of another class under this id fails the cast
   * on assignment.
   */
  @NonNull
  public final OptionsViewGroup optionsGroup;

  @NonNull
  public final TextView optionOneText;

  @NonNull
  public final AppCompatImageView optionOneIcon;

  @NonNull
  public final TextView optionTwoText;

  @NonNull
  public final TextView optionThreeText;

  @NonNull
  public final AppCompatImageView optionThreeIcon;

  @NonNull
  public final AppCompatTextView optionThreeLabel;

  @NonNull
  public final TextView optionFourText;

  @NonNull
  public final AppCompatImageView optionFourIcon;

  @NonNull
  public final TextView optionFourLabel;

  /**
   * There are twenty parameters in the same order as the fields. Many share TextView or
   * AppCompatImageView types, so a reordering in bind would compile and silently swap views.
   */
  private ResultsPanelBinding(@NonNull NestedScrollView rootView, @NonNull TextView titleText,
      @NonNull AppCompatImageView titleIcon, @NonNull TextView subtitleText,
      @NonNull AppCompatImageView subtitleIcon, @NonNull TextView bodyText,
      @NonNull AppCompatImageView bodyIcon, @NonNull TextView footerText,
      @NonNull Barrier contentBarrier, @NonNull NestedScrollView scrollView,
      @NonNull OptionsViewGroup optionsGroup, @NonNull TextView optionOneText,
      @NonNull AppCompatImageView optionOneIcon, @NonNull TextView optionTwoText,
      @NonNull TextView optionThreeText, @NonNull AppCompatImageView optionThreeIcon,
      @NonNull AppCompatTextView optionThreeLabel, @NonNull TextView optionFourText,
      @NonNull AppCompatImageView optionFourIcon, @NonNull TextView optionFourLabel) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.titleIcon = titleIcon;
    this.subtitleText = subtitleText;
    this.subtitleIcon = subtitleIcon;
    this.bodyText = bodyText;
    this.bodyIcon = bodyIcon;
    this.footerText = footerText;
    this.contentBarrier = contentBarrier;
    this.scrollView = scrollView;
    this.optionsGroup = optionsGroup;
    this.optionOneText = optionOneText;
    this.optionOneIcon = optionOneIcon;
    this.optionTwoText = optionTwoText;
    this.optionThreeText = optionThreeText;
    this.optionThreeIcon = optionThreeIcon;
    this.optionThreeLabel = optionThreeLabel;
    this.optionFourText = optionFourText;
    this.optionFourIcon = optionFourIcon;
    this.optionFourLabel = optionFourLabel;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ResultsPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. Whether the root joins it is
    // decided solely by attachToParent.
    View root = inflater.inflate(LayoutIds2.resultsPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResultsPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.resultsTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // This lookup uses the shared itemIcon id rather than a results-specific one. If the tree
      // holds several views with this id, the search returns the first one it reaches.
      id = ResourceIds.itemIcon;
      AppCompatImageView titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      id = ResourceIds.resultsSubtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.resultsSubtitleIcon;
      AppCompatImageView subtitleIcon = ViewBindings.findChildViewById(rootView, id);
      if (subtitleIcon == null) {
        break missingId;
      }

      id = ResourceIds.resultsBodyText;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = ResourceIds.resultsBodyIcon;
      AppCompatImageView bodyIcon = ViewBindings.findChildViewById(rootView, id);
      if (bodyIcon == null) {
        break missingId;
      }

      id = ResourceIds.resultsFooterText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = ResourceIds.resultsContentBarrier;
      Barrier contentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (contentBarrier == null) {
        break missingId;
      }

      // The root is cast here, between lookups. A root that is not a NestedScrollView throws
      // ClassCastException before the option lookups run, even if some of them would have been
      // missing.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = ResourceIds.resultsOptionsGroup;
      OptionsViewGroup optionsGroup = ViewBindings.findChildViewById(rootView, id);
      if (optionsGroup == null) {
        break missingId;
      }

      id = ResourceIds.resultsOptionOneText;
      TextView optionOneText = ViewBindings.findChildViewById(rootView, id);
      if (optionOneText == null) {
        break missingId;
      }

      id = ResourceIds.resultsOptionOneIcon;
      AppCompatImageView optionOneIcon = ViewBindings.findChildViewById(rootView, id);
      if (optionOneIcon == null) {
        break missingId;
      }

      id = ResourceIds.resultsOptionTwoText;
      TextView optionTwoText = ViewBindings.findChildViewById(rootView, id);
      if (optionTwoText == null) {
        break missingId;
      }

      id = ResourceIds.resultsOptionThreeText;
      TextView optionThreeText = ViewBindings.findChildViewById(rootView, id);
      if (optionThreeText == null) {
        break missingId;
      }

      // The third option's icon and label use the shared itemArrowIcon and itemBadgeText ids, so
      // that row's views carry the same ids as the matching views in the settings item layout.
      id = ResourceIds.itemArrowIcon;
      AppCompatImageView optionThreeIcon = ViewBindings.findChildViewById(rootView, id);
      if (optionThreeIcon == null) {
        break missingId;
      }

      id = ResourceIds.itemBadgeText;
      // This view is typed as AppCompatTextView, so a plain TextView under this id throws on
      // assignment, unlike the other text lookups.
      AppCompatTextView optionThreeLabel = ViewBindings.findChildViewById(rootView, id);
      if (optionThreeLabel == null) {
        break missingId;
      }

      id = ResourceIds.resultsOptionFourText;
      TextView optionFourText = ViewBindings.findChildViewById(rootView, id);
      if (optionFourText == null) {
        break missingId;
      }

      id = ResourceIds.resultsOptionFourIcon;
      AppCompatImageView optionFourIcon = ViewBindings.findChildViewById(rootView, id);
      if (optionFourIcon == null) {
        break missingId;
      }

      id = ResourceIds.resultsOptionFourLabel;
      TextView optionFourLabel = ViewBindings.findChildViewById(rootView, id);
      if (optionFourLabel == null) {
        break missingId;
      }

      // scrollView and the root argument are the same view, so getRoot and scrollView always
      // agree.
      return new ResultsPanelBinding((NestedScrollView) rootView, titleText, titleIcon, subtitleText,
          subtitleIcon, bodyText, bodyIcon, footerText, contentBarrier, scrollView, optionsGroup,
          optionOneText, optionOneIcon, optionTwoText, optionThreeText, optionThreeIcon,
          optionThreeLabel, optionFourText, optionFourIcon, optionFourLabel);
    }
    // id holds the last attempted lookup. For example, if only optionFourLabel is missing, the
    // message names resultsOptionFourLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
