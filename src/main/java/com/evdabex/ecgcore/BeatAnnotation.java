/*
 * Pairs a sample offset with a BeatType, exposed through read-only accessors. A private
 * constructor takes the type as an int code instead.
 */
package com.evdabex.ecgcore;

public class BeatAnnotation {
    private int offset;
    private BeatType beatType;

    public BeatAnnotation(int offset, BeatType beatType) {
        this.offset = offset;
        this.beatType = beatType;
    }

    public BeatType beatType() {
        return this.beatType;
    }

    public int offset() {
        return this.offset;
    }

    // Not called from Java; used by native code
    private BeatAnnotation(int offset, int i_beatType) {
        this.offset = offset;
        // The int code is mapped to a BeatType only through BeatType.fromInt.
        this.beatType = BeatType.fromInt(i_beatType);
    }
}
