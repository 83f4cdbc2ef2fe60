/*
 * Stand-in for ExoPlayer's OkHttp extension (OkHttpDataSourceFactory with its OkHttpDataSource;
 * not served): a DataSource.Factory whose sources load over the given OkHttp client. Only what
 * StreamPlayer uses: the constructor, plain GET requests with the data spec's headers, the
 * response headers (case-insensitive, as OkHttp gives them) and the transfer listener.
 */
package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final Call.Factory callFactory;
    private final String userAgent;
    private final TransferListener listener;

    public HttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        Source source = new Source(defaultRequestProperties);
        if (listener != null) {
            source.addTransferListener(listener);
        }
        return source;
    }

    private final class Source extends BaseDataSource implements HttpDataSource {

        private final RequestProperties defaults;
        private final RequestProperties properties = new RequestProperties();
        private Response response;
        private InputStream body;
        private DataSpec dataSpec;

        Source(RequestProperties defaults) {
            super(true);
            this.defaults = defaults;
        }

        @Override
        public long open(DataSpec dataSpec) throws HttpDataSourceException {
            this.dataSpec = dataSpec;
            transferInitializing(dataSpec);
            Request.Builder request = new Request.Builder().url(dataSpec.uri.toString()).header("User-Agent", userAgent);
            for (Map<String, String> headers : new Map[]{defaults.getSnapshot(), properties.getSnapshot(), dataSpec.httpRequestHeaders}) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            // Only the start position goes into the Range header here; the data spec's length is
            // ignored, and a server answering 200 instead of 206 is not skipped ahead. ExoPlayer's
            // OkHttpDataSource sends bytes=start-end when the length is set and skips to the
            // position itself.
            if (dataSpec.position != 0) {
                request.header("Range", "bytes=" + dataSpec.position + "-");
            }
            try {
                response = callFactory.newCall(request.build()).execute();
                if (!response.isSuccessful()) {
                    int code = response.code();
                    closeQuietly();
                    // The exception gets no response headers and an empty body here, whereas
                    // ExoPlayer's OkHttpDataSource passes the response's headers and its error
                    // body.
                    throw new InvalidResponseCodeException(code, null, Collections.emptyMap(), dataSpec, new byte[0]);
                }
                body = response.body().byteStream();
            } catch (IOException e) {
                closeQuietly();
                throw e instanceof HttpDataSourceException ? (HttpDataSourceException) e
                        : new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            transferStarted(dataSpec);
            long length = response.body().contentLength();
            return length < 0 ? C.LENGTH_UNSET : length;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
            if (readLength == 0) {
                return 0;
            }
            try {
                int read = body.read(buffer, offset, readLength);
                if (read == -1) {
                    return C.RESULT_END_OF_INPUT;
                }
                bytesTransferred(read);
                return read;
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
            }
        }

        @Override
        public Uri getUri() {
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return response == null ? Collections.emptyMap() : response.headers().toMultimap();
        }

        @Override
        public int getResponseCode() {
            return response == null ? -1 : response.code();
        }

        @Override
        public void setRequestProperty(String name, String value) {
            properties.set(name, value);
        }

        @Override
        public void clearRequestProperty(String name) {
            properties.remove(name);
        }

        @Override
        public void clearAllRequestProperties() {
            properties.clear();
        }

        @Override
        public void close() {
            if (body != null) {
                closeQuietly();
                transferEnded();
            }
        }

        private void closeQuietly() {
            if (response != null) {
                response.close();
            }
            response = null;
            body = null;
        }
    }
}
