/*
 * Binds a ConstraintLayout root with one FrameLayout child, exposing the root as both getRoot()
 * and layout. The one-argument inflate passes a null parent and no attaching to the full overload,
 * which inflates LayoutIds2.frame_container_2 and passes the root to bind. bind throws, naming the
 * id, when the frame is absent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class FrameContainerBinding2 implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final ConstraintLayout layout;

  private FrameContainerBinding2(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout, @NonNull FrameLayout frame) {
    this.rootView = rootView;
    this.layout = layout;
    this.frame = frame;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameContainerBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameContainerBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true adds the root with parent.addView, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds2.frame_container_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameContainerBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      // layout is the root itself, cast before any id is set; a root that is not a
      // ConstraintLayout throws ClassCastException here, ahead of the frame lookup.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = ResourceIds.frame_container_frame;
      FrameLayout frame = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      // layout and rootView receive the same object, so either field gives the root.
      return new FrameContainerBinding2((ConstraintLayout) rootView, layout, frame);
    }
    // Only frame can be missing, so id here always holds frame_container_frame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
