package app.ui.viewholders;

import android.widget.TextView;

/**
 * Simple wrapper class around a TextView
 */
public class TextViewWrapper {
    /**
     * Set once in the constructor; the wrapper never swaps the TextView.
     */
    private final TextView textView;
    public TextViewWrapper(TextView textView) {
        this.textView = textView;
    }

    public TextView getTextView() { return textView; }

}
