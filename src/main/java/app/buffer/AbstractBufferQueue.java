/*
 * Turns queued subtitle input into output buffers in presentation-time order, holding each sample
 * back until the position set through setPositionUs reaches its timestamp. Input buffers come from
 * a fixed pool of ten and output buffers from a pool of two. A caller dequeues one input buffer,
 * fills it, queues it, and then pulls output. For each due buffer, dequeueOutputBuffer calls the
 * subclass's decodeInputBuffer, then isOutputAvailable, and calls createCues only when output is
 * available.
 */
package app.buffer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.exoplayer2.decoder.DecoderOutputBuffer;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

/** Base class for subtitle decoders that buffer input and decode synchronously. */
abstract class AbstractBufferQueue implements SubtitleDecoder {

  private final ArrayDeque<PendingInputBuffer> freeInputBuffers;
  private final ArrayDeque<SubtitleOutputBuffer> freeOutputBuffers;
  /**
   * Ordered by PendingInputBuffer.compareTo, so peek gives the earliest buffer that is not end of
   * stream, with ties broken by queue order.
   */
  private final PriorityQueue<PendingInputBuffer> pendingBuffers;

  /**
   * The one input buffer handed out and not yet queued, or null. dequeueInputBuffer requires it to
   * be null, so only one buffer can be filled at a time.
   */
  private PendingInputBuffer currentInput;
  private long currentTime;
  /**
   * Stamped on each queued buffer so that buffers with equal timestamps leave in the order they
   * were queued. flush resets it to 0.
   */
  private long sequenceCounter;

  public AbstractBufferQueue() {
    freeInputBuffers = new ArrayDeque<>();
    // Ten buffers bound how many samples can be pending or held at once; dequeueInputBuffer
    // returns null when all of them are out.
    for (int i = 0; i < 10; i++) {
      freeInputBuffers.add(new PendingInputBuffer());
    }

    freeOutputBuffers = new ArrayDeque<>();
    for (int i = 0; i < 2; i++) {
      // release on these buffers calls recycleOutputBuffer, which clears them and returns
      // them to the free list.
      freeOutputBuffers.add(new PooledOutputBuffer(this::recycleOutputBuffer));
    }

    pendingBuffers = new PriorityQueue<>();
  }

  @Override
  public void setPositionUs(long currentTime) {
    this.currentTime = currentTime;
  }

  @Override
  public void flush() {
    // Output buffers already handed out are not touched here; they come back only through
    // release.
    sequenceCounter = 0;
    currentTime = 0;
    while (!pendingBuffers.isEmpty()) {
      // Cleared buffers go back to the free pool, so all ten are available again after a flush.
      recycleInputBuffer(Util.castNonNull(pendingBuffers.poll()));
    }
    if (currentInput != null) {
      recycleInputBuffer(currentInput);
      currentInput = null;
    }
  }

  /**
   * Does nothing; both pools are left as they are.
   */
  @Override
  public void release() {}

  @Override
  public SubtitleInputBuffer dequeueInputBuffer() throws SubtitleDecoderException {
    Assertions.checkState(currentInput == null);
    if (freeInputBuffers.isEmpty()) {
      return null;
    }
    currentInput = freeInputBuffers.pollFirst();
    return currentInput;
  }

  @Override
  public SubtitleOutputBuffer dequeueOutputBuffer() throws SubtitleDecoderException {
    // Checking this first leaves pending input queued instead of decoding it with nowhere to put
    // the result, and it guarantees that the pollFirst calls below get a buffer.
    if (freeOutputBuffers.isEmpty()) {
      return null;
    }

    // Only due buffers are taken. Example: at currentTime 5000, buffers at 1000 (seq 0), 1000 (seq
    // 1) and 8000 leave as seq 0 then seq 1, and the 8000 one waits.
    while (!pendingBuffers.isEmpty() && Util.castNonNull(pendingBuffers.peek()).timeUs <= currentTime) {
      PendingInputBuffer buffer = Util.castNonNull(pendingBuffers.poll());
      // End of stream sorts after every other buffer, so it is reached only once no other buffer
      // is pending.
      if (buffer.isEndOfStream()) {
        SubtitleOutputBuffer result = Util.castNonNull(freeOutputBuffers.pollFirst());
        // end-of-stream flag
        result.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
        recycleInputBuffer(buffer);
        return result;
      }

      decodeInputBuffer(buffer);

      // When the subclass has no cues yet, the buffer is recycled and the loop moves on to the
      // next due buffer.
      if (isOutputAvailable()) {
        Subtitle subtitle = createCues();
        SubtitleOutputBuffer result = Util.castNonNull(freeOutputBuffers.pollFirst());
        // The cues take the input buffer's timestamp, and Long.MAX_VALUE is passed as the
        // subsample offset.
        result.setContent(buffer.timeUs, subtitle, Long.MAX_VALUE);
        recycleInputBuffer(buffer);
        return result;
      }

      recycleInputBuffer(buffer);
    }

    return null;
  }

