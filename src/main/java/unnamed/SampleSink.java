/*
 * Two callbacks for stream data: consumeSample gets a timestamp adjuster, an extractor output and
 * a track id generator, and consumeMetadata gets a block of bytes.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ts.TsPayloadReader;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.TimestampAdjuster;

public interface SampleSink {
    void consumeSample(TimestampAdjuster timeAdjuster, ExtractorOutput extractorOutput, TsPayloadReader.TrackIdGenerator idGenerator);
    void consumeMetadata(ParsableByteArray metadata);
}
