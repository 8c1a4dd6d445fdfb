/*
 * Builds local-time timestamps in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS with the English locale
 * and the default time zone. Each getter starts from the current Calendar, overwrites fields, and
 * formats the result with a formatter created for that call.
 */
package com.evdabex.telekardia.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateStamps {

    companion object {

        /**
         * Creating a new formatter on each call means no SimpleDateFormat is shared between
         * threads.
         */
        private fun createFormat(format: String = "yyyy-MM-dd'T'HH:mm:ss.SSS"): SimpleDateFormat {
            return SimpleDateFormat(format, Locale.ENGLISH)
        }

        /**
         * The start of the epoch (1 January 1970, 00:00:00.000 local time) as a formatted timestamp.
         */
        @JvmStatic
        val epochTimestamp: String
            get() = Calendar.getInstance().let { calendar ->
                calendar[Calendar.MONTH] = Calendar.JANUARY
                calendar[Calendar.DAY_OF_MONTH] = 1
                calendar[Calendar.YEAR] = 1970
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0
                // Formats the millisecond count directly, so the milliseconds field always prints
                // as 000.
                createFormat().format(calendar.timeInMillis)
            }

        /**
         * The end of the day (23:59:59) [numberOfDays] days from today as a formatted timestamp.
         */
        @JvmStatic
        fun getEndOfDay(numberOfDays: Int): String = Calendar.getInstance().let { calendar ->
            calendar.add(Calendar.DATE, numberOfDays)
            // numberOfDays 0 gives 23:59:59.000 today and -1 gives that time yesterday; add rolls
            // over month and year boundaries.
            calendar[Calendar.HOUR_OF_DAY] = 23
            calendar[Calendar.MINUTE] = 59
            calendar[Calendar.SECOND] = 59
            calendar[Calendar.MILLISECOND] = 0
            createFormat().format(calendar.time)
        }

    }

}
