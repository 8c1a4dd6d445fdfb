/*
 * Shows a RecyclerView list of history tabs, one row per entry of historyTabDataTypeList, and
 * picks a view holder for each row from the entry's enum type. The two view models are read twice:
 * once when a row is bound, to fill it with header stats or the latest saved item, and again when
 * a button is tapped, to decide where the tap goes. The rule is the same for every tab. When no
 * item exists yet, a tap starts a new recording or entry screen. When an item exists, the tab type
 * is passed to the registered OnTabClickListener. That listener lives in one shared field, and
 * every click handler reads it at the moment of the tap.
 */
package app.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.premium.EkgHistoryViewHolder
import app.premium.BpPremiumViewHolder
import app.premium.AskChipsViewHolder
import app.ui.binding2.AskQueryChipsBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.AttrIds
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel
import com.evdabex.aliveecg.kardiav2.model.diary.HistoryTabDataType
import com.evdabex.aliveecg.kardiav2.ui.chat.viewmodel.GenericViewModel
import com.evdabex.aliveecg.kardiav2.ui.diary.WeightActivity
import com.evdabex.aliveecg.kardiav2.ui.history.HealthHistoryFragment
import com.evdabex.aliveecg.kardiav2.viewholder.history.ekg.HistoryPremiumViewModel
import com.evdabex.aliveecg.presenter.bp.BpDetailActivity
import com.evdabex.aliveecg.presenter.bp.RecordBloodPressureActivity
import com.evdabex.aliveecg.presenter.weight.WeightDetailActivity
import com.evdabex.ecg.record.ConsumerEkgActivity
import com.evdabex.ecg.record.EcgHistoryDetailActivity
import com.evdabex.ecg.record.StepUpData
import analytics.AnalyticsTracker
import com.evdabex.telekardia.utils.AppUtils
import history.DiaryViewHolder
import logging.Logger2

/**
 * Rows and their order come straight from historyTabDataTypeList. mainViewModel supplies the
 * latest EKG, BP and weight items, and historyPremiumViewModel supplies the premium header stats.
 * historyFragment is used for its activity's transition animation and is handed to the chips row
 * and the tooltip helper.
 */
