package unnamed;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.io.EOFException;

final class TsTimestampSeeker extends BinarySearchSeeker {
    public TsTimestampSeeker(com.google.android.exoplayer2.util.e0 timestampAdjuster, long durationUs, long inputLength, int pid) {
        // 188 is the MPEG-TS packet size; 940 equals five packets. The time range runs from 0 to
        // durationUs + 1, and the byte range from 0 to inputLength.
        super(new SeekMapFactory(), new TsTimestampSearcher(pid, timestampAdjuster), durationUs, 0L, durationUs + 1, 0L, inputLength, 188L, 940);
    }

    private static final class TsTimestampSearcher implements TimestampSearcher {
        private final com.google.android.exoplayer2.util.v packetBuffer;
        private final int pid;
        private final com.google.android.exoplayer2.util.e0 source;

        public TsTimestampSearcher(int pid, com.google.android.exoplayer2.util.e0 source) {
            this.pid = pid;
            this.source = source;
            this.packetBuffer = new com.google.android.exoplayer2.util.v();
        }

        /**
         * Scans whole packets for PCR values on this pid. Example with target 1,000,000: a packet
         * at 850,000 is remembered and scanning continues; a packet at 950,000 falls within 100000
         * of the target, so the seek lands on it. If the first PCR found already exceeds the
         * target, its timestamp is reported at the buffer start.
         */
        private TimestampSearchResult searchForTimestamp(com.google.android.exoplayer2.util.v buffer, long targetTimestamp, long bufferPosition) {
            int limit = buffer.d();
            long startOfLastPacketPosition = -1;
            long endOfLastPacketPosition = -1;
            // -9223372036854775807L is the sentinel meaning no PCR has been seen yet.
            long timestamp = -9223372036854775807L;
            while (buffer.a() >= 188) {
                int syncBytePosition = TsUtil.findSyncBytePosition(buffer.a, buffer.c(), limit);
                int endOfPacket = syncBytePosition + 188;
                // A packet that would run past limit ends the scan unparsed.
                if (endOfPacket > limit) {
                    break;
                }
                long pcrValue = TsUtil.readPcrFromPacket(buffer, syncBytePosition, this.pid);
                if (pcrValue != -9223372036854775807L) {
                    long adjustedTimestamp = this.source.b(pcrValue);
                    if (adjustedTimestamp > targetTimestamp) {
                        if (timestamp == -9223372036854775807L) {
                            return TimestampSearchResult.foundTimestamp(adjustedTimestamp, bufferPosition);
                        }
                        // timestamp is set here, so startOfLastPacketPosition points at a real
                        // earlier packet.
                        return TimestampSearchResult.seekToPosition(bufferPosition + startOfLastPacketPosition);
                    } else if (100000 + adjustedTimestamp > targetTimestamp) {
                        return TimestampSearchResult.seekToPosition(bufferPosition + syncBytePosition);
                    } else {
                        startOfLastPacketPosition = syncBytePosition;
                        timestamp = adjustedTimestamp;
                    }
                }
                buffer.L(endOfPacket);
                endOfLastPacketPosition = endOfPacket;
            }
            // A remembered timestamp means at least one packet was consumed, so
            // endOfLastPacketPosition is valid.
            if (timestamp != -9223372036854775807L) {
                return TimestampSearchResult.previousTimestamp(timestamp, bufferPosition + endOfLastPacketPosition);
            }
            return TimestampSearchResult.NO_TIMESTAMP_IN_RANGE_RESULT;
        }

        @Override
        public void reset() {
            this.packetBuffer.I(com.google.android.exoplayer2.util.g0.f);
        }

        @Override
        public TimestampSearchResult findPosition(ExtractorInput input, long targetTimestamp) throws HttpDataSource.HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException, EOFException, InterruptedException {
            long initialPosition = input.getPosition();
            // Reads at most 112800 bytes (600 packets), fewer near the end of input.
            int bytesToSearch = (int) Math.min(112800L, input.getLength() - initialPosition);
            this.packetBuffer.H(bytesToSearch);
            input.readFully(this.packetBuffer.a, 0, bytesToSearch);
            return searchForTimestamp(this.packetBuffer, targetTimestamp, initialPosition);
        }
    }
}
