/*
 * Wraps a beat series held in native memory. Every query and change goes through native methods,
 * with beat types passed as their int codes. The array constructor splits the annotations into
 * parallel offset and code arrays for init. Finalization calls dispose.
 */
package com.evdabex.ecgcore;

public class BeatSeries {
    /**
     * Read and written only by native code; no Java method here uses it.
     */
    private long nativeHandle = 0;

    public BeatSeries(BeatAnnotation[] beatAnnotations) {
        // Element i of offsets and beatTypes describes the same beat; a null element or null
        // beatType throws before init runs.
        int[] offsets = new int[beatAnnotations.length];
        int[] beatTypes = new int[beatAnnotations.length];
        for (int i = 0; i < beatAnnotations.length; ++i) {
            offsets[i] = beatAnnotations[i].offset();
            beatTypes[i] = beatAnnotations[i].beatType().code;
        }
        init(offsets, beatTypes);
    }

    public BeatSeries beatsOfType(BeatType beatType) {
        // Builds a new, separate series from the annotation array that native code returns for
        // that code.
        return new BeatSeries(getBeatsOfType(beatType.code));
    }

    public int countOfType(BeatType beatType) {
        return countBeatsWithType(beatType.code);
    }

    @Override
    protected void finalize() {
        // The only path to the private dispose is finalization when the object is collected.
        dispose();
    }

    public boolean insert(int offset, BeatType beatType) {
        // The boolean comes straight from native code.
        return insertBeatAtOffset(offset, beatType.code);
    }

    public boolean insert(BeatAnnotation beatAnnotation) {
        return insert(beatAnnotation.offset(), beatAnnotation.beatType());
    }

    public BeatSeries() {
        initEmpty();
    }

    private native void init(int[] offsets, int[] beatTypes);

    private native void initEmpty();

    private native void dispose();

    public native BeatAnnotation[] beatAnnotations();

    public native int length();

    private native BeatAnnotation[] getBeatsOfType(int beatType);

    public native void clear();

    private native boolean insertBeatAtOffset(int offset, int beatType);

    private native int countBeatsWithType(int beatType);
}
