package com.evdabex.ecg.record;

/**
 * Exposes methods for adding to a dynamic size int buffer.  Note resize
 * can be an expensive operation.
 */
class IntRingBuffer {
    private int[] buffer;
    private int count;
    private int capacity;
    private int mask;

    /**
     * Rounds up to a power of two: 5 gives 8, 8 stays 8, 1 gives 1.
     */
    private static int roundUpPow2(int x) {
        return 1 << (32 - Integer.numberOfLeadingZeros(x - 1));
    }

    IntRingBuffer(final int minCapacity){
        final int roundedCapacity = roundUpPow2(minCapacity);
        // With a power-of-two capacity, index & mask equals index modulo capacity.
        mask = roundedCapacity - 1;
        this.capacity = roundedCapacity;
        buffer = new int[capacity];
        count = 0;
    }

    /**
     * @return The number of elements in the buffer.
     */
    int size(){
        return count;
    }

    /**
     * Add a value to the buffer
     */
    void add(int value){
        // count keeps growing past capacity, so size() can exceed it; once full, each add
        // overwrites the oldest slot.
        buffer[(count++) & mask] = value;
    }

    /**
     * Clear the buffer.
     */
    void clear(){
        count = 0;
    }

    /**
     * Get the element at global index
     */
    int get(int index){
        // Only indices from count - capacity to count - 1 hold current data; older ones return
        // newer values.
        return buffer[index & mask];
    }

    /**
     * Resize the buffer.  Note that the size may be rounded up to the nearest power
     * of 2.  Resizing higher or lower will respectively do a simple copy and remove as
     * little data as possible from the array collection
     */
    void resize(int minCapacity){
        int newCapacity = roundUpPow2(minCapacity);

        if (newCapacity == capacity){
            // unaffected.
            return;
        }

        int[] resizedBuffer = new int[newCapacity];
        // Keeps the newest values: the last capacity ones when growing, the last newCapacity ones
        // when shrinking.
        final int start = Math.max(0, newCapacity > capacity
            ? count - capacity
            : count - newCapacity);

        int index = 0;
        for(int i = start; i < count; i++, index++){
            resizedBuffer[index] = get(i);
        }

        buffer = resizedBuffer;
        mask = newCapacity - 1;
        // Global indices restart at 0 after a resize.
        count = index;
        capacity = newCapacity;
    }
}
