/*
 * Spinner adapter over a string array that always shows every entry and uses position 0 as the
 * default. Mode 102 styles entry 0 by appearance in the closed spinner and replaces it with a
 * prompt layout in the drop-down. Other modes, including the initial 0, show every entry in one
 * style and one layout. Unlike ModeSpinnerAdapter, no mode hides an entry.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ThemeStyleIds;

import app.ui.viewholders.TextViewWrapper;

public class StringSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context context;
    private String[] items;
    private int appearance;
    private int mode;

    public StringSpinnerAdapter( Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    public int defaultPosition() {
        return 0;
    }

    /**
     * Returns the first exact match; null or no match falls back to position 0.
     */
    public int findPosition(String s) {
        if(s == null) {
            return defaultPosition();
        } else {
            for (int i = 0; i < items.length; i++) {
                if(s.equals(items[i])) {
                    return i;
                }
            }
            return defaultPosition();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAppearance (int appearance) {
        this.appearance = appearance;
    }


    @Override
    public int getCount() {
        // Always the full length, whatever the mode.
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final View itemView;
        final TextViewWrapper wrapper;

        // The style is fixed when a view is inflated. A recycled view keeps its first style and
        // only its text changes.
        if(view == null) {

            itemView = View.inflate(context, LayoutIds2.spinnerItem, null);
            TextView textView = itemView.findViewById(ResourceIds.itemText);
            wrapper = new TextViewWrapper(textView);

            // mode 102 styles the prompt entry according to the appearance
            if (mode == 102 && i == defaultPosition()) {
                // Appearance 101 selects style L for the prompt; otherwise it uses style E, the
                // same as every other entry.
                if (appearance == 101) {
                    wrapper.getTextView().setTextAppearance(ThemeStyleIds.themeStyleL);
                } else {
                    wrapper.getTextView().setTextAppearance(ThemeStyleIds.themeStyleE);
                }
            } else {
                wrapper.getTextView().setTextAppearance(ThemeStyleIds.themeStyleE);
            }

            // Keeps the wrapper on the view so reuse needs no lookup.
            itemView.setTag(wrapper);
        } else {
            itemView = view;
            wrapper = (TextViewWrapper) view.getTag();
        }

        wrapper.getTextView().setText(items[i]);

        return itemView;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        // mode 102 shows a prompt layout as the first drop-down entry
        if (mode == 102 && i == 0) {
            // The prompt layout gets no text. Example: with Select, A and B in mode 102, the
            // drop-down shows the prompt, then A and B, while the closed spinner shows the styled
            // "Select".
            return View.inflate(context, LayoutIds2.promptItem, null);
        } else {
            View itemView = View.inflate(context, LayoutIds2.spinnerItem, null);
            TextView textView = itemView.findViewById(ResourceIds.itemText);
            textView.setText(items[i]);

            return itemView;
        }
    }
}
