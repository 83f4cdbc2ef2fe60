/*
 * Contract for a media container extractor. init receives the ExtractorOutput and sniff reports
 * whether input looks like a supported format. read consumes input and gets a PositionHolder where
 * it can report a new input position. seek takes a byte position and a time, and release ends its
 * use.
 */
package unnamed;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.io.EOFException;
import java.io.IOException;

public interface Extractor {
    void init(ExtractorOutput extractorOutput);

    int read(ExtractorInput extractorInput, PositionHolder positionHolder) throws IOException, InterruptedException;

    void release();

    void seek(long position, long timeUs);

    /**
     * Callers must handle the parser, data-source, EOF and interrupt exceptions that sniff
     * declares.
     */
    boolean sniff(ExtractorInput extractorInput) throws ParserException, HttpDataSource.HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException, EOFException, InterruptedException;
}
