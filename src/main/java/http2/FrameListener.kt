/*
 * Declares callbacks for incoming HTTP/2 frames on a stream: request headers, response headers,
 * data payloads and stream resets, with Boolean results for the first three.
 * REFUSE_INCOMING_STREAMS is a shared NoOpListener whose callbacks all return true and which
 * discards incoming data.
 */
package http2

import java.io.IOException
import okio.BufferedSource
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header as Header2

interface FrameListener {
    fun onRequest(streamId: Int, requestHeaders: List<Header2>): Boolean

    fun onResponse(streamId: Int, responseHeaders: List<Header2>, last: Boolean): Boolean

    @Throws(IOException::class)
    fun data(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    fun rstStream(streamId: Int, errorCode: ErrorCode)

    companion object {
        @JvmField
        val REFUSE_INCOMING_STREAMS: FrameListener = NoOpListener()

        // Accepts every stream and discards the bytes of incoming data frames.
        private class NoOpListener : FrameListener {

            override fun onRequest(streamId: Int, requestHeaders: List<Header2>): Boolean {
                return true
            }

            override fun onResponse(streamId: Int, responseHeaders: List<Header2>, last: Boolean): Boolean {
                return true
            }

            @Throws(IOException::class)
            override fun data(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
                // Reads past exactly byteCount payload bytes so the source sits after this frame;
                // okio's skip throws EOFException if fewer bytes are available.
                source.skip(byteCount.toLong())
                return true
            }

            override fun rstStream(streamId: Int, errorCode: ErrorCode) {}
        }
    }
}