  @Override
  public void queueInputBuffer(SubtitleInputBuffer subtitleBuffer) throws SubtitleDecoderException {
    // Only the buffer last returned by dequeueInputBuffer may be queued, which also makes the cast
    // below hold.
    Assertions.checkArgument(subtitleBuffer == currentInput);
    PendingInputBuffer buffer = (PendingInputBuffer) subtitleBuffer;
    // Decode-only buffers are dropped here and use no sequence number.
    if (buffer.isDecodeOnly()) {
      recycleInputBuffer(buffer);
    } else {
      buffer.sequenceNumber = sequenceCounter++;
      pendingBuffers.add(buffer);
    }
    currentInput = null;
  }

  /** Called when it is possible to decode a buffer. */
  protected abstract void decodeInputBuffer(SubtitleInputBuffer inputBuffer);

  /** Returns whether there is an output buffer ready to generate cues. */
  protected abstract boolean isOutputAvailable();

  /**
   * Returns a Subtitle containing cues for the decoded buffers.
   *
   * <p>Called after {@link #decodeInputBuffer} when {@link #isOutputAvailable} returns true.
   */
  protected abstract Subtitle createCues();

  /**
   * Returns a free {@link SubtitleOutputBuffer}, or null if none is available.
   *
   * @return The buffer.
   */
  protected final SubtitleOutputBuffer takeFreeOutputBuffer() {
    return freeOutputBuffers.pollFirst();
  }

  /**
   * Returns the last position from setPositionUs, or 0 after flush.
   */
  protected final long getCurrentTime() {
    return currentTime;
  }

  protected void recycleOutputBuffer(SubtitleOutputBuffer outputBuffer) {
    // Clearing before pooling keeps old cues and flags from reaching the next user of the buffer.
    outputBuffer.clear();
    freeOutputBuffers.add(outputBuffer);
  }

  private void recycleInputBuffer(PendingInputBuffer buffer) {
    buffer.clear();
    freeInputBuffers.add(buffer);
  }

  private static final class PooledOutputBuffer extends SubtitleOutputBuffer {
    private DecoderOutputBuffer.Owner<PooledOutputBuffer> releaseCallback;

    public PooledOutputBuffer(DecoderOutputBuffer.Owner<PooledOutputBuffer> releaseCallback) {
      this.releaseCallback = releaseCallback;
    }

    @Override
    public final void release() {
      releaseCallback.releaseOutputBuffer(this);
    }
  }

  private static final class PendingInputBuffer extends SubtitleInputBuffer
      implements Comparable<PendingInputBuffer> {

    private long sequenceNumber;

    @Override
    public int compareTo(PendingInputBuffer o) {
      // Any end-of-stream buffer sorts after any other buffer, whatever the timestamps.
      if (isEndOfStream() != o.isEndOfStream()) {
        return isEndOfStream() ? 1 : -1;
      }

      // Example: equal times of 3000 with sequence numbers 4 and 7 give delta -3, so this buffer
      // sorts first. Only the sign of delta is returned, so large gaps are never narrowed to an
      // int.
      long delta = timeUs - o.timeUs;
      if (delta == 0) {
        delta = sequenceNumber - o.sequenceNumber;
        if (delta == 0) {
          return 0;
        }
      }

      return delta > 0 ? 1 : -1;
    }
  }
}
