/*
 * Decodes bitmap subtitle samples into cues. decode inflates zlib-compressed input, then walks
 * segments made of a type byte and a two-byte length. Palette, object and window segments fill a
 * CompositionBuilder, and each end segment turns the collected state into one bitmap cue and
 * clears it. The builder is also cleared at the start of every decode, so state never carries from
 * one sample to the next, and all cues from a sample go into one PgsSubtitle.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.Inflater;

public final class PgsSubtitleDecoder extends SimpleSubtitleDecoder {
    /**
     * Wraps the sample bytes; after inflation it reads from inflatedBuffer's array instead.
     */
    private final ParsableByteArray inputBuffer = new ParsableByteArray();
    private final ParsableByteArray inflatedBuffer = new ParsableByteArray();
    private final CompositionBuilder builder = new CompositionBuilder();
    /**
     * Created on the first compressed sample and reused after that.
     */
    private Inflater inflater;

    public PgsSubtitleDecoder() {
        super("PgsDecoder");
    }

    @Override
    protected Subtitle decode(byte[] data, int size, boolean reset) {
        inputBuffer.reset(data, size);
        inflateIfCompressed(inputBuffer);
        builder.reset();
        ArrayList<Cue> cues = new ArrayList<>();
        // A segment header takes 3 bytes, so any smaller leftover is dropped.
        while (inputBuffer.bytesLeft() >= 3) {
            Cue cue = readSegment(inputBuffer, builder);
            if (cue != null) {
                cues.add(cue);
            }
        }
        return new PgsSubtitle(Collections.unmodifiableList(cues));
    }

    private void inflateIfCompressed(ParsableByteArray buffer) {
        // 0x78 is the zlib header byte
        if (buffer.bytesLeft() > 0 && buffer.peekUnsignedByte() == 120) {
            if (inflater == null) {
                inflater = new Inflater();
            }
            // If inflation fails, the original bytes are parsed as they are.
            if (Util.inflate(buffer, inflatedBuffer, inflater)) {
                buffer.reset(inflatedBuffer.getData(), inflatedBuffer.limit());
            }
        }
    }

    private static Cue readSegment(ParsableByteArray buffer, CompositionBuilder compositionBuilder) {
        Cue cue = null;
        int limit = buffer.limit();
        int segmentType = buffer.readUnsignedByte();
        int segmentLength = buffer.readUnsignedShort();
        // Example: a header read at position 10 with length 5 leaves the payload at 13 to 17 and
        // the next header at 18.
        int nextSegmentStartPosition = buffer.getPosition() + segmentLength;
        if (nextSegmentStartPosition > limit) {
            // A segment that runs past the end is dropped and the position moves to the limit,
            // which ends the loop in decode.
            buffer.setPosition(limit);
            return null;
        }
        switch (segmentType) {
            case 20:
                compositionBuilder.readPalette(buffer, segmentLength);
                break;
            case 21:
                compositionBuilder.readObjectData(buffer, segmentLength);
                break;
            case 22:
                compositionBuilder.readWindowDefinition(buffer, segmentLength);
                break;
            case 128:
                // end marker: emit the collected bitmap and start over
                cue = compositionBuilder.buildBitmap();
                compositionBuilder.reset();
                break;
        }
        // Jumping to the computed start keeps the walk aligned whether a reader used all, part or
        // none of the payload, and it also skips unknown types.
        buffer.setPosition(nextSegmentStartPosition);
        return cue;
    }

    /**
     * Collects one composition across segments; buildBitmap needs window, palette and complete
     * object data together.
     */
    private static final class CompositionBuilder {
        private final int[] palette;
        private final ParsableByteArray rleBuffer;
        private int videoHeight;
        private int videoWidth;
        private int objectWidth;
        private int objectHeight;
        private boolean paletteLoaded;
        private int windowX;
        private int windowY;

        public CompositionBuilder() {
            rleBuffer = new ParsableByteArray();
            palette = new int[256];
        }

        /**
         * The palette array keeps its old entries, but clearing paletteLoaded makes buildBitmap
         * refuse them until a new palette segment arrives.
         */
        public void reset() {
            videoWidth = 0;
            videoHeight = 0;
            windowX = 0;
            windowY = 0;
            objectWidth = 0;
            objectHeight = 0;
            // A limit of 0 also makes buildBitmap refuse until a base object fragment sizes the
            // buffer.
            rleBuffer.reset(0);
            paletteLoaded = false;
        }

        private void readPalette(ParsableByteArray buffer, int segmentSize) {
            // Accepts only 2 + 5n bytes; a size of 12 gives 12 / 5 = 2 entries after the 2 skipped
            // bytes.
            if (segmentSize % 5 != 2) {
                return;
            }
            buffer.skipBytes(2);
            // Indexes that are not listed stay 0, which is a fully transparent color.
            Arrays.fill(palette, 0);
            int paletteEntryCount = segmentSize / 5;
            for (int i = 0; i < paletteEntryCount; i++) {
                int entryIndex = buffer.readUnsignedByte();
                int y = buffer.readUnsignedByte();
                int cr = buffer.readUnsignedByte();
                int cb = buffer.readUnsignedByte();
                int alpha = buffer.readUnsignedByte();
                // YCbCr to RGB
                double r = y + (1.402 * (cr - 128));
                double g = (y - (0.34414 * (cb - 128))) - (0.71414 * (cr - 128));
                double b = y + (1.772 * (cb - 128));
                // Packs alpha, red, green and blue into one ARGB int, with each color clamped to
                // 0..255. For example, y 128 with cr and cb at 128 and alpha 255 gives 0xFF808080.
                palette[entryIndex] = Util.constrainValue((int) r, 0, 255) << 16 | alpha << 24 | Util.constrainValue((int) g, 0, 255) << 8 | Util.constrainValue((int) b, 0, 255);
            }
            paletteLoaded = true;
        }

        private void readWindowDefinition(ParsableByteArray buffer, int segmentSize) {
            // 19 bytes are needed: two shorts, 11 skipped bytes, then two more shorts.
            if (segmentSize < 19) {
                return;
            }
            videoWidth = buffer.readUnsignedShort();
            videoHeight = buffer.readUnsignedShort();
            buffer.skipBytes(11);
            windowX = buffer.readUnsignedShort();
            windowY = buffer.readUnsignedShort();
        }

        private void readObjectData(ParsableByteArray buffer, int segmentSize) {
            if (segmentSize < 4) {
                return;
            }
            buffer.skipBytes(3);
            // The top bit of the fourth byte marks a fragment that starts the object and carries
            // its size.
            boolean isBase = (buffer.readUnsignedByte() & 128) != 0;
            int remainingSize = segmentSize - 4;
            if (isBase) {
                if (remainingSize < 7) {
                    return;
                }
                int totalLength = buffer.readUnsignedInt24();
                if (totalLength < 4) {
                    return;
                }
                objectWidth = buffer.readUnsignedShort();
                objectHeight = buffer.readUnsignedShort();
                // The 3-byte length includes the 4 bytes of width and height, so a length of 1004
                // sizes a 1000-byte RLE buffer.
                rleBuffer.reset(totalLength - 4);
                remainingSize -= 7;
            }
            int position = rleBuffer.getPosition();
            int limit = rleBuffer.limit();
            // Fragments append at the buffer position, and bytes beyond its limit are left for
            // readSegment to skip. Without a base fragment the limit is 0, so nothing is copied.
            if (position < limit && remainingSize > 0) {
                int bytesToRead = Math.min(remainingSize, limit - position);
                buffer.readBytes(rleBuffer.getData(), position, bytesToRead);
                rleBuffer.setPosition(position + bytesToRead);
            }
        }

        public Cue buildBitmap() {
            // No cue is built unless every size is known, a palette was read and the RLE buffer
            // was filled to its limit; this also rules out dividing by zero below.
            if (videoWidth == 0 || videoHeight == 0 || objectWidth == 0 || objectHeight == 0 || rleBuffer.limit() == 0 || rleBuffer.getPosition() != rleBuffer.limit() || !paletteLoaded) {
                return null;
            }
            rleBuffer.setPosition(0);
            int[] argbBitmapData = new int[(objectWidth * objectHeight)];
            int argbBitmapDataIndex = 0;
            // run-length encoded pixels: a zero byte introduces a run
            while (argbBitmapDataIndex < argbBitmapData.length) {
                int colorIndex = rleBuffer.readUnsignedByte();
                if (colorIndex != 0) {
                    argbBitmapData[argbBitmapDataIndex] = palette[colorIndex];
                    argbBitmapDataIndex++;
                } else {
                    // A zero byte followed by another zero adds no pixels.
                    int switchBits = rleBuffer.readUnsignedByte();
                    if (switchBits != 0) {
                        // Bit 64 selects a 14-bit length built from the low 6 bits and the next
                        // byte, so 0x4A 0x10 gives 10 × 256 + 16 = 2576.
                        int runLength = (switchBits & 64) == 0 ? switchBits & 63 : ((switchBits & 63) << 8) | rleBuffer.readUnsignedByte();
                        // Bit 128 means a palette index byte follows; otherwise the run uses color
                        // 0.
                        int color = (switchBits & 128) == 0 ? 0 : palette[rleBuffer.readUnsignedByte()];
                        // The fill stops at the array end, and a longer run pushes the index past
                        // the length, which ends the loop.
                        Arrays.fill(argbBitmapData, argbBitmapDataIndex, Math.min(argbBitmapDataIndex + runLength, argbBitmapData.length), color);
                        argbBitmapDataIndex += runLength;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(argbBitmapData, objectWidth, objectHeight, Bitmap.Config.ARGB_8888);
            // Placement is given as fractions of the video size. A window x of 480 in a 1920-wide
            // video gives position 0.25, and the cue's size is the object width over the video
            // width.
            return new Cue.Builder().setBitmap(bitmap).setPosition(((float) windowX) / videoWidth).setPositionAnchor(Cue.ANCHOR_TYPE_START).setLine(((float) windowY) / videoHeight, Cue.LINE_TYPE_FRACTION).setLineAnchor(Cue.ANCHOR_TYPE_START).setSize(((float) objectWidth) / videoWidth).setBitmapHeight(((float) objectHeight) / videoHeight).build();
        }
    }
}
