/*
 * Supplies binary search seeking for FLAC streams without a seek table, using sample numbers as
 * the search's time positions. A target time becomes a sample number, and the search covers
 * samples 0 to totalSamples over bytes from the first frame to the input length. The nested
 * searcher finds the frame at the probe position and the frame after it, then reports whether the
 * target lies between them, later or earlier.
 */
package flac;

import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.FlacFrameReader;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;

import java.io.IOException;

/**
 * Binary search seeker for a FLAC stream.
 */
final class FlacSeekMap extends BinarySearchSeeker {

  public FlacSeekMap(
      FlacStreamMetadata streamInfo,
      int minFrameSize,
      long firstFramePosition,
      long inputLength) {
    super(
        streamInfo::getSampleNumber,
        new FlacSeekSearcher(streamInfo, minFrameSize),
        streamInfo.getDurationUs(),
        /* floorTimePosition= */ 0,
        /* ceilingTimePosition= */ streamInfo.totalSamples,
        /* floorBytePosition= */ firstFramePosition,
        /* ceilingBytePosition= */ inputLength,
        /* approxBytesPerFrame= */ streamInfo.getApproxBytesPerFrame(),
        /* minimumSearchRange= */ Math.max(6, streamInfo.maxFrameSize));
  }

  private static final class FlacSeekSearcher implements BinarySearchSeeker.TimestampSeeker {

    private final FlacStreamMetadata streamInfo;
    private final int minFrameSize;
    private final FlacFrameReader.SampleNumberHolder frameHolder;

    private FlacSeekSearcher(
        FlacStreamMetadata streamInfo,
        int minFrameSize) {
      this.streamInfo = streamInfo;
      this.minFrameSize = minFrameSize;
      this.frameHolder = new FlacFrameReader.SampleNumberHolder();
    }

    @Override
    public BinarySearchSeeker.TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetSampleIndex)
        throws IOException {
      long startPosition = input.getPosition();
      long previousFrameFirstSampleNumber = findFrame(input);
      long previousFramePosition = input.getPeekPosition();

      // Search for the next frame.
      input.skipFully(Math.max(6, streamInfo.maxFrameSize));
      long currentFrameFirstSampleNumber = findFrame(input);
      long nextFramePosition = input.getPeekPosition();

      // Example: frames starting at samples 4096 and 8192 with target 5000 give targetFound at the
      // first frame's position. A target of 9000 searches forward from the second frame; 3000
      // searches back from the start position.
      if (previousFrameFirstSampleNumber <= targetSampleIndex
          && currentFrameFirstSampleNumber > targetSampleIndex) {
        // Target frame found.
        return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(previousFramePosition);
      } else if (currentFrameFirstSampleNumber <= targetSampleIndex) {
        // Need to search forwards.
        return BinarySearchSeeker.TimestampSearchResult.underestimatedResult(currentFrameFirstSampleNumber, nextFramePosition);
      } else {
        // Need to search backwards.
        return BinarySearchSeeker.TimestampSearchResult.overestimatedResult(
            previousFrameFirstSampleNumber, startPosition);
      }
    }

    private long findFrame(ExtractorInput input) throws IOException {
      // Advances one byte at a time until a header is accepted or fewer than 6 bytes remain.
      while (input.getPeekPosition() < input.getLength() - 6
          && !FlacFrameReader.checkFrameHeaderFromPeek(input, streamInfo, minFrameSize, frameHolder)) {
        input.skipFully(1);
      }
      // Near the end it skips to the end and reports totalSamples, so that probe counts as the
      // stream's end.
      if (input.getPeekPosition() >= input.getLength() - 6) {
        // None found. Skip to end.
        input.skipFully((int) (input.getLength() - input.getPeekPosition()));
        return streamInfo.totalSamples;
      } else {
        // Found.
        return frameHolder.sampleNumber;
      }
    }

  }

}
