/*
 * Shows a dialog the user cannot cancel, which only its close image button dismisses. The layout
 * is inflated with a dialog theme over the activity's theme. onStart stretches the window to full
 * width once the dialog exists.
 */
package app.booking.dialog;

import com.evdabex.aliveecg.LayoutIds;
import app.resources2.StyleIds;
import app.attrs.ViewIds;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class CloseDialogFragment extends DialogFragment {

    public CloseDialogFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with a ContextThemeWrapper makes the layout take its theme
        // attributes from StyleIds.dialogTheme, layered over the activity's theme.
        LayoutInflater cI = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), StyleIds.dialogTheme));
        View closeDialog = cI.inflate(LayoutIds.closeDialog, container, false);
        ImageView closeButton = closeDialog.findViewById(ViewIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return closeDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Back-press and outside taps no longer dismiss the dialog, so the close button is the
        // only exit.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
