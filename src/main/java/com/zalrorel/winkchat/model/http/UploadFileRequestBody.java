/*
 * Wraps a multipart body built from a file and sends every chunk OkHttp writes through a counting
 * sink, so the observer hears the running byte total and the full length after each write. The
 * content type and length come straight from the wrapped body, so the headers match what is
 * written.
 */
package com.zalrorel.winkchat.model.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * The body of a file upload that tells the observer how many bytes have been written.
 */
public class UploadFileRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final FileUploadObserver<?> fileUploadObserver;

    public UploadFileRequestBody(File file, FileUploadObserver<?> fileUploadObserver) {
        this.requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        this.fileUploadObserver = fileUploadObserver;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        CountingSink countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        // The wrapped body writes into the buffered sink, which holds bytes until flushed. Without
        // the flush, the last chunk would reach neither the network sink nor the count.
        requestBody.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    private final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // The count grows only after the write returns, so a failed write leaves it unchanged.
            // Example: a 1000-byte file written as 600 then 400 bytes reports (600, 1000) and then
            // (1000, 1000), where the length is the outer body's, taken from the wrapped body.
            bytesWritten += byteCount;
            if (fileUploadObserver != null) {
                fileUploadObserver.onProgressChange(bytesWritten, contentLength());
            }
        }
    }
}
