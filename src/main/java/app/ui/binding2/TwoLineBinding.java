/*
 * Binds two text views, titleText and subtitleText, from a layout that inflate adds directly into
 * a required parent. The parent then acts as the root. bind checks titleText first and throws
 * NullPointerException naming whichever of the two ids is absent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class TwoLineBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  private TwoLineBinding(@NonNull View rootView, @NonNull TextView titleText,
      @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoLineBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // parent must exist because the content is inflated into it; null is rejected here with the
    // message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, the two-argument inflate attaches the content, so the lookups in
    // bind run against parent.
    inflater.inflate(LayoutIds2.two_line, parent);
    return bind(parent);
  }

  @NonNull
  public static TwoLineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ResourceIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      return new TwoLineBinding(rootView, titleText, subtitleText);
    }
    // Names the missing id. If both are absent, only titleText is reported, because the first
    // break ends the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
