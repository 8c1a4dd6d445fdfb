/*
 * Gives typed access to a scrolling layout whose root is a NestedScrollView, holding two images,
 * two buttons and three text views. inflate inflates detached, optionally adds the root to the
 * parent, then calls bind. bind looks up the seven children in declaration order and throws on the
 * first one missing, naming its resource. Because the root is cast to NestedScrollView, bind also
 * fails with ClassCastException for any other root type, but only after all seven children are
 * found.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class ImageScrollBinding implements ViewBinding {
  /**
   * The exact root type is kept so that getRoot returns a NestedScrollView without a cast at call
   * sites.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView imageView24;

  @NonNull
  public final ImageView imageView25;

  @NonNull
  public final Button textView253;

  @NonNull
  public final Button textView261;

  @NonNull
  public final TextView textView293;

  @NonNull
  public final TextView textView301;

  @NonNull
  public final TextView textView302;

  private ImageScrollBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageView imageView24, @NonNull ImageView imageView25, @NonNull Button textView253,
      @NonNull Button textView261, @NonNull TextView textView293, @NonNull TextView textView301,
      @NonNull TextView textView302) {
    this.rootView = rootView;
    this.imageView24 = imageView24;
    this.imageView25 = imageView25;
    this.textView253 = textView253;
    this.textView261 = textView261;
    this.textView293 = textView293;
    this.textView301 = textView301;
    this.textView302 = textView302;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout parameters; attachToRoot false keeps the inflater from
    // adding the view, so the branch below decides.
    View root = inflater.inflate(LayoutIds2.image_scroll, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageScrollBinding bind(@NonNull View rootView) {
    // Set before every lookup so that, after a break, it names the failing one. For example, if
    // imageView24 and imageView25 are found but textView253 is not, it holds textView253's id.
    int id;
    missingId: {
      id = ResourceIds.imageView24;
      ImageView imageView24 = ViewBindings.findChildViewById(rootView, id);
      if (imageView24 == null) {
        break missingId;
      }

      id = ResourceIds.imageView25;
      ImageView imageView25 = ViewBindings.findChildViewById(rootView, id);
      if (imageView25 == null) {
        break missingId;
      }

      id = ResourceIds.textView253;
      Button textView253 = ViewBindings.findChildViewById(rootView, id);
      if (textView253 == null) {
        break missingId;
      }

      id = ResourceIds.textView261;
      Button textView261 = ViewBindings.findChildViewById(rootView, id);
      if (textView261 == null) {
        break missingId;
      }

      id = ResourceIds.textView293;
      TextView textView293 = ViewBindings.findChildViewById(rootView, id);
      if (textView293 == null) {
        break missingId;
      }

      id = ResourceIds.textView301;
      TextView textView301 = ViewBindings.findChildViewById(rootView, id);
      if (textView301 == null) {
        break missingId;
      }

      id = ResourceIds.textView302;
      TextView textView302 = ViewBindings.findChildViewById(rootView, id);
      if (textView302 == null) {
        break missingId;
      }

      return new ImageScrollBinding((NestedScrollView) rootView, imageView24, imageView25,
          textView253, textView261, textView293, textView301, textView302);
    }
    // The resource name of the missing id, such as the textView253 case above, is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
