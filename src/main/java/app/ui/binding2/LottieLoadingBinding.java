/*
 * Binds a loading layout made of a Lottie animation view and a message text view, both required.
 * inflate creates the tree detached, optionally adds it to the parent, and passes the root to
 * bind. bind looks up the animation view first and the message second. It throws a
 * NullPointerException naming the first one it cannot find.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LottieLoadingBinding implements ViewBinding {
    public final LottieAnimationView animationView;
    public final TextView messageText;
    private final ConstraintLayout root;

    private LottieLoadingBinding(ConstraintLayout root_, LottieAnimationView animationView_, TextView messageText_) {
        this.root = root_;
        this.animationView = animationView_;
        this.messageText = messageText_;
    }

    public ConstraintLayout getRoot() {
        return this.root;
    }

    /**
     * No single-argument overload exists, so callers always pass a parent and an attach flag.
     * Passing true with a null parent fails at addView.
     */
    public static LottieLoadingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.loading_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LottieLoadingBinding bind(View rootView) {
        int id = ResourceIds.animationView;
        LottieAnimationView animationView_ = ViewBindings.findChildViewById(rootView, id);
        if (animationView_ != null) {
            id = ResourceIds.messageText;
            TextView messageText_ = ViewBindings.findChildViewById(rootView, id);
            if (messageText_ != null) {
                return new LottieLoadingBinding((ConstraintLayout) rootView, animationView_, messageText_);
            }
        }
        // If the animation view is missing, messageText is never searched and the message names
        // animationView.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
