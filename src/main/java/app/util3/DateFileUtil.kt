/*
 * Parses UTC timestamps ending in Z, dropping any fractional seconds first, and formats a DateTime
 * in the default zone with a colon in its offset. It also reads a whole file into bytes, which
 * readBase64 then encodes as Base64.
 */
package app.util3

import android.util.Base64
import logging.Logger2
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Locale
import java.util.regex.Pattern
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * Helpful utilities for reading dates and files.
 */
object DateFileUtil {
    /**
     * Group 1 keeps the date and time up to whole seconds, and the fraction after the dot is
     * dropped; the dot may be followed by zero digits, and Z must end the string.
     */
    private val DATE_PATTERN = Pattern.compile("([0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2})\\.[0-9]*(Z)")
    @JvmStatic
    fun parseRfc3339(dateString: String?): DateTime? {
        // Null or empty input returns null without logging.
        if (dateString == null || dateString.isEmpty()) {
            return null
        }
        var result: DateTime? = null
        // Any parse failure is logged and yields null rather than throwing.
        try {
            val fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
            result = fmt.parseLocalDateTime(stripFractionalSeconds(dateString)).toDateTime(DateTimeZone.UTC)
        } catch (e: Exception) {
            Logger2.d("dateTimeFromRfc3339String: Error in parsing the date $dateString and error is $e")
        }
        return result
    }

    private fun stripFractionalSeconds(dateStr: String): String? {
        val matcher = DATE_PATTERN.matcher(dateStr)
        // Input without a fraction passes through unchanged, so plain ssZ strings still parse.
        if (!matcher.matches()) {
            return dateStr
        }
        val stripped = matcher.group(1)
        return if (stripped != null) {
            stripped + "Z"
        } else {
            null
        }
    }

    @Throws(IOException::class, FileNotFoundException::class)
    fun readBytes(file: File): ByteArray {
        BufferedInputStream(FileInputStream(file)).use { input ->
            val bytes = ByteArray(file.length().toInt())
            // One read call may fill less than the array; a shortfall is only logged, and the
            // unread tail stays zero.
            val actuallen = input.read(bytes)
            if (actuallen.toLong() != file.length()) {
                Logger2.warn("Read %d bytes but expected %d", *arrayOf(actuallen, file.length()))
            }
            return bytes
        }
    }

    @Throws(IOException::class, FileNotFoundException::class)
    fun readBase64(file: File): String {
        return Base64.encodeToString(readBytes(file), Base64.NO_WRAP)
    }

    fun formatWithOffset(date: DateTime): String {
        val utc = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
                .withLocale(Locale.getDefault()).withZone(DateTimeZone.getDefault()).print(date)
        // The pattern letter Z prints an offset such as +0100 after a 19-character date-time, so
        // splitting at index 22 turns it into +01:00.
        return utc.substring(0, 22) + ":" + utc.substring(22)
    }

}
