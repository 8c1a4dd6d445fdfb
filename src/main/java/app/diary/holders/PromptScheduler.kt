package app.diary.holders

import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.UserProfile
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

open class PromptScheduler {
    private val monthsPerQuarter: Int
        get() = 3

    /**
     * This maps monthValue 1..12 to 0..3: months 1–3 give 0, 4–6 give 1, 7–9 give 2 and 10–12 give
     * 3.
     */
    private fun quarterOf(month: Int): Int {
        val q = month / monthsPerQuarter
        return if (month % monthsPerQuarter == 0) q - 1 else q
    }

    /**
     * Every true result except the 30-day check records the current time and clears the
     * generate-report flag.
     */
    private fun markPromptShown() {
        AppPreferencesActivity.setLastGenerateReportCardShownTime(System.currentTimeMillis())
        AppPreferencesActivity.setGenerateReportCard(false)
    }

    /**
     * Returns if we should show a prompt: never for basic accounts, always when never shown or when
     * the year or quarter changed since the last prompt, otherwise depending on the days since then.
     */
    protected fun shouldShowPrompt(): Boolean {
        if (UserProfile.load().isBasic()) {
            return false
        }
        val promptTimeStamp = AppPreferencesActivity.getLastGenerateReportCardShownTime()

        //never shown
        if (promptTimeStamp == 0L) {
            markPromptShown()
            return true
        }

        val lastShownDatetime = Instant.ofEpochMilli(promptTimeStamp)
            .atZone(ZoneId.systemDefault())
        val now = ZonedDateTime.now()

        // The year is checked first because quarterOf ignores the year; without this, March of two
        // different years would compare as equal.
        val yearChanged = now.year != lastShownDatetime.year
        if (yearChanged) {
            markPromptShown()
            return true
        }

        //only show a prompt once per quarter (3 months)
        val lastPromptQuarter: Int =
            quarterOf(
                lastShownDatetime.monthValue
            )
        val currentQuarter =
            quarterOf(now.monthValue)
        val quarterChanged = lastPromptQuarter != currentQuarter
        if (quarterChanged) {
            markPromptShown()
            return true
        }

        // While the generate-report flag is set, the prompt stays hidden until the quarter or year
        // changes.
        if (AppPreferencesActivity.isGenerateReportCard()) {
            return false
        }

        // This counts whole days in the system zone, returns true within 30 days and does not
        // update the stored time.
        return ChronoUnit.DAYS.between(
            lastShownDatetime,
            now
        ) < 30
    }

    companion object
}
