package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/**
 * Binding for the record summary at the top of the tags and notes screen.
 */
public final class TagsAndNotesHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final View detailText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final View barrier;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView inputField;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView hintText;

  private TagsAndNotesHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeButton,
      @NonNull ImageView iconImage, @NonNull TextView captionText, @NonNull LinearLayout infoLayout,
      @NonNull View detailText, @NonNull TextView valueText, @NonNull TextView subtitleText,
      @NonNull TextView durationText, @NonNull Button submitButton, @NonNull View barrier,
      @NonNull LinearLayout contentLayout, @NonNull TextView inputField, @NonNull TextView noteText,
      @NonNull TextView hintText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.iconImage = iconImage;
    this.captionText = captionText;
    this.infoLayout = infoLayout;
    this.detailText = detailText;
    this.valueText = valueText;
    this.subtitleText = subtitleText;
    this.durationText = durationText;
    this.submitButton = submitButton;
    this.barrier = barrier;
    this.contentLayout = contentLayout;
    this.inputField = inputField;
    this.noteText = noteText;
    this.hintText = hintText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagsAndNotesHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.captionText;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.infoLayout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.detailText;
      View detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.valueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.durationText;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.barrier;
      View barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.inputField;
      TextView inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = R.id.noteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      return new TagsAndNotesHeaderBinding((LinearLayout) rootView, closeButton, iconImage,
          captionText, infoLayout, detailText, valueText, subtitleText, durationText, submitButton,
          barrier, contentLayout, inputField, noteText, hintText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
