/*
 * Gives every RecyclerView item the same gap below it by converting a dp amount to pixels once and
 * reporting it as each item's bottom offset.
 */
package analytics;

import com.evdabex.telekardia.utils.AppUtils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int bottomSpacePx;

    public BottomSpacingDecoration(Context context, float spacingDps) {
        bottomSpacePx = (int) AppUtils.dpToPx(spacingDps, context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The other sides stay as the superclass set them, which is zero.
        outRect.bottom = bottomSpacePx;
    }
}
