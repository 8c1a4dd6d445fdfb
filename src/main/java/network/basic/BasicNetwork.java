package network.basic;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import m3.n_2;
import m3.u_2;

/**
 * A network performing requests over a {@link BaseHttpStack}, retrying on I/O errors.
 */
public class BasicNetwork implements m3.h_2 {

    @Deprecated
    protected final HttpStack legacyHttpStack;

    private final BaseHttpStack httpStack;

    protected final ByteArrayPool byteArrayPool;

    /**
     * @param httpStack HTTP stack to be used
     */
    public BasicNetwork(BaseHttpStack httpStack) {
        // If a pool isn't passed in, build a small default pool.
        this(httpStack, new ByteArrayPool(4096));
    }

    /**
     * @param httpStack HTTP stack to be used
     * @param pool a buffer pool used in copy operations
     */
    public BasicNetwork(BaseHttpStack httpStack, ByteArrayPool pool) {
        this.httpStack = httpStack;
        // Both fields refer to the same stack object.
        this.legacyHttpStack = httpStack;

        this.byteArrayPool = pool;
    }


    @Override
    public m3.k_2 a(n_2<?> request) throws u_2 {
        // elapsedRealtime is monotonic, so durations ignore wall-clock changes. requestStart is
        // kept across retries, so reported times include the earlier attempts.
        long requestStart = SystemClock.elapsedRealtime();
        // The loop ends only by returning or by an exception. If attemptRetry returns normally,
        // the request is sent again.
        while (true) {
            // Reset on each pass so a retry error carries only the current attempt's response and
            // body.
            HttpResponse httpResponse = null;
            byte[] responseContents = null;
            List<m3.g_2> responseHeaders = Collections.emptyList();
            try {
                // Gather headers.
                Map<String, String> additionalRequestHeaders = HeaderParser.toHeaderMap(request.m());
                httpResponse = httpStack.performRequest(request, additionalRequestHeaders);
                int statusCode = httpResponse.getStatusCode();

                responseHeaders = httpResponse.getHeaders();
                // Handle cache validation (304 Not Modified).
                if (statusCode == 304) {
                    // A 304 returns at once, and its body is never read.
                    return NetworkUtils.notModifiedResponse(request, SystemClock.elapsedRealtime() - requestStart, responseHeaders);
                }

                // Some responses such as 204s do not have content.  We must check.
                InputStream inputStream = httpResponse.getContent();
                if (inputStream != null) {
                    responseContents =
                            NetworkUtils.readStream(inputStream, httpResponse.getContentLength(), byteArrayPool);
                } else {
                    // Add 0 byte response as a way of honestly representing a
                    // no-content request.
                    responseContents = new byte[0];
                }

                // Measured before the status check, so slow failing responses are logged too.
                long requestLifetime = SystemClock.elapsedRealtime() - requestStart;
                NetworkUtils.logSlowRequest(requestLifetime, request, responseContents, statusCode);

                if (statusCode < 200 || statusCode > 299) {
                    // Non-2xx responses take the retry path with their body already read, so the
                    // error can include it.
                    throw new IOException();
                }
                return new m3.k_2(statusCode, responseContents, false, SystemClock.elapsedRealtime() - requestStart, responseHeaders);
            } catch (IOException e) { // Generic IOException
                NetworkUtils.attemptRetry(request, NetworkUtils.toRetryError(request, e, requestStart, httpResponse, responseContents));
            }
        }
    }
}
