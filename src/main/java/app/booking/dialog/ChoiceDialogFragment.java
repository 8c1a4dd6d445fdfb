/*
 * Shows a two-button dialog that the user cannot cancel. Cancel only closes it, while OK closes it
 * and then passes the fragment's context to AppUtils.requestExactAlarmPermission. onCreateView
 * builds the view, and onStart sizes the window once the dialog exists.
 */
package app.booking.dialog;

import app.attrs.DrawableIds;
import com.evdabex.aliveecg.LayoutIds;
import app.attrs.ViewIds;

import com.evdabex.telekardia.utils.AppUtils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class ChoiceDialogFragment extends DialogFragment {

  /**
   * The framework re-creates fragments through this no-argument constructor, so it must stay
   * public and take no parameters.
   */
  public ChoiceDialogFragment() {
    // Required empty public constructor
  }

  /**
   * The OK lambda from onCreateView calls this method. It requests the dismiss first, then hands
   * getContext() to the permission request.
   */
  private void onOkClicked(View view) {
    dismiss();
    AppUtils.requestExactAlarmPermission(this.getContext());
  }

  private void onCancelClicked(View view) {
    dismiss();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View choiceDialogView = inflater.inflate(LayoutIds.choiceDialog, container, false);
    TextView okButton = choiceDialogView.findViewById(ViewIds.dialogPositiveButton);
    TextView cancelButton = choiceDialogView.findViewById(ViewIds.dialogNegativeButton);
    okButton.setBackgroundResource(DrawableIds.positiveButtonBackground);
    cancelButton.setBackgroundResource(DrawableIds.negativeButtonBackground);
    cancelButton.setOnClickListener(view -> onCancelClicked(view));
    okButton.setOnClickListener(view -> onOkClicked(view));
    return choiceDialogView;
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    // Turning off cancel stops back-press and outside taps from closing the dialog, so only the
    // two buttons close it. The layout call makes the window full width, with height fitting its
    // content.
    dialog.setCancelable(false);
    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
  }
}
