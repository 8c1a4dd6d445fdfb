/*
 * Shows an information dialog that the user cannot cancel. newInstance supplies four string
 * arguments. An optional serialized InfoCallback is read from the arguments under a key the caller
 * must add itself. The source string decides both the icon chosen in bindViews and what onClick
 * does. Some sources finish the hosting activity and the rest dismiss the dialog; after either,
 * any callback present is told.
 */
package app.booking.dialog;

import com.evdabex.telecommunication.ColorIds;
import app.attrs.DrawableIds;
import com.evdabex.aliveecg.LayoutIds;
import app.resources2.StyleIds;
import app.attrs.ViewIds;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import java.io.Serializable;

public class InfoDialogFragment extends DialogFragment implements View.OnClickListener {
    @Nullable
    private String message;

    @Nullable
    private String detailMessage;

    @Nullable
    private String source;

    @Nullable
    private String dismissTitle;

    /**
     * Read in onCreateView from the arg_dialog_fragment_single_callback argument. It stays null
     * when that entry is absent.
     */
    @Nullable
    private InfoCallback callback;

    @Nullable
    private MaterialButton button;

    /**
     * Extends Serializable so an implementation can be stored in the arguments Bundle. The empty
     * default lets implementers ignore the event.
     */
    public interface InfoCallback extends Serializable {
        default void onDialogAction(Fragment _dialog, @Nullable String source) {

        }
    }

    /**
     * Only strings go into the bundle; a caller wanting a callback adds it under
     * arg_dialog_fragment_single_callback. A null detailMessage or dismissTitle hides the matching
     * view.
     */
    public static InfoDialogFragment newInstance(String source,
                                                 String message,
                                                 String detailMessage,
                                                 String dismissTitle) {
        InfoDialogFragment fragment = new InfoDialogFragment();
        Bundle bundle = new Bundle();

        bundle.putString("arg_dialog_source", source);
        bundle.putString("arg_dialog_message", message);
        bundle.putString("arg_dialog_detail_message", detailMessage);
        bundle.putString("arg_dialog_dismiss_title", dismissTitle);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.source = getArguments().getString("arg_dialog_source");
            this.message = getArguments().getString("arg_dialog_message");
            this.detailMessage = getArguments().getString("arg_dialog_detail_message");
            this.dismissTitle = getArguments().getString("arg_dialog_dismiss_title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // When the dialog and window already exist, the window background is made transparent, so
        // only the inflated layout's own background shows.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        LayoutInflater cI =
                inflater.cloneInContext(new ContextThemeWrapper(getActivity(), StyleIds.dialogTheme));
        View dialog = cI.inflate(LayoutIds.infoDialog, container, false);

        bindViews(dialog);
        setCancelable(false);
        // bindViews assigns button, so it must run before this line.
        button.setOnClickListener(this);

        if (getArguments() != null) {
            Serializable cb =
                    getArguments().getSerializable("arg_dialog_fragment_single_callback");
            // A stored object that is not an InfoCallback throws ClassCastException on this cast.
            if (cb != null) {
                callback = (InfoCallback) cb;
            }
        }

        return dialog;
    }

    private void bindViews(@NonNull View dialog) {
        ImageView icon = dialog.findViewById(ViewIds.dialogIcon);
        TextView messageTv = dialog.findViewById(ViewIds.dialogMessage);
        TextView detailMessageTv = dialog.findViewById(ViewIds.dialogDetailMessage);
        this.button = dialog.findViewById(ViewIds.dialogPositiveButton);

        // offline and offline_exit get the offline icon. The four feedback-style sources get the
        // feedback icon, and physician_missed gets its own tinted icon. Any other source leaves
        // the icon as the layout defines it. Example: source feedback_exit shows feedbackIcon
        // tinted with the primary color.
        if (!source.equals("offline") && !source.equals("offline_exit")) {
            if (source.equals("feedback") || source.equals("feedback_exit") || source.equals("source_edit_consultation") || source.equals("arg_dialog_source_tech_issue")){
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.feedbackIcon));
                icon.setImageTintList(ColorStateList.valueOf(requireContext().getColor(ColorIds.primary)));
            }
            else if (source.equals("arg_dialog_source_physician_missed")) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.physicianMissedIcon));
                icon.setImageTintList(ColorStateList.valueOf(requireContext().getColor(ColorIds.physicianMissedTint)));
            }
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.offlineIcon));
            icon.setImageTintList(ColorStateList.valueOf(requireContext().getColor(ColorIds.primary)));
        }

        messageTv.setText(this.message);
        if (this.detailMessage != null) {
            detailMessageTv.setText(this.detailMessage);
            detailMessageTv.setVisibility(View.VISIBLE);
        } else {
            detailMessageTv.setVisibility(View.GONE);
        }
        if (this.dismissTitle != null) {
            button.setText(this.dismissTitle);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        // These colors are applied whatever the source, and even when the button has just been
        // hidden.
        button.setTextColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.buttonText)));
        button.setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.primary)));
        button.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorIds.primary));
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == ViewIds.dialogPositiveButton){
            // Example: booking_error finishes the activity without calling dismiss, while offline,
            // unknown_error or any unlisted source only dismisses the dialog.
            switch (this.source) {
                case "offline_exit":
                case "feedback_exit":
                case "ekg_error_exit":
                case "exception":
                case "booking_error":
                    requireActivity().finish();
                    break;
                case "offline":
                    dismiss();
                    break;
                case "unknown_error":
                    dismiss();
                    break;
                default:
                    // default case, dismisses the dialog
                    dismiss();
                    break;
            }

            // The callback runs after the finish or dismiss request and receives the source, so it
            // can tell which dialog closed.
            if (callback != null) {
                callback.onDialogAction(this, this.source);
            }

        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // The window is sized in onStart because it exists by then. It spans the full width, and
        // its height wraps the content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
