package widgets;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A short hint in a popup below its anchor, closed by a tap on it or outside it. */
public class Tooltip {
    private final View anchor;
    private final PopupWindow popup;

    public Tooltip(View anchor, String text) {
        this.anchor = anchor;
        TextView view = new TextView(anchor.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xE0424242);
        int padding = Math.round(8 * anchor.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        view.setOnClickListener(v -> dismiss());
    }

    /** Shows the hint below the anchor, moved by the offsets in pixels. */
    public void showAt(int x, int y) {
        popup.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
