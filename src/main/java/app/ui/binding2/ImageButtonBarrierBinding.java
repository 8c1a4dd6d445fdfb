/*
 * Binds a ConstraintLayout section that nests two other bindings, a header and a footer, alongside
 * an icon, two buttons and a barrier. inflate builds the tree from
 * LayoutIds2.imageButtonBarrierLayout and forwards its root to bind. bind finds each child by id
 * and hands the header and footer views to TextGridBinding.bind and ButtonPairBinding.bind. The
 * returned object exposes those nested binding objects rather than the raw header and footer
 * views.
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

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ImageButtonBarrierBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Binding built over the child with id headerLayout; it is created by TextGridBinding.bind while
   * this class's bind runs.
   */
  @NonNull
  public final TextGridBinding headerBinding;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  /**
   * Binding built over the child with id footerLayout; it is created by ButtonPairBinding.bind as
   * the last step before construction.
   */
  @NonNull
  public final ButtonPairBinding footerBinding;

  @NonNull
  public final ImageView iconView;

  private ImageButtonBarrierBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextGridBinding headerBinding, @NonNull Barrier barrier,
      @NonNull Button primaryButton, @NonNull Button secondaryButton,
      @NonNull ButtonPairBinding footerBinding, @NonNull ImageView iconView) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.barrier = barrier;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.footerBinding = footerBinding;
    this.iconView = iconView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageButtonBarrierBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes a null parent and false, so the root is neither attached nor given
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageButtonBarrierBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, because addView is called on it after
    // inflation.
    View root = inflater.inflate(LayoutIds2.imageButtonBarrierLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageButtonBarrierBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = ResourceIds.headerLayout;
      // The header is fetched as a plain View and then bound separately, so its type is not
      // checked here.
      View headerBinding = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      // Nested binding runs right away, before the icon and buttons are looked up. Anything
      // TextGridBinding.bind does with the header's own children therefore happens before the
      // remaining lookups.
      TextGridBinding binding_headerBinding = TextGridBinding.bind(headerBinding);

      id = ResourceIds.barrierIcon;
      ImageView iconView = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ResourceIds.primaryButton;
      Button primaryButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = ResourceIds.buttonBarrier;
      Barrier barrier = (Barrier) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = ResourceIds.secondaryButton;
      Button secondaryButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = ResourceIds.footerLayout;
      // Like the header, the footer is fetched untyped. A null here breaks out with id set to
      // ResourceIds.footerLayout.
      View footerBinding = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (footerBinding == null) {
        break missingId;
      }
      ButtonPairBinding binding_footerBinding = ButtonPairBinding.bind(footerBinding);

      // Both nested bindings already exist at this point, so the constructor receives binding
      // objects and the root cast is the only step left that can fail.
      return new ImageButtonBarrierBinding((ConstraintLayout) rootView, binding_headerBinding, barrier,
          primaryButton, secondaryButton, binding_footerBinding, iconView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
