/*
 * Spinner adapter over a string array whose layout and count depend on an integer mode. Mode 103
 * hides the last entry from the count and uses it as the default position. Mode 102 uses position
 * 0 as the default and shows a separate prompt layout for the first drop-down entry. In both
 * modes, the default entry in the closed spinner is styled by appearance. Any other mode,
 * including the initial 0, shows all entries in one style.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ThemeStyleIds;

import app.ui.viewholders.TextViewWrapper;

public class ModeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context context;
    private String[] items;
    private int appearance;
    private int mode;

    public ModeSpinnerAdapter( Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    public int defaultPosition() {
        // Example: with four items in mode 103 this returns 3, one past the count of 3, so the
        // selection can show the hidden entry while the drop-down lists only indices 0 to 2.
        if (this.mode == 103) {
            // the last entry is hidden in this mode
            return items.length - 1;
        } else {
            // prompt is at the beginning.
            return 0;
        }
    }

    public int findPosition(@Nullable String s) {
        if(s == null) {
            return defaultPosition();
        } else {
            // Returns the first exact match. Null or no match gives the default position, so for
            // A, B, A a search for A yields 0.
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
        if (this.mode == 103) {
            // the last entry is hidden in this mode
            return items.length - 1;
        } else {
            return items.length;
        }
    }

    @Override
    public Object getItem(int i) {
        // No bounds adjustment: indices map straight into the array in every mode.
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

        // The style is picked only when a view is inflated. A recycled view keeps its earlier
        // style and only gets new text.
        if(view == null) {

            itemView = View.inflate(context, LayoutIds2.spinnerItem, null);
            TextView textView = itemView.findViewById(ResourceIds.itemText);
            wrapper = new TextViewWrapper(textView);

            // In mode 102 the styled entry is index 0; in mode 103 it is the last index.
            if ((mode == 102 || mode == 103) &&
                 i == defaultPosition()) {
                 // style the prompt entry according to the appearance
                if (appearance == 101) {
                    wrapper.getTextView().setTextAppearance(ThemeStyleIds.themeStyleL);
                } else {
                    wrapper.getTextView().setTextAppearance(ThemeStyleIds.themeStyleE);
                }
            } else {
                wrapper.getTextView().setTextAppearance(ThemeStyleIds.themeStyleE);
            }

            // Stores the wrapper so a recycled view skips findViewById.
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
            // The convert view is ignored, so each drop-down row is newly inflated. In mode 103
            // the hidden entry never reaches here, because getCount excludes it.
            return View.inflate(context, LayoutIds2.promptItem, null);
        } else {
            View itemView = View.inflate(context, LayoutIds2.spinnerItem, null);
            TextView textView = itemView.findViewById(ResourceIds.itemText);
            textView.setText(items[i]);

            return itemView;
        }
    }
}
