/*
 * Wraps an inflated chip-scroll layout, whose root is a HorizontalScrollView, and holds a typed
 * reference to its single query-chip child. inflate builds the view tree and passes it to bind.
 * bind finds the child by id and throws a NullPointerException naming that id when the child is
 * absent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdabex.aliveecg.LayoutIds;
import app.attrs.ViewIds;
import com.evdabex.aliveecg.kardiav2.ui.chat.view.AskKardiaQueryChipView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AskKardiaChipScrollBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  @NonNull
  public final AskKardiaQueryChipView queryChips;

  private AskKardiaChipScrollBinding(@NonNull HorizontalScrollView rootView,
      @NonNull AskKardiaQueryChipView queryChips) {
    this.rootView = rootView;
    this.queryChips = queryChips;
  }

  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AskKardiaChipScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false lets the parent supply layout params without adding the view
    // yet. The add happens just below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(LayoutIds.askKardiaChipScroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AskKardiaChipScrollBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      id = ViewIds.askKardiaQueryChips;
      AskKardiaQueryChipView queryChips = ViewBindings.findChildViewById(rootView, id);
      if (queryChips == null) {
        break missingId;
      }

      // The cast assumes the layout root is a HorizontalScrollView; any other root type throws
      // ClassCastException.
      return new AskKardiaChipScrollBinding((HorizontalScrollView) rootView, queryChips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
