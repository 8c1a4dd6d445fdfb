/*
 * Parses a FLAC stream into one track as a state machine. Each read call runs one step for the
 * current state; the header steps (ID3 tag, stream header, metadata blocks, frame start marker)
 * each advance the state and return 0 so the caller reads again. Once the metadata blocks are
 * read, the track format is emitted, followed by a seek map that is built from a seek table, a
 * binary search or neither. The frame step copies input through a 32768-byte buffer into the
 * track, scanning for the next frame header to find where each frame ends, and writes each
 * finished frame's sample metadata.
 */
package flac;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.FlacFrameReader;
import com.google.android.exoplayer2.extractor.FlacMetadataReader;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.FlacSeekTableSeekMap;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.extractor.TrackOutput;

import com.google.android.exoplayer2.metadata.Metadata;

import java.io.IOException;

/**
 * Extracts data from FLAC container format.
 *
 */
public final class FlacExtractor implements Extractor {
  /**
   * Produces a single extractor with default flags each time it is invoked.
   */
  public static final ExtractorsFactory FACTORY = () -> new Extractor[] {new FlacExtractor()};

  /**
   * State values follow the order in which read advances through them; the last one repeats for
   * every frame until input ends.
   */
  private static final int STATE_READ_ID3_METADATA = 0;
  private static final int STATE_GET_STREAM_MARKER_AND_INFO_BLOCK = 1;
  private static final int STATE_GET_STREAM_MARKER_AND_INFO_BLOCK_COMPLETED = 2;
  private static final int STATE_GET_SEEK_TABLE = 3;
  private static final int STATE_GET_SEEK_TABLE_COMPLETED = 4;
  private static final int STATE_GET_FRAME_START = 5;

  private final boolean disableId3;
  private final byte[] streamHeader = new byte[42];
  /**
   * Starts with limit 0, so the first frame read fills it. Bytes before the position have been
   * sent to the track, and bytes between position and limit are still pending.
   */
  private final ParsableByteArray buffer = new ParsableByteArray(new byte[32768], 0);
  /**
   * Reused for every header check; holds the sample number from the last header accepted.
   */
  private final FlacFrameReader.SampleNumberHolder frameHolder;

  /**
   * Set only when createSeekMap picks the binary search map. While it is null, seek sets no target
   * and readFrame never hands off to a pending search.
   */
  private FlacSeekMap seekMap;

  private ExtractorOutput extractorOutput;
  private TrackOutput trackOutput;

  private int state;
  private Metadata metadata;
  private FlacStreamMetadata streamInfo;
  /**
   * Filled from getFrameStartMarker and passed to every header check.
   */
  private int minFrameSize;
  /**
   * At least 6. It is the distance skipped past a frame start before searching for the next
   * header, and the margin for the end-of-input scan.
   */
  private int maxFrameSize;
  /**
   * Bytes of the current frame already sent to the track; becomes the sample size in outputFrame.
   */
  private int frameBytes;
  /**
   * First sample number of the current frame; -1 means it must be read from the input before
   * buffering starts.
   */
  private long sampleIndex;

  public FlacExtractor() {
    this(0);
  }

  public FlacExtractor(int flags) {
    // Bit 0 of the flags disables ID3 metadata parsing.
    disableId3 = (flags & 1) != 0;
    frameHolder = new FlacFrameReader.SampleNumberHolder();
    state = STATE_READ_ID3_METADATA;
  }

  @Override
  public boolean sniff(ExtractorInput input) throws IOException {
    // Both calls peek rather than read: any ID3 tag is stepped over before the stream marker is
    // checked.
    FlacMetadataReader.peekId3Metadata(input, /* parseData= */ false);
    return FlacMetadataReader.checkAndPeekStreamMarker(input);
  }

  @Override
  public void init(ExtractorOutput output) {
    extractorOutput = output;
    // Declares one track and then ends track declaration, so the track output exists before read
    // reaches the metadata steps.
    trackOutput = output.track(0, 1);

    output.endTracks();
  }

