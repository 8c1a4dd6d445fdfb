package analytics

import android.content.Context
import com.evdabex.data.models.Tag
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * Fills a chip group with one plain, non-clickable chip per tag or text, in the order given. The
 * group is not cleared first.
 */
object ChipFactory {

    fun addTagChips(context: Context, chipGroup: ChipGroup, tags: List<Tag>) {
        addTextChips(context, chipGroup, tags.map { it.name })
    }

    fun addTextChips(context: Context, chipGroup: ChipGroup, chipTexts: List<String?>) {
        for (text in chipTexts) {
            val chip = Chip(context)
            chip.text = text
            chip.isClickable = false
            chip.isCheckable = false
            chipGroup.addView(chip)
        }
    }
}
