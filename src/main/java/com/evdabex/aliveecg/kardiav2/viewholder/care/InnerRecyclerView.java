/*
 * A RecyclerView that ignores touches until setScrollEnabled(true) is called, so by default it
 * neither intercepts nor consumes a gesture and its parent handles it.
 */
package com.evdabex.aliveecg.kardiav2.viewholder.care;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class InnerRecyclerView extends RecyclerView {
    /**
     * Starts false, so a freshly inflated list does not scroll.
     */
    private boolean scrollEnabled = false;

    public InnerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Touch events are only handled while scrolling is enabled.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The && short-circuits, so while scrolling is disabled super never sees the event, and
        // returning false passes the touch back to the parent.
        return scrollEnabled && super.onTouchEvent(e);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }
}
