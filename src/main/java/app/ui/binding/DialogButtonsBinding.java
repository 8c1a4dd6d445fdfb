/*
 * Gives typed access to a dialog row laid out in a RelativeLayout: two buttons, two icons, an
 * inner RelativeLayout, and title and message texts. There is no inflate method, so callers pass
 * an existing view to bind. bind checks seven ids in order and throws, naming the first id that is
 * absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import app.attrs.ViewIds;

/**
 * Only bind can create instances, so all seven child fields are non-null.
 */
public final class DialogButtonsBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final Button positiveButton;

  public final Button negativeButton;

  public final ImageView leftIcon;

  public final ImageView rightIcon;

  public final RelativeLayout contentRow;

  public final TextView titleText;

  public final TextView messageText;

  private DialogButtonsBinding(RelativeLayout rootView, Button positiveButton, Button negativeButton,
      ImageView leftIcon, ImageView rightIcon, RelativeLayout contentRow, TextView titleText,
      TextView messageText) {
    this.rootView = rootView;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.contentRow = contentRow;
    this.titleText = titleText;
    this.messageText = messageText;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static DialogButtonsBinding bind(View rootView) {
    // Every required view must be present; otherwise the missing id is reported.
    int id;
    // id is updated before each lookup, so it names the first missing view. For example, if
    // positive_button is found but negative_button is not, the exception names negative_button and
    // the icons are never looked up.
    missingId: {
      id = ViewIds.positive_button;
      Button positiveButton = rootView.findViewById(id);
      if (positiveButton == null) {
        break missingId;
      }

      id = ViewIds.negative_button;
      Button negativeButton = rootView.findViewById(id);
      if (negativeButton == null) {
        break missingId;
      }

      id = ViewIds.left_icon;
      ImageView leftIcon = rootView.findViewById(id);
      if (leftIcon == null) {
        break missingId;
      }

      id = ViewIds.right_icon;
      ImageView rightIcon = rootView.findViewById(id);
      if (rightIcon == null) {
        break missingId;
      }

      id = ViewIds.content_row;
      RelativeLayout contentRow = rootView.findViewById(id);
      if (contentRow == null) {
        break missingId;
      }

      id = ViewIds.dialog_title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The same id is looked up by DetailScreenBinding for a different field. Each search is
      // limited to the subtree of the root passed in, so the two do not clash.
      id = ViewIds.message_text;
      TextView messageText = rootView.findViewById(id);
      if (messageText == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new DialogButtonsBinding((RelativeLayout) rootView, positiveButton, negativeButton,
          leftIcon, rightIcon, contentRow, titleText, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
