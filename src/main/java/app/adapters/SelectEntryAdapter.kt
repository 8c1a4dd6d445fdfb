/*
 * Builds the list of diary entry types a user can add for a chosen date, shows each one through
 * SelectEntryViewHolder and opens the matching screen when a row is clicked. The list is filled
 * once at construction, with the EKG row only when selectedDate is today; updateStethioEntry can
 * later insert a STETHIO row after NOTE. Medication behaves differently for basic users: its row
 * is bound with an upsell flag, and a click opens the upsell screen instead of MedicationActivity.
 * After a handled click, the optional listener is told as well.
 */
package app.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsTracker
import com.evdabex.telekardia.utils.AppUtils
import app.ui.viewholders.SelectEntryViewHolder
import app.util2.ClickListener
import app.util2.DateTimeUtil
import app.util2.UpSellNavigator
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryEntryType
import com.evdabex.aliveecg.kardiav2.model.diary.SelectEntryItem
import com.evdabex.aliveecg.kardiav2.ui.diary.ActivityEventActivity
import com.evdabex.aliveecg.kardiav2.ui.diary.BloodSugarActivity
import com.evdabex.aliveecg.kardiav2.ui.diary.CholesterolActivity
import com.evdabex.aliveecg.kardiav2.ui.diary.MedicationActivity
import com.evdabex.aliveecg.kardiav2.ui.diary.NotesActivity
import com.evdabex.aliveecg.kardiav2.ui.diary.SymptomActivity
import com.evdabex.aliveecg.kardiav2.ui.diary.WeightActivity
import com.evdabex.aliveecg.presenter.bp.RecordBloodPressureActivity
import com.evdabex.aliveecg.stethio.ui.ConnectDeviceActivity
import com.evdabex.ecg.record.ConsumerEkgActivity
import org.joda.time.DateTime

class SelectEntryAdapter(
    private val selectedDate: DateTime,
    private val listener: View.OnClickListener?
) : RecyclerView.Adapter<SelectEntryViewHolder>() {

    /**
     * Read once when the adapter is created and kept for both binding and click handling.
     */
    private val medicationUpsellEnabled = AppUtils.isBasicUser()

    /**
     * The order here is the display order, and it decides where updateStethioEntry inserts its
     * row.
     */
    private val entries =
        mutableListOf<SelectEntryItem>().apply {
            add(SelectEntryItem(DiaryEntryType.ACTIVITY))
            add(SelectEntryItem(DiaryEntryType.BP))
            add(SelectEntryItem(DiaryEntryType.BLOOD_SUGAR))
            add(SelectEntryItem(DiaryEntryType.CHOLESTEROL))
            // isEkgAvailable is declared below, but it is a getter with no backing field, so
            // calling it during this initializer reads the already-set selectedDate.
            if (isEkgAvailable) {
                add(SelectEntryItem(DiaryEntryType.EKG))
            }
            add(SelectEntryItem(DiaryEntryType.MEDICATION))
            add(SelectEntryItem(DiaryEntryType.NOTE))
            add(SelectEntryItem(DiaryEntryType.SYMPTOM))
            add(SelectEntryItem(DiaryEntryType.WEIGHT))
        }

    val isEkgAvailable: Boolean
        get() = DateTimeUtil.isToday(selectedDate)

    override fun getItemCount() = entries.size

    override fun onBindViewHolder(holder: SelectEntryViewHolder, position: Int) {
        val item = entries[position]
        // The second argument is true only for the MEDICATION row when the user is a basic user.
        holder.bindSelectEntry(item, medicationUpsellEnabled && item.type == DiaryEntryType.MEDICATION)
        holder.itemView.setOnClickListener(object : ClickListener() {
            public override fun doClick(v: View) {
                when (item.type) {
                    DiaryEntryType.ACTIVITY ->
                        v.context.startActivity(Intent(v.context, ActivityEventActivity::class.java))
                    DiaryEntryType.BP ->
                        v.context.startActivity(Intent(v.context, RecordBloodPressureActivity::class.java))
                    DiaryEntryType.EKG -> {
                        // The EKG screen receives the home label under its pending extra key.
                        val ekgIntent = Intent(v.context, ConsumerEkgActivity::class.java).apply {
                            putExtra(ConsumerEkgActivity.pendingExtraKey, AnalyticsTracker.homeLabel)
                        }
                        v.context.startActivity(ekgIntent)
                    }
                    DiaryEntryType.WEIGHT ->
                        v.context.startActivity(Intent(v.context, WeightActivity::class.java))
                    DiaryEntryType.MEDICATION -> {
                        if (medicationUpsellEnabled) {
                            UpSellNavigator.openUpSell(
                                v.context,
                                screenName = "Homescreen Upsell",
                                sourceScreen = AnalyticsTracker.diaryTabName
                            )
                        } else {
                            v.context.startActivity(Intent(v.context, MedicationActivity::class.java))
                        }
                    }
                    DiaryEntryType.NOTE ->
                        v.context.startActivity(Intent(v.context, NotesActivity::class.java))
                    DiaryEntryType.SYMPTOM ->
                        v.context.startActivity(Intent(v.context, SymptomActivity::class.java))
                    DiaryEntryType.BLOOD_SUGAR ->
                        v.context.startActivity(Intent(v.context, BloodSugarActivity::class.java))
                    DiaryEntryType.CHOLESTEROL ->
                        v.context.startActivity(Intent(v.context, CholesterolActivity::class.java))
                    DiaryEntryType.STETHIO -> {
                        v.context.startActivity(Intent(v.context, ConnectDeviceActivity::class.java))
                    }
                    else -> throw IllegalArgumentException("Invalid entry type")
                }

                // Runs after the screen has been started, and not at all if the when block throws.
                listener?.onClick(v)
            }
        })
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = SelectEntryViewHolder(
        LayoutInflater.from(parent.context).inflate(
            LayoutIds2.selectEntryItem,
            parent,
            false
        )
    )

    fun updateStethioEntry(isEntryEnabled: Boolean) {
        // A second call with true adds nothing because a STETHIO row is already present, and a
        // call with false never removes one.
        val isEntryEnabledState = entries.firstOrNull { it.type == DiaryEntryType.STETHIO } != null
        // Example: with EKG present, NOTE is at index 6, so STETHIO lands at 7, ahead of SYMPTOM;
        // without EKG, it lands at 6. If NOTE is absent, nothing is inserted.
        val insertIndex = entries.indexOfFirst { it.type == DiaryEntryType.NOTE }
        if (isEntryEnabled && !isEntryEnabledState && insertIndex != -1) {
            entries.add(insertIndex + 1, SelectEntryItem(DiaryEntryType.STETHIO))
        }
        // Runs on every call, even when the list did not change.
        notifyDataSetChanged()
    }
}
