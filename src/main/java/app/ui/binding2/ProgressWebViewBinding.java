/*
 * Binds a page layout to typed fields: two images, title and subtitle text, a circular progress
 * indicator, a Group, a content ConstraintLayout and a WebView. inflate builds the view tree and
 * calls bind, which finds the eight children by id in a fixed order and throws a
 * NullPointerException naming the first missing one. A successful bind returns a binding whose
 * fields all refer into the inflated tree.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.evdabex.aliveecg.LayoutIds;
import app.attrs.ViewIds;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Group group;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final WebView webView;

  private ProgressWebViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull ImageView secondImage, @NonNull TextView title,
      @NonNull CircularProgressIndicator progress, @NonNull Group group,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView subtitle,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.image = image;
    this.secondImage = secondImage;
    this.title = title;
    this.progress = progress;
    this.group = group;
    this.contentLayout = contentLayout;
    this.subtitle = subtitle;
    this.webView = webView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is created detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.progressWebView, parent, false);
    // A true attachToParent needs a non-null parent, as addView is called on it directly after
    // inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressWebViewBinding bind(@NonNull View rootView) {
    // Any missing required child view breaks out to the exception below.
    int id;
    missingId: {
      // Images are looked up first, so a layout lacking both primaryImage and webView reports
      // primaryImage.
      id = ViewIds.primaryImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = ViewIds.secondaryImage;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = ViewIds.webTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds.progressIndicator;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = ViewIds.progressGroup;
      // A Group is a ConstraintLayout helper view with its own id, so it is found like any other
      // child.
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = ViewIds.webContentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.webSubtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = ViewIds.webView;
      // The WebView is checked last. If every earlier child exists but it does not, id holds
      // ViewIds.webView and the message ends with its resource name.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which differs from the field
      // declaration order; the root cast requires a ConstraintLayout.
      return new ProgressWebViewBinding((ConstraintLayout) rootView, image, secondImage, title,
          progress, group, contentLayout, subtitle, webView);
    }
    // Only reached by a break, when id names the lookup that just returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
