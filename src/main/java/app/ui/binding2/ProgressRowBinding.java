/*
 * Binds a vertical-style row whose LinearLayout root holds a header, a close button, title,
 * subtitle, message and action text, two icons and a progress bar. inflate creates the tree from
 * LayoutIds2.progress_row and hands it to bind. bind finds the children in a fixed order and
 * throws on the first missing one, naming its resource. The root is exposed twice, through
 * getRoot() and container.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ProgressRowBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final AppCompatTextView actionText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final ImageView iconTwo;

  @NonNull
  public final AppCompatTextView messageText;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Parameters run in bind's order, header before container, while fields declare container first;
   * header and container share a type, so swapping them would compile and mix up the root and the
   * header.
   */
  private ProgressRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout header,
      @NonNull LinearLayout container, @NonNull AppCompatImageButton closeButton,
      @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView subtitleText,
      @NonNull ImageView iconOne, @NonNull ImageView iconTwo, @NonNull ProgressBar progressBar,
      @NonNull AppCompatTextView messageText, @NonNull AppCompatTextView actionText) {
    this.rootView = rootView;
    this.container = container;
    this.header = header;
    this.closeButton = closeButton;
    this.actionText = actionText;
    this.progressBar = progressBar;
    this.subtitleText = subtitleText;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  @NonNull
  public static ProgressRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but no attaching gives the root parent's layout params; addView then
    // attaches it by hand, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds2.progress_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // header is looked up first, so a missing header is reported even when later views are also
      // missing.
      id = ResourceIds.progress_row_header;
      LinearLayout header = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // container is the root cast rather than a lookup, making it the same object as rootView.
      // This cast does not set id, so a root of another class throws ClassCastException, not the
      // missing-view error.
      LinearLayout container = (LinearLayout) rootView;

      id = ResourceIds.progress_row_close_button;
      // Any child found with the wrong class fails its cast with ClassCastException instead of the
      // missing-view message.
      AppCompatImageButton closeButton = (AppCompatImageButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = ResourceIds.progress_row_title_text;
      AppCompatTextView titleText = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.progress_row_subtitle_text;
      AppCompatTextView subtitleText = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.progress_row_icon_one;
      ImageView iconOne = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconOne == null) {
        break missingId;
      }

      id = ResourceIds.progress_row_icon_two;
      ImageView iconTwo = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (iconTwo == null) {
        break missingId;
      }

      id = ResourceIds.progress_row_progress_bar;
      ProgressBar progressBar = (ProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = ResourceIds.progress_row_message_text;
      AppCompatTextView messageText = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = ResourceIds.progress_row_action_text;
      AppCompatTextView actionText = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the root is cast again for the private
      // field.
      return new ProgressRowBinding((LinearLayout) rootView, header, container, closeButton,
          titleText, subtitleText, iconOne, iconTwo, progressBar, messageText, actionText);
    }
    // id holds the first id that came back null; getResourceName turns it into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Narrows the interface's View return type to LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
