/*
 * Gives typed access to a button bar layout whose header and footer are included sub-layouts with
 * bindings of their own. bind looks up six children by id. For header and footer it passes the
 * found view to DetailsPanel.bind and ButtonPairBinding.bind and keeps those nested bindings
 * instead of the raw views. Both inflate overloads build the tree from LayoutIds2.buttonBar and go
 * through bind, so they fail the same way when a required view is absent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ButtonBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DetailsPanel header;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final ButtonPairBinding footer;

  @NonNull
  public final Barrier buttonBarrier;

  @NonNull
  public final Button secondaryButton;

  /**
   * Parameter order differs from field order: footer comes last, after secondaryButton.
   */
  private ButtonBarBinding(@NonNull ConstraintLayout rootView, @NonNull DetailsPanel header,
      @NonNull ImageView icon, @NonNull Button primaryButton, @NonNull Barrier buttonBarrier,
      @NonNull Button secondaryButton, @NonNull ButtonPairBinding footer) {
    this.rootView = rootView;
    this.header = header;
    this.icon = icon;
    this.primaryButton = primaryButton;
    this.footer = footer;
    this.buttonBarrier = buttonBarrier;
    this.secondaryButton = secondaryButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root to parent only on request; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(LayoutIds2.buttonBar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonBarBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view, with its id kept for the error message.
    int id;
    missingId: {
      id = ResourceIds.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The nested bind runs before the later ids are checked. A failure inside it therefore
      // surfaces before a missing icon or button in this layout would be reported.
      DetailsPanel binding_header = DetailsPanel.bind(header);

      id = ResourceIds.iconImage;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ResourceIds.primaryButton;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = ResourceIds.buttonBarrier;
      // A Barrier is a ConstraintLayout helper. It is looked up like any other child and must
      // exist for the binding to be built.
      Barrier buttonBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonBarrier == null) {
        break missingId;
      }

      id = ResourceIds.secondaryButton;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = ResourceIds.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // Only the nested binding is kept, and it is exposed as footer. An exception thrown by
      // either nested bind call propagates straight out of this method and does not reach the
      // message below.
      ButtonPairBinding binding_footer = ButtonPairBinding.bind(footer);

      return new ButtonBarBinding((ConstraintLayout) rootView, binding_header, icon, primaryButton,
          buttonBarrier, secondaryButton, binding_footer);
    }
    // Only ids checked directly in this method reach this point, so the message never names a view
    // missing inside header or footer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
