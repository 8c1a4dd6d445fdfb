/*
 * Inflates or binds a layout holding a WebView, a ProgressBar and two image views, all required.
 * inflate builds the tree detached, optionally adds it to the parent, and calls bind. bind checks
 * imageView, webView, overlayImage and progressBar in that order. At the first missing one it
 * throws a NullPointerException with that view's resource name; otherwise it returns a binding
 * over the root ConstraintLayout.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WebViewBinding implements ViewBinding {
    public final ImageView imageView;
    public final ImageView overlayImage;
    public final ProgressBar progressBar;
    private final ConstraintLayout root;
    public final WebView webView;

    /**
     * Argument order follows the lookup order in bind rather than the field order.
     */
    private WebViewBinding(ConstraintLayout root_, ImageView imageView_, WebView webView_, ImageView overlayImage_, ProgressBar progressBar_) {
        this.root = root_;
        this.imageView = imageView_;
        this.webView = webView_;
        this.overlayImage = overlayImage_;
        this.progressBar = progressBar_;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * Only the three-argument form exists. A true attachToParent requires a non-null parent,
     * because addView is called on it.
     */
    public static WebViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.web_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WebViewBinding bind(View rootView) {
        int id = ResourceIds.imageView;
        ImageView imageView_ = ViewBindings.findChildViewById(rootView, id);
        if (imageView_ != null) {
            id = ResourceIds.webView;
            WebView webView_ = ViewBindings.findChildViewById(rootView, id);
            if (webView_ != null) {
                id = ResourceIds.overlayImage;
                ImageView overlayImage_ = ViewBindings.findChildViewById(rootView, id);
                if (overlayImage_ != null) {
                    id = ResourceIds.progressBar;
                    ProgressBar progressBar_ = ViewBindings.findChildViewById(rootView, id);
                    if (progressBar_ != null) {
                        return new WebViewBinding((ConstraintLayout) rootView, imageView_, webView_, overlayImage_, progressBar_);
                    }
                }
            }
        }
        // Example: with the image and the WebView present but overlayImage absent, the message
        // names overlayImage and progressBar is not searched.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
