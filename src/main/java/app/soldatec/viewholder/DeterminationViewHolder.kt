/*
 * Shows the ECG determination filter card in a RecyclerView and turns checkbox changes into filter
 * updates on the shared SoldaTecViewModel. bind stores the determination and wires the expand
 * icon. Expanding calls updateExpandedState, which calls renderDetermination, which calls
 * populateItemViews once for itemList and once for appleList. Each row's checkbox sends its list
 * index to onCompoundButtonUpdated, which updates the item, the view model's selected lists and
 * chip filters, and then starts filterEvents on a background dispatcher. The expanded state and
 * the selection state live on the determination object, so a rebind redraws from them.
 */
package app.soldatec.viewholder

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding2.CardListBinding
import app.ui.binding2.CheckableRowBinding
import app.util2.ClickListener
import analytics.DeterminationMapper
import analytics.ViewUtils
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
import com.evdabex.aliveecg.kardiav2.ui.determination.DeterminationActivity
import com.evdabex.aliveecg.kardiav2.ui.history.soldatec.SoldaTecViewModel
import com.evdabex.data.models.soldatec.CheckBoxItem
import com.evdabex.data.models.soldatec.ChipFilter
import com.evdabex.data.models.soldatec.FilterItemsType
import com.evdabex.data.models.soldatec.FilterType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeterminationViewHolder(
    private val binding: CardListBinding,
    val soldaTecViewModel: SoldaTecViewModel
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Set by bind before the other methods read it; the checkbox handler checks isInitialized and
     * does nothing until then.
     */
    private lateinit var determination: FilterType.EkgDetermination
    /**
     * Scratch holder for the appleList label text; each appleList row in populateItemViews
     * overwrites it.
     */
    private lateinit var textString: String

    /**
     * Handles one checkbox change. isAppleItem picks appleList or itemList, and the tag gives the
     * row index. The mapped text is the key for both the selected list and the chip. Chips are
     * matched by text only, so a row in either list whose mapped text equals an existing chip
     * reuses that chip, and unchecking either row removes it.
     */
    private fun onCompoundButtonUpdated(compoundButton: CompoundButton, checked: Boolean, isAppleItem: Boolean){
        if (!::determination.isInitialized) return
        // The tag holds the row index set in populateItemViews, and it must index the same list
        // that isAppleItem selects.
        val defaultDate: Int = compoundButton.tag as Int

        // when (true) works here as an if/else on isAppleItem.
        when (true){
            isAppleItem->{
                val mutatedAppleList = determination.appleList
                mutatedAppleList.get(defaultDate).isSelected = checked
                // Marked applied on any change, including an uncheck that leaves nothing selected.
                determination.isFilterApplied = true
                val apple_last_text = DeterminationMapper.getAppleDeterminationText(mutatedAppleList.get(defaultDate).textString)
                // Update selection
                if(checked ) {
                    if(!soldaTecViewModel.selectedAppleDeterminations.contains(apple_last_text))
                        soldaTecViewModel.selectedAppleDeterminations.add(apple_last_text)
                    if(soldaTecViewModel.activeChipFilters.find { it.text == apple_last_text} == null) {
                        // Inserted at index 0 so the newest chip comes first; the find check above
                        // stops a second chip with the same text.
                        soldaTecViewModel.activeChipFilters.add(0, ChipFilter(apple_last_text, FilterItemsType.EKG_DETERMINATION))
                    }
                }else{
                    if(soldaTecViewModel.selectedAppleDeterminations.contains(apple_last_text)) {
                        soldaTecViewModel.selectedAppleDeterminations.remove(apple_last_text)
                    }
                    soldaTecViewModel.activeChipFilters.find { it.text == apple_last_text }?.let { soldaTecViewModel.activeChipFilters.remove(it) }
                }
            }
            else->{
                val mutatedKardiaList = determination.itemList

                mutatedKardiaList.get(defaultDate).isSelected = checked
                determination.isFilterApplied = true
                val kardia_last_text = DeterminationMapper.getAlgorithmDeterminationText(mutatedKardiaList.get(defaultDate).textString)

                if(checked ){
                    if(!soldaTecViewModel.selectedKardiaDeterminations.contains(kardia_last_text))
                        soldaTecViewModel.selectedKardiaDeterminations.add(kardia_last_text)
                    if(soldaTecViewModel.activeChipFilters.find { it.text == kardia_last_text} == null) {
                        soldaTecViewModel.activeChipFilters.add(0, ChipFilter(kardia_last_text, FilterItemsType.EKG_DETERMINATION))
                    }
                }else{
                    if(soldaTecViewModel.selectedKardiaDeterminations.contains(kardia_last_text)) {
                        soldaTecViewModel.selectedKardiaDeterminations.remove(kardia_last_text)
                    }
                    soldaTecViewModel.activeChipFilters.find { it.text == kardia_last_text }?.let { soldaTecViewModel.activeChipFilters.remove(it) }
                }
            }

        }
        // applyingFilter is set to true before the coroutine is launched, and filterEvents runs on
        // Dispatchers.Default, so this handler returns without waiting for the filter pass.
        soldaTecViewModel.applyingFilter.setValue(true)
        CoroutineScope(Dispatchers.Default).launch {
                soldaTecViewModel.filterEvents()
        }
    }

    /**
     * Rebuilds parentView with one checkable row per item. removeAllViewsInLayout drops the rows
     * from an earlier render first, so repeated expansions don't stack duplicates. For basic users
     * the checkbox, row and label are disabled.
     */
    private fun populateItemViews(parentView: LinearLayoutCompat, itemList: List<CheckBoxItem>, isAppleItem: Boolean, isBasicUser: Boolean) {

        parentView.removeAllViewsInLayout()

        val layoutInflater = LayoutInflater.from(itemView.context)

        for ((i, item) in itemList.withIndex()) {
            // With attachToParent false, the looked-up parent only supplies layout params. When
            // ViewIds.itemRowParent is null, no parent is passed, and the row is attached later by
            // addView.
            val subItemBinding = CheckableRowBinding.inflate(layoutInflater,
                ViewIds.itemRowParent?.let { itemView.findViewById<ViewGroup>(it) }, false)

            val itemCheckBox: AppCompatCheckBox = subItemBinding.checkBox
            itemCheckBox.isEnabled = !isBasicUser
            // onCompoundButtonUpdated reads this index to find the item in itemList or appleList.
            itemCheckBox.tag = i
            // Set before the listener is attached, so a row restored as selected starts no filter
            // pass while rendering.
            itemCheckBox.isChecked = item.isSelected
            itemCheckBox.setOnCheckedChangeListener { compoundButton: CompoundButton, checked: Boolean ->
                onCompoundButtonUpdated(compoundButton, checked, isAppleItem)
            }

            // Clicking the entire row toggles the checkbox
            val linearLayout: View = subItemBinding.innerLayout
            linearLayout.isEnabled = (!isBasicUser)

            // Setting isChecked fires the checkbox listener, so a tap on the row goes through
            // onCompoundButtonUpdated just like a tap on the checkbox.
            linearLayout.setOnClickListener {
                itemCheckBox.isChecked = !itemCheckBox.isChecked
            }

            // Label

            val itemNameLabel: TextView = subItemBinding.label
            itemNameLabel.isEnabled = (!isBasicUser)

            when (true){
                isAppleItem->{
                    // use apple definition text, cut before its parenthesised part
                    val apple_text = DeterminationMapper.getAppleDeterminationText(item.textString)
                    textString = apple_text
                    // Example: text "X (Y)" with count 3 gives indexOf("(") = 2, so textString is
                    // "X " and the label is "X (3)". Text "X" with no parenthesis also ends as "X
                    // (3)" through the else branch.
                    if (apple_text.contains("(")) {
                        textString = apple_text.substring(0, apple_text.indexOf("("))
                        itemNameLabel.text = "${textString}" + "(${item.count})"
                    } else {
                        itemNameLabel.text = "${apple_text}" + " (${item.count})"
                    }
                }
                else->{
                    // use kardia definition text
                    val kardia_text = DeterminationMapper.getAlgorithmDeterminationText(item.textString)
                    itemNameLabel.text= "${kardia_text}" + " (${item.count})"
                }
            }

            // Color of the item's indicator view, faded for basic users

            val secondLine: View = subItemBinding.secondDivider
            // Each list maps item.textString to a color resource through its own
            // DeterminationMapper function.
            val lineBG = when (true){
                isAppleItem->{
                    ColorDrawable(ContextCompat.getColor(subItemBinding.root.context, DeterminationMapper.getAppleAnalysisColor(item.textString)))
                }
                else->{
                    ColorDrawable(ContextCompat.getColor(subItemBinding.root.context, DeterminationMapper.getEcgAnalysisColorByString(item.textString)))
                }
            }

            ViewUtils.setDrawableAlpha(lineBG, isBasicUser)
            secondLine.background = lineBG

            parentView.addView(subItemBinding.root)
        }
    }

    /**
     * Sets heading and container visibility from hasKardiaDeterminations and
     * hasAppleDeterminations, then builds rows only for the lists the view model reports.
     */
    private fun renderDetermination(determination: FilterType.EkgDetermination){
                // Show title row and items
                if (soldaTecViewModel.hasKardiaDeterminations && soldaTecViewModel.hasAppleDeterminations) {
                    binding.subItemContainer.visibility = if (soldaTecViewModel.hasKardiaDeterminations) View.VISIBLE else View.GONE
                    binding.appleItemContainer.visibility = if (soldaTecViewModel.hasAppleDeterminations) View.VISIBLE else View.GONE

                    binding.kardiaDeterminationText.visibility = if (soldaTecViewModel.hasKardiaDeterminations) View.VISIBLE else View.GONE
                    binding.appleDeterminationText.visibility = if (soldaTecViewModel.hasAppleDeterminations) View.VISIBLE else View.GONE
                } else {
                    // With one list or none, the headings stay hidden and only the matching
                    // container shows.
                    binding.subItemContainer.visibility = if (soldaTecViewModel.hasKardiaDeterminations) View.VISIBLE else View.GONE
                    binding.appleItemContainer.visibility = if (soldaTecViewModel.hasAppleDeterminations) View.VISIBLE else View.GONE

                    binding.kardiaDeterminationText.visibility = View.GONE
                    binding.appleDeterminationText.visibility = View.GONE
                }

                //Dont show all the items if we dont have kardia
                if (soldaTecViewModel.hasKardiaDeterminations) {
                    populateItemViews(binding.subItemContainer, determination.itemList, false, determination.isBasicUser)
                }

                //Dont show all the items if we dont have apple ones
                if (soldaTecViewModel.hasAppleDeterminations) {
                    populateItemViews(binding.appleItemContainer, determination.appleList, true, determination.isBasicUser)
                }
    }

    private fun updateExpandIcon(isExpanded: Boolean) {
        val newIconId =
            if (isExpanded) DrawableIds.iconExpanded else DrawableIds.iconCollapsed
        binding.includedBar.expandIcon.setImageResource(newIconId)
    }

    /**
     * setViewHidden runs first for all four views. When expanded, renderDetermination then
     * overrides container and heading visibility from the view model's flags, and the rows are
     * rebuilt on every expansion.
     */
    private fun updateExpandedState(isExpanded: Boolean){
        ViewUtils.setViewHidden(binding.subItemContainer, !isExpanded)
        ViewUtils.setViewHidden(binding.appleItemContainer, !isExpanded)

        ViewUtils.setViewHidden(binding.kardiaDeterminationText, !isExpanded)
        ViewUtils.setViewHidden(binding.appleDeterminationText, !isExpanded)

        // Show inner list
        if (isExpanded) {
            binding.cardViewDetermination.visibility = View.VISIBLE
            renderDetermination(determination)
        }else{
            binding.cardViewDetermination.visibility = View.GONE
        }


    }

    /**
     * Stores the item, sets the title, wires the click handlers and applies the stored expanded
     * state. onClick receives the new state after the views are updated. A tap on contentLayout
     * opens DeterminationActivity rather than toggling the card.
     */
    fun bind(determination: FilterType.EkgDetermination, onClick: (Boolean) -> Unit) {
        this.determination = determination
        // Set the title
        binding.includedBar.title.text = ViewUtils.getAppString(StringResources.determinationFilterTitle)
        binding.contentLayout.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                itemView.context.startActivity(Intent(itemView.context, DeterminationActivity::class.java))
            }

        })

        // Handle icon click
        binding.includedBar.expandIcon.setOnClickListener {
            // The toggle is stored on determination, so a later bind of the same item restores it.
            determination.isExpanded = !determination.isExpanded
            updateExpandIcon(determination.isExpanded)
            updateExpandedState(determination.isExpanded)

            onClick(determination.isExpanded)
        }

        // Set initial icon state
        updateExpandIcon(determination.isExpanded)
        updateExpandedState(determination.isExpanded)
    }
}