  @Override
  public void seek(long position, long timeUs) {
    // Position 0 restarts every header step from the ID3 state; any other position sets the binary
    // search target when that seek map is in use.
    if (position == 0) {
      state = STATE_READ_ID3_METADATA;
    } else if (seekMap != null) {
      seekMap.setSeekTargetUs(timeUs);
    }
    // Time 0 starts sample counting at 0; any other time sets -1, so readFrame reads the first
    // frame's sample number from the input.
    sampleIndex = timeUs != 0 ? -1 : 0;
    // Dropping buffered bytes and the partial frame count keeps data from before the seek out of
    // the next sample.
    frameBytes = 0;
    buffer.reset(0);
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    // Returns 0 to continue, -1 at end of input, or the seeker's result while a binary search is
    // pending.
    switch (state) {
      case STATE_READ_ID3_METADATA:
        readMetadata(input);
        return 0;
      case STATE_GET_STREAM_MARKER_AND_INFO_BLOCK:
        readStreamHeader(input);
        return 0;
      case STATE_GET_STREAM_MARKER_AND_INFO_BLOCK_COMPLETED:
        skipToFrames(input);
        return 0;
      case STATE_GET_SEEK_TABLE:
        readSeekTable(input);
        return 0;
      case STATE_GET_SEEK_TABLE_COMPLETED:
        outputSeekMap(input);
        return 0;
      case STATE_GET_FRAME_START:
        return readFrame(input, seekPosition);
      default:
        throw new IllegalStateException();
    }
  }

  @Override
  public void release() {
    // Do nothing
  }

  private void readMetadata(ExtractorInput input) throws IOException {
    metadata = FlacMetadataReader.readId3Metadata(input, !disableId3);
    state = STATE_GET_STREAM_MARKER_AND_INFO_BLOCK;
  }

  private void readStreamHeader(ExtractorInput input) throws IOException {
    // Read stream marker and stream info block.
    input.peekFully(streamHeader, 0, streamHeader.length);
    // The header was only peeked, so peeks restart at its start.
    input.resetPeekPosition();
    state = STATE_GET_STREAM_MARKER_AND_INFO_BLOCK_COMPLETED;
  }

  private void skipToFrames(ExtractorInput input) throws IOException {
    FlacMetadataReader.readStreamMarker(input);
    state = STATE_GET_SEEK_TABLE;
  }

  private void readSeekTable(ExtractorInput input) throws IOException {
    // Read metadata blocks.
    FlacMetadataReader.FlacStreamMetadataHolder holder = new FlacMetadataReader.FlacStreamMetadataHolder(this.streamInfo);
    boolean nextBlockIsLastBlock = false;
    // Reads one metadata block per pass until a block reports itself as last, replacing streamInfo
    // with the holder's latest value each time.
    while (!nextBlockIsLastBlock) {
      nextBlockIsLastBlock = FlacMetadataReader.readMetadataBlock(input, holder);
      this.streamInfo = Util.castNonNull(holder.flacStreamMetadata);
    }
    Assertions.checkNotNull(streamInfo);
    maxFrameSize = Math.max(streamInfo.minFrameSize, 6);

    // The format combines the peeked header bytes with any ID3 metadata, so it can only be emitted
    // after all metadata blocks are read.
    Util.castNonNull(trackOutput).format(streamInfo.getFormat(streamHeader, metadata));
    state = STATE_GET_SEEK_TABLE_COMPLETED;
  }

  private void outputSeekMap(ExtractorInput input) throws IOException {
    minFrameSize = FlacMetadataReader.getFrameStartMarker(input);
    // The input position just after the frame start marker is taken as the first frame's offset
    // for the seek map.
    Util.castNonNull(extractorOutput).seekMap(createSeekMap(input.getPosition(), input.getLength()));
    state = STATE_GET_FRAME_START;
  }

  private SeekMap createSeekMap(long firstFramePosition, long streamLength) {
    Assertions.checkNotNull(streamInfo);
    FlacStreamMetadata streamInfo = this.streamInfo;
    // Choices in order: the stream's seek table if present; else a binary search when the length
    // is known and totalSamples is positive; else unseekable with the stream duration. Example: no
    // seek table and length -1 give Unseekable.
    if (streamInfo.seekTable != null) {
      return new FlacSeekTableSeekMap(streamInfo, firstFramePosition);
    }

    if (streamLength != -1 && streamInfo.totalSamples > 0) {
      seekMap = new FlacSeekMap(streamInfo, minFrameSize, firstFramePosition, streamLength);
      return seekMap.getSeekMap();
    }

    return new SeekMap.Unseekable(streamInfo.getDurationUs());
  }

