package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/** Binding for the edit screen's update and cancel row (edit_actions), included by DetailFormBinding. */
public final class EditActionsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button updateButton;

    @NonNull
    public final Button cancelButton;

    private EditActionsBinding(@NonNull LinearLayout rootView, @NonNull Button updateButton,
            @NonNull Button cancelButton) {
        this.rootView = rootView;
        this.updateButton = updateButton;
        this.cancelButton = cancelButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditActionsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.edit_actions_update;
            Button updateButton = ViewBindings.findChildViewById(rootView, id);
            if (updateButton == null) {
                break missingId;
            }

            id = R.id.edit_actions_cancel;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            return new EditActionsBinding((LinearLayout) rootView, updateButton, cancelButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
