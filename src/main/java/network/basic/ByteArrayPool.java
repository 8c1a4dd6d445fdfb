package network.basic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Pool of temporary byte array memory. */
public class ByteArrayPool {

    /** The buffer pool, arranged both by last use and by buffer size */
    private final List<byte[]> recentBuffers = new ArrayList<>();
    private final List<byte[]> buffersBySize = new ArrayList<>(64);

    /** The total size of the buffers in the pool */
    private int currentSize = 0;

    /** The absolute size limit of the pool, in bytes. */
    private final int sizeLimit;

    /** Compares buffers by size */
    protected static final Comparator<byte[]> sizeComparator =
            new Comparator<byte[]>() {
                @Override
                public int compare(byte[] lhs, byte[] rhs) {
                    // Lengths are never negative, so the subtraction cannot overflow.
                    return lhs.length - rhs.length;
                }
            };

    /** @param sizeLimit The maximum size of the pool, in bytes. */
    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * Returns a buffer from the pool if one is available in the requested size, or allocates a new
     * one if a pooled one is not available.
     *
     * @param len The minimum desired size for the returned buffer, in bytes. The returned buffer
     *     may be larger.
     * @return A byte array from the pool if one is available and otherwise a newly allocated one.
     */
    public synchronized byte[] getBuffer(int len) {
        // buffersBySize is ascending, so the first match is the smallest buffer that fits. Asking
        // for 100 bytes with 64 and 256 pooled returns the 256-byte one. Contents are not cleared.
        for (int i = 0; i < buffersBySize.size(); i++) {
            byte[] buf = buffersBySize.get(i);
            if (buf.length >= len) {
                currentSize -= buf.length;
                buffersBySize.remove(i);
                // Arrays compare by identity, so exactly this buffer leaves the recent list.
                recentBuffers.remove(buf);
                return buf;
            }
        }
        // Fresh buffers do not count toward currentSize until they are returned.
        return new byte[len];
    }

    /**
     * Returns a buffer to the pool, throwing away old buffers if the pool would exceed its size
     * limit. Null buffers and buffers larger than the limit are not pooled.
     *
     * @param buf The buffer to return to the pool.
     */
    public synchronized void returnBuffer(byte[] buf) {
        // A buffer exactly sizeLimit long is still pooled and may evict all the others.
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        recentBuffers.add(buf);
        int pos = Collections.binarySearch(buffersBySize, buf, sizeComparator);
        if (pos < 0) {
            // binarySearch returns -(insertion point) - 1 when the length is absent, so -3 becomes
            // index 2 and the list stays sorted.
            pos = -pos - 1;
        }
        buffersBySize.add(pos, buf);
        currentSize += buf.length;
        trimToSize();
    }

    /** Removes buffers from the pool if current size is greater than the limit. */
    private synchronized void trimToSize() {
        while (currentSize > sizeLimit) {
            // recentBuffers is in return order, so the oldest returned buffers are evicted first.
            byte[] buf = recentBuffers.remove(0);
            buffersBySize.remove(buf);
            currentSize -= buf.length;
        }
    }
}
