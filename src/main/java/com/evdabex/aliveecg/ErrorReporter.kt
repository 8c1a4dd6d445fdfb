package com.evdabex.aliveecg

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import retrofit2.HttpException

object ErrorReporter {
    private val NON_FATAL_EXCEPTIONS = listOf(
        SocketTimeoutException::class,
        UnknownHostException::class,
        CancellationException::class,
        HttpException::class
    )

    /**
     * A null throwable, or one of the listed types, records nothing.
     */
    fun recordException(throwable: Throwable?) {
        var toRecord = throwable
        // Matching is on the exact class, so subclasses of these exceptions are still recorded.
        if (toRecord != null && NON_FATAL_EXCEPTIONS.contains(toRecord::class)) {
            // This is a non-fatal exception, which we don't track
            toRecord = null;
        }
        if (toRecord != null) {
            FirebaseCrashlytics.getInstance().recordException(toRecord)
        } 
    }

    /** Records the throwable as recordException does. */
    @JvmStatic
    fun report(throwable: Throwable?) {
        recordException(throwable)
    }

    /**
     * Adds the message to the crash report's log and returns it, so a device status can be
     * reported and used as an error detail in one call.
     */
    @JvmStatic
    fun report(message: String): String {
        FirebaseCrashlytics.getInstance().log(message)
        return message
    }

    /** The id of a device library error is its status code. */
    @JvmStatic
    fun getErrorId(errorStatus: Int): Int = errorStatus

    /** "Error 104", with ": " and the detail appended when there is one. */
    @JvmStatic
    fun buildMessage(errorId: Int, detail: String?): String =
        if (detail.isNullOrEmpty()) "Error $errorId" else "Error $errorId: $detail"

    fun logError(error: String) {
        FirebaseCrashlytics.getInstance().log(error)
        // Wrapping the message in an Error records it as an exception as well as a log line.
        FirebaseCrashlytics.getInstance().recordException(Error(error))
    }
}
