/*
 * Binds a form layout rooted in a RelativeLayout: a header with title and icons, an action button,
 * a message, a text input field, and a footer with an arrow icon and hint. inflate creates the
 * layout and calls bind, which resolves the children by id in order and throws a
 * NullPointerException naming the first one not found. The root RelativeLayout is also exposed as
 * inputRow, so inputRow and getRoot return the same view.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdabex.aliveecg.LayoutIds;
import app.attrs.ViewIds;
import com.google.android.material.textfield.TextInputEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextInputFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final RelativeLayout footer;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final TextView hint;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextInputEditText inputField;

  @NonNull
  public final RelativeLayout inputRow;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView title;

  /**
   * Constructor parameters follow bind's lookup order, title first and hint last, while fields are
   * assigned alphabetically. Adding a view means updating both this parameter list and the call in
   * bind.
   */
  private TextInputFormBinding(@NonNull RelativeLayout rootView, @NonNull TextView title,
      @NonNull RelativeLayout header, @NonNull ImageView icon, @NonNull ImageView closeIcon,
      @NonNull Button actionButton, @NonNull TextView message,
      @NonNull RelativeLayout inputRow, @NonNull TextInputEditText inputField,
      @NonNull RelativeLayout footer, @NonNull ImageView arrowIcon, @NonNull TextView hint) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.arrowIcon = arrowIcon;
    this.closeIcon = closeIcon;
    this.footer = footer;
    this.header = header;
    this.hint = hint;
    this.icon = icon;
    this.inputField = inputField;
    this.inputRow = inputRow;
    this.message = message;
    this.title = title;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextInputFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached against the parent so it gets that parent's layout params.
    // It is added only when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(LayoutIds.textInputForm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextInputFormBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      // Ten ids are checked here. id is updated before each check, so a missing formHeader with
      // formTitle present is the one reported.
      id = ViewIds.formTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds.formHeader;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = ViewIds.formIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ViewIds.closeIcon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = ViewIds.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.formMessage;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // inputRow is taken as the root itself without an id lookup, so it can never be the view the
      // error names.
      RelativeLayout inputRow = (RelativeLayout) rootView;

      id = ViewIds.inputField;
      // The field type is TextInputEditText; a view of another type under this id fails at this
      // assignment with ClassCastException.
      TextInputEditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = ViewIds.formFooter;
      RelativeLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = ViewIds.arrowIcon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = ViewIds.formHint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      // The root cast requires a RelativeLayout; inputRow and rootView are passed as the same
      // object.
      return new TextInputFormBinding((RelativeLayout) rootView, title, header, icon, closeIcon, actionButton, message, inputRow, inputField, footer, arrowIcon, hint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
