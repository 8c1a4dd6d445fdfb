/*
 * Binds the recycler layout: a ConstraintLayout root holding a RecyclerView, a title text, an
 * included detail button block and three label texts. inflate creates the tree and passes it to
 * bind. bind resolves the children in a fixed order, binds the included block through
 * ButtonLayoutBinding along the way, and throws naming the first missing view. The fields are
 * public and final, so callers reach each view directly once bind has returned.
 */
package sdk.ekg.repository;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;
import sdk.ekg.R;

public final class RecyclerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Wraps the included block found under id detail_button_binding; its button and root layout come
   * from ButtonLayoutBinding.
   */
  @NonNull
  public final ButtonLayoutBinding detailButtonBinding;

  @NonNull
  public final MaterialTextView label1;

  @NonNull
  public final MaterialTextView label2;

  @NonNull
  public final MaterialTextView label3;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Filled from the view with id recyclerTitle.
   */
  @NonNull
  public final MaterialTextView titleText;

  private RecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull MaterialTextView titleText,
      @NonNull ButtonLayoutBinding detailButtonBinding, @NonNull MaterialTextView label1,
      @NonNull MaterialTextView label2, @NonNull MaterialTextView label3) {
    this.rootView = rootView;
    this.detailButtonBinding = detailButtonBinding;
    this.label1 = label1;
    this.label2 = label2;
    this.label3 = label3;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only gives layout params to the inflated root. addView attaches the root when
    // requested and then needs parent to be non-null.
    View root = inflater.inflate(sdk.ekg.R.layout.recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.recyclerTitle;
      MaterialTextView titleText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.detail_button_binding;
      View detailButtonBinding = ViewBindings.findChildViewById(rootView, id);
      if (detailButtonBinding == null) {
        break missingId;
      }
      // The nested bind runs before label1 is searched, so a missing detailButton inside the block
      // is reported ahead of any missing label. That error comes from ButtonLayoutBinding.bind,
      // not from the throw below.
      ButtonLayoutBinding binding_detailButtonBinding = ButtonLayoutBinding.bind(detailButtonBinding);

      id = R.id.label1;
      MaterialTextView label1 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label2;
      MaterialTextView label2 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.label3;
      MaterialTextView label3 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (label3 == null) {
        break missingId;
      }

      // Argument order follows the constructor, not the order in which the fields are declared.
      return new RecyclerBinding((ConstraintLayout) rootView, recyclerView, titleText,
          binding_detailButtonBinding, label1, label2, label3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