class HistoryTabAdapter(
    private val historyFragment: HealthHistoryFragment,
    private val historyTabDataTypeList: List<HistoryTabDataType>,
    private val mainViewModel: MainActivityViewModel,
    private val historyPremiumViewModel: HistoryPremiumViewModel,
    private val genericViewModel: GenericViewModel
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        notifyDataSetChanged()
    }

    /**
     * Returns null until setListener has been called.
     */
    fun getListener(): OnTabClickListener? {
        return listener
    }

    /**
     * Replaces any earlier listener. Click handlers read the field only when tapped, so a listener
     * set after rows are bound still receives those taps.
     */
    fun setListener(listener: OnTabClickListener){
        this.listener = listener
    }

    /**
     * viewType is the enum ordinal produced by getItemViewType, so values()[viewType] recovers the
     * tab type. A type with ordinal n comes back as values()[n]. A number outside the enum's range
     * would throw ArrayIndexOutOfBoundsException.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val tabType = HistoryTabDataType.values()[viewType]
        when (tabType) {
            HistoryTabDataType.HISTORY_TAB_EKG_PREMIUM -> {
                val layoutId = LayoutIds2.layoutEkgPremium
                viewHolder =
                    EkgHistoryViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                            layoutId, parent,
                            false
                        )
                    )
            }
            HistoryTabDataType.HISTORY_TAB_BP_PREMIUM -> {
                val layoutId = LayoutIds2.layoutBpPremium
                viewHolder =
                    BpPremiumViewHolder(
                        LayoutInflater.from(parent.context).inflate(
                            layoutId, parent,
                            false
                        )
                    )
            }
            // Unlike the other holders, this one is built from a generated view binding and also
            // receives the fragment.
            HistoryTabDataType.HISTORY_EKG_ASK_KARDIA_CHIPS -> {
                viewHolder =
                    AskChipsViewHolder(
                        AskQueryChipsBinding.inflate(
                            LayoutInflater.from(parent.context),
                            parent, false
                        ),
                        historyFragment
                    )
            }
            else -> {
                // The remaining types use the shared diary layout: HISTORY_TAB_EKG,
                // HISTORY_TAB_BP, HISTORY_TAB_WEIGHT and any constant added to the enum later.
                val layoutId = LayoutIds2.layoutDiaryItem
                viewHolder =
                    DiaryViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(layoutId, parent, false)
                    )
            }
        }
        return viewHolder
    }

    /**
     * Using the ordinal means rows of the same tab type share one recycled holder pool.
     */
    override fun getItemViewType(position: Int): Int {
        val emrItem = historyTabDataTypeList[position]
        return emrItem.ordinal
    }

    /**
     * Binding has two steps. The first fills the holder with data chosen by tabType. The second
     * attaches click handlers chosen by holder class. Both steps run on every bind, and since a
     * view keeps only one click listener, any handler left over from an earlier position is
     * replaced.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val tabType = historyTabDataTypeList[position]

        when (tabType) {
            HistoryTabDataType.HISTORY_TAB_EKG_PREMIUM -> {
                val viewBinder = holder as EkgHistoryViewHolder
                val ekgHeaderStats = historyPremiumViewModel.ekgHeaderStats
                // When ekgHeaderStats is null, bind is not called and the holder's views are left
                // as they are.
                ekgHeaderStats?.let { EkgHistoryPremiumData ->
                    viewBinder.bind(EkgHistoryPremiumData)
                }
            }
            HistoryTabDataType.HISTORY_TAB_BP_PREMIUM -> {
                val viewBinder = holder as BpPremiumViewHolder
                val bpHeaderStats = historyPremiumViewModel.bpHeaderStats
                // Same rule as the EKG header: null bpHeaderStats means no bind call.
                bpHeaderStats?.let { BpPremiumData ->
                    viewBinder.bind(BpPremiumData)
                }
            }
            HistoryTabDataType.HISTORY_EKG_ASK_KARDIA_CHIPS -> {
                // Nothing is bound for this row at bind time. The holder got the fragment when it
                // was created.
                val viewBinder = holder as AskChipsViewHolder
            }
            HistoryTabDataType.HISTORY_TAB_EKG -> {
                val viewBinder = holder as DiaryViewHolder
                // Each diary row gets its tab type plus the latest item of that kind. The item can
                // be null; the handlers below read a null item as "no entry yet".
                viewBinder.bind(tabType, mainViewModel.getEkgItem())
            }
            HistoryTabDataType.HISTORY_TAB_BP -> {
                val viewBinder = holder as DiaryViewHolder
                viewBinder.bind(tabType, mainViewModel.getBpItem())
            }
            HistoryTabDataType.HISTORY_TAB_WEIGHT -> {
                val viewBinder = holder as DiaryViewHolder
                viewBinder.bind(tabType, mainViewModel.getWeightItem())
            }
            else -> {
            }
        }

        if (holder is EkgHistoryViewHolder){
            // Nothing happens when ekgHeaderStats is null. With stats present, a missing EKG item
            // starts a recording, and an existing one is delegated to the listener as
            // HISTORY_TAB_EKG.
            holder.itemView?.findViewById<Button?>(ResourceIds.ekgPremiumMainButton)?.setOnClickListener(object : ClickListener(){
                override fun doClick(v: View) {
                    if (historyPremiumViewModel.ekgHeaderStats != null){
                        if (mainViewModel.getEkgItem() == null){
                            val intent = Intent(holder.itemView?.context, ConsumerEkgActivity::class.java)
                    // Passes the history tab name under the pending-extra key so the recording
                    // screen can tell where it was opened from.
                    intent.putExtra(
                            ConsumerEkgActivity.pendingExtraKey,
                        AnalyticsTracker.historyTabName
                        )
                        holder?.itemView?.context?.startActivity(intent)
                        // Applies the custom enter and exit animation to the launch just made.
                        // requireActivity throws IllegalStateException if the fragment is no
                        // longer attached.
                        historyFragment.requireActivity().overridePendingTransition(AttrIds.enterAnim, AttrIds.exitAnim)
                        }else{
                            listener?.onTabClick(HistoryTabDataType.HISTORY_TAB_EKG)
                        }
                    }
                }
            })
            // The record button always opens a new recording, whether or not stats or an item
            // exist.
            holder.itemView?.findViewById<Button?>(ResourceIds.ekgPremiumRecordButton)?.setOnClickListener(object:ClickListener(){
                override fun doClick(v: View) {
                    val intent = Intent(holder.itemView?.context, ConsumerEkgActivity::class.java)
                    intent.putExtra(
                        ConsumerEkgActivity.pendingExtraKey,
                        AnalyticsTracker.historyTabName
                    )
                    holder?.itemView?.context?.startActivity(intent)
                    historyFragment.requireActivity().overridePendingTransition(AttrIds.enterAnim, AttrIds.exitAnim)
                }
            })
        }else if (holder is BpPremiumViewHolder){
            // Unlike the EKG main button, this handler does not check header stats. It checks only
            // whether a BP item exists.
            holder.itemView?.findViewById<Button?>(ResourceIds.bpPremiumMainButton)?.setOnClickListener(object : ClickListener(){
                override fun doClick(v: View) {
                    if (mainViewModel.getBpItem() == null){
                        val intent = Intent(v.context, RecordBloodPressureActivity::class.java)
                        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        v?.context?.startActivity(intent)
                    }else{
                        listener?.onTabClick(HistoryTabDataType.HISTORY_TAB_BP)
                    }
                }
            })
            // Always opens the blood pressure recording screen.
            holder.itemView?.findViewById<Button?>(ResourceIds.bpPremiumRecordButton)?.setOnClickListener(object:ClickListener(){
                override fun doClick(v: View) {
                    val intent = Intent(v.context, RecordBloodPressureActivity::class.java)
                    intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    v?.context?.startActivity(intent)
                }
            })
            // Shows the help screen through AppUtils.
            holder.itemView?.findViewById<ImageView?>(ResourceIds.bpPremiumHelpIcon)?.setOnClickListener(object:ClickListener(){
                override fun doClick(v: View) {
                    AppUtils.showHelp(v.context)
                }
            })
            holder.itemView?.findViewById<ImageView?>(ResourceIds.bpPremiumInfoIcon)?.setOnClickListener(object:ClickListener(){
                override fun doClick(v: View) {
                    // Builds a new StepUpData from the fragment on each tap and shows its tooltip
                    // anchored to the tapped icon.
                    StepUpData(historyFragment).showToolTip(v)
                }
            })
        }
        else if (holder is DiaryViewHolder){
            // A tap on the whole row opens the detail screen for the latest item of this row's
            // type. If that item is null, the tap does nothing. tabType is captured when the row
            // is bound, not looked up again at click time.
            holder.itemView?.setOnClickListener(object :
                    ClickListener() {
                override fun doClick(v: View) {
                    when (tabType) {
                        HistoryTabDataType.HISTORY_TAB_EKG -> {
                            mainViewModel.getEkgItem()?.let {
                                val intent = Intent(v.context, EcgHistoryDetailActivity::class.java)
                                // The EKG detail screen gets the ECG record uuid under "ekg_uuid".
                                // The BP and weight screens below get a client uuid under "client
                                // uuid", so each key must match the one its screen reads.
                                intent.putExtra("ekg_uuid", it.ecgRecord.uuid)
                                v?.context?.startActivity(intent)
                            }
                        }
                        HistoryTabDataType.HISTORY_TAB_BP -> {
                            mainViewModel.getBpItem()?.let {
                                val intent =
                                    Intent(v.context, BpDetailActivity::class.java)
                                intent.putExtra("client uuid", it.bpDatabaseItem.clientUuid)
                                v?.context?.startActivity(intent)
                            }
                        }
                        HistoryTabDataType.HISTORY_TAB_WEIGHT -> {
                            mainViewModel.getWeightItem()?.let {
                                val intent = Intent(v.context, WeightDetailActivity::class.java)
                                intent.putExtra("client uuid", it.weightItem.clientUuid)
                                v?.context?.startActivity(intent)
                            }
                        }
                        else -> {
                            Logger2.logger.d("Tabs are not handled")
                        }
                    }
                }
            })
            // Same rule as the premium main buttons, applied per tab type. With no item a new
            // entry is started, and with an item the tab type goes to the listener.
            holder.itemView.findViewById<Button>(ResourceIds.diaryMainButton).setOnClickListener(object:ClickListener(){
                override fun doClick(v: View) {
                    when (tabType) {
                        HistoryTabDataType.HISTORY_TAB_EKG -> {
                            if (mainViewModel.getEkgItem() == null) {
                                val intent = Intent(v.context, ConsumerEkgActivity::class.java)
                                intent.putExtra(
                                        ConsumerEkgActivity.pendingExtraKey,
                                    AnalyticsTracker.historyTabName
                                )
                                v?.context?.startActivity(intent)
                                historyFragment.requireActivity().overridePendingTransition(AttrIds.enterAnim, AttrIds.exitAnim)
                                } else {
                                listener?.onTabClick(HistoryTabDataType.HISTORY_TAB_EKG)
                                }
                            }

                        // No BP item: open the recording screen. Otherwise hand HISTORY_TAB_BP to
                        // the listener.
                        HistoryTabDataType.HISTORY_TAB_BP -> {
                            if (mainViewModel.getBpItem() == null) {
                                val intent = Intent(v.context, RecordBloodPressureActivity::class.java)
                                intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                v?.context?.startActivity(intent)

                            } else {
                                listener?.onTabClick(HistoryTabDataType.HISTORY_TAB_BP)
                            }
                        }
                        HistoryTabDataType.HISTORY_TAB_WEIGHT -> {
                            if (mainViewModel.getWeightItem() == null) {
                                // is_edit_mode false opens the weight screen for a new entry
                                // rather than for editing one.
                                val intent = Intent(v.context, WeightActivity::class.java)
                                intent.putExtra("is_edit_mode", false)
                                v?.context?.startActivity(intent)

                            } else {
                                listener?.onTabClick(HistoryTabDataType.HISTORY_TAB_WEIGHT)
                            }
                        }else -> {
                        // Reached only if a non-diary type ends up in a DiaryViewHolder.
                        // onCreateViewHolder's else branch makes that possible for any unlisted
                        // enum constant.
                        Logger2.logger.d("Other tabs are not handled")
                    }
                    }
                }
            })
            // The record button ignores existing items and always opens the new-entry screen for
            // the row's type.
            holder.itemView.findViewById<Button>(ResourceIds.diaryRecordButton).setOnClickListener(object:ClickListener(){
                override fun doClick(v: View) {
                    when (tabType) {
                        HistoryTabDataType.HISTORY_TAB_EKG -> {
                            val intent = Intent(v.context, ConsumerEkgActivity::class.java)
                            intent.putExtra(
                                    ConsumerEkgActivity.pendingExtraKey,
                                AnalyticsTracker.historyTabName
                            )
                            v?.context?.startActivity(intent)
                            // EKG is the only diary tab that applies the custom transition here;
                            // the BP and weight launches use the default animation.
                            historyFragment.requireActivity().overridePendingTransition(AttrIds.enterAnim, AttrIds.exitAnim)
                            }

                        HistoryTabDataType.HISTORY_TAB_BP -> {

                            val intent = Intent(v.context, RecordBloodPressureActivity::class.java)
                            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            v?.context?.startActivity(intent)
                        }
                        HistoryTabDataType.HISTORY_TAB_WEIGHT -> {
                                // Same new-entry launch as the main button's empty case.
                                val intent = Intent(v.context, WeightActivity::class.java)
                                intent.putExtra("is_edit_mode", false)
                                v?.context?.startActivity(intent)
                            }else -> {
                        Logger2.logger.d("Other tabs are not handled")
                    }
                    }
                }
            })
        }
    }

    override fun getItemCount(): Int {
        // Fixed by the constructor list; an empty list shows no rows.
        return historyTabDataTypeList.size
    }
    /**
     * Receives only the plain tab types HISTORY_TAB_EKG, HISTORY_TAB_BP and HISTORY_TAB_WEIGHT.
     * The premium main buttons also report the plain EKG and BP types.
     */
    interface OnTabClickListener{
        fun onTabClick(historyTabDataType: HistoryTabDataType)
    }

    /**
     * While null, every tap that would delegate to the listener is silently dropped because of the
     * safe call.
     */
    private var listener: OnTabClickListener? = null
}
