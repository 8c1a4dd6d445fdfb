/*
 * Binds a reading detail layout with fourteen children under a ConstraintLayout root: a constraint
 * Barrier, two buttons, five plain image views, one SimpleDraweeView and five text views. The
 * three-argument inflate is the only inflate overload; it inflates using the parent for layout
 * params, attaches if asked, then calls bind. bind looks the fourteen ids up one after another in
 * a fixed order and stops with an exception at the first absence, so a binding is only ever
 * constructed with every view present.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fields are final and public, set once in the private constructor; the root stays private and is
 * exposed only through getRoot.
 */
public final class ReadingDetailBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Barrier is a constraint-layout helper rather than a drawn widget, yet it still needs this id
     * in the layout because bind treats it as required like every other child.
     */
    @NonNull
    public final Barrier barrier;

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final Button secondaryButton;

    @NonNull
    public final ImageView imageView1;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final ImageView imageView4;

    /**
     * Unlike imageView1 to imageView5 this field has the SimpleDraweeView type, so a plain
     * ImageView carrying this id fails the assignment in bind with ClassCastException.
     */
    @NonNull
    public final SimpleDraweeView photoView;

    @NonNull
    public final ImageView imageView5;

    @NonNull
    public final TextView textView1;

    @NonNull
    public final TextView textView2;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final TextView textView5;

    /**
     * Argument order in bind must match this parameter list; many parameters share a type, so
     * swapping two still compiles but binds the wrong views.
     */
    private ReadingDetailBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
            @NonNull Button primaryButton, @NonNull Button secondaryButton,
            @NonNull ImageView imageView1, @NonNull ImageView imageView2,
            @NonNull ImageView imageView3, @NonNull ImageView imageView4,
            @NonNull SimpleDraweeView photoView, @NonNull ImageView imageView5,
            @NonNull TextView textView1, @NonNull TextView textView2, @NonNull TextView textView3,
            @NonNull TextView textView4, @NonNull TextView textView5) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.photoView = photoView;
        this.imageView5 = imageView5;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.textView5 = textView5;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReadingDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the layout root itself rather than the
        // parent, which is the view bind needs to cast and search.
        View root = inflater.inflate(LayoutIds2.readingDetail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReadingDetailBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = ResourceIds.readingDetailBarrier;
            // The barrier is the first lookup, so its absence is reported ahead of any other
            // missing view.
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = ResourceIds.readingDetailPrimaryButton;
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = ResourceIds.readingDetailSecondaryButton;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = ResourceIds.readingDetailImageView1;
            ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
            if (imageView1 == null) {
                break missingId;
            }

            id = ResourceIds.readingDetailImageView2;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            id = ResourceIds.readingDetailImageView3;
            ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
            if (imageView3 == null) {
                break missingId;
            }

            id = ResourceIds.readingDetailImageView4;
            ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
            if (imageView4 == null) {
                break missingId;
            }

            id = ResourceIds.readingDetailPhotoView;
            SimpleDraweeView photoView = ViewBindings.findChildViewById(rootView, id);
            if (photoView == null) {
                break missingId;
            }

            id = ResourceIds.readingDetailImageView5;
            // Lookup order follows field declaration order, with the drawee view between
            // imageView4 and imageView5, and that is also the order in which missing ids are
            // reported.
            ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
            if (imageView5 == null) {
                break missingId;
            }

            id = ResourceIds.readingDetailTextView1;
            TextView textView1 = ViewBindings.findChildViewById(rootView, id);
            if (textView1 == null) {
                break missingId;
            }

            id = ResourceIds.readingDetailTextView2;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            id = ResourceIds.readingDetailTextView3;
            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }

            id = ResourceIds.readingDetailTextView4;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }

            id = ResourceIds.readingDetailTextView5;
            TextView textView5 = ViewBindings.findChildViewById(rootView, id);
            if (textView5 == null) {
                break missingId;
            }

            // Reached only after all fourteen lookups succeed; the ConstraintLayout cast throws
            // ClassCastException if the layout root is some other type.
            return new ReadingDetailBinding((ConstraintLayout) rootView, barrier, primaryButton,
                    secondaryButton, imageView1, imageView2, imageView3, imageView4, photoView,
                    imageView5, textView1, textView2, textView3, textView4, textView5);
        }
        // Example: if imageView3 and textView1 are both absent, the break happens at imageView3,
        // leaving id set to readingDetailImageView3, so the message names that view and not
        // textView1.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
