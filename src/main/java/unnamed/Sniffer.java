package unnamed;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.mkv.EbmlProcessor;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.io.EOFException;

interface Sniffer {
    void init(EbmlProcessor trackSink);

    /**
     * Returns whether the input is recognised, and can throw on read failure, end of input or
     * interruption.
     */
    boolean probe(ExtractorInput extractorInput) throws ParserException, HttpDataSource.HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException, EOFException, InterruptedException;

    void reset();
}
