package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evdabex.aliveecg.R;

/**
 * Tells the patient that no blood pressure readings are recorded yet, and asks whether to go on
 * with the blood pressure visit all the same.
 */
public class NoBpRecordsDialogFragment extends DialogFragment {

    /**
     * Told when the patient chooses to go on.
     */
    public interface Listener {
        void onConfirm();
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.no_bp_records_title)
                .setMessage(R.string.no_bp_records_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
