/*
 * Shows an error dialog that the user cannot cancel. newInstance puts its source, message, detail
 * and button title into the fragment arguments, and onCreate reads them back. When the dialog sits
 * inside a parent fragment, onAttach takes that parent as the ErrorListener. bindViews fills the
 * views. Pressing the positive button dismisses the dialog and then calls onConfirmed.
 */
package app.booking.dialog;

import com.evdabex.telecommunication.ColorIds;
import app.attrs.DrawableIds;
import com.evdabex.aliveecg.LayoutIds;
import app.resources2.StyleIds;
import app.attrs.ViewIds;

import logging.Logger2;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

public class ErrorDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Tag that Logger2 uses for the attach logs below.
     */
    private static final String TAG = "f";

    @Nullable
    private String message;

    @Nullable
    private String detailMessage;

    @Nullable
    private String source;

    @Nullable
    private String dismissTitle;

    /**
     * Set only in onAttach, and only when there is a parent fragment. It stays null for dialogs
     * shown straight from an activity, and then a click only dismisses.
     */
    private ErrorListener listener;

    @Nullable
    private MaterialButton button;

    public interface ErrorListener {
        void onConfirmed();
    }


    /**
     * The values go into the arguments bundle rather than fields, so they survive the fragment
     * being destroyed and re-created. A null detailMessage or dismissTitle hides the matching
     * view.
     */
    public static ErrorDialogFragment newInstance(String source,
                                                  String message,
                                                  String detailMessage,
                                                  String dismissTitle) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle bundle = new Bundle();

        bundle.putString("arg_dialog_cb_source", source);
        bundle.putString("arg_dialog_cb_message", message);
        bundle.putString("arg_dialog_detail_cb_message", detailMessage);
        bundle.putString("arg_dialog_dismiss_cb_title", dismissTitle);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Logger2.tag(TAG).log("Dialog callback %s", context);
        Fragment parentFragment = getParentFragment();
        Logger2.tag(TAG).log("Dialog callback parent fragment%s", parentFragment);

        // A dialog without a parent fragment keeps a null listener. If the parent does not
        // implement ErrorListener, the failed cast is rethrown with the parent's text, which stops
        // the attach.
        if (parentFragment != null) {
            try {
                listener = (ErrorListener) getParentFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException(parentFragment.toString() + " must implement ConfirmDialogListener ");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are copied into fields here, before onCreateView, so bindViews can read
        // them.
        if (getArguments() != null) {
            this.source = getArguments().getString("arg_dialog_cb_source");
            this.message = getArguments().getString("arg_dialog_cb_message");
            this.detailMessage = getArguments().getString("arg_dialog_detail_cb_message");
            this.dismissTitle = getArguments().getString("arg_dialog_dismiss_cb_title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        LayoutInflater cI =
                inflater.cloneInContext(new ContextThemeWrapper(getActivity(), StyleIds.dialogTheme));
        View dialog = cI.inflate(LayoutIds.errorDialog, container, false);

        bindViews(dialog);
        // Cancel is turned off at fragment level, so back-press and outside taps do not dismiss
        // this dialog.
        setCancelable(false);

        // bindViews assigns button, so it must run before this line.
        button.setOnClickListener(this);

        return dialog;
    }

    private void bindViews(@NonNull View dialog) {
        ImageView icon = dialog.findViewById(ViewIds.dialogIcon);
        TextView messageTv = dialog.findViewById(ViewIds.dialogMessage);
        TextView detailMessageTv = dialog.findViewById(ViewIds.dialogDetailMessage);
        this.button = dialog.findViewById(ViewIds.dialogPositiveButton);

        // Because this calls source.equals, source must be non-null here. Any other source leaves
        // the icon as the layout declares it.
        if (source.equals("lock_slot_error")){
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.lockSlotErrorIcon));
            icon.setImageTintList(ColorStateList.valueOf(requireContext().getColor(ColorIds.lockSlotErrorTint)));
        }

        messageTv.setText(this.message);
        if (this.detailMessage != null) {
            detailMessageTv.setText(this.detailMessage);
            detailMessageTv.setVisibility(View.VISIBLE);
        } else {
            detailMessageTv.setVisibility(View.GONE);
        }
        // A null title hides the button completely rather than showing it with empty text.
        if (this.dismissTitle != null) {
            button.setText(this.dismissTitle);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the positive button is wired to this listener. The dismiss is requested before the
        // parent's onConfirmed runs.
        if(view.getId() == ViewIds.dialogPositiveButton){
            dismiss();
            if (listener != null) {
                listener.onConfirmed();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // This runs in onStart because the dialog and its window exist by then. The window takes
        // the parent's width, and its height wraps the content.
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
