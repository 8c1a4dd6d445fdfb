/*
 * Binds a fixed list of blood pressure records to RecyclerView rows, one row per list element.
 * onCreateViewHolder inflates the row layout and wraps it in BpViewHolder, which looks up most
 * child views once. onBindViewHolder then fills those views from the record at the given position.
 * A category computed from the systolic and diastolic values sets the color bar, the label and the
 * icon, while the pulse, irregular heartbeat, note, star and source sections are shown or hidden
 * per record. The only outward callback is OnItemClickListener, fired from the irregular heartbeat
 * text.
 */
package ui.adapters

import analytics.ViewUtils2
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import format.DateFormatter
import app.util2.ClickListener
import com.evdabex.aliveecg.BloodPressureDetermination
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.data.models.BpDatabaseItem
import java.util.Locale

/**
 * {RecyclerView.Adapter} used to display blood pressure {BpDatabaseItem}s.
 */
class BpHistoryAdapter(
	private val items: List<BpDatabaseItem>,
	private val itemClickListener: OnItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Built once per adapter and reused for every row bind.
	 */
	private val dateFormatter = DateFormatter.create("MMM dd yyyy, h:mm a")

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view =
			LayoutInflater.from(parent.context).inflate(LayoutIds2.recordingBpItemTemplate, parent, false)

		return BpViewHolder(view)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val item = items[position]

		// Smart-casts holder for the rest of the method. This holds because onCreateViewHolder
		// only ever returns BpViewHolder; any other holder would throw ClassCastException here.
		holder as BpViewHolder
		holder.itemView.setOnClickListener(object : ClickListener() {
			override fun doClick(view: View) {

			}
		})
		val formatted = dateFormatter.print(item.getDateTime())
		holder.itemView.findViewById<TextView>(ResourceIds.bpItemTime).text = formatted
		val show = holder.itemView.findViewById<View>(ResourceIds.ekgInfoButton)

		// One category derived from the pair of readings drives the color bar, the label text and
		// the star icon's image below.
		val dtLabel = BloodPressureDetermination.fromValues(item.getSystolic(), item.getDiastolic())
		// set background from category
		holder.colorBar.setBackgroundResource(dtLabel.getBackgroundResId())
		// set determination text
		holder.categoryText.setText(dtLabel.getLabelResId())
		// set star icon
		holder.starIcon.setImageResource(dtLabel.getIconResId())

		// systolic/diastolic values
		holder.systolicText.text = String.format(Locale.getDefault(), "%.0f", item.getSystolic())
		// %.0f rounds to a whole number using the default locale, so 120.6 displays as 121.
		holder.diastolicText.text = String.format(Locale.getDefault(), "%.0f", item.getDiastolic())

		// EKG button visibility
		if (TextUtils.isEmpty(item.getEkgUuid())) {
			show.setVisibility(View.GONE)
		} else {
			show.setVisibility(View.VISIBLE)
			show.setOnClickListener(object : ClickListener() {
				override fun doClick(view: View) {

				}
			})
		}

		// pulse
		if (item.getPulse() > 0) {
			holder.pulseLabel.visibility = View.VISIBLE
			holder.pulseText.visibility = View.VISIBLE
			holder.pulseText.text = String.format(Locale.getDefault(), "%.0f", item.getPulse())
		} else {
			holder.pulseLabel.visibility = View.GONE
			holder.pulseText.visibility = View.GONE
		}

		if (TextUtils.isEmpty(item.getEkgUuid())) {
		}

		// Irregular heart beat handling
		if (item.getIrregularHeartbeat()) {
			holder.irregularContainer.visibility = View.VISIBLE
			holder.irregularText.visibility = View.VISIBLE
			holder.irregularText.text =
				Html.fromHtml(holder.itemView.context.getString(StringResources.irregularHeartBeatMessage))
			holder.irregularText.setOnClickListener(object : ClickListener() {
				override fun doClick(view: View) {
					itemClickListener?.onItemClick()
				}
			})
		} else {
			holder.irregularContainer.visibility = View.GONE
			holder.irregularText.visibility = View.GONE
		}

		// note
		if (TextUtils.isEmpty(item.getNote())) {
			holder.noteContainer.visibility = View.GONE
			holder.noteText.visibility = View.GONE
		} else {
			holder.noteContainer.visibility = View.VISIBLE
			holder.noteText.visibility = View.VISIBLE
			holder.noteText.text = item.getNote()
		}

		// starred flag
		if (item.isStarred()) {
			holder.starIcon.visibility = View.VISIBLE
		} else {
			holder.starIcon.visibility = View.GONE
		}

		// Reset to visible first, because only some of the branches below hide it again.
		holder.sourceText.visibility = View.VISIBLE
		// Manual recordings show a fixed label. Other records with a non-empty local name show
		// source and device model, and that text is hidden only when both are empty. With an empty
		// local name the text is hidden.
		if (item.isManualRecording()) {
			holder.sourceText.setText(StringResources.bpFromRecorder)
		} else if (item.getLocalName().length > 0) {
			val source =item.getSource()
			val deviceModel =item.getDeviceModel()
			if (source.length == 0) {
				if (deviceModel.length == 0) {
					holder.sourceText.visibility = View.GONE
				} else {
					holder.sourceText.text = holder.sourceText.context.getString(StringResources.dynamicDeviceSource, source, deviceModel)
				}
			} else {
				holder.sourceText.text = holder.sourceText.context.getString(StringResources.dynamicDeviceSource, source, deviceModel)
			}
		} else {
			holder.sourceText.visibility = View.GONE
		}

		// Applied to every row regardless of position.
		ViewUtils2.setGone(holder.divider)
	}

	override fun getItemCount(): Int {
		return items.size
	}

	/**
	 * Declared as a fun interface so callers can pass a lambda.
	 */
	fun interface OnItemClickListener {
		fun onItemClick()
	}

	/**
	 * Looks up child views once when the holder is created, so later binds reuse the references.
	 * The time text and EKG button are still looked up on each bind.
	 */
	class BpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		private val root: View
		val diastolicText: TextView
		val systolicText: TextView
		val colorBar: View
		val categoryText: TextView
		val starIcon: ImageView
		val pulseLabel: TextView
		val pulseText: TextView
		val irregularContainer: View
		val irregularText: TextView
		val noteContainer: View
		val noteText: TextView
		val sourceText: TextView
		val divider: View

		init {
			root = itemView
			diastolicText = itemView.findViewById(ResourceIds.recordingBpItemDiastolic)
			systolicText = itemView.findViewById(ResourceIds.recordingBpItemSystolic)
			colorBar = itemView.findViewById(ResourceIds.itemSignalQuality)
			categoryText = itemView.findViewById(ResourceIds.bpCategory)
			starIcon = itemView.findViewById(ResourceIds.itemStar)
			pulseLabel = itemView.findViewById(ResourceIds.bpPulseLabel)
			pulseText = itemView.findViewById(ResourceIds.bpPulseText)

			irregularContainer = itemView.findViewById(ResourceIds.irregularContainer)
			irregularText = itemView.findViewById(ResourceIds.irregularText)
			noteContainer = itemView.findViewById(ResourceIds.noteContainer)
			noteText = itemView.findViewById(ResourceIds.noteInfoButton)
			sourceText = itemView.findViewById(ResourceIds.sourceInfo)
			divider = itemView.findViewById(ResourceIds.divider)
		}
	}
}
