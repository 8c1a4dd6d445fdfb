package com.evdabex.ecg.record;

/**
 * Exposes methods for adding to a dynamic size short buffer.  Note resize
 * can be an expensive operation.
 */
class ShortRingBuffer {
    /**
     * Same indexing rules as IntRingBuffer: count is a running total and slots are count & mask.
     */
    private short[] buffer;
    private int count;
    private int capacity;
    private int mask;

    private static int roundUpPow2(int x) {
        return 1 << (32 - Integer.numberOfLeadingZeros(x - 1));
    }

    ShortRingBuffer(final int minCapacity){
        final int roundedCapacity = roundUpPow2(minCapacity);
        mask = roundedCapacity - 1;
        this.capacity = roundedCapacity;
        buffer = new short[capacity];
        count = 0;
    }

    /**
     * @return The number of elements in the buffer.
     */
    int size(){
        return count;
    }

    /**
    * Add a lane of values to the buffer
    */
    void addAll(short[] lane, int start, int end){
        for (int i = start; i < end; i++ ){
            buffer[(count++) & mask] = lane[i];
        }
    }

    /**
     * @return The element at the global index.
     */
    short get(int index){
        return buffer[index & mask];
    }

    /**
     * Clear the buffer
     */
    void clear(){
        count = 0;
    }

    /**
     * Rounds up to a power of two and keeps the newest values; global indices restart at 0
     * afterwards.
     */
    void resize(int minCapacity){
        int newCapacity = roundUpPow2(minCapacity);

        if (newCapacity == capacity){
            // unaffected.
            return;
        }

        short[] resizedBuffer = new short[newCapacity];
        final int start = newCapacity > capacity
            ? count - Math.min(count, capacity)
            : count - Math.min(count, newCapacity);

        int index = 0;
        for(int i = start; i < count; i++, index++){
            resizedBuffer[index] = get(i);
        }

        buffer = resizedBuffer;
        mask = newCapacity - 1;
        count = index;
        capacity = newCapacity;
    }
}
