/*
 * Binds an existing checkpoint panel made of five marker views typed only as View and three
 * labels, all children of a ConstraintLayout root. bind checks the markers one to five and then
 * the labels one to three. The first absent id ends the search with a NullPointerException that
 * names it.
 */
package app.ui.binding2;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.ResourceIds;

public final class CheckpointPanelBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView labelTwo;

    /**
     * The markers are plain View, so any widget class under these ids is accepted without a type
     * cast failing.
     */
    public final View markerTwo;

    public final View markerThree;

    public final View markerOne;

    public final View markerFour;

    public final TextView labelThree;

    public final View markerFive;

    public final TextView labelOne;

    /**
     * Parameters are ordered labelTwo, markerTwo, markerThree, markerOne and so on, unlike the
     * lookups in bind. Five of them share the type View and three share TextView, so swapping two
     * arguments still compiles; edits must keep each position matched to its field.
     */
    private CheckpointPanelBinding(ConstraintLayout rootView, TextView labelTwo, View markerTwo,
                                   View markerThree, View markerOne, View markerFour,
                                   TextView labelThree, View markerFive, TextView labelOne) {
        this.rootView = rootView;
        this.labelTwo = labelTwo;
        this.markerTwo = markerTwo;
        this.markerThree = markerThree;
        this.markerOne = markerOne;
        this.markerFour = markerFour;
        this.labelThree = labelThree;
        this.markerFive = markerFive;
        this.labelOne = labelOne;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static CheckpointPanelBinding bind(View rootView) {
        // Each lookup keeps its id so that a missing view can be reported by name.
        int id;
        // If marker three and label one are both missing, marker three is named, since every
        // marker is checked before any label.
        missingId: {
            id = ResourceIds.checkpointMarkerOne;
            View markerOne = ViewBindings.findChildViewById(rootView, id);
            if (markerOne == null) {
                break missingId;
            }

            id = ResourceIds.checkpointMarkerTwo;
            View markerTwo = ViewBindings.findChildViewById(rootView, id);
            if (markerTwo == null) {
                break missingId;
            }

            id = ResourceIds.checkpointMarkerThree;
            View markerThree = ViewBindings.findChildViewById(rootView, id);
            if (markerThree == null) {
                break missingId;
            }

            id = ResourceIds.checkpointMarkerFour;
            View markerFour = ViewBindings.findChildViewById(rootView, id);
            if (markerFour == null) {
                break missingId;
            }

            id = ResourceIds.checkpointMarkerFive;
            View markerFive = ViewBindings.findChildViewById(rootView, id);
            if (markerFive == null) {
                break missingId;
            }

            id = ResourceIds.checkpointLabelOne;
            TextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = ResourceIds.checkpointLabelTwo;
            TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = ResourceIds.checkpointLabelThree;
            TextView labelThree = ViewBindings.findChildViewById(rootView, id);
            if (labelThree == null) {
                break missingId;
            }

            // Only reached once all eight lookups succeed; the root cast then requires a
            // ConstraintLayout.
            return new CheckpointPanelBinding((ConstraintLayout) rootView, labelTwo, markerTwo,
                    markerThree, markerOne, markerFour, labelThree, markerFive, labelOne);
        }
        // id holds the failed lookup at this point, so the name matches the view that stopped the
        // search.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