  private int readFrame(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    Assertions.checkNotNull(trackOutput);
    Assertions.checkNotNull(streamInfo);

    BinarySearchSeeker seeker = seekMap;
    // A pending binary search takes over the read until it finishes, possibly returning a seek
    // request through seekPosition.
    if (seeker != null && seeker.isSeeking()) {
      return seeker.handlePendingSeek(input, seekPosition);
    }

    if (sampleIndex == -1) {
      // This is the first frame.
      sampleIndex = FlacFrameReader.getFirstSampleNumber(input, streamInfo);
      // Returns right after reading the sample number, so buffering starts on the next call.
      return 0;
    }

    int currentLimit = buffer.limit();

    boolean readingPending = false;
    // Tops the buffer up to 32768 bytes; a -1 read means the input has ended.
    if (currentLimit < 32768) {
      int bytesRead =
          input.read(
              buffer.getData(),
              currentLimit,
              32768 - currentLimit);
      readingPending = bytesRead == -1;
      if (!readingPending) {
        buffer.setLimit(currentLimit + bytesRead);
      } else if (buffer.bytesLeft() == 0) {
        // With nothing left buffered, the current frame is complete: its metadata is written and
        // -1 ends extraction.
        outputFrame();
        return -1;
      }
    }

    // Marks where the bytes not yet sent to the track begin.
    int blockLimit = buffer.getPosition();

    // Skip the bytes that are too close to the frame start to begin the next frame.
    if (frameBytes < maxFrameSize) {
      // Example: maxFrameSize 6 with frameBytes 0 skips 6 bytes, so the current frame's own header
      // is not matched again as the next one.
      int bytesToSkip = Math.min(maxFrameSize - frameBytes, buffer.bytesLeft());
      buffer.skipBytes(bytesToSkip);
    }

    // Leaves the position at the next frame header if one was found, or where the scan stopped.
    long possibleSampleIndex = findSyncPosition(buffer, readingPending);

    // All bytes from blockLimit up to that position belong to the current frame; rewinding lets
    // sampleData consume exactly those.
    int bytesToOutput = buffer.getPosition() - blockLimit;
    buffer.setPosition(blockLimit);

    trackOutput.sampleData(buffer, bytesToOutput);
    frameBytes += bytesToOutput;

    // if a new frame was found
    if (possibleSampleIndex != -1) {
      // The completed frame is written with frameBytes as its size before the counter restarts for
      // the new frame.
      outputFrame();
      frameBytes = 0;
      sampleIndex = possibleSampleIndex;
    }

    // Preserve trailing bytes for the next frame.
    if (buffer.bytesLeft() < 16) {
      // Fewer than 16 bytes cannot be scanned for a header, so they move to the buffer's start and
      // the next call appends input after them. Example: position 32760 and limit 32768 move 8
      // bytes to 0..7 and set the limit to 8.
      final int bytesLeft = buffer.bytesLeft();
      System.arraycopy(
          buffer.getData(), buffer.getPosition(), buffer.getData(), /* destPos= */ 0, bytesLeft);
      buffer.setPosition(0);
      buffer.setLimit(bytesLeft);
    }
    return 0;
  }

  private void outputFrame() {
    // Example: sampleIndex 88200 at 44100 Hz gives 2,000,000 microseconds. Offset 0 means the
    // sample ends at the last byte sent to the track.
    long timeUs = sampleIndex * 1000000L / Util.castNonNull(streamInfo).sampleRate;

    Util.castNonNull(trackOutput)
        .sampleMetadata(
            /* timeUs= */ timeUs,
            /* flags= */ 1,
            /* size= */ frameBytes,
            /* offset= */ 0,
            /* encryptionData= */ null);
  }

  private long findSyncPosition(ParsableByteArray buffer, boolean readingPending) {
    Assertions.checkNotNull(streamInfo);

    int offset = buffer.getPosition();

    // The normal scan stops 16 bytes before the limit, keeping a full header window inside the
    // buffer; a match rewinds to the header start.
    while (offset <= buffer.limit() - 16) {
      buffer.setPosition(offset);
      if (FlacFrameReader.checkAndReadFrameHeader(
          buffer,
          streamInfo,
          minFrameSize,
          frameHolder)) {
        buffer.setPosition(offset);
        return frameHolder.sampleNumber;
      }

      offset++;
    }

    // At end of input, also check the bytes near the end of the buffer.
    if (readingPending) {
      // At end of input the scan goes on to maxFrameSize bytes before the limit; header reads that
      // run past the buffer are caught or rejected, so partial headers do not count.
      while (offset <= buffer.limit() - maxFrameSize) {
        buffer.setPosition(offset);
        boolean isFrame = false;
        try {
          isFrame = FlacFrameReader.checkAndReadFrameHeader(buffer, streamInfo, minFrameSize, frameHolder);
        } catch (IndexOutOfBoundsException ignore) {
          // ignore incomplete frames
        }

        //noinspection ConstantConditions
        if (buffer.getPosition() > buffer.limit()) {
          isFrame = false;
        }
        if (isFrame) {
          buffer.setPosition(offset);
          return frameHolder.sampleNumber;
        }

        offset++;
      }
      // With no header found at end of input, every remaining byte belongs to the current frame.
      buffer.setPosition(buffer.limit());
    } else {
      // Otherwise the unscanned tail stays buffered for the next call.
      buffer.setPosition(offset);
    }
    return -1;
  }
}
