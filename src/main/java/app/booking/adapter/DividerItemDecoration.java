/*
 * Draws a drawable as a horizontal divider under each RecyclerView item except the last.
 * getItemOffsets reserves space below each item equal to the divider's intrinsic height, and
 * onDraw paints the divider into that space using each child's decorated bounds.
 */
package app.booking.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A scratch rectangle reused for every child, so drawing allocates nothing per frame.
     */
    private final Rect bounds = new Rect();
    private Drawable divider;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.setEmpty(); // no divider space below the last item
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    // Draws a divider along the bottom edge of every child except the last one
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        canvas.save();
        int left;
        int right;

        // When the list clips to its padding, the divider spans only the content width, and the
        // clip keeps it out of the padded edges.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        // Visits every attached child and skips the one holding the final adapter item.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }

            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Adding the translation keeps the divider attached to its row while item animations
            // move it.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            // The divider sits flush with the bottom of the space getItemOffsets reserved; for
            // example, a bottom of 200 and a height of 2 give bounds from 198 to 200.
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }

        canvas.restore();
    }
}
