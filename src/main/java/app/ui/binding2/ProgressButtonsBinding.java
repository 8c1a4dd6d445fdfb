/*
 * Binds an already-inflated constraint layout to typed final fields: start and stop buttons, a
 * progress bar, a status text and an inner content layout. bind is the only way to build an
 * instance. It resolves the five children by id in declaration order, throws naming the first
 * absent one, and casts the root to ConstraintLayout. No inflation happens here, so callers pass
 * in a view tree created elsewhere.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button startButton;

  @NonNull
  public final Button stopButton;

  /**
   * This inner ConstraintLayout is separate from rootView even though both have the same type.
   * Content changes belong here, while getRoot returns the outer view.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusText;

  private ProgressButtonsBinding(@NonNull ConstraintLayout rootView, @NonNull Button startButton,
      @NonNull Button stopButton, @NonNull ConstraintLayout contentLayout,
      @NonNull ProgressBar progressBar, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.startButton = startButton;
    this.stopButton = stopButton;
    this.contentLayout = contentLayout;
    this.progressBar = progressBar;
    this.statusText = statusText;
  }

  @NonNull
  public static ProgressButtonsBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the first missing view.
    int id;
    missingId: {
      // A layout lacking both buttons reports the start button, because it is checked first.
      id = ResourceIds.progress_start_button;
      Button startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = ResourceIds.progress_stop_button;
      Button stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = ResourceIds.progress_content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.progress_status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws. It is the view the caller handed
      // in, not one found by id.
      return new ProgressButtonsBinding((ConstraintLayout) rootView, startButton, stopButton,
          contentLayout, progressBar, statusText);
    }
    // id still holds the value set just before the lookup that returned null. That gives the
    // message the name of the view that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
