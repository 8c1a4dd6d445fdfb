/*
 * Decodes PGS bitmap subtitle samples for ExoPlayer into cues. decode optionally inflates the
 * sample, then reads it as a run of segments, each starting with a one-byte type and a two-byte
 * length. Palette, bitmap and identifier segments fill a shared PgsState, and an end segment turns
 * that state into a Cue and clears it. The state is also reset at the start of every decode, so
 * nothing carries between samples, and the result is a PgsSubtitle holding every cue built.
 */
package subtitle.pgs;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.Inflater;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoderException;

public final class PgsDecoder extends SimpleSubtitleDecoder {

    /**
     * Holds the current sample; maybeInflate may point it at inflatedBuffer's bytes instead.
     */
    private final ParsableByteArray buffer;
    private final ParsableByteArray inflatedBuffer;
    private final PgsState state;

    /**
     * Created for the first compressed sample and reused for later ones.
     */
    private Inflater inflater;

    public PgsDecoder() {
        super("PgsDecoder");
        buffer = new ParsableByteArray();
        inflatedBuffer = new ParsableByteArray();
        state = new PgsState();
    }

    // Inflate when the data starts with the compression marker 120.
    private void maybeInflate(ParsableByteArray data) {
        // Peeks without consuming, so an uncompressed sample is still parsed from its first byte.
        // If Util.inflate fails, the buffer keeps the original bytes and they are parsed as they
        // are.
        if ((data.bytesLeft() > 0) && (data.peekUnsignedByte() == 120)) {
            if (inflater == null) {
                inflater = new Inflater();
            }
            if (Util.inflate(data, inflatedBuffer, inflater)) {
                data.reset(inflatedBuffer.getData(), inflatedBuffer.limit());
            }
        }
    }

    private static Cue parseSegment(ParsableByteArray data,
                                                  PgsState state) {
        int limit = data.limit();
        int segmentType = data.readUnsignedByte();
        int segmentLength = data.readUnsignedShort();

        // A header at position 0 with length 10 gives an end of 13: three header bytes plus ten
        // body bytes. A segment that would run past the data jumps to the limit, which also ends
        // decode's loop.
        int segmentEndPosition = data.getPosition() + segmentLength;
        Cue cue = null;
        if (segmentEndPosition > limit) {
            data.setPosition(limit);
            return null;
        }
        // Unknown types are skipped whole. Type 128 builds a cue from everything gathered since
        // the last reset, then clears the state for the next set of segments.
        switch (segmentType) {
            case 20:
                state.parsePaletteSection(data, segmentLength);
                break;
            case 21:
                state.parseBitmapSection(data, segmentLength);
                break;
            case 22:
                state.parseIdentifierSection(data, segmentLength);
                break;
            case 128:
                cue = state.build();
                state.reset();
                break;
            default:
                break;
        }
        // Jumping to the computed end keeps the stream aligned, even when a section parser read
        // fewer bytes than the segment holds or returned early on a length check.
        data.setPosition(segmentEndPosition);
        return cue;
    }

    @Override
    protected Subtitle decode(byte[] data, int size, boolean reset)
            throws SubtitleDecoderException {
        buffer.reset(data, size);

        maybeInflate(buffer);

        // Every sample starts from empty state, so a cue needs its palette, bitmap and identifier
        // segments within the same sample.
        state.reset();
        List<Cue> cues = new ArrayList<>();
        // Three bytes make a segment header; fewer trailing bytes are ignored.
        while (buffer.bytesLeft() >= 3) {
            Cue cue = parseSegment(buffer, state);
            if (cue != null) {
                cues.add(cue);
            }
        }

        // A sample with no end segment, or with incomplete state at its end segment, yields an
        // empty cue list.
        return new PgsSubtitle(Collections.unmodifiableList(cues));
    }
    /**
     * Collects the pieces of one cue between end segments: plane size and window position, a
     * 256-entry ARGB palette, and the object's run-length bitmap, which may arrive over several
     * bitmap segments.
     */
    private static final class PgsState {

        private final ParsableByteArray objectBuffer;
        private final int[] palette;

        private int planeWidth;
        private int planeHeight;
        private int windowX;
        private int windowY;
        private boolean hasPalette;
        private int objectWidth;
        private int objectHeight;

        public PgsState() {
            objectBuffer = new ParsableByteArray();
            palette = new int[256];
        }

        private void parseBitmapSection(ParsableByteArray data, int length) {
            if (length < 4) {
                return;
            }
            data.skipBytes(3);
            int flags = data.readUnsignedByte();
            // The 0x80 flag bit marks the first fragment of an object, which carries the total
            // length and size; later fragments only append bytes.
            boolean isFirstInSequence = (flags & 0x80) != 0;
            int sizeRemaining = length - 4;

            if (isFirstInSequence) {
                if (sizeRemaining < 7) {
                    return;
                }
                // The 24-bit total counts the four width and height bytes, so the buffer is sized
                // without them: a total of 1004 gives 1000 bytes. The first fragment has 11 header
                // bytes, so a 511-byte first segment copies 500 data bytes.
                int totalObjectLength = data.readUnsignedInt24();
                if (totalObjectLength < 4) {
                    return;
                }
                objectWidth = data.readUnsignedShort();
                objectHeight = data.readUnsignedShort();
                objectBuffer.reset(totalObjectLength - 4);
                sizeRemaining = length - 11;
            }

            int dataSize;
            int bufferPosition = objectBuffer.getPosition();
            int bytesAvailable = objectBuffer.limit();
            // Copies no more than the space left, so surplus bytes are ignored, and a fragment
            // that arrives without a first one finds a zero-limit buffer and copies nothing. The
            // buffer position records how much has arrived, which build compares against the
            // limit.
            if (bufferPosition < bytesAvailable && sizeRemaining > 0) {
                dataSize = Math.min(sizeRemaining, bytesAvailable - bufferPosition);
                data.readBytes(objectBuffer.getData(), bufferPosition, dataSize);
                objectBuffer.setPosition(bufferPosition + dataSize);
            }
        }

