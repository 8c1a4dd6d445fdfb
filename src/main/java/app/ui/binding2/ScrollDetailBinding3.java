/*
 * Binds a scrollable detail view with a NestedScrollView root holding two buttons, a header image
 * and five text views. inflate builds the layout, and bind walks the ids from the close button to
 * the action button. It returns the holder when all eight exist, or throws a NullPointerException
 * that names the first one missing.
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

import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

public final class ScrollDetailBinding3 implements ViewBinding {
    /**
     * The NestedScrollView type matches the cast in bind and the return type of getRoot.
     */
    private final NestedScrollView rootView;

    public final TextView summaryText;

    public final ImageView headerImage;

    public final Button closeButton;

    public final Button actionButton;

    public final TextView valueText;

    public final TextView noteText;

    public final TextView nameText;

    /**
     * Filled from the view under the footerText id, the same id ToggleControlsBinding uses for its
     * footer text.
     */
    public final TextView dateText;

    private ScrollDetailBinding3(NestedScrollView rootView, TextView summaryText,
                                 ImageView headerImage, Button closeButton, Button actionButton,
                                 TextView valueText, TextView noteText, TextView nameText,
                                 TextView dateText) {
        this.rootView = rootView;
        this.summaryText = summaryText;
        this.headerImage = headerImage;
        this.closeButton = closeButton;
        this.actionButton = actionButton;
        this.valueText = valueText;
        this.noteText = noteText;
        this.nameText = nameText;
        this.dateText = dateText;
    }

    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Attaching is done by addView only when attachToParent is true, which needs parent to be
     * non-null; the inflater itself never attaches.
     */
    public static ScrollDetailBinding3 inflate(LayoutInflater inflater, ViewGroup parent,
                                               boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.scrollDetail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ScrollDetailBinding3 bind(View rootView) {
        // Each lookup keeps its id so that a missing view can be reported by name.
        int id;
        // The close button is checked first and the action button last, though both are buttons.
        // If both are absent, the close button id is reported.
        missingId: {
            id = ResourceIds.scrollCloseButton;
            Button closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = ResourceIds.scrollHeaderImage;
            ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
            if (headerImage == null) {
                break missingId;
            }

            id = ResourceIds.scrollSummaryText;
            TextView summaryText = ViewBindings.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            id = ResourceIds.scrollValueText;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = ResourceIds.scrollNoteText;
            TextView noteText = ViewBindings.findChildViewById(rootView, id);
            if (noteText == null) {
                break missingId;
            }

            id = ResourceIds.scrollNameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            // This lookup comes before the action button, so a missing date view is reported ahead
            // of a missing action button.
            id = ResourceIds.footerText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = ResourceIds.scrollActionButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            // Arguments must follow the constructor order: summary, header image, close, action,
            // value, note, name, date. Five are TextView and two are Button, so a swap within a
            // type compiles unnoticed.
            return new ScrollDetailBinding3((NestedScrollView) rootView, summaryText, headerImage,
                    closeButton, actionButton, valueText, noteText, nameText, dateText);
        }
        // id still holds the last lookup attempted, which is the one that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
