package com.evdabex.ecgcore;

public class IntervalSeries {
    /**
     * Set and used only by the native methods.
     */
    private long nativeHandle = 0;

    @Override
    protected void finalize() {
        dispose();
    }

    private native void dispose();

    public native Interval[] intervals();

    public native int length();
}
