package com.evdabex.ecgcore;

public class Interval {
    private int start;
    private int length;

    public Interval(int start, int length) {
        this.start = start;
        this.length = length;
    }

    public int start() {
        return this.start;
    }

    public int length() {
        return this.length;
    }
}
