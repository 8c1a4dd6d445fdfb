/*
 * A non-cancelable dialog fragment shows a message, optional detail text and up to two buttons,
 * with its icon and button colours chosen by a source string. newInstance packs every value,
 * including a serializable listener, into the arguments bundle; onCreate reads them back and
 * onCreateView binds them, so the fields are only usable after onCreate. For the session connect
 * and decline sources, onActivityCreated starts a 120-second auto-close timer, registers an
 * end-call broadcast receiver and marks the session listener's dialog active, and onDestroy undoes
 * the last two. Each automatic close dismisses the dialog and finishes the host activity; a
 * timeout that fires while paused is deferred to onResume through closeWhenResumed.
 */
package app.welnonia;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.telecom.TelecomEvent;

import databinding.TeleConnectDialogBinding;

import com.evdabex.telecommunication.ColorIds;
import com.evdabex.telecommunication.DrawableIds;
import com.evdabex.telecommunication.SessionRegistry;
import com.evdabex.telecommunication.SignalBridge;
import com.evdabex.telecommunication.ViewIds;
import com.google.android.material.button.MaterialButton;

import logging.Logger2;

import java.io.Serializable;
import java.util.HashMap;

public class WelnoNiaDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Both callbacks default to doing nothing, so an implementer overrides only the action it
     * cares about. It extends Serializable because newInstance stores it in the arguments bundle.
     */
    public interface TeleDialogListener extends Serializable {
        default void onPositiveAction( Fragment fragment, String source) {
        }

        default void onNegativeAction( Fragment fragment, String source) {
        }
    }


    /**
     * Keys shared by newInstance, which writes the bundle, and onCreate, which reads it; both
     * sides must use the same constants.
     */
    private static final String ARG_DIALOG_SOURCE = "arg_dialog_source";
    private static final String ARG_DIALOG_MESSAGE = "arg_dialog_message";
    private static final String ARG_DIALOG_DETAIL_MESSAGE = "arg_dialog_detail_message";
    private static final String ARG_DIALOG_POSITIVE_BUTTON_TITLE = "arg_dialog_positive_button_title";
    private static final String ARG_DIALOG_NEGATIVE_BUTTON_TITLE = "arg_dialog_negative_button_title";
    private static final String ARG_DIALOG_CALLBACK_LISTENER = "arg_communication_dialog_callback_listener";

    // Private member variables
    private String source;
    private String message;
    private String detailMessage;
    private String positiveButtonTitle;
    private String negativeButtonTitle;
    private TeleDialogListener callbackListener;
    private TeleConnectDialogBinding binding;

    private HashMap<String,String> extras = new HashMap<>();
    /**
     * Set true in onPause and false in onResume and onDestroy; the auto-close runnable reads it to
     * decide between closing now and deferring.
     */
    private boolean isPaused;
    /**
     * Set by the auto-close runnable when it fires while paused; onResume then performs the close.
     */
    private boolean closeWhenResumed;
    /**
     * Created only for connect sources in onActivityCreated; it stays null for other sources and
     * is nulled again by dismiss.
     */
    private AutoCloseTimer autoCloseTimer;

    /**
     * Only the connect and decline sources return true; they alone get the timer, the end-call
     * receiver and the dialog-active flag. A null source gives false, because equals is called on
     * the literal.
     */
    private boolean isConnectSource() {
        return "arg_tele_connect_source_session_connect".equals(source) || "arg_tele_connect_source_session_decline".equals(source);
    }

    // Handle visibility of components according to dialog message source
    private void applySourceStyle() {
        // Switching on a null String throws NullPointerException, so bindContent only calls this
        // when source is non-null. Sources with no case leave the icon and buttons as the layout
        // defines them.
        switch (source) {
            // Styles both buttons: the positive button is filled with colorPrimary, and the
            // negative button gets border-coloured text with colorNegativeStroke as its outline.
            case "arg_tele_connect_source_session_end_connect":
                binding.imageView.setVisibility(View.VISIBLE);
                binding.imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.drawableChatIcon));
                binding.imageView.setImageTintList(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorBorder) ));
                ((MaterialButton) binding.positiveButton).setTextColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorTintInactive) ));
                ((MaterialButton) binding.positiveButton).setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorPrimary) ));
                ((MaterialButton) binding.positiveButton).setBackgroundColor(ContextCompat.getColor(requireContext(), ColorIds.colorPrimary));
                ((MaterialButton) binding.negativeButton).setTextColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorBorder) ));
                ((MaterialButton) binding.negativeButton).setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorNegativeStroke) ));
                break;
            // Sets only the icon; the button colours stay as the layout defines them.
            case "arg_tele_connect_source_session_connect":
                binding.imageView.setVisibility(View.VISIBLE);
                // Dispatched during view binding, so the signal fires each time onCreateView runs
                // for this source, not once per dialog instance.
                SignalBridge.dispatchSignal(TelecomEvent.TC_CONSULTATION_STARTING.toString(), null);
                binding.imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.drawableChatIcon));
                binding.imageView.setImageTintList(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorBorder) ));
                break;
            // The two offline sources fall through to one shared style.
            case "arg_tele_connect_source_common_offline_error":
            case "arg_tele_connect_source_offline_error":
                binding.imageView.setVisibility(View.VISIBLE);
                binding.imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.drawableHangupIcon));
                binding.imageView.setImageTintList(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorBorder) ));
                ((MaterialButton) binding.positiveButton).setTextColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorTintInactive) ));
                ((MaterialButton) binding.positiveButton).setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorBorder) ));
                ((MaterialButton) binding.positiveButton).setBackgroundColor(ContextCompat.getColor(requireContext(), ColorIds.colorBorder));
                break;
            case "arg_tele_connect_source_session_ended":
                binding.imageView.setVisibility(View.VISIBLE);
                binding.imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.drawableChatIcon));
                binding.imageView.setImageTintList(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorBorder) ));
                ((MaterialButton) binding.positiveButton).setTextColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorTintInactive) ));
                ((MaterialButton) binding.positiveButton).setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorSecondary) ));
                ((MaterialButton) binding.positiveButton).setBackgroundColor(ContextCompat.getColor(requireContext(), ColorIds.colorSecondary));
                break;
            // Mirrors the end_connect styling, but uses the end-call icon tinted colorPrimary
            // instead of the chat icon.
            case "arg_tele_connect_source_session_decline":
                binding.imageView.setVisibility(View.VISIBLE);
                binding.imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.drawableEndCallIcon));
                binding.imageView.setImageTintList(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorPrimary) ));
                ((MaterialButton) binding.positiveButton).setTextColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorTintInactive) ));
                ((MaterialButton) binding.positiveButton).setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorPrimary) ));
                ((MaterialButton) binding.positiveButton).setBackgroundColor(ContextCompat.getColor(requireContext(), ColorIds.colorPrimary));
                ((MaterialButton) binding.negativeButton).setTextColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorBorder) ));
                ((MaterialButton) binding.negativeButton).setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorNegativeStroke) ));
                break;
            // Both technical-issue sources share the camera icon and a border-coloured positive
            // button.
            case "arg_tele_connect_source_my_technical_issue":
            case "arg_tele_connect_source_partner_technical_issue":
                binding.imageView.setVisibility(View.VISIBLE);
                binding.imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.drawableCameraIcon));
                binding.imageView.setImageTintList(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorBorder) ));
                ((MaterialButton) binding.positiveButton).setTextColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorTintInactive) ));
                ((MaterialButton) binding.positiveButton).setStrokeColor(ColorStateList.valueOf(requireContext().getColor(ColorIds.colorBorder) ));
                ((MaterialButton) binding.positiveButton).setBackgroundColor(ContextCompat.getColor(requireContext(), ColorIds.colorBorder));
                break;
        }
    }

    // Bind the components with message source and message content
    private void bindContent() {
        // Skipped for a null source, which would make the switch in applySourceStyle throw.
        if (source != null) {
            applySourceStyle();
        }
        // Each view is made visible only when its value is non-null; otherwise it keeps the
        // visibility the layout gives it.
        if (message != null) {
            binding.messageView.setVisibility(View.VISIBLE);
            binding.messageView.setText(message);
        }
        if (detailMessage != null) {
            binding.detailMessageView.setVisibility(View.VISIBLE);
            binding.detailMessageView.setText(detailMessage);
        }
        if (positiveButtonTitle != null) {
            binding.positiveButton.setVisibility(View.VISIBLE);
            binding.positiveButton.setText(positiveButtonTitle);
        }
        if (negativeButtonTitle != null) {
            binding.negativeButton.setVisibility(View.VISIBLE);
            binding.negativeButton.setText(negativeButtonTitle);
        }
    }

    /**
     * Creates a new instance of the WelnoNiaDialog with the specified parameters.
     *
     * @param source              The source of the message.
     * @param message             The main message body.
     * @param detailMessage       Detailed message body
     * @param positiveButtonTitle The title for the positive action button.
     * @param negativeButtonTitle The title for the negative action button.
     * @param callbackListener    The listener for the positive and negative actions.
     * @return A new instance of the WelnoNiaDialog.
     */
    public static WelnoNiaDialog newInstance(String source,
                                                String message,
                                                String detailMessage,
                                                String positiveButtonTitle,
                                                String negativeButtonTitle,
                                                TeleDialogListener callbackListener) {
        // Values travel through the arguments bundle rather than being set on fields, so they
        // survive the system recreating the fragment; onCreate restores them.
        WelnoNiaDialog dialog = new WelnoNiaDialog();

        Bundle argumentBundle = new Bundle();
        argumentBundle.putString(ARG_DIALOG_SOURCE, source);
        argumentBundle.putString(ARG_DIALOG_MESSAGE, message);
        argumentBundle.putString(ARG_DIALOG_DETAIL_MESSAGE, detailMessage);
        argumentBundle.putString(ARG_DIALOG_POSITIVE_BUTTON_TITLE, positiveButtonTitle);
        argumentBundle.putString(ARG_DIALOG_NEGATIVE_BUTTON_TITLE, negativeButtonTitle);
        // Stored with putSerializable, so the listener and everything it references must be
        // serializable for the bundle to be saved with the fragment state.
        argumentBundle.putSerializable(ARG_DIALOG_CALLBACK_LISTENER, callbackListener);
        dialog.setArguments(argumentBundle);

        return dialog;
    }

    /**
     * Overrides the dismiss method to cancel the auto-close timer when the dialog is dismissed.
     */
    @Override
    public void dismiss() {
        // Removing the pending runnable stops a later timeout from calling dismiss and finishing
        // the activity after the dialog is gone. Nulling the field makes a second dismiss skip
        // this step.
        super.dismiss();
        if(autoCloseTimer != null) {
            autoCloseTimer.cancel();
            autoCloseTimer = null;
        }
    }

    /**
     * Called when the dialog's activity has been created and is ready to be used.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isConnectSource()) {
            // 120000 ms is two minutes; the constructor starts counting immediately.
            autoCloseTimer = new AutoCloseTimer(120000L);

            IntentFilter filter = new IntentFilter("com.evdabex.kardia.endcall");
            // From Android 13 (TIRAMISU) the exported state is passed explicitly;
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireContext().registerReceiver(endCallReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                requireContext().registerReceiver(endCallReceiver, filter);
            }
            // The registry may hold no listener, hence the null check; onDestroy sets the flag
            // back to false under the same source condition.
            if(SessionRegistry.getListener() != null) {
                SessionRegistry.getListener().setDialogActive(true);
            }
        }
    }

    /**
     * Handles click events on dialog buttons.
     *
     * @param view The clicked view.
     */
    @Override
    public void onClick(View view) {
        // A view id matching idSubscriberContainer runs the positive callback, and one matching
        // idPreviewContainer runs the negative callback; any other id does nothing. A matched
        // click dismisses even when no listener was supplied.
        if (view.getId() == ViewIds.idSubscriberContainer) {
            if(callbackListener != null) {
                callbackListener.onPositiveAction(this, source);
            }
            dismiss();
        } else if (view.getId() == ViewIds.idPreviewContainer) {
            if(callbackListener != null) {
                callbackListener.onNegativeAction(this, source);
            }
            dismiss();
        }
    }

    /**
     * Called when the fragment is created.
     *
     * @param savedInstanceState The saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when built without newInstance, every field stays null,
        // and bindContent then shows nothing and applies no source style.
        if (getArguments() != null) {
            this.source = getArguments().getString(ARG_DIALOG_SOURCE);
            this.message = getArguments().getString(ARG_DIALOG_MESSAGE);
            this.detailMessage = getArguments().getString(ARG_DIALOG_DETAIL_MESSAGE);
            this.positiveButtonTitle = getArguments().getString(ARG_DIALOG_POSITIVE_BUTTON_TITLE);
            this.negativeButtonTitle  = getArguments().getString(ARG_DIALOG_NEGATIVE_BUTTON_TITLE);
            // A null entry stays null; the onClick null checks cover that case.
            this.callbackListener = (TeleDialogListener) getArguments().getSerializable(ARG_DIALOG_CALLBACK_LISTENER);
        }
    }

    /**
     * Creates and returns the view hierarchy associated with the fragment.
     *
     * @param inflater           The layout inflater to inflate the views.
     * @param container          The parent view to which the fragment's UI should be attached.
     * @param savedInstanceState The saved instance state.
     * @return The root view of the fragment UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        this.binding = TeleConnectDialogBinding.inflate(inflater, container, false);
        View view = this.binding.getRoot();

        binding.positiveButton.setOnClickListener(this);
        binding.negativeButton.setOnClickListener(this);
        bindContent();
        // Back presses and outside touches do not close the dialog. It only closes on a button
        // click, the timeout or the end-call broadcast.
        setCancelable(false);

        return view;
    }

    /**
     * Called when the fragment is about to be destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets both flags so a deferred close cannot carry over.
        isPaused = false;
        closeWhenResumed = false;

        // Uses the same source test as onActivityCreated, so the flag is cleared only where it was
        // set.
        if (isConnectSource()) {
            if(SessionRegistry.getListener() != null) SessionRegistry.getListener().setDialogActive(false);
        }
        // The receiver is registered only for connect sources, so for others this throws
        // IllegalArgumentException; any exception here is ignored.
        try {
            requireContext().unregisterReceiver(endCallReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Called when the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // While paused, a timeout only sets closeWhenResumed instead of closing.
        isPaused = true;
        Logger2.d("TCDialog onPause %s", true);
    }

    /**
     * Called when the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        Logger2.d("TCDialog onResume %s", false);

        // Runs a close deferred by a timeout that fired while the fragment was paused.
        if (closeWhenResumed) {
            // Guarded so a dialog that is already gone does not trigger a second dismiss and
            // finish.
            if(getDialog() != null && getDialog().isShowing() ) {
                dismiss();
                requireActivity().finish();
            }
        }
    }

    /**
     * Called when the fragment is starting.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Repeats the non-cancelable setting on the Dialog object itself. The window is then sized
        // to full width and to the height of its content.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * AutoCloseTimer handles the automatic closing of the dialog after a specified timeout.
     */
    private class AutoCloseTimer {
        private final Handler handler;
        private final Runnable autoCloseRunnable;
        private final long timeoutMillis;

        /**
         * Constructor to initialize the AutoCloseTimer with a given timeout.
         *
         * @param timeoutMillis The duration in milliseconds for the dialog to automatically close.
         */
        public AutoCloseTimer(long timeoutMillis) {
            // The no-argument Handler uses the current thread's looper; it is created from
            // onActivityCreated, so the runnable runs on that thread.
            this.handler = new Handler();
            this.timeoutMillis = timeoutMillis;
            this.autoCloseRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reads and writes the outer fragment's isPaused and closeWhenResumed, sharing
                    // the same state as onPause and onResume.
                    Logger2.d("TCDialog onAutoClose %s", isPaused);
                    if (isPaused) {
                        closeWhenResumed = true;
                    } else {
                        if(getDialog() != null && getDialog().isShowing() ) {
                            dismiss();
                            requireActivity().finish();
                        }
                    }
                }
            };

            // Start the timer after the timeout duration.
            start();
        }

        /**
         * Starts the timer for the auto-close functionality.
         */
        private void start() {
            // Removing first ensures that calling start twice never leaves two pending runs.
            cancel(); // Ensure any previous timer is canceled.
            handler.postDelayed(autoCloseRunnable, timeoutMillis);
        }

        /**
         * Cancels the timer for the auto-close functionality.
         */
        private void cancel() {
            // Removes only pending posts of this runnable; a run already in progress is not
            // affected.
            handler.removeCallbacks(autoCloseRunnable);
        }
    }

    /**
     * BroadcastReceiver to handle the termination of the call.
     */
    private final BroadcastReceiver endCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.d("TCDialog onEndCallReceiver %s", isPaused);
            // Unlike the timer, this ignores isPaused and closes right away whenever the dialog is
            // still showing.
            if (getDialog() != null && getDialog().isShowing()) {
                dismiss();
                requireActivity().finish();
            }
        }
    };
}
