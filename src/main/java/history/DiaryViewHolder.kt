/*
 * Binds one history summary card in a RecyclerView as an EKG, blood pressure or weight card,
 * chosen by the tab type passed to bind. bind is the only public entry point. It first switches
 * the card between its result layout (showResultViews) and its empty layout (showEmptyViews). It
 * then sets the tab's title, icon and button texts, and finally passes the matching diary item
 * subtype to bindEkgItem, bindBpItem or bindWeightItem to fill in the values. The two show methods
 * reset visibility on each bind instead of relying on layout defaults, because the same holder is
 * reused for other items. The weight tab sets its button text through setWeightButtonText, which
 * also restyles the button for non-basic profiles.
 */
package history

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.util2.DateTimeUtil
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BloodPressureDetermination
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.IdResources
import com.evdabex.aliveecg.ResourceIds
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.model.diary.BPDiaryItem
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryItem
import com.evdabex.aliveecg.kardiav2.model.diary.EKGDiaryItem
import com.evdabex.aliveecg.kardiav2.model.diary.HistoryTabDataType
import com.evdabex.aliveecg.kardiav2.model.diary.WeightDiaryItem
import logging.Logger2

class DiaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Last non-null tab type given to bind; bind writes it before branching and reads it only
     * within the same call.
     */
    private var tabType: HistoryTabDataType? = null
    /**
     * Fills the BP card: the option line gets the determination's display name, the value line
     * gets the pulse, the separate BP line gets the systolic/diastolic string, and the date line
     * gets the formatted record time. Expects bind to have made the BP line visible first.
     */
    private fun bindBpItem(bpDiaryItem: BPDiaryItem) {
        val bpDetermination: BloodPressureDetermination = bpDiaryItem.getBPDetermination()
        val historyBPResultOptionsTextView: TextView =
            itemView.findViewById(ResourceIds.historyOptionText)
        // This replaces the BP option title that bind wrote to the same view just before calling
        // here.
        historyBPResultOptionsTextView.text = bpDetermination.getDisplayName()
        val historyBPResultHRTextView: TextView =
            itemView.findViewById(ResourceIds.historyResultValueText)
        historyBPResultHRTextView.text = bpDiaryItem.getPulseString()
        val historyBPResultBPTextView: TextView =
            itemView.findViewById(ResourceIds.historyBpResultText)
        historyBPResultBPTextView.text = bpDiaryItem.getSysAndDiaString()
        val historyBPResultDateTimeTextView: TextView =
            itemView.findViewById(ResourceIds.historyDateText)
        historyBPResultDateTimeTextView.text =
            DateTimeUtil.formatDateAtTime(bpDiaryItem.getRecordedAt())
    }

    private fun bindEkgItem(ekgDiaryItem: EKGDiaryItem) {
        val ekgOptionsView: TextView =
            itemView.findViewById(ResourceIds.historyOptionText)
        // Overwrites the EKG option title written by bind with this record's determination.
        ekgOptionsView.setText(ekgDiaryItem.getDetermination())
        val heartRateTextView: TextView =
            itemView.findViewById(ResourceIds.historyResultValueText)
        heartRateTextView.text = ekgDiaryItem.getHeartRateString()
        val ekgDateTextView: TextView =
            itemView.findViewById(ResourceIds.historyDateText)
        ekgDateTextView.text = DateTimeUtil.formatDateAtTime(ekgDiaryItem.getRecordedAt())


        // Badge choice has a precedence. A HealthKit record shows only the ekgV0 badge, even if
        // its algorithm names KAIv2. Otherwise any algorithm string containing the substring KAIv2
        // shows the kaiV2 badge. Anything else, including a null algorithm, hides both. Each
        // branch sets both badges because a recycled holder may still show the previous item's
        // badge.
        if (ekgDiaryItem.getEcgRecord().isHealthKit) {
            itemView.findViewById<View>(ResourceIds.ekgV0Badge).visibility =
                View.VISIBLE
            itemView.findViewById<View>(ResourceIds.kaiV2Badge).visibility =
                View.GONE
        } else if (ekgDiaryItem.getEcgRecord()
                .getAlgorithm() != null && ekgDiaryItem.getEcgRecord().getAlgorithm()
                .contains("KAIv2")
        ) {
            itemView.findViewById<View>(ResourceIds.kaiV2Badge).visibility =
                View.VISIBLE
            itemView.findViewById<View>(ResourceIds.ekgV0Badge).visibility =
                View.GONE
        } else {
            itemView.findViewById<View>(ResourceIds.ekgV0Badge).visibility =
                View.GONE
            itemView.findViewById<View>(ResourceIds.kaiV2Badge).visibility =
                View.GONE
        }
    }


    private fun bindWeightItem(weightDiaryItem: WeightDiaryItem) {

        val weightString: String
        // The unit follows the app-wide metric preference at bind time. The value is rounded to
        // one decimal using the profile's default locale, so 72.46 kg becomes "72.5" followed by
        // the kg unit string, and that locale also picks the decimal separator.
        weightString = if (AppPreferencesActivity.isMetricUnits()) {
            String.format(
                UserProfile.defaultLocale, "%.1f %s",
                weightDiaryItem.getWeightItem().weightKg,
                AliveECGApp.getAppContext().getString(StringResources.unitKg)
            )
        } else {
            String.format(
                UserProfile.defaultLocale, "%.1f %s",
                weightDiaryItem.getWeightItem().weightLb,
                AliveECGApp.getAppContext().getString(StringResources.unitLb)
            )
        }
        val historyWeightTextView: TextView =
            itemView.findViewById(ResourceIds.historyResultValueText)
        historyWeightTextView.text = weightString
        val historyWeightDateTextView: TextView =
            itemView.findViewById(ResourceIds.historyDateText)
        historyWeightDateTextView.text =
            DateTimeUtil.formatDateAtTime(weightDiaryItem.getRecordedAt())
        val historyWeightRankTextView: TextView =
            itemView.findViewById(ResourceIds.historyOptionText)
        // The BMI category text, resolved with app-level resources, replaces the weight option
        // title that bind set just before.
        historyWeightRankTextView.setText(weightDiaryItem.getWeightItem()
            .getBmiCategory(AliveECGApp.getAppContext().getResources()))
    }

    /**
     * Sets the create button's text. For non-basic profiles only, it also sets the button's
     * height, background and tint. A layout without the button is skipped without error.
     */
    private fun setWeightButtonText(weightButtonText: String) {
        val button = itemView.findViewById<Button>(
            ResourceIds.createNewButton
        )
        if (button != null) {
            button.text = weightButtonText
            val isBasic: Boolean = UserProfile.load().isBasic()
            // Basic profiles keep whatever styling the layout or an earlier bind left on the
            // button; only the text changes for them.
            if (!isBasic) {
                button.layoutParams.height =
                    itemView.getContext().getResources()
                        .getDimensionPixelSize(IdResources.buttonHeight)
                button.background = itemView.getContext()
                    .getDrawable(DrawableResources.buttonBackground)
                ViewCompat.setBackgroundTintList(
                    button, ColorStateList.valueOf(
                        ContextCompat.getColor(
                            itemView.getContext(),
                            StringIds.buttonTint
                        )
                    )
                )
                // Needed because the height was changed on the existing layout params object,
                // which the view does not pick up on its own.
                button.requestLayout()
            }
        }
    }

    /**
     * Result layout. The BP line is hidden here and only the BP branch of bind shows it again.
     * Badges are not touched here; bindEkgItem sets them.
     */
    private fun showResultViews() {
        itemView.findViewById<View>(ResourceIds.diaryEmptyMessage)
            .setVisibility(View.GONE)
        itemView.findViewById<View>(ResourceIds.historyOptionText)
            .setVisibility(View.VISIBLE)
        itemView.findViewById<View>(ResourceIds.historyBpResultText)
            .setVisibility(View.GONE)
        itemView.findViewById<View>(ResourceIds.historyResultValueText)
            .setVisibility(View.VISIBLE)
        itemView.findViewById<View>(ResourceIds.historyDateText)
            .setVisibility(View.VISIBLE)
        itemView.findViewById<View>(ResourceIds.historyResultExtra)
            .setVisibility(View.VISIBLE)
        val button = itemView.findViewById<Button>(ResourceIds.viewAllButton)
        button.visibility = View.VISIBLE
    }

    /**
     * Empty layout: hides the value views, both EKG badges and the view-all button, leaving the
     * empty message, title, icon and create button for bind to fill in.
     */
    private fun showEmptyViews() {
        itemView.findViewById<View>(ResourceIds.diaryEmptyMessage)
            .setVisibility(View.VISIBLE)
        itemView.findViewById<View>(ResourceIds.historyOptionText)
            .setVisibility(View.GONE)
        itemView.findViewById<View>(ResourceIds.historyBpResultText)
            .setVisibility(View.GONE)
        itemView.findViewById<View>(ResourceIds.historyResultValueText)
            .setVisibility(View.GONE)
        itemView.findViewById<View>(ResourceIds.historyDateText)
            .setVisibility(View.GONE)
        itemView.findViewById<View>(ResourceIds.historyResultExtra)
            .setVisibility(View.GONE)
        itemView.findViewById<View>(ResourceIds.ekgV0Badge).visibility = View.GONE
        itemView.findViewById<View>(ResourceIds.kaiV2Badge).visibility = View.GONE
        val button = itemView.findViewById<Button>(ResourceIds.viewAllButton)
        button.visibility = View.GONE
    }

    /**
     * Called with the tab type and either the latest diary item for that tab or null when the tab
     * has no entries. Order inside each branch matters: visibility is reset first, then the shared
     * title, button and icon texts are set, and the item-specific bind runs last so its values
     * replace the titles set here.
     */
    fun bind(
        historyTabMemberData: HistoryTabDataType?,
        diaryItem: DiaryItem?
    ) {
        // Without a tab type nothing changes, so the card keeps whatever a previous bind left on
        // it.
        if (null == historyTabMemberData) {
            return
        }
        tabType = historyTabMemberData
        if (null != diaryItem) {
            showResultViews()
            // Each branch needs both the tab type and the matching item subtype. If they disagree,
            // no branch runs and the card shows the result layout with texts left over from the
            // previous bind.
            if (tabType === HistoryTabDataType.HISTORY_TAB_EKG && diaryItem is EKGDiaryItem) {
                val historyTypeTextView: TextView =
                    itemView.findViewById(ResourceIds.historyTypeText)
                historyTypeTextView.text =
                    itemView.getContext().getString(StringResources.ekgTitle)
                val createNewButton = itemView.findViewById<Button>(
                    ResourceIds.createNewButton
                )
                // EKG and BP set the button text directly, so their buttons keep the layout's
                // styling.
                createNewButton.text =
                    itemView.getContext().getString(StringResources.ekgCreateNew)
                val viewAllButton = itemView.findViewById<Button>(
                    ResourceIds.viewAllButton
                )
                viewAllButton.text = itemView.getContext().getString(StringResources.ekgViewAll)
                val iconImageView: ImageView =
                    itemView.findViewById(ResourceIds.historyIcon)
                iconImageView.setImageResource(DrawableResources.ekgIcon)
                val historyOptionTitleTextView: TextView =
                    itemView.findViewById(ResourceIds.historyOptionText)
                historyOptionTitleTextView.text =
                    itemView.getContext().getString(StringResources.ekgOptionTitle)
                bindEkgItem(diaryItem)
            } else if (tabType === HistoryTabDataType.HISTORY_TAB_BP && diaryItem is BPDiaryItem) {
                val historyTypeTextView: TextView =
                    itemView.findViewById(ResourceIds.historyTypeText)
                historyTypeTextView.text =
                    itemView.getContext().getString(StringResources.bpTitle)
                val createNewButton = itemView.findViewById<Button>(
                    ResourceIds.createNewButton
                )
                createNewButton.text =
                    itemView.getContext().getString(StringResources.bpCreateNew)
                val viewAllButton = itemView.findViewById<Button>(
                    ResourceIds.viewAllButton
                )
                viewAllButton.text = itemView.getContext().getString(StringResources.bpViewAll)
                val iconImageView: ImageView =
                    itemView.findViewById(ResourceIds.historyIcon)
                iconImageView.setImageResource(DrawableResources.bpIcon)
                val historyOptionTitleTextView: TextView =
                    itemView.findViewById(ResourceIds.historyOptionText)
                historyOptionTitleTextView.text =
                    itemView.getContext().getString(StringResources.bpOptionTitle)
                // Only the BP card uses this extra line, which showResultViews has just hidden.
                val historyBPResultBPTextView: TextView =
                    itemView.findViewById(ResourceIds.historyBpResultText)
                historyBPResultBPTextView.visibility = View.VISIBLE
                bindBpItem(diaryItem)
            } else if (tabType === HistoryTabDataType.HISTORY_TAB_WEIGHT && diaryItem is WeightDiaryItem) {
                val historyTypeTextView: TextView =
                    itemView.findViewById(ResourceIds.historyTypeText)
                historyTypeTextView.text =
                    itemView.getContext().getString(StringResources.weightTitle)
                val createNewButton = itemView.findViewById<Button>(
                    ResourceIds.createNewButton
                )
                createNewButton.text =
                    itemView.getContext().getString(StringResources.weightCreateNew)
                val viewAllButton = itemView.findViewById<Button>(
                    ResourceIds.viewAllButton
                )
                viewAllButton.text = itemView.getContext().getString(StringResources.weightViewAll)
                val iconImageView: ImageView =
                    itemView.findViewById(ResourceIds.historyIcon)
                iconImageView.setImageResource(DrawableResources.weightIcon)
                val historyOptionTitleTextView: TextView =
                    itemView.findViewById(ResourceIds.historyOptionText)
                historyOptionTitleTextView.text =
                    itemView.getContext().getString(StringResources.weightOptionTitle)

                // The weight card has no extra result line, so this view, made visible by
                // showResultViews, is hidden again.
                itemView.findViewById<View>(ResourceIds.historyResultExtra)
                    .setVisibility(View.GONE)
                // Goes through setWeightButtonText instead of setting the text directly, so
                // non-basic profiles also get the restyled button. A null context leaves the
                // button untouched.
                val buttonTitle = itemView.context?.getString(StringResources.weightCreateNew)
                if (buttonTitle != null) {
                    setWeightButtonText(buttonTitle)
                }
                bindWeightItem(diaryItem)
            }
        } else {
            showEmptyViews()
            // Empty state per tab: sets the message, title and icon. The create button carries the
            // tab's view-all string rather than its create-new string.
            when (tabType) {
                HistoryTabDataType.HISTORY_TAB_EKG -> {
                    val diaryEmptyMessageTextView: TextView =
                        itemView.findViewById(
                            ResourceIds.diaryEmptyMessage
                        )
                    diaryEmptyMessageTextView.text =
                        itemView.getContext().getString(StringResources.ekgEmptyMessage)
                    val historyTypeTextView: TextView =
                        itemView.findViewById(ResourceIds.historyTypeText)
                    historyTypeTextView.text =
                        itemView.getContext().getString(StringResources.ekgTitle)
                    val createNewButton =
                        itemView.findViewById<Button>(ResourceIds.createNewButton)
                    createNewButton.text =
                        itemView.getContext().getString(StringResources.ekgViewAll)
                    val iconImageView: ImageView =
                        itemView.findViewById(ResourceIds.historyIcon)
                    iconImageView.setImageResource(DrawableResources.ekgIcon)
                }

                HistoryTabDataType.HISTORY_TAB_BP -> {
                    val diaryEmptyMessageTextView: TextView =
                        itemView.findViewById(ResourceIds.diaryEmptyMessage)
                    diaryEmptyMessageTextView.text =
                        itemView.getContext().getString(StringResources.bpEmptyMessage)
                    val historyTypeTextView: TextView =
                        itemView.findViewById(ResourceIds.historyTypeText)
                    historyTypeTextView.text =
                        itemView.getContext().getString(StringResources.bpTitle)
                    val createNewButton =
                        itemView.findViewById<Button>(ResourceIds.createNewButton)
                    createNewButton.text =
                        itemView.getContext().getString(StringResources.bpViewAll)
                    val iconImageView: ImageView =
                        itemView.findViewById(ResourceIds.historyIcon)
                    iconImageView.setImageResource(DrawableResources.bpIcon)
                }

                HistoryTabDataType.HISTORY_TAB_WEIGHT -> {
                    val diaryEmptyMessageTextView: TextView =
                        itemView.findViewById(ResourceIds.diaryEmptyMessage)
                    diaryEmptyMessageTextView.text =
                        itemView.getContext().getString(StringResources.weightEmptyMessage)
                    val historyTypeTextView: TextView =
                        itemView.findViewById(ResourceIds.historyTypeText)
                    historyTypeTextView.text =
                        itemView.getContext().getString(StringResources.weightTitle)
                    // As in the result path, the weight button text goes through
                    // setWeightButtonText so the same styling applies.
                    val createNewButtonTitle =
                        itemView.context?.getString(StringResources.weightViewAll)
                    if (createNewButtonTitle != null) {
                        setWeightButtonText(createNewButtonTitle)
                    }
                    val iconImageView: ImageView =
                        itemView.findViewById(ResourceIds.historyIcon)
                    iconImageView.setImageResource(DrawableResources.weightIcon)
                }

                else -> Logger2.d("Other cases are not handled")
            }
        }
    }
}
