/*
 * Adds a row of dot-shaped buttons to a RelativeLayout, one for each of count, chaining each to
 * the right of the previous one and marking the first selectedCount as selected so the dot
 * drawable can show progress.
 */
package app.views;

import app.attrs.DrawableIds;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class DotIndicatorBuilder {
    private Context context;
    private RelativeLayout container;
    private int count;
    private int selectedCount;

    public DotIndicatorBuilder(Context context, RelativeLayout container, int count, int selectedCount) {
        this.context = context;
        this.container = container;
        this.count = count;
        this.selectedCount = selectedCount;
    }

    /**
     * Rounds to the nearest pixel: 8 dp at density 2.625 gives 21.0 + 0.5 = 21.5, cast to 21.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        int px = (int) (dp * density + 0.5f);
        return px;
    }

    public void addDots() {
        // Dot i gets id 1000 + i and is anchored to container child i - 1, so the container must
        // be empty before the call; otherwise new dots anchor to earlier children.
        for (int i = 0; i < count; i++) {
            Button Dot = new Button(context);
            RelativeLayout.LayoutParams params_wrap = new RelativeLayout.LayoutParams(dpToPx(8), RelativeLayout.LayoutParams.WRAP_CONTENT);

            params_wrap.setMargins(6, 4, 6, 4);
            params_wrap.addRule(RelativeLayout.CENTER_IN_PARENT);
            Dot.setId(i + 1000);

            if (i != 0)
                params_wrap.addRule(RelativeLayout.RIGHT_OF, container.getChildAt(i - 1).getId());
            else
                params_wrap.addRule(RelativeLayout.ALIGN_PARENT_START);

            Dot.setLayoutParams(params_wrap);
            Dot.setBackground(androidx.core.content.ContextCompat.getDrawable(context, DrawableIds.dotIndicator));
            if (i < selectedCount)
                Dot.setSelected(true);
            else Dot.setSelected(false);
            container.addView(Dot);
        }
    }
}
