/*
 * Wraps a horizontally scrolling layout and its one query chip child, so callers get a typed
 * reference without searching the view tree. inflate builds the view from its layout resource and
 * passes it to bind, which finds the chip and throws if it is absent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.kardiav2.ui.chat.view.AskKardiaQueryChipView;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

public final class AskQueryChipsBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  @NonNull
  public final AskKardiaQueryChipView queryChip;

  private AskQueryChipsBinding(@NonNull HorizontalScrollView rootView,
      @NonNull AskKardiaQueryChipView queryChip) {
    this.rootView = rootView;
    this.queryChip = queryChip;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AskQueryChipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the inflater create layout params suited
    // to parent without adding the view yet. Attachment happens below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(LayoutIds2.ask_query_chips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AskQueryChipsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = ResourceIds.query_chip;
      AskKardiaQueryChipView queryChip = ViewBindings.findChildViewById(rootView, id);
      if (queryChip == null) {
        break missingId;
      }

      // The root is cast without a check, so binding a view whose root is not a
      // HorizontalScrollView throws ClassCastException.
      return new AskQueryChipsBinding((HorizontalScrollView) rootView, queryChip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
