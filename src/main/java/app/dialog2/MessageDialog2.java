package app.dialog2;

import styles.AlertIconStyle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ThemeStyleIds;

/**
 * A more flexible dialog that provides title, message, icon and button widgets.
 */

public class MessageDialog2 extends androidx.appcompat.app.AlertDialog {
    /**
     * View fields stay null until onCreate. Setters store values and push them to these views only
     * once the views exist.
     */
    ImageView iconView;
    TextView titleView;
    TextView messageView;


    TextView positiveButton;
    TextView negativeButton;

    /**
     * Pending content that onCreate applies, so the setters may be called before show().
     */
    private CharSequence title;
    private CharSequence message;

    private Drawable iconDrawable;
    private Drawable iconBackground;
    /**
     * Set only by setIcon(int) with the highlight drawable; it overrides the positive button's
     * layout background.
     */
    private Drawable positiveBackground;

    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;

    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public MessageDialog2(Context context) {
        super(context, ThemeStyleIds.messageDialogTheme);
    }


    /**
     * Builds a one-button dialog. Invalid resource ids throw Resources.NotFoundException while the
     * dialog is being built.
     */
    public static MessageDialog2 create(Context context, int titleId, int messageId, int iconId, int iconBackground, int positiveTextId,
                                        DialogInterface.OnClickListener positiveListener) {
        MessageDialog2 dialog = new MessageDialog2(context);
        // The window exists from construction, so the layout can be set before onCreate: full
        // width, height wrapping the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(titleId);
        dialog.setMessage(messageId);
        dialog.setIcon(iconId);
        if (iconBackground != 0) {
            dialog.iconBackground = ContextCompat.getDrawable(context, iconBackground);
        }
        dialog.setPositiveButton(context.getString(positiveTextId), positiveListener);
        return dialog;
    }

    /**
     * Same as create plus a negative button. A null negativeListener makes that button only
     * dismiss the dialog.
     */
    public static MessageDialog2 createWithTwoButtons(Context context, int titleId, int messageId, int iconId, int iconBackground, int positiveTextId,
                                        DialogInterface.OnClickListener positiveListener, int negativeTextId, DialogInterface.OnClickListener negativeListener) {
        MessageDialog2 dialog = new MessageDialog2(context);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(titleId);
        dialog.setMessage(messageId);
        dialog.setIcon(iconId);
        if (iconBackground != 0) {
            dialog.iconBackground = ContextCompat.getDrawable(context, iconBackground);
        }
        dialog.setPositiveButton(context.getString(positiveTextId), positiveListener);
        dialog.setNegativeButton(context.getString(negativeTextId), negativeListener);
        return dialog;
    }


    /**
     * The listener runs first and the dismiss follows. If the listener throws, the dialog stays
     * open.
     */
    private void invokeButtonClick(DialogInterface.OnClickListener listener, int whichButton, View clickedView) {
        listener.onClick(MessageDialog2.this, whichButton);
        MessageDialog2.this.dismiss();
    }

    private void dismissOnClick(View clickedView) {
        MessageDialog2.this.dismiss();
    }

    /**
     * Null text hides the button, but empty text still shows it. A null listener makes the button
     * only dismiss the dialog.
     */
    private void bindButton(TextView button, CharSequence buttonText, int whichButton, DialogInterface.OnClickListener listener) {
        if (buttonText != null) {
            button.setVisibility(View.VISIBLE);
            button.setText(buttonText);


            if (listener != null) {
                button.setOnClickListener((clickedView) -> invokeButtonClick(listener, whichButton, clickedView));
            } else {
                button.setOnClickListener((clickedView) -> dismissOnClick(clickedView));
            }
        } else {
            button.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.messageDialogLayout);
        this.iconView = findViewById(ResourceIds.messageDialogIcon);
        this.titleView = findViewById(ResourceIds.messageDialogTitle);
        this.messageView = findViewById(ResourceIds.messageDialogMessage);
        this.positiveButton = findViewById(ResourceIds.messageDialogPositive);
        this.negativeButton = findViewById(ResourceIds.messageDialogNegative);

        // Only makes the title visible. An empty title keeps the visibility from the layout, and
        // message visibility is not adjusted here, unlike in the setters.
        boolean hasTitle = !TextUtils.isEmpty(title);
        if (hasTitle) {
            this.titleView.setVisibility(View.VISIBLE);
        }
        titleView.setText(title);
        messageView.setText(message);
        // Makes link spans in the message clickable; plain strings are unaffected.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        iconView.setBackground(iconBackground);
        iconView.setImageDrawable(iconDrawable);

        bindButton(positiveButton, positiveText, DialogInterface.BUTTON_POSITIVE, positiveListener);

        // Applied after bindButton so it replaces the layout background of the positive button.
        if (positiveBackground != null) {
            this.positiveButton.setBackground(positiveBackground);
        }
        bindButton(negativeButton, negativeText, DialogInterface.BUTTON_NEGATIVE, negativeListener);
    }

    /**
     * Set the text and the listener of the positive or the negative button of the dialog.
     *
     * @param whichButton {@link DialogInterface#BUTTON_POSITIVE} or {@link DialogInterface#BUTTON_NEGATIVE}
     * @param text        The text to display in the button
     * @param listener    The {@link DialogInterface.OnClickListener} to use.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {

        // Always stores the values for onCreate and rebinds at once if the views already exist.
        // Any button other than positive or negative throws IllegalArgumentException.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE: {
                this.positiveText = text;
                this.positiveListener = listener;
                if (positiveButton != null) {
                    bindButton(positiveButton, text, whichButton, listener);
                    if (positiveBackground != null) {
                        this.positiveButton.setBackground(positiveBackground);
                    }
                }
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE: {
                this.negativeText = text;
                this.negativeListener = listener;
                if (negativeButton != null) {
                    bindButton(negativeButton, text, whichButton, listener);
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("This Dialog only supports negative and positive buttons");
            }
        }

    }

    /**
     * Set the Dialog title from a resource id of the string
     *
     * @param titleId the resource id of the string
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    /**
     * Set the Dialog icon from a resource id
     */
    public void setIcon(int resourceId) {
        setIcon(ContextCompat.getDrawable(getContext(), resourceId));

        // The highlight icon pairs with a standard-drawable background on the positive button. A
        // later call with another id does not clear it.
        if (resourceId == AlertIconStyle.highlightDrawable) {
            positiveBackground = ContextCompat.getDrawable(getContext(), AlertIconStyle.standardDrawable);
        }

    }

    /**
     * Set the Dialog icon from a Drawable object
     */
    public void setIcon(Drawable icon) {
        this.iconDrawable = icon;
        if (iconView != null) {
            iconView.setImageDrawable(icon);
        }

    }

    /**
     * Set the Dialog message from a resource id of the string
     *
     * @param messageId the resource id of the string
     */
    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    /**
     * Set the Dialog message from a String
     *
     * @param message the message as a string
     */
    public void setMessage(CharSequence message) {
        // Null or empty text hides the message view, but only once the views exist; before that
        // only the value is stored.
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Set a listener to be invoked when the negative button of the dialog is pressed.
     *
     * @param text     The text to display in the negative button
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     */
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    /**
     * Set a listener to be invoked when the positive button of the dialog is pressed.
     *
     * @param text     The text to display in the positive button
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     */
    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    /**
     * Set the title from the given text.
     */
    @Override
    public void setTitle(CharSequence title) {
        // Null or empty text hides the title view once the views exist.
        this.title = title;

        if (titleView != null) {
            titleView.setText(title);

            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

}
