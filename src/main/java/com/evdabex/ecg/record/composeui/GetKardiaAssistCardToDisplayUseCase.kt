/*
 * Picks at most one assist card to show with an ECG record, and keeps the history of how cards
 * were shown and dismissed. getAssistCardUiState runs each card's gate check in a fixed priority
 * order and maps the first match to UI state. Each gate ends in isCardCanBeDisplayed, which reads
 * the display-history list stored under KEY_KC_ASSIST_CARD_DISPLAY_DATA and applies the card's
 * DisplayRule through shouldDisplayByFrequency. That list is the shared state: handleCardAction,
 * assistCardDismissed and the ByCount branch write it through saveCardDisplayData, and every check
 * reads it again. When a card type has no history, its last-shown time comes from a user setting
 * instead, and handleCardAction posts that setting.
 */
package com.evdabex.ecg.record.composeui

import correlation.CorrelationData
import entity.CorrelationDataEntity
import common.AppInfo
import common.ByCount
import common.DisplayRule
import common.EveryDays
import common.Never
import common.PerMonth
import common.SharedPrefsManager
import assist.AssistCardMapper
import assist.AssistCardType
import assist.AssistCardUiState
import assist.CardDisplayData
import navigation.EcgOpenedFrom
import app.util2.DateTimeUtil
import android.icu.util.Calendar
import com.evdabex.ai.AlgorithmDetermination
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.UserProfile
import com.google.gson.reflect.TypeToken
import logging.Logger2
import org.joda.time.DateTime
import repository.DbRepository
import settings.UserSettingsService
import java.util.concurrent.TimeUnit

