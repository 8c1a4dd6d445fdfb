/*
 * Binds a progress overlay rooted at a FrameLayout, holding a Material Components circular
 * progress indicator and one text view. inflate builds the tree from StringIds2.progress, and bind
 * resolves both children by id. The holder is immutable, and bind throws with the resource name of
 * whichever child is missing first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.attrs.StringIds2;
import app.attrs.ViewIds;
import androidx.viewbinding.ViewBinding;

public final class ProgressBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CircularProgressIndicator progressIndicator;

    /**
     * Found at ViewIds.txvProgressInfo, not at the ViewIds.txvInfo id that ListScreenBinding uses.
     */
    @NonNull
    public final TextView txvInfo;

    private ProgressBinding(@NonNull FrameLayout rootView, @NonNull CircularProgressIndicator progressIndicator,
            @NonNull TextView txvInfo) {
        this.rootView = rootView;
        this.progressIndicator = progressIndicator;
        this.txvInfo = txvInfo;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating without attaching makes the inflater return the FrameLayout root itself, which
        // bind then casts. The optional addView below does the attaching.
        View root = inflater.inflate(StringIds2.progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first one missing is reported by name.
        int id;
        // A break leaves id at the missing child. For example, with the indicator present but the
        // text absent, the message names ViewIds.txvProgressInfo.
        missingId: {
            id = ViewIds.progressIndicator;
            CircularProgressIndicator progressIndicator = rootView.findViewById(id);
            if (progressIndicator == null) {
                break missingId;
            }

            id = ViewIds.txvProgressInfo;
            TextView txvInfo = rootView.findViewById(id);
            if (txvInfo == null) {
                break missingId;
            }

            // The root is cast only after both lookups succeed; a root other than a FrameLayout
            // then throws ClassCastException.
            return new ProgressBinding((FrameLayout) rootView, progressIndicator, txvInfo);
        }
        String missingId = rootView.getResources()
                .getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
