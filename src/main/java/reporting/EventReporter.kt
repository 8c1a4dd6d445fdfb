package reporting

import com.evdabex.aliveecg.ErrorReporter

/**
 * Reports an event of the recording kit to the crash reports: "ERROR -1: message" is added to
 * the report's log, and errors are recorded as non-fatal exceptions.
 */
object EventReporter {
    enum class Level { INFO, WARNING, ERROR }

    fun report(level: Level, code: Int, message: String) {
        val line = ErrorReporter.report("$level $code: $message")
        if (level == Level.ERROR) {
            ErrorReporter.recordException(Exception(line))
        }
    }
}
