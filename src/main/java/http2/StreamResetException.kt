package http2

import java.io.IOException
import okhttp3.internal.http2.ErrorCode

/**
 * Thrown when the stream is reset.
 *
 * @param errorCode the error code citing the stream reset.
 */
class StreamResetException(
    @JvmField val errorCode: ErrorCode

) : IOException("stream was reset: $errorCode")
