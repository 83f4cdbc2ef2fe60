/*
 * Seeks in an MPEG-TS stream by binary search over PCR timestamps. The BinarySearchSeeker base
 * picks byte positions. At each one, the nested searcher reads a window of bytes and scans whole
 * 188-byte packets for a PCR on the given pid. It adjusts each PCR with the TimestampAdjuster and
 * reports whether the target lies before, inside or after the window. onSeekFinished empties the
 * shared packet buffer once a search ends.
 */
package unnamed;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.extractor.ts.TsUtil;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

final class TsTimestampSeeker extends BinarySearchSeeker {
    public TsTimestampSeeker(TimestampAdjuster timestampAdjuster, long durationUs, long inputLength, int pid) {
        // The search starts over times 0 to durationUs + 1 and bytes 0 to inputLength, using one
        // TS packet as the approximate bytes per frame.
        super(new DefaultSeekTimestampConverter(), new TsTimestampSearcher(pid, timestampAdjuster), durationUs, 0L, durationUs + 1, 0L, inputLength, TsExtractor.TS_PACKET_SIZE, 940);
    }

    private static final class TsTimestampSearcher implements TimestampSeeker {
        /**
         * This buffer is reused by every search; it is resized on each read and emptied when a
         * seek finishes.
         */
        private final ParsableByteArray packetBuffer;
        private final int pid;
        private final TimestampAdjuster timestampAdjuster;

        public TsTimestampSearcher(int pid, TimestampAdjuster timestampAdjuster) {
            this.pid = pid;
            this.timestampAdjuster = timestampAdjuster;
            this.packetBuffer = new ParsableByteArray();
        }

        /**
         * Buffer offsets are relative, so bufferPosition is added to each position reported.
         */
        private TimestampSearchResult searchForTimestamp(ParsableByteArray buffer, long targetTimestamp, long bufferPosition) {
            int limit = buffer.limit();
            long startOfLastPacketPosition = -1;
            long endOfLastPacketPosition = -1;
            // C.TIME_UNSET is the sentinel meaning no PCR has been seen yet.
            long timestamp = C.TIME_UNSET;
            while (buffer.bytesLeft() >= TsExtractor.TS_PACKET_SIZE) {
                int syncBytePosition = TsUtil.findSyncBytePosition(buffer.getData(), buffer.getPosition(), limit);
                int endOfPacket = syncBytePosition + TsExtractor.TS_PACKET_SIZE;
                // findSyncBytePosition skips bytes that are not a packet start; scanning stops
                // when a full packet no longer fits after the sync byte.
                if (endOfPacket > limit) {
                    break;
                }
                long pcrValue = TsUtil.readPcrFromPacket(buffer, syncBytePosition, this.pid);
                if (pcrValue != C.TIME_UNSET) {
                    long adjustedTimestamp = this.timestampAdjuster.adjustTsTimestamp(pcrValue);
                    if (adjustedTimestamp > targetTimestamp) {
                        if (timestamp == C.TIME_UNSET) {
                            // Even the first PCR in the window is past the target, so the target
                            // lies before this window.
                            return TimestampSearchResult.overestimatedResult(adjustedTimestamp, bufferPosition);
                        }
                        // The target lies between the previous PCR packet and this one, so the
                        // seek goes to the start of the previous packet.
                        return TimestampSearchResult.targetFoundResult(bufferPosition + startOfLastPacketPosition);
                    } else if (100000 + adjustedTimestamp > targetTimestamp) {
                        return TimestampSearchResult.targetFoundResult(bufferPosition + syncBytePosition);
                    } else {
                        startOfLastPacketPosition = syncBytePosition;
                        timestamp = adjustedTimestamp;
                    }
                }
                // Moving to the end of this packet keeps scanning aligned. The end offset is kept
                // so an underestimated result can point just past the last scanned packet.
                buffer.setPosition(endOfPacket);
                endOfLastPacketPosition = endOfPacket;
            }
            if (timestamp != C.TIME_UNSET) {
                return TimestampSearchResult.underestimatedResult(timestamp, bufferPosition + endOfLastPacketPosition);
            }
            return TimestampSearchResult.NO_TIMESTAMP_IN_RANGE_RESULT;
        }

        @Override
        public void onSeekFinished() {
            this.packetBuffer.reset(Util.EMPTY_BYTE_ARRAY);
        }

        @Override
        public TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetTimestamp) throws IOException {
            long initialPosition = input.getPosition();
            // The window is shortened near the end of input; taking the min keeps the value within
            // int range before the cast.
            int bytesToSearch = (int) Math.min(112800L, input.getLength() - initialPosition);
            this.packetBuffer.reset(bytesToSearch);
            input.readFully(this.packetBuffer.getData(), 0, bytesToSearch);
            // The result positions come out absolute because the window's starting offset is
            // passed in.
            return searchForTimestamp(this.packetBuffer, targetTimestamp, initialPosition);
        }
    }
}
