/*
 * Stands in for coreprogress's ProgressHelper (not served): withProgress(body, listener) wraps an
 * OkHttp request body so that, as OkHttp writes it to the network, the listener is told the bytes
 * sent so far (AlbumManager, AlbumManagerEx, MultiPartUtil).
 */
package io.github.lizhangqu.coreprogress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ProgressHelper {

    public static RequestBody withProgress(final RequestBody body, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long totalBytes = contentLength();
                final long start = System.nanoTime();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long numBytes;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        numBytes += byteCount;
                        long elapsedMillis = Math.max((System.nanoTime() - start) / 1_000_000, 1);
                        float percent = totalBytes > 0 ? (float) numBytes / totalBytes : 0f;
                        listener.onProgressChanged(numBytes, totalBytes, percent, numBytes * 1000f / elapsedMillis);
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