class GetKardiaAssistCardToDisplayUseCase(
    private val dbRepository: DbRepository,
    private val sharedPrefsManager: SharedPrefsManager
) {
    fun getAssistCardUiState(
        ecgRecord: EcgRecord,
        correlationData: CorrelationData?,
        correlationDataEntity: CorrelationDataEntity?,
        ecgOpenedFrom: EcgOpenedFrom
    ): AssistCardUiState? {
        // The first true check wins, so an alert card outranks every other card. Later checks run
        // only when earlier ones fail, which matters because the ADVANCE_DET_BASIC check can write
        // to the history as a side effect.
        val cardType = when {
            shouldShowKardiaAlert(
                ecgRecord,
                correlationData,
                correlationDataEntity,
                ecgOpenedFrom
            ) -> AssistCardType.ASSIST_KARDIA_ALERT

            shouldShowAdvanceDetCard(ecgRecord, ecgOpenedFrom) -> AssistCardType.ASSIST_KARDIA_ADVANCE_DET
            shouldShowAutoCrTurnedOff(ecgRecord, ecgOpenedFrom) -> AssistCardType.ASSIST_AUTO_CR_TURNED_OFF
            shouldShowAutoCrTurnedOffManually(
                ecgRecord,
                ecgOpenedFrom
            ) -> AssistCardType.ASSIST_AUTO_CR_TURNED_OFF_MANUALLY

            shouldShowKardiaCrCredits(
                ecgRecord,
                ecgOpenedFrom
            ) -> AssistCardType.ASSIST_KARDIA_CR_CREDITS

            shouldShowAdvanceDetBasicCard(
                ecgRecord,
                ecgOpenedFrom
            ) -> AssistCardType.ASSIST_KARDIA_ADVANCE_DET_BASIC

            shouldShowCrNewFeature(ecgRecord, ecgOpenedFrom) -> AssistCardType.ASSIST_CR_NEW_FEATURE
            else -> null
        }
        // Returns null when no check passes, so the caller shows no card.
        return (cardType)?.let { return AssistCardMapper.toUiState(cardType) }
    }

    fun handleCardAction(
        ecgRecord: EcgRecord,
        assistCardUIState: AssistCardUiState
    ) {
        // Marking the card first means the record is stored as viewed even if the setting post
        // below fails. markCardAsViewed logs its own errors and does not throw.
        markCardAsViewed(assistCardUIState.cardType(), ecgRecord)

        when (assistCardUIState.cardType()) {
            AssistCardType.ASSIST_KARDIA_ALERT_BASIC -> TODO()
            AssistCardType.ASSIST_KARDIA_ALERT -> {}
            AssistCardType.ASSIST_AUTO_CR_TURNED_OFF -> {}
            AssistCardType.ASSIST_AUTO_CR_TURNED_OFF_MANUALLY -> {}
            AssistCardType.ASSIST_KARDIA_CR_CREDITS -> {}
            AssistCardType.ASSIST_KARDIA_ADVANCE_DET,
            AssistCardType.ASSIST_CR_NEW_FEATURE,
            AssistCardType.ASSIST_KARDIA_ADVANCE_DET_BASIC -> {
                // Only the three card types with a setting id reach the post. blockingLast holds
                // the calling thread until the post stream ends, and a failure is logged, not
                // rethrown.
                val settingId = getSettingIdForCard(assistCardUIState.cardType())
                if (settingId != null) {
                    try {
                        UserSettingsService.getInstance().postSetting("true", settingId)
                            .blockingLast()
                    } catch (ex: Exception) {
                        Logger2.error(ex, "UserSettings post failed for settingId: $settingId")
                    }
                }
            }
        }
    }

    /**
     * Stores an entry with isDismissed and isCounted both false. isCardCanBeDisplayed finds that
     * entry later and shows the same card again when this record is reopened. A null recordId
     * throws inside the try, and the error is only logged.
     */
    private fun markCardAsViewed(cardType: AssistCardType, ecgRecord: EcgRecord) {
        try {
            saveCardDisplayData(
                CardDisplayData(
                    timestamp = System.currentTimeMillis(),
                    recordId = ecgRecord.recordId!!,
                    cardType = cardType,
                    isDismissed = false,
                    isCounted = false
                )
            )
        } catch (ex: Exception) {
            Logger2.error(ex, "updateCardAsViewed failed")
        }
    }

    fun getDisplayRule(cardType: AssistCardType): DisplayRule {
        // Every card type needs a branch because the when is exhaustive. A PerMonth limit is
        // compared with the number of non-dismissed entries from the current calendar month.
        // EveryDays is compared with whole days since the latest entry. A ByCount rule passes when
        // its counts contain this month's flagged-record count and its predicate holds for the
        // record.
        val rule = when (cardType) {
            AssistCardType.ASSIST_KARDIA_ADVANCE_DET -> PerMonth(1)
            AssistCardType.ASSIST_CR_NEW_FEATURE -> Never
            AssistCardType.ASSIST_KARDIA_ADVANCE_DET_BASIC -> {
                ByCount(3, 4) { ecgRecord ->
                    isNormalOrSinusRhythm(ecgRecord.algorithmDetermination)
                }
            }

            AssistCardType.ASSIST_KARDIA_ALERT -> PerMonth(1)
            AssistCardType.ASSIST_AUTO_CR_TURNED_OFF -> PerMonth(1)
            AssistCardType.ASSIST_AUTO_CR_TURNED_OFF_MANUALLY -> PerMonth(1)
            AssistCardType.ASSIST_KARDIA_CR_CREDITS -> EveryDays(90)
            AssistCardType.ASSIST_KARDIA_ALERT_BASIC -> TODO()
        }
        return rule
    }

    fun assistCardDismissed(ecgRecord: EcgRecord, assistCardUIState: AssistCardUiState) {
        // Only an existing entry for this record and card type is updated. If the card was never
        // marked as viewed, dismissing it stores nothing.
        val type = object : TypeToken<List<CardDisplayData>>() {}.type

        val ecgAssistCardTypes: MutableList<CardDisplayData> = sharedPrefsManager.get(
            "KEY_KC_ASSIST_CARD_DISPLAY_DATA", type
        )
        val usData = ecgAssistCardTypes.find { it ->
            it.recordId == ecgRecord.recordId && it.cardType == assistCardUIState.cardType()
        }
        if (usData != null) {
            // Because isDismissed is now true, saveCardDisplayData skips the isCounted reset and
            // only replaces this one entry.
            usData.isDismissed = true
            saveCardDisplayData(usData)
        }
    }

    private fun saveCardDisplayData(newData: CardDisplayData) {
        val type = object : TypeToken<List<CardDisplayData>>() {}.type

        val ecgAssistCardTypes: MutableList<CardDisplayData> = sharedPrefsManager.get(
            "KEY_KC_ASSIST_CARD_DISPLAY_DATA", type
        )

        // A non-dismissed save clears isCounted only on entries of the same record and card type.
        // Entries of other records keep their flag for isCardCanBeDisplayed.
        if (!newData.isDismissed) {
            val indices = ecgAssistCardTypes.withIndex()
                .filter { it.value.cardType == newData.cardType && it.value.recordId == newData.recordId }
                .map { it.index }
            indices.forEach { index ->
                ecgAssistCardTypes[index].isCounted = false
            }
        }

        // Dropping any old entry for the same record and card type keeps each pair at most once in
        // the list. The new entry goes to the end, and the whole list is written back.
        val ecgAssistCardTypesClone = ecgAssistCardTypes.filterNot { item ->
            item.recordId == newData.recordId && item.cardType == newData.cardType
        }.toMutableList()

        val updatedList = ecgAssistCardTypesClone.plus(newData)
        sharedPrefsManager.put("KEY_KC_ASSIST_CARD_DISPLAY_DATA", updatedList)
    }



    /**
     * There are two paths. A non-empty history for this card type is judged from those entries. A
     * null or empty history falls through to the last-shown time from the user setting, and when
     * that is missing the card is shown.
     */
    private fun shouldDisplayByFrequency(
        cardType: AssistCardType,
        ecgRecord: EcgRecord,
        cardDisplayDataList: List<CardDisplayData>?,
        settingId: Int?
    ): Boolean {
        val rule = getDisplayRule(cardType)

        if (!cardDisplayDataList.isNullOrEmpty()) {

            // Only the ByCount branch uses this entry. It is the dismissed entry with the newest
            // timestamp.
            val dismissedCard =
                cardDisplayDataList.filter { cardDisplayData -> cardDisplayData.isDismissed }
                    .maxByOrNull { it.timestamp }

            // Dismissed entries are left out, so they never count against PerMonth or EveryDays.
            val mutableList = mutableListOf<CardDisplayData>()
            for (cardDisplayData in cardDisplayDataList) {
                if (!cardDisplayData.isDismissed) {
                    mutableList.add(cardDisplayData)
                }
            }

            if (rule is Never) {
                return false
            }
            if (rule is PerMonth) {
                val now = Calendar.getInstance()
                // Month and year are both compared. With PerMonth(1) and one entry from this
                // month, 1 < 1 is false, so the card stays hidden. An entry from the same month of
                // last year does not count.
                val shownThisMonth = mutableList.filter { card ->
                    val displayed = Calendar.getInstance()
                    displayed.setTimeInMillis(card.timestamp)
                    displayed.get(Calendar.MONTH) == now.get(Calendar.MONTH) && displayed.get(
                        Calendar.YEAR
                    ) == now.get(Calendar.YEAR)
                }
                return shownThisMonth.size < rule.limit
            }
            if (rule is EveryDays) {
                // Keeps the newest timestamp among non-dismissed entries. If every entry was
                // dismissed, displayedAt stays null and the card is shown.
                var displayedAt: Long? = null
                for (timestamp in mutableList) {
                    val timestamp2 = timestamp.timestamp
                    if (displayedAt == null || displayedAt < timestamp2) {
                        displayedAt = timestamp2
                    }
                }
                if (displayedAt != null) {
                    val publishDate = System.currentTimeMillis() - displayedAt
                    // toDays truncates. With EveryDays(90), an entry 89.9 days old gives 89, which
                    // is below 90, so the card is hidden.
                    val daysSincePublish = TimeUnit.MILLISECONDS.toDays(publishDate)
                    return daysSincePublish >= rule.days
                }
                return true
            }
            if (rule is ByCount) {
                val userCount = countFlaggedRecords()
                val matchesCount = rule.counts.contains(userCount)
                val criteriaSatisfied = rule.predicate(ecgRecord)

                if (matchesCount) {
                    if (criteriaSatisfied) {
                        return true
                    } else {
                        // The count matches but the record fails the predicate. An isCounted entry
                        // is stored for this record so the count still registers, but
                        // isCardCanBeDisplayed will not treat it as viewed.
                        saveCardDisplayData(
                            CardDisplayData(
                                timestamp = System.currentTimeMillis(),
                                recordId = ecgRecord.recordId!!,
                                cardType = cardType,
                                isDismissed = false,
                                isCounted = true
                            )
                        )
                        return false
                    }
                }

                // Count not matched: re-show only after a recent dismissal and if criteria are fulfilled
                if (dismissedCard != null && DateTimeUtil.isInCurrentMonth(dismissedCard.timestamp) && criteriaSatisfied) {
                    return true
                }
            }
            // Reached by ByCount when the count does not match and there is no recent dismissal
            // that the record satisfies.
            return false
        }

        // This fallback path only runs when this card type has no stored history. It returns true
        // when there is no setting id or no parseable last-shown time. For example,
        // ASSIST_CR_NEW_FEATURE with an empty history and no stored time is shown once, even
        // though its rule is Never.
        val displayedAt = getLastShownMillis(settingId) ?: return true

        if (rule is Never) {
            return false
        }
        if (rule is PerMonth) {
            val now = Calendar.getInstance()
            val displayed = Calendar.getInstance()
            displayed.setTimeInMillis(displayedAt)
            // Only one timestamp is known here. So a limit other than 1 always passes, and a limit
            // of 1 passes only if that time falls in a different month or year.
            return rule.limit != 1 || displayed.get(Calendar.MONTH) != now.get(Calendar.MONTH) || displayed.get(
                Calendar.YEAR
            ) != now.get(
                Calendar.YEAR
            )
        }
        if (rule is EveryDays) {
            val publishDate = System.currentTimeMillis() - displayedAt
            val daysSincePublish = TimeUnit.MILLISECONDS.toDays(publishDate)
            return daysSincePublish >= rule.days
        }
        if (rule is ByCount) {
            val userCount = countFlaggedRecords()
            val matchesCount = rule.counts.contains(userCount)
            val criteriaSatisfied = rule.predicate(ecgRecord)

            if (matchesCount) {
                if (criteriaSatisfied) {
                    return true
                }
                // The count matches but the predicate fails. The same isCounted entry as in the
                // history path is saved, and the method then returns false.
                saveCardDisplayData(
                    CardDisplayData(
                        timestamp = System.currentTimeMillis(),
                        recordId = ecgRecord.recordId!!,
                        cardType = cardType,
                        isDismissed = false,
                        isCounted = true
                    )
                )
            }
        }

        return false
    }

    private fun shouldShowAdvanceDetBasicCard(
        ecgRecord: EcgRecord,
        ecgOpenedFrom: EcgOpenedFrom
    ): Boolean {
        if (AppInfo.isAdvanceDetBasicEnabled() == false) return false
        if (UserProfile.load().isBasicUser == false) return false
        // Fewer than three flagged records this month means no card, whatever the ByCount rule
        // says.
        if (countFlaggedRecords() < 3) return false
        val assistCard = isCardCanBeDisplayed(
            AssistCardType.ASSIST_KARDIA_ADVANCE_DET_BASIC,
            ecgRecord,
            ecgOpenedFrom,
            4
        )
        return assistCard
    }

    /**
     * Counts flagged records from the start to the end of the current month by loading every row
     * into an EcgRecord. An empty cursor gives 0.
     */
    private fun countFlaggedRecords(): Int {
        val startOfMonth = DateTimeUtil.startOfMonth(DateTime.now()).millis
        val endOfMonth = DateTimeUtil.endOfMonthsAgo(DateTime.now(), 0).millis
        val recordsCursor = dbRepository.getRecordsBetween(startOfMonth, endOfMonth)
        var count = 0
        if (recordsCursor.moveToFirst()) {
            do {
                val ecgRecord = EcgRecord()
                ecgRecord.load(recordsCursor)
                if (ecgRecord.isFlagged) {
                    count++
                }
            } while (recordsCursor.moveToNext())
        }
        recordsCursor.close()
        return count
    }

    private fun shouldShowCrNewFeature(
        ecgRecord: EcgRecord,
        ecgOpenedFrom: EcgOpenedFrom
    ): Boolean {
        // The feature must be both available and enabled. Under the Never rule, once any history
        // entry exists, the card reappears only for the record it was first shown with.
        if (!UserProfile.load().isCrFeatureAvailable()) return false

        if (!UserProfile.load().isCrFeatureEnabled()) return false

        val vis = isCardCanBeDisplayed(
            AssistCardType.ASSIST_CR_NEW_FEATURE,
            ecgRecord,
            ecgOpenedFrom,
            5
        )
        return vis
    }


    // User setting ids that record when a card was last shown
    private fun getSettingIdForCard(cardType: AssistCardType): Int? {
        return when (cardType) {
            AssistCardType.ASSIST_KARDIA_ADVANCE_DET -> 3
            AssistCardType.ASSIST_CR_NEW_FEATURE -> 5
            AssistCardType.ASSIST_KARDIA_ADVANCE_DET_BASIC -> 4
            else -> null
        }
    }


    private fun shouldShowAutoCrTurnedOffManually(
        ecgRecord: EcgRecord,
        ecgOpenedFrom: EcgOpenedFrom
    ): Boolean {

        if (!AppInfo.isAutoCrEnabled()) return false
        // Stays silent once the auto CR toggle pref is saved as true.
        if (AppPreferencesActivity.isSettingEnabled("save_auto_cr_toggle")) return false

        val consumed = AppPreferencesActivity.getDefaultPrefs().getInt("consumeAutoOverRead", 0)
        val maxCount = AppPreferencesActivity.getDefaultPrefs().getInt("maxAutoOverRead", 0)
        // Needs consumed below max, the opposite of shouldShowAutoCrTurnedOff. With both prefs
        // missing, both default to 0, so 0 >= 0 hides this card while the turned-off card can
        // still show.
        if (consumed >= maxCount) return false

        if (!AppInfo.isAutoCrEligible(
                ecgRecord.algorithmDetermination,
                ecgRecord.determinationFlags,
                ecgRecord.determinationStatus
            )
        ) return false

        return isCardCanBeDisplayed(
            AssistCardType.ASSIST_AUTO_CR_TURNED_OFF_MANUALLY,
            ecgRecord,
            ecgOpenedFrom,
            null
        )
    }

    private fun shouldShowAdvanceDetCard(
        ecgRecord: EcgRecord,
        ecgOpenedFrom: EcgOpenedFrom
    ): Boolean {

        // Users who already have advanced determination, or a trial of it, never see this card.
        if (UserProfile.load().hasAdvancedDetermination() || UserProfile.load().hasAdvancedDeterminationTrial()) {
            return false
        }

        // An exact, case-sensitive match on the analysis version. A null version also returns
        // false.
        if ("KAIv2" != ecgRecord.analysisVersion) return false

        return isCardCanBeDisplayed(
            AssistCardType.ASSIST_KARDIA_ADVANCE_DET,
            ecgRecord,
            ecgOpenedFrom,
            3
        )
    }

    private fun shouldShowAutoCrTurnedOff(
        ecgRecord: EcgRecord,
        ecgOpenedFrom: EcgOpenedFrom
    ): Boolean {
        if (!AppInfo.isAutoCrEnabled()) return false

        val consumed = AppPreferencesActivity.getDefaultPrefs().getInt("consumeAutoOverRead", 0)
        val maxCount = AppPreferencesActivity.getDefaultPrefs().getInt("maxAutoOverRead", 0)
        if (consumed < maxCount) return false

        if (!AppInfo.isAutoCrEligible(
                ecgRecord.algorithmDetermination,
                ecgRecord.determinationFlags,
                ecgRecord.determinationStatus
            )
        ) return false

        return isCardCanBeDisplayed(
            AssistCardType.ASSIST_AUTO_CR_TURNED_OFF,
            ecgRecord,
            ecgOpenedFrom,
            null
        )
    }

    private fun shouldShowKardiaCrCredits(
        ecgRecord: EcgRecord,
        ecgOpenedFrom: EcgOpenedFrom
    ): Boolean {
        // Shown only when auto CR is off, the reverse of both auto CR cards. The user also needs
        // at least one CR credit.
        if (AppInfo.isAutoCrEnabled()) return false
        if (!isUnclassifiedOrSinusVariant(ecgRecord.algorithmDetermination)) return false
        if (UserProfile.load().getCrCredits() <= 0) return false
        return isCardCanBeDisplayed(
            AssistCardType.ASSIST_KARDIA_CR_CREDITS,
            ecgRecord,
            ecgOpenedFrom,
            null
        )
    }

    private fun shouldShowKardiaAlert(
        ecgRecord: EcgRecord,
        correlationData: CorrelationData?,
        correlationDataEntity: CorrelationDataEntity?,
        ecgOpenedFrom: EcgOpenedFrom
    ): Boolean {
        // The entity is only consulted when no correlation data is available
        val hasAlert = if (correlationData != null) {
            correlationData.isAlert
        } else {
            correlationDataEntity?.isAlert == true
        }
        // An alert alone is not enough; the record must also be NORMAL or SINUS_RHYTHM.
        if (!hasAlert) return false

        val determination = ecgRecord.algorithmDetermination
        if (!isSinusRhythm(determination)) return false

        return isCardCanBeDisplayed(
            AssistCardType.ASSIST_KARDIA_ALERT,
            ecgRecord,
            ecgOpenedFrom,
            null
        )
    }

    /**
     * recordId must be non-null, or the !! below throws here. A card already viewed for this
     * record is shown again, even from ECG history. Records opened from ECG history never get a
     * new card.
     */
    private fun isCardCanBeDisplayed(
        cardType: AssistCardType,
        ecgRecord: EcgRecord,
        ecgOpenedFrom: EcgOpenedFrom,
        settingId: Int?
    ): Boolean {
        val type = object : TypeToken<List<CardDisplayData>>() {}.type
        val ecgAssistCardTypes: MutableList<CardDisplayData> = sharedPrefsManager.get(
            "KEY_KC_ASSIST_CARD_DISPLAY_DATA", type
        )
        // Dismissed entries, and isCounted entries stored by ByCount, do not count as viewed.
        val viewedCard = CardDisplayData.filterByRecordId(ecgRecord.recordId!!, ecgAssistCardTypes).firstOrNull { it ->
            it.cardType == cardType && !it.isDismissed && !it.isCounted
        }
        if (viewedCard != null) {
            return true
        }

        if (ecgOpenedFrom == EcgOpenedFrom.ECG_HISTORY) {
            return false
        }

        // The frequency check sees every entry of this card type across all records, not just this
        // record's entries.
        val pendingCard = CardDisplayData.filterByCardType(cardType, ecgAssistCardTypes)
        return shouldDisplayByFrequency(cardType, ecgRecord, pendingCard, settingId)
    }


    private fun isUnclassifiedOrSinusVariant(determination: AlgorithmDetermination): Boolean {
        return determination == AlgorithmDetermination.UNCLASSIFIED ||
                determination == AlgorithmDetermination.SINUS_RHYTHM_PACS ||
                determination == AlgorithmDetermination.SINUS_RHYTHM_PVCS ||
                determination == AlgorithmDetermination.SINUS_RHYTHM_WIDE_QRS
    }

    private fun isNormalOrSinusRhythm(algorithmDetermination: AlgorithmDetermination): Boolean {
        // Also accepts UNCLASSIFIED.
        return algorithmDetermination == AlgorithmDetermination.NORMAL ||
                algorithmDetermination == AlgorithmDetermination.SINUS_RHYTHM ||
                algorithmDetermination == AlgorithmDetermination.UNCLASSIFIED
    }

    private fun isSinusRhythm(arithDetermination: AlgorithmDetermination): Boolean {
        return arithDetermination == AlgorithmDetermination.SINUS_RHYTHM ||
                arithDetermination == AlgorithmDetermination.NORMAL
    }


    /**
     * Returns null for a null id, a missing setting, a null lastShownAt, or a value DateTime.parse
     * rejects. Each of these makes shouldDisplayByFrequency show the card.
     */
    private fun getLastShownMillis(settingId: Int?): Long? {
        if (settingId == null) return null
        val setting = UserSettingsService.getInstance().findById(settingId)
        return setting?.lastShownAt?.let {
            try {
                DateTime.parse(it).millis
            } catch (e: Exception) {
                null
            }
        }
    }

    companion object
}
