package widgets;

import android.util.SparseIntArray;
import android.widget.AbsListView;

/**
 * Follows a list's scroll position from the heights of the rows seen so far, and tells how many
 * pixels the list moved since the previous call (positive when scrolling down).
 */
public class ScrollTracker {
    private final AbsListView list;
    private final SparseIntArray rowHeights = new SparseIntArray();
    private int lastPosition;
    private boolean started;

    public ScrollTracker(AbsListView list) {
        this.list = list;
    }

    public int computeOffset(int firstVisibleItem, int visibleItemCount) {
        if (visibleItemCount == 0 || list.getChildCount() == 0) {
            return 0;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            rowHeights.put(firstVisibleItem + i, list.getChildAt(i).getHeight());
        }
        int position = -list.getChildAt(0).getTop();
        for (int i = 0; i < firstVisibleItem; i++) {
            position += rowHeights.get(i);
        }
        int delta = started ? position - lastPosition : 0;
        lastPosition = position;
        started = true;
        return delta;
    }
}
