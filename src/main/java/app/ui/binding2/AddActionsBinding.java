package app.ui.binding2;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.R;

/** Binding for the add screen's action row (add_actions), included by DetailFormBinding. */
public final class AddActionsBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button cancelButton;

    private AddActionsBinding(@NonNull FrameLayout rootView, @NonNull Button cancelButton) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AddActionsBinding bind(@NonNull View rootView) {
        int id = R.id.add_actions_cancel;
        Button cancelButton = ViewBindings.findChildViewById(rootView, id);
        if (cancelButton == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new AddActionsBinding((FrameLayout) rootView, cancelButton);
    }
}
