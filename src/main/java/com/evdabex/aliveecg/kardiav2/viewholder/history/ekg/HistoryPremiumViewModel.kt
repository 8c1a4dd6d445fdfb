/*
 * Computes header statistics for the premium history screen. For blood pressure these are the
 * total count, the counts for the last 30 days and the 30 days before, and the average systolic
 * and diastolic over the recent window. For ECGs they are the same counts plus a per-determination
 * breakdown. Both loads start from init, only for non-basic profiles, and each runs in its own IO
 * coroutine that reads counts and rows through AliveDaoFacade. Results land in ekgHeaderStats and
 * bpHeaderStats, which stay null until their coroutine finishes.
 */
package com.evdabex.aliveecg.kardiav2.viewholder.history.ekg

import android.content.Context
import android.database.Cursor
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import bppremium.BpHistoryPremiumData
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.UserProfile
import com.evdabex.data.models.BpDatabaseItem
import app.database.wrapper.AliveDaoFacade
import app.premium.DeterminationData
import app.premium.EkGHistoryPremiumData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import app.util2.DateTimeUtil

class HistoryPremiumViewModel(
    private val context: Context,
    val dbRepository: AliveDaoFacade
) : ViewModel() {
    /**
     * Created and loaded on first use, which here is the check in init.
     */
    private val userProfile: UserProfile by lazy {
        val profile = UserProfile()
        profile.load2()
    }
    var ekgHeaderStats: EkGHistoryPremiumData? = null
    var bpHeaderStats: BpHistoryPremiumData? = null
    val premiumState = MutableLiveData(false)
    init {
        if (!userProfile.isBasic) {
            getEkgPremiumHeaderCount()
            getBpPremiumHeaderCount()
        }
    }

    fun getBpPremiumHeaderCount() {
        CoroutineScope(Dispatchers.IO).launch {
            val totalBpCount: Int = dbRepository.countBpRecords()
            val userStartDate: String? = dbRepository.fetchFirstBpRecordTime()
            // With no BP records the start falls back to epoch zero, so the recent window stays at
            // 29 days back.
            val userStartDateTime: DateTime = if (userStartDate == null) DateTime(0L) else DateTime(userStartDate)
            val currentDate: DateTime = DateTime.now()
            //get the dates of the last 30 days and get bp readings inbetween that range
            var pre30: DateTime = currentDate.minusDays(29)
            var pre60: DateTime = currentDate.minusDays(59)

            // check if the user has measurement within the 30 chunk, if not, start date become 1st measurement
            if (!pre30.isAfter(userStartDateTime) &&
                !((pre30.dayOfMonth() == userStartDateTime.dayOfMonth()) && (pre30.dayOfWeek() == userStartDateTime.dayOfWeek()))
            ) {
                pre30 = userStartDateTime
            }
            // just use the local time not UTC
            val startTime: String = DateTimeUtil.startOfDay(pre30).toString()
            val endTime: String = DateTimeUtil.endOfDay(currentDate).toString()
            val last30DaysCount: Int = dbRepository.countBpRecordsBetween(startTime, endTime)

            var prior30DaysEnd: DateTime = currentDate.minusDays(30)
            var prior30DaysStart: DateTime = pre60
            val localStart: String = DateTimeUtil.startOfDay(prior30DaysStart).toString()
            val localEnd: String = DateTimeUtil.endOfDay(prior30DaysEnd).toString()
            // Rows are read for the same recent window used for last30DaysCount, so the averages
            // cover exactly those readings.
            val bpCursor: Cursor = dbRepository.queryBpRecordsBetweenCursor(startTime, endTime)
            val prior30DaysCount: Int = dbRepository.countBpRecordsBetween(localStart, localEnd)
            var bpRangeSys = 0.0f
            var bpRangeDia = 0.0f
            val gson = AliveECGApp.createGson()
            // The sums stay 0 when no rows come back. Division only happens after at least one row
            // has been read, so count is not zero there. Example: systolic readings of 120, 130
            // and 125 average to 125.
            if (bpCursor.moveToFirst()) {
                do {
                    val json: String = bpCursor.getString(bpCursor.getColumnIndexOrThrow("json_data"))
                    val bpTemp: BpDatabaseItem =
                        gson.fromJson<BpDatabaseItem>(json, BpDatabaseItem::class.java)
                    Log.i("UUDI", bpTemp.clientUuid)
                    bpRangeSys += bpTemp.systolic
                    bpRangeDia += bpTemp.diastolic
                } while (bpCursor.moveToNext())
                bpRangeSys /= bpCursor.count
                bpRangeDia /= bpCursor.count
            }
            bpHeaderStats = BpHistoryPremiumData()
            bpHeaderStats?.totalBpCount = totalBpCount
            bpHeaderStats?.bpCount30Day = last30DaysCount
            bpHeaderStats?.bpCountPrior30Day = prior30DaysCount
            bpHeaderStats?.currentDateTime = currentDate
            bpHeaderStats?.pre30DayDateTime = pre30
            // toInt truncates, so an average of 124.7 is stored as 124.
            bpHeaderStats?.averageSystolic = bpRangeSys.toInt()
            bpHeaderStats?.averageDiastolic = bpRangeDia.toInt()
        }
    }

    fun getEkgPremiumHeaderCount() {
        CoroutineScope(Dispatchers.IO).launch {
            val totalEcgCount: Int = dbRepository.countVisibleEcgs()
            val userStartDate: Long? = dbRepository.fetchFirstRecordingTime()
            var userStartDateTime: DateTime = DateTime(userStartDate)
            //get the dates 30 days ago and get ekgs inbetween that range
            val currentDateTime = DateTime.now()
            val pre30: DateTime = currentDateTime.minusDays(30)
            val pre60: DateTime = currentDateTime.minusDays(60)

            // check if the user has measurement within the 30 chunk, if not, start date become 1st measurement
            if (pre30.isAfter(userStartDateTime) ||
                ((pre30.dayOfMonth() == userStartDateTime.dayOfMonth()) && (pre30.dayOfWeek() == userStartDateTime.dayOfWeek()))
            ) {
                userStartDateTime = pre30
            }
            // The bounds are UTC milliseconds built by DateTimeUtil around the chosen start and
            // the current time.
            val startTimeUtc: Long =
                DateTimeUtil.startOfYesterdayUtc(userStartDateTime).millis
            val endTimeUtc: Long =
                DateTimeUtil.endOfTomorrowUtc(currentDateTime).millis
            val last30DaysCount: Int = dbRepository.countEcgsInRange(startTimeUtc, endTimeUtc)
            // The prior window runs from pre60 to pre30, that is, from 60 to 30 days back.
            val prior30DaysStartUtc: Long =
                DateTimeUtil.startOfYesterdayUtc(pre60).millis
            val prior30DaysEndUtc: Long =
                DateTimeUtil.endOfTomorrowUtc(pre30).millis
            val prior30DaysCount: Int =
                dbRepository.countEcgsInRange(prior30DaysStartUtc, prior30DaysEndUtc)
            // The breakdown's remainder uses last30DaysCount, so that count must be computed
            // first.
            val ekgList: List<DeterminationData> =
                fetchEkgList(startTimeUtc, endTimeUtc, last30DaysCount)
            ekgHeaderStats = EkGHistoryPremiumData()
            ekgHeaderStats?.totalEKGCount = totalEcgCount
            ekgHeaderStats?.ekgCount30Day = last30DaysCount
            ekgHeaderStats?.ekgCountPrior30Day = prior30DaysCount
            ekgHeaderStats?.currentDateTime = currentDateTime
            ekgHeaderStats?.pre30DayDateTime = userStartDateTime
            ekgHeaderStats?.premiumDeterminationBreakDown = ekgList
        }
    }

    /**
     * Returns the summaries unchanged when there are three or fewer. Otherwise the last summary is
     * dropped and replaced by an R.string.Di entry whose count is ekgCountPrev30Days minus the
     * counts that were kept. Example: counts of 4, 3, 2, 1 and 1 with 15 ECGs keep 4, 3, 2 and 1
     * (sum 10) and add a Di entry of 5.
     */
    private fun fetchEkgList(prev30Day: Long, currentDate: Long, ekgCountPrev30Days: Int): List<DeterminationData> {
        var deterPremiumList: MutableList<DeterminationData> = mutableListOf()

        val summary = dbRepository.queryEventSummaries(prev30Day, currentDate).toMutableList()
        if (summary.size > 3) {
            //remove last element
            summary.removeAt(summary.size - 1)
            deterPremiumList.addAll(summary)

            //add last element as DI
            var totalEvents = 0
            for (item_ in deterPremiumList) {
                totalEvents += item_.determinationCount
            }

            val deterName = context.getString(R.string.Di)
            val deterCount = ekgCountPrev30Days - totalEvents
            val determinationItem = DeterminationData(deterName, deterCount)
            deterPremiumList.add(determinationItem)
        } else {
            deterPremiumList = summary
        }
        return deterPremiumList
    }
}
