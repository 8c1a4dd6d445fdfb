/*
 * Binds a screen that pairs a WebView with an ImageView and a Material LinearProgressIndicator
 * under a ConstraintLayout root. Both inflate overloads end in bind, which looks up the image, the
 * progress indicator and the web view in that order. The first view not found stops the search,
 * and bind throws NullPointerException carrying that id's resource name.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class WebProgressBinding implements ViewBinding {
    /**
     * The root given to bind after a cast to ConstraintLayout; any other root type throws
     * ClassCastException once the three lookups succeed.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageView;

    /**
     * Progress bar from the Material components library, looked up by webProgressIndicator.
     */
    @NonNull
    public final LinearProgressIndicator progressIndicator;

    @NonNull
    public final WebView webView;

    private WebProgressBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
            @NonNull LinearProgressIndicator progressIndicator, @NonNull WebView webView) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.progressIndicator = progressIndicator;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attach, so the root has no parent-derived layout
     * parameters and the caller must add getRoot to a container.
     */
    @NonNull
    public static WebProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated detached and attached afterwards only on request; attachToParent set
     * to true with a null parent makes addView throw NullPointerException.
     */
    @NonNull
    public static WebProgressBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.webProgress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebProgressBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = ResourceIds.webProgressImage;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = ResourceIds.webProgressIndicator;
            LinearProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            id = ResourceIds.webProgressWebView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // Reached only after all three views were found; the arguments match the field order
            // image, indicator, web view, which here equals the lookup order.
            return new WebProgressBinding((ConstraintLayout) rootView, imageView,
                    progressIndicator, webView);
        }
        // id holds whichever of the three ids was set last before the break, so a layout lacking
        // both indicator and web view reports the indicator.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
