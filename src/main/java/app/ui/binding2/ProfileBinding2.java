/*
 * Wraps the profile layout, a NestedScrollView holding a button, an image and nine text views.
 * inflate inflates the layout against an optional parent and attaches it only on request. bind
 * then resolves every child in declaration order and builds the binding from the found views. The
 * binding only holds references and never changes the views it finds.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ProfileBinding2 implements ViewBinding {
  private final NestedScrollView rootView;

  public final Button actionButton;

  public final ImageView iconImage;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView nameText;

  public final TextView emailText;

  public final TextView phoneText;

  public final TextView addressText;

  public final TextView noteText;

  public final TextView statusText;

  public final TextView footerText;

  private ProfileBinding2(NestedScrollView rootView, Button actionButton, ImageView iconImage,
      TextView titleText, TextView subtitleText, TextView nameText, TextView emailText,
      TextView phoneText, TextView addressText, TextView noteText, TextView statusText,
      TextView footerText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.nameText = nameText;
    this.emailText = emailText;
    this.phoneText = phoneText;
    this.addressText = addressText;
    this.noteText = noteText;
    this.statusText = statusText;
    this.footerText = footerText;
  }

  @Override
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; otherwise parent.addView throws a
   * NullPointerException.
   */
  public static ProfileBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed with attach set to false so it can provide matching LayoutParams, while
    // the explicit addView below does the attaching.
    View root = inflater.inflate(LayoutIds2.profile2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProfileBinding2 bind(View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Trace: if the button is found but the image is not, id still holds profileIconImage when
      // the break fires, so the message names that resource and no later child is searched.
      id = ResourceIds.profileActionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.profileIconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ResourceIds.profileTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.profileSubtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.profileNameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = ResourceIds.profileEmailText;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = ResourceIds.profilePhoneText;
      TextView phoneText = ViewBindings.findChildViewById(rootView, id);
      if (phoneText == null) {
        break missingId;
      }

      id = ResourceIds.profileAddressText;
      TextView addressText = ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = ResourceIds.profileNoteText;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ResourceIds.profileStatusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // footerText is found through the infoText id, the same constant RecyclerListBinding2 uses
      // for emptyText, so the field name differs from the resource name shown in the error
      // message.
      id = ResourceIds.infoText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeds; a root that is not a NestedScrollView then
      // fails with ClassCastException rather than with the missing-view error.
      return new ProfileBinding2((NestedScrollView) rootView, actionButton, iconImage, titleText,
          subtitleText, nameText, emailText, phoneText, addressText, noteText, statusText,
          footerText);
    }
    // Reached only through a break, so id names the first child that findChildViewById did not
    // return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
