/*
 * Binds a scrolling panel layout: two buttons, two images, a nested header binding, a
 * NestedScrollView and two text views under a ConstraintLayout root. Both inflate overloads lead
 * to bind. bind resolves the ids in declaration order, wraps the header's view in
 * IncludeHeaderBinding, and either returns the complete holder or throws a NullPointerException
 * naming the first absent id. The one-argument inflate leaves the view detached for the caller to
 * place.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.evdabex.aliveecg.ResourceIds;

public final class ScrollPanelBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton primaryButton;

  @NonNull
  public final AppCompatButton secondaryButton;

  @NonNull
  public final AppCompatImageView leftImage;

  @NonNull
  public final AppCompatImageView rightImage;

  /**
   * Wraps the view found under the header id through IncludeHeaderBinding.bind; this class keeps
   * no direct reference to that view itself.
   */
  @NonNull
  public final IncludeHeaderBinding headerBinding;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView subtitleText;

  private ScrollPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton primaryButton, @NonNull AppCompatButton secondaryButton,
      @NonNull AppCompatImageView leftImage, @NonNull AppCompatImageView rightImage,
      @NonNull IncludeHeaderBinding headerBinding, @NonNull NestedScrollView scrollView,
      @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView subtitleText) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.headerBinding = headerBinding;
    this.scrollView = scrollView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the XML root's layout params are not resolved against any parent, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScrollPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; addView below does the only attach, and parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(com.evdabex.aliveecg.R.layout.connect_device_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollPanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ResourceIds.primaryButton;
      AppCompatButton primaryButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = ResourceIds.secondaryButton;
      AppCompatButton secondaryButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = ResourceIds.leftImage;
      AppCompatImageView leftImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (leftImage == null) {
        break missingId;
      }

      id = ResourceIds.rightImage;
      AppCompatImageView rightImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (rightImage == null) {
        break missingId;
      }

      id = ResourceIds.header;
      // The header is fetched as a plain View so it goes through the same null check, then passed
      // to IncludeHeaderBinding.bind. If that call throws, the exception leaves bind before
      // scrollView is looked up.
      View headerBinding = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      IncludeHeaderBinding binding_headerBinding = IncludeHeaderBinding.bind(headerBinding);

      id = ResourceIds.scrollView;
      NestedScrollView scrollView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.panelTitleText;
      // The ids panelTitleText and panelSubtitleText supply the titleText and subtitleText fields,
      // so the field names differ from their ids.
      AppCompatTextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.panelSubtitleText;
      AppCompatTextView subtitleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the root cast comes last, so a missing view
      // is reported before a wrong root type.
      return new ScrollPanelBinding((ConstraintLayout) rootView, primaryButton, secondaryButton,
          leftImage, rightImage, binding_headerBinding, scrollView, titleText, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
