/*
 * Feeds a camera-motion track in ExoPlayer to a listener by reading its samples ahead of playback
 * and reporting each one as three floats. The listener arrives through handleMessage, render pulls
 * samples until it is 100 ms ahead of the playback position, and readFloats decodes each 16-byte
 * payload. Reported times are shifted by the stream offset stored in onStreamChanged. A position
 * reset or disabling clears the read-ahead mark and tells the listener to reset.
 */
package unnamed;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.spherical.CameraMotionListener;

import java.nio.ByteBuffer;

public class CameraMotionRenderer extends BaseRenderer {

    private final DecoderInputBuffer sampleHolder;
    private final ParsableByteArray scratch;
    /**
     * Offset subtracted from sample times so the listener gets stream-relative times; it is
     * replaced on each stream change.
     */
    private long streamOffset;
    private CameraMotionListener listener;
    /**
     * Timestamp in microseconds of the last sample read; the read-ahead loop compares it with the
     * playback position, and resetState sets it back to 0.
     */
    private long lastSampleTime;

    public CameraMotionRenderer() {
        super(5);
        sampleHolder = new DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_NORMAL);
        scratch = new ParsableByteArray();
    }

    @Override
    public String getName() {
        return "CameraMotionRenderer";
    }

    @Override
    public int supportsFormat(Format format) {
        return "application/x-camera-motion".equals(format.sampleMimeType)
                ? RendererCapabilities.create(C.FORMAT_HANDLED)
                : RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
    }

    @Override
    protected void onStreamChanged(Format[] formats, long startPositionUs, long offsetUs) {
        streamOffset = offsetUs;
    }

    @Override
    public boolean isReady() {
        // Always reports ready, because render returns without blocking when no sample is
        // available.
        return true;
    }

    @Override
    public boolean isEnded() {
        return hasReadStreamToEnd();
    }

    @Override
    public void handleMessage(int what, Object payload) throws ExoPlaybackException {
        if (what == MSG_SET_CAMERA_MOTION_LISTENER) {
            listener = (CameraMotionListener) payload;
        } else {
            super.handleMessage(what, payload);
        }
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
        // Keeps reading while the last sample is under 100,000 µs past positionUs: at position
        // 2,000,000 it stops after reading a sample stamped 2,100,000 or later.
        while (!hasReadStreamToEnd() && lastSampleTime < 100000 + positionUs) {
            sampleHolder.clear();
            // If no buffer was read or the stream has ended, this call returns, and the loop
            // resumes on the next render.
            if (readSource(getFormatHolder(), sampleHolder, 0) != C.RESULT_BUFFER_READ || sampleHolder.isEndOfStream()) {
                return;
            }
            sampleHolder.flip();
            lastSampleTime = sampleHolder.timeUs;
            if (listener != null) {
                ByteBuffer buffer = Util.castNonNull(sampleHolder.data);
                float[] rotation = readFloats(buffer);
                if (rotation != null) {
                    // The reported time is the sample time minus the stream offset, for example
                    // 5,300,000 - 5,000,000 = 300,000 µs.
                    Util.castNonNull(listener).onCameraMotion(lastSampleTime - streamOffset, rotation);
                }
            }
        }
    }

    @Override
    protected void onPositionReset(long positionUs, boolean joining) {
        resetState();
    }

    @Override
    protected void onDisabled() {
        resetState();
    }

    private void resetState() {
        lastSampleTime = 0;
        if (listener != null) {
            listener.onCameraMotionReset();
        }
    }

    private float[] readFloats(ByteBuffer buffer) {
        // A payload of any length other than 16 bytes is skipped, and no callback is made.
        if (buffer.remaining() != 16) {
            return null;
        }
        scratch.reset(buffer.array(), buffer.limit());
        // Skips 4 leading bytes, counted from the array offset because scratch reads the backing
        // array directly, which leaves 12 bytes for three 4-byte floats.
        scratch.setPosition(buffer.arrayOffset() + 4);
        float[] floats = new float[3];
        for (int i = 0; i < 3; i++) {
            floats[i] = Float.intBitsToFloat(scratch.readLittleEndianInt());
        }
        return floats;
    }

}
