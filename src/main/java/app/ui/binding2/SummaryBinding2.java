/*
 * Binds a summary layout to typed fields: five text views and one button on a ConstraintLayout
 * root. inflate creates the tree from the layout resource, optionally attaches it to a parent, and
 * passes the inflated root to bind. bind requires all six children and stops at the first missing
 * one, naming it in the exception.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SummaryBinding2 implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView firstText;

    public final TextView secondText;

    public final Button actionButton;

    public final TextView thirdText;

    public final TextView fourthText;

    public final TextView fifthText;

    private SummaryBinding2(ConstraintLayout rootView, TextView firstText, TextView secondText,
            Button actionButton, TextView thirdText, TextView fourthText, TextView fifthText) {
        this.rootView = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.actionButton = actionButton;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * parent sets the root's layout parameters even when it is not attached. When attachToParent
     * is true, parent must be non-null or addView throws NullPointerException.
     */
    public static SummaryBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.deviceInfoSummary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in constructor order: first, second, action button, third, fourth, fifth. If
     * only the fourth text is absent, three texts and the button are found, and the error names
     * ResourceIds.summaryFourthText.
     */
    public static SummaryBinding2 bind(View rootView) {
        // A missing view leaves the block with its id for the error below.
        int id;
        missingId: {
            id = ResourceIds.summaryFirstText;
            TextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = ResourceIds.summarySecondText;
            TextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            id = ResourceIds.summaryActionButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = ResourceIds.summaryThirdText;
            TextView thirdText = ViewBindings.findChildViewById(rootView, id);
            if (thirdText == null) {
                break missingId;
            }

            id = ResourceIds.summaryFourthText;
            TextView fourthText = ViewBindings.findChildViewById(rootView, id);
            if (fourthText == null) {
                break missingId;
            }

            id = ResourceIds.summaryFifthText;
            TextView fifthText = ViewBindings.findChildViewById(rootView, id);
            if (fifthText == null) {
                break missingId;
            }

            // The cast needs a ConstraintLayout root and runs only after all six lookups succeed.
            return new SummaryBinding2((ConstraintLayout) rootView, firstText, secondText,
                    actionButton, thirdText, fourthText, fifthText);
        }
        // Reached only through a break, so id holds the id whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
