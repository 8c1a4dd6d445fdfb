/*
 * Binds the drawee_progress layout: a ConstraintLayout root holding an image, a barrier, a close
 * button, four text views, two buttons and a linear progress indicator. inflate creates the tree
 * and passes its root to bind, which resolves each child by id in a fixed order. On the first
 * lookup that returns null, bind throws with that view's resource name; otherwise it builds an
 * immutable binding whose public final fields expose every view. The root is exposed twice,
 * through getRoot() and through container.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class DraweeProgressBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final MaterialButton secondaryButton;

  @NonNull
  public final SimpleDraweeView photo;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView statusText;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView messageText;

  /**
   * Parameters follow bind's lookup order rather than field order, and several share a type, so
   * swapping two text views or two buttons in the call would compile and silently bind the wrong
   * views.
   */
  private DraweeProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull SimpleDraweeView photo, @NonNull Barrier barrier, @NonNull ConstraintLayout container,
      @NonNull AppCompatImageButton closeButton, @NonNull AppCompatTextView titleText,
      @NonNull AppCompatTextView subtitleText, @NonNull MaterialButton primaryButton,
      @NonNull MaterialButton secondaryButton, @NonNull LinearProgressIndicator progress,
      @NonNull AppCompatTextView statusText, @NonNull AppCompatTextView messageText) {
    this.rootView = rootView;
    this.photo = photo;
    this.barrier = barrier;
    this.container = container;
    this.closeButton = closeButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.progress = progress;
    this.statusText = statusText;
    this.messageText = messageText;
  }

  @NonNull
  public static DraweeProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with parent supplied but not attached, so it gets parent's layout
    // params; addView then runs only when asked, and attachToParent true with a null parent fails
    // there.
    View root = inflater.inflate(LayoutIds2.drawee_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DraweeProgressBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Assigning id before each lookup keeps the failing id available to the code after the
      // labeled block; the order of these steps sets which missing view is reported when several
      // are absent.
      id = ResourceIds.drawee_progress_photo;
      // A view found under the id but of another class fails the cast with ClassCastException,
      // which is not turned into the missing-view message.
      SimpleDraweeView photo = (SimpleDraweeView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = ResourceIds.drawee_progress_barrier;
      Barrier barrier = (Barrier) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      // container is the root cast, not a lookup, so it is the same object getRoot() returns. The
      // cast does not update id, so a root that is not a ConstraintLayout throws
      // ClassCastException here instead.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = ResourceIds.drawee_progress_close_button;
      AppCompatImageButton closeButton = (AppCompatImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = ResourceIds.drawee_progress_title_text;
      AppCompatTextView titleText = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.drawee_progress_subtitle_text;
      AppCompatTextView subtitleText = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.drawee_progress_primary_button;
      MaterialButton primaryButton = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = ResourceIds.drawee_progress_secondary_button;
      MaterialButton secondaryButton = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = ResourceIds.drawee_progress_progress;
      LinearProgressIndicator progress = (LinearProgressIndicator) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = ResourceIds.drawee_progress_status_text;
      AppCompatTextView statusText = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ResourceIds.drawee_progress_message_text;
      AppCompatTextView messageText = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // Reached only after all lookups return non-null; the root is cast again for the private
      // rootView field.
      return new DraweeProgressBinding((ConstraintLayout) rootView, photo, barrier, container,
          closeButton, titleText, subtitleText, primaryButton, secondaryButton, progress,
          statusText, messageText);
    }
    // getResourceName turns the numeric id into a package:type/entry string, and that name is
    // appended to the fixed prefix of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Narrows the interface's View return type to ConstraintLayout, so callers can use
   * constraint-specific methods without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