        private void parseIdentifierSection(ParsableByteArray data, int length) {
            if (length < 19) {
                return;
            }
            // Reads 2+2 bytes, skips 11, then reads 2+2: the 19 bytes the length check requires.
            planeWidth = data.readUnsignedShort();
            planeHeight = data.readUnsignedShort();
            data.skipBytes(11);
            windowX = data.readUnsignedShort();
            windowY = data.readUnsignedShort();
        }

        private void parsePaletteSection(ParsableByteArray data, int length) {
            // The body is two skipped bytes plus five bytes per entry, so a length of 12 (two
            // entries) passes and 10 fails; length / 5 drops the two extra bytes.
            if (length % 5 != 2) {
                return;
            }
            data.skipBytes(2);

            // Indexes not listed in this segment stay 0, which is fully transparent.
            Arrays.fill(palette, 0);

            int entryCount = length / 5;
            for (int i = 0; i < entryCount; i++) {
                int index = data.readUnsignedByte();
                int y = data.readUnsignedByte();
                int cr = data.readUnsignedByte();
                int cb = data.readUnsignedByte();
                int alpha = data.readUnsignedByte();

                // YCrCb to RGB with BT.601 coefficients. Each channel is clamped to 0..255, and
                // the entry's alpha goes into the top byte of the ARGB int.
                int r = (int) (y + (1.402 * (cr - 128)));
                int g = (int) (y - (0.34414 * (cb - 128)) - (0.71414 * (cr - 128)));
                int b = (int) (y + (1.772 * (cb - 128)));
                palette[index] =
                        (alpha << 24)
                                | (Util.constrainValue(r, 0, 255) << 16)
                                | (Util.constrainValue(g, 0, 255) << 8)
                                | Util.constrainValue(b, 0, 255);
            }
            hasPalette = true;
        }

        public Cue build() {
            // Any missing piece yields no cue; the object buffer in particular must be completely
            // filled by its fragments.
            if (planeWidth == 0
                    || planeHeight == 0
                    || objectWidth == 0
                    || objectHeight == 0
                    || objectBuffer.limit() == 0
                    || objectBuffer.getPosition() != objectBuffer.limit()
                    || !hasPalette) {
                return null;
            }

            objectBuffer.setPosition(0);

            int[] argbBitmapData = new int[objectWidth * objectHeight];
            int bitmapIndex = 0;
            // Run-length decoding: a nonzero byte is one pixel of that palette color, and a 0 byte
            // is followed by a switch byte. A switch of 0 writes nothing, bit 0x40 extends the
            // length to 14 bits with the next byte, and bit 0x80 takes the color from a further
            // byte; otherwise the run is transparent 0. For example, 0x00 0x8A 0x07 fills 10
            // pixels with palette[7]. Runs are clipped at the bitmap end, and pixels never written
            // stay transparent.
            while (bitmapIndex < argbBitmapData.length && objectBuffer.bytesLeft() > 0) {
                int colorIndex = objectBuffer.readUnsignedByte();
                if (colorIndex != 0) {
                    argbBitmapData[bitmapIndex++] = palette[colorIndex];
                } else {
                    int switchBits = objectBuffer.readUnsignedByte();
                    if (switchBits != 0) {
                        int runLength =
                                (switchBits & 0x40) == 0
                                        ? (switchBits & 0x3F)
                                        : (((switchBits & 0x3F) << 8) | objectBuffer.readUnsignedByte());
                        int color =
                                (switchBits & 0x80) == 0 ? 0 : palette[objectBuffer.readUnsignedByte()];
                        int runEnd = Math.min(bitmapIndex + runLength, argbBitmapData.length);
                        Arrays.fill(argbBitmapData, bitmapIndex, runEnd, color);
                        bitmapIndex = runEnd;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(argbBitmapData, objectWidth, objectHeight,
                    Bitmap.Config.ARGB_8888);

            // Positions are fractions of the plane, anchored at the start: a window x of 480 on a
            // 1920-wide plane gives 0.25. The 0 passed with the line value selects the fraction
            // line type.
            return new Cue.Builder()
                    .setBitmap(bitmap)
                    .setPosition(windowX / ((float)planeWidth))
                    .setPositionAnchor(0)
                    .setLine(windowY / ((float)planeHeight), 0)
                    .setLineAnchor(0)
                    .setSize(objectWidth / ((float) planeWidth))
                    .setBitmapHeight(objectHeight / ((float) planeHeight))
                    .build();
        }

        /**
         * The palette array is not cleared, but setting hasPalette to false blocks build until a
         * new palette segment arrives, and that segment zero-fills the array first.
         */
        public void reset() {
            planeWidth = 0;
            planeHeight = 0;
            windowX = 0;
            windowY = 0;
            objectWidth = 0;
            objectHeight = 0;
            objectBuffer.reset(0);
            hasPalette = false;
        }

    }

}
