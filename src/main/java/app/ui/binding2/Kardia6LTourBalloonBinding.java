/*
 * Binds a layout whose only view is its root, a Kardia6LTourBalloon, so the binding offers that
 * view both as getRoot and as balloon. inflate creates the view and bind casts it, with no child
 * lookups and so no missing-id error.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdabex.aliveecg.LayoutIds;
import com.evdabex.aliveecg.kardiav2.ui.alrirex.Kardia6LTourBalloon;
import androidx.viewbinding.ViewBinding;

public final class Kardia6LTourBalloonBinding implements ViewBinding {
  @NonNull
  private final Kardia6LTourBalloon rootView;

  @NonNull
  public final Kardia6LTourBalloon balloon;

  private Kardia6LTourBalloonBinding(@NonNull Kardia6LTourBalloon rootView,
      @NonNull Kardia6LTourBalloon balloon) {
    this.rootView = rootView;
    this.balloon = balloon;
  }

  @NonNull
  public Kardia6LTourBalloon getRoot() {
    return rootView;
  }

  @NonNull
  public static Kardia6LTourBalloonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Kardia6LTourBalloonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.kardia6LTourBalloon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Kardia6LTourBalloonBinding bind(@NonNull View rootView) {
    // An explicit null check stands in for the id lookups other bindings use, failing with the
    // message rootView before the cast is tried.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // balloon and rootView are the same object; a root of any other type throws ClassCastException
    // here.
    Kardia6LTourBalloon balloon = (Kardia6LTourBalloon) rootView;

    return new Kardia6LTourBalloonBinding((Kardia6LTourBalloon) rootView, balloon);
  }
}
