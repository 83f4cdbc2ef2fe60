package unnamed;

import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * Receives samples and metadata, together with the extractor output and id generator.
 */
public interface SampleSink {
    void consumeSample(com.google.android.exoplayer2.util.e0 timeAdjuster, ExtractorOutput extractorOutput, TrackReader.IdGenerator idGenerator);
    void consumeMetadata(ParsableByteArray metadata);
}
