/*
 * Exposes the input field, two buttons and two text views of an edit form as final fields. Either
 * inflate overload ends in bind, which looks the five views up in a fixed order and throws
 * NullPointerException naming the first id it cannot find. The one-argument inflate yields a
 * detached root that the caller must place in a container itself.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

public final class EditFormBinding implements ViewBinding {
    /**
     * Same object passed to bind, cast to ConstraintLayout; a root of any other type makes bind
     * throw ClassCastException once every lookup has passed.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final EditText inputField;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final TextView titleText;

    private EditFormBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancelButton,
            @NonNull Button confirmButton, @NonNull EditText inputField,
            @NonNull TextView messageText, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.inputField = inputField;
        this.messageText = messageText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attach, so the root gets no layout parameters from a
     * parent and stays unattached until the caller adds getRoot somewhere.
     */
    @NonNull
    public static EditFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated detached and added afterwards only when asked, so
     * attachToParent set to true with a null parent makes addView throw NullPointerException.
     */
    @NonNull
    public static EditFormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.editForm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditFormBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first view that is missing.
        int id;
        // Order of checks is input field, cancel button, confirm button, title, message; with both
        // buttons missing, id was last set to editCancelButton, so only that name is reported.
        missingId: {
            id = ResourceIds.editInputField;
            EditText inputField = ViewBindings.findChildViewById(rootView, id);
            if (inputField == null) {
                break missingId;
            }

            id = ResourceIds.editCancelButton;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = ResourceIds.editConfirmButton;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = ResourceIds.editTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.editMessageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // Arguments follow the constructor's field order, which differs from the lookup order
            // above, so inputField, found first, is the fourth argument.
            return new EditFormBinding((ConstraintLayout) rootView, cancelButton, confirmButton,
                    inputField, messageText, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
