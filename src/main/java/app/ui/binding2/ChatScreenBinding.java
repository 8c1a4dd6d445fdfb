/*
 * Gives typed access to a chat screen layout with a RelativeLayout root and sixteen named
 * children: text, image, layout, divider, progress and list views, an input field and a button.
 * inflate creates the layout and calls bind. bind resolves the children in a fixed order and
 * builds the binding only when every one is found. Callers then read the public final fields,
 * which are set once in the private constructor and never reassigned.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

/**
 * An instance can only come from bind, through the private constructor. Holding one therefore
 * means all sixteen views were present when it was created.
 */
public final class ChatScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final LinearLayout actionBar;

  @NonNull
  public final View divider;

  @NonNull
  public final RelativeLayout emptyState;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final RelativeLayout inputBar;

  @NonNull
  public final ImageView attachIcon;

  @NonNull
  public final EditText messageInput;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final RecyclerView messageList;

  @NonNull
  public final Button sendButton;

  @NonNull
  public final ImageView micIcon;

  @NonNull
  public final ProgressBar uploadProgress;

  private ChatScreenBinding(@NonNull RelativeLayout rootView, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull ImageView iconImage,
      @NonNull RelativeLayout contentLayout, @NonNull LinearLayout actionBar, @NonNull View divider,
      @NonNull RelativeLayout emptyState, @NonNull ImageView emptyIcon,
      @NonNull RelativeLayout inputBar, @NonNull ImageView attachIcon,
      @NonNull EditText messageInput, @NonNull ProgressBar loadingSpinner,
      @NonNull RecyclerView messageList, @NonNull Button sendButton, @NonNull ImageView micIcon,
      @NonNull ProgressBar uploadProgress) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.iconImage = iconImage;
    this.contentLayout = contentLayout;
    this.actionBar = actionBar;
    this.divider = divider;
    this.emptyState = emptyState;
    this.emptyIcon = emptyIcon;
    this.inputBar = inputBar;
    this.attachIcon = attachIcon;
    this.messageInput = messageInput;
    this.loadingSpinner = loadingSpinner;
    this.messageList = messageList;
    this.sendButton = sendButton;
    this.micIcon = micIcon;
    this.uploadProgress = uploadProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, the view is inflated against parent for its layout params but
    // attached separately. A null parent combined with attachToParent set to true fails at
    // addView.
    View root = inflater.inflate(LayoutIds2.chat_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    // Lookup order matters only for the error message. When several IDs are missing, the first one
    // in this sequence is reported. For example, with both message_list and mic_icon absent, the
    // exception names message_list.
    missingId: {
      id = ResourceIds.chat_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.chat_subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.chat_icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ResourceIds.content_layout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.action_bar;
      LinearLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = ResourceIds.chat_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds.empty_state;
      RelativeLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = ResourceIds.empty_icon;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = ResourceIds.input_bar;
      RelativeLayout inputBar = ViewBindings.findChildViewById(rootView, id);
      if (inputBar == null) {
        break missingId;
      }

      id = ResourceIds.attach_icon;
      ImageView attachIcon = ViewBindings.findChildViewById(rootView, id);
      if (attachIcon == null) {
        break missingId;
      }

      id = ResourceIds.message_input;
      EditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = ResourceIds.loading_spinner;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = ResourceIds.message_list;
      RecyclerView messageList = ViewBindings.findChildViewById(rootView, id);
      if (messageList == null) {
        break missingId;
      }

      // sendButton is read from the action_button ID, not from an ID that matches the field name.
      // Renaming the field leaves this lookup unchanged, and the layout must keep that ID on the
      // button.
      id = ResourceIds.action_button;
      Button sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = ResourceIds.mic_icon;
      ImageView micIcon = ViewBindings.findChildViewById(rootView, id);
      if (micIcon == null) {
        break missingId;
      }

      id = ResourceIds.upload_progress;
      ProgressBar uploadProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgress == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a RelativeLayout. Any other type raises
      // ClassCastException here, even after all sixteen lookups have succeeded.
      return new ChatScreenBinding((RelativeLayout) rootView, titleText, subtitleText, iconImage,
          contentLayout, actionBar, divider, emptyState, emptyIcon, inputBar, attachIcon,
          messageInput, loadingSpinner, messageList, sendButton, micIcon, uploadProgress);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message. It
    // throws Resources.NotFoundException if id is not a valid resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
