/*
 * Renders tag lists in a RecyclerView, where each adapter item carries a list of Tag objects and
 * an item type that picks the view holder. Each tag becomes a CheckBoxRowBinding row inflated into
 * the item's tag container. Tapping a row toggles Tag.isSelected in place and keeps
 * TagsViewModel.chipNames and tagsByName in step, then raises tagListChanged and dirty. Both
 * holders read searchStatus only at bind time, so a change in search state shows only after a
 * rebind. A delete only flags the tag, and the flagged tag is left out on the next bind.
 */
package com.evdabex.ecg.tagsandnotes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evdabex.aliveecg.R
import com.evdabex.data.models.Tag
import com.evdabex.data.models.tagsandnotes.TagItemType
import com.evdabex.data.models.tagsandnotes.TagsAdapterData
import app.ui.binding2.CheckBoxRowBinding
import databinding.TagListBinding
import logging.Logger2
import app.util2.DateTimeUtil

/**
 * The view model is shared by every holder and click listener, and the Tag objects in
 * tagAdapterDataList are mutated in place by selection and deletion.
 */
class TagsAdapter(var tagAdapterDataList: List<TagsAdapterData>, private val tagsViewModel: TagsViewModel)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only swaps the list reference and makes no notify call, so rows change only when the
     * RecyclerView rebinds for some other reason.
     */
    fun setData(tagAdapterDataList: List<TagsAdapterData>) {
        this.tagAdapterDataList = tagAdapterDataList
    }

    fun getData(): List<TagsAdapterData> {
        return this.tagAdapterDataList
    }

    override fun getItemCount(): Int {
        return tagAdapterDataList.size
    }

    /**
     * Asks the view model to delete the tag, which only happens if the tag is not in use. On a
     * true result, the tag is flagged rather than removed from any list, and saving is set to
     * true; the row stays on screen until the next bind filters it out.
     */
    private fun deleteTag(tag: Tag) {
        tagsViewModel.deleteTagIfNotInUse(tag) { result ->
            if (result) {
                tag.isDeleted = true
                tagsViewModel.saving.value = true
            }
        }
    }

    /**
     * Both branches inflate the same TagListBinding layout; only the holder type differs. The
     * RECENT_ADDED ordinal gets the recent-tags holder, and every other ordinal gets
     * TagViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (TagItemType.RECENT_ADDED.ordinal == viewType) {
            val binding = TagListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            RecentTagViewHolder(binding)
        } else {
            val binding = TagListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            TagViewHolder(binding)
        }
    }

    /**
     * Returns the enum ordinal, which onCreateViewHolder compares against
     * TagItemType.RECENT_ADDED.ordinal to pick the holder.
     */
    override fun getItemViewType(position: Int): Int {
        return tagAdapterDataList[position].itemType.ordinal
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is RecentTagViewHolder -> {
                // Deleted tags are dropped here on every bind, which is how a successful deleteTag
                // eventually removes a row.
                val filteredTagList = tagAdapterDataList[position].tagList.filter { tag -> !tag.isDeleted }
                viewHolder.bind(filteredTagList, tagsViewModel)
            }
            is TagViewHolder -> {
                val filteredTagList = tagAdapterDataList[position].tagList.filter { tag -> !tag.isDeleted }
                viewHolder.bind(filteredTagList, tagsViewModel)
            }
        }
    }

    /**
     * Builds one header plus one row per tag. While searching it lists every tag it is given;
     * while idle it leaves out tags whose names are already in recentTags.
     */
    inner class TagViewHolder(private val binding: TagListBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(tagList: List<Tag>, tagsViewModel: TagsViewModel) {
            binding.headerLabel.apply {
                visibility = View.VISIBLE
                // The header text depends only on whether searchStatus is IDLE; any other status
                // uses the searching title.
                text = if (tagsViewModel.searchStatus.value == TagsViewModel.UserSearchStatus.IDLE) {
                    itemView.context.getString(R.string.tags_title_idle)
                } else {
                    itemView.context.getString(R.string.tags_title_searching)
                }
            }

            binding.tagContainer.apply {
                // Old rows are cleared before re-adding, so rebinding a recycled holder does not
                // stack duplicate rows.
                removeAllViewsInLayout()
                val inflater = LayoutInflater.from(itemView.context)
                tagList.forEach { tag ->
                    // While idle, tags that are already among the recent tags are skipped
                    if (tagsViewModel.searchStatus.value == TagsViewModel.UserSearchStatus.IDLE
                        && (tagsViewModel.searchStatus.value != TagsViewModel.UserSearchStatus.IDLE
                            || tagsViewModel.recentTags.any { it.name == tag.name })
                    ) {
                        Logger2.instance.i("Tag matched with recent tags $tag")
                    } else {
                        val tagRowBinding = CheckBoxRowBinding.inflate(
                            inflater,
                            this@apply,
                            false
                        )
                        val lp =
                            LinearLayoutCompat.LayoutParams(
                                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                            )
                        // getDimension returns pixels as a float, and toInt truncates it, so a
                        // spacing of 10.5px becomes a 10px bottom margin.
                        lp.bottomMargin =
                            itemView.context.resources.getDimension(R.dimen.tag_row_spacing).toInt()
                        addView(tagRowBinding.root, lp)

                        tagRowBinding.label.text = tag.name
                        // Styling follows the tag's current flag, so a tag selected in another row
                        // shows as selected here after a rebind.
                        if (tag.isSelected) {
                            bindSelected(tagRowBinding, tag)
                        } else {
                            bindUnselected(tagRowBinding, tag)
                        }

                        // Selecting a tag stamps recentUse and puts its name at index 0 of
                        // chipNames, so the newest selection comes first. Deselecting removes the
                        // first matching name, if present. Both paths then set tagListChanged and
                        // dirty.
                        tagRowBinding.root.setOnClickListener {
                            if (tag.isSelected) {
                                bindUnselected(tagRowBinding, tag)
                                if (tagsViewModel.chipNames.contains(tag.name)) {
                                    tagsViewModel.chipNames.remove(tag.name)
                                }
                            } else {
                                // The stamp is milliseconds since the epoch, in UTC, taken at the
                                // moment of the tap.
                                tag.recentUse = DateTimeUtil.nowUtc().millis
                                bindSelected(tagRowBinding, tag)
                                tagsViewModel.chipNames.add(0, tag.name)
                            }
                            tagsViewModel.tagListChanged.value = true
                            tagsViewModel.dirty = true
                        }

                        // The delete icon is only visible for unselected user-created tags, so
                        // this listener can only fire for those rows.
                        tagRowBinding.image.setOnClickListener {
                            deleteTag(tag)
                        }
                    }
                }
            }
        }

        /**
         * Marks the tag selected. The click handlers stamp recentUse before calling this.
         * It also mirrors the flag onto the tagsByName entry of the same name, if one exists, then
         * restyles the row. A selected tag never shows its delete button.
         */
        private fun bindSelected(binding: CheckBoxRowBinding, item: Tag) {
            item.isSelected = true
            tagsViewModel.tagsByName[item.name]?.isSelected = true
            binding.apply {
                contentLayout.setBackgroundResource(R.drawable.bg_tag_selected)
                label.setTextColor(ContextCompat.getColor(itemView.context, R.color.tag_selected))
                tagsCheckBox.buttonDrawable =
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_tag_checked)
                tagsCheckBox.buttonTintList = ContextCompat.getColorStateList(itemView.context, R.color.tag_selected)
                image.visibility = deleteButtonVisibility(item.isUserGenerated, false)
            }
        }

        /**
         * This mirrors bindSelected: it clears the flag on the tag and on the tagsByName entry of
         * the same name. It also shows the delete icon when the tag is user-created.
         */
        private fun bindUnselected(binding: CheckBoxRowBinding, item: Tag) {
            item.isSelected = false
            tagsViewModel.tagsByName[item.name]?.isSelected = false
            binding.apply {
                contentLayout.setBackgroundResource(R.drawable.bg_tag_unselected)
                label.setTextColor(ContextCompat.getColor(itemView.context, R.color.tag_unselected))
                tagsCheckBox.buttonDrawable =
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_tag_unchecked)
                tagsCheckBox.buttonTintList = ContextCompat.getColorStateList(itemView.context, R.color.tag_unselected)
                image.visibility = deleteButtonVisibility(item.isUserGenerated, true)
            }
        }
    }

    /**
     * Uses one header and one container for two modes, filling them with the all-tags style while
     * idle and the recent-tags style while searching.
     */
    inner class RecentTagViewHolder(private val binding: TagListBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(tagList: List<Tag>, tagsViewModel: TagsViewModel) {
            // Both helpers write to the same headerLabel and tagContainer, so the second call sets
            // what shows. For example, when idle with three tags, the first call hides and clears
            // the views, and the second shows the all-tags title with three rows. When idle with
            // no tags, both calls leave the views hidden.
            if (tagsViewModel.searchStatus.value == TagsViewModel.UserSearchStatus.IDLE) {
                bindRecentTags(false, mutableListOf())
                bindAllTags(tagList.isNotEmpty(), tagList)
            } else {
                bindAllTags(false, mutableListOf())
                bindRecentTags(true, tagList)
            }
        }

        /**
         * Rows here hide the checkbox and show an add icon, whose tint marks the selection. Only
         * selected tags are restyled at bind time; unselected rows keep the layout's default look.
         */
        private fun bindRecentTags(showUI: Boolean, tagList: List<Tag>) {
            binding.headerLabel.apply {
                visibility = if (showUI) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                text = itemView.context.getString(R.string.recent_tags_title)
            }

            binding.tagContainer.apply {
                visibility = if (showUI) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // Clears without requesting layout; the following addView calls trigger the
                // relayout.
                removeAllViewsInLayout()
                tagList.forEach { tag ->
                    val tagRowBinding = CheckBoxRowBinding.inflate(
                        LayoutInflater.from(itemView.context),
                        this,
                        false
                    )
                    val lp =
                        LinearLayoutCompat.LayoutParams(
                            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                            LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                        )
                    lp.bottomMargin =
                        itemView.context.resources.getDimension(R.dimen.tag_row_spacing).toInt()
                    addView(tagRowBinding.root, lp)

                    tagRowBinding.label.text = tag.name
                    // The row whose name equals defaultTagName is drawn at 40% opacity with no
                    // delete icon; every other row is reset to full opacity, since rows are
                    // reinflated on each bind.
                    if (tag.name == tagsViewModel.defaultTagName) {
                        tagRowBinding.label.alpha = 0.4f
                        tagRowBinding.image.visibility = View.GONE
                    } else {
                        tagRowBinding.label.alpha = 1.0f
                    }

                    tagRowBinding.tagsCheckBox.visibility = View.GONE
                    tagRowBinding.addIconIV.visibility = View.VISIBLE
                    // A selected tag gets the selected tint on its add icon before bindSelected
                    // also restyles the row.
                    if (tag.isSelected) {
                        tagRowBinding.addIconIV.setColorFilter(
                            ContextCompat.getColor(itemView.context, R.color.tag_selected)
                        )
                        bindSelected(tagRowBinding, tag)
                    }

                    // Applies the same toggle as the other rows, plus the icon tint. A selected
                    // tag is also styled at bind time.
                    tagRowBinding.root.setOnClickListener {
                        if (tag.isSelected) {
                            tagRowBinding.addIconIV.setColorFilter(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.tag_unselected
                                )
                            )
                            bindUnselected(tagRowBinding, tag)
                            if (tagsViewModel.chipNames.contains(tag.name)) {
                                tagsViewModel.chipNames.remove(tag.name)
                            }
                        } else {
                            tagRowBinding.addIconIV.setColorFilter(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.tag_selected
                                )
                            )
                            tag.recentUse = DateTimeUtil.nowUtc().millis
                            bindSelected(tagRowBinding, tag)
                            tagsViewModel.chipNames.add(0, tag.name)
                        }
                        tagsViewModel.tagListChanged.value = true
                        tagsViewModel.dirty = true
                    }

                    tagRowBinding.image.setOnClickListener {
                        deleteTag(tag)
                    }
                }
            }
        }

        /**
         * Shows every tag in the given list with checkbox styling, explicitly applying selected or
         * unselected styling to each row, then wires the same toggle and delete listeners as the
         * other rows.
         */
        private fun bindAllTags(showUI: Boolean, tagList: List<Tag>) {
            binding.headerLabel.apply {
                visibility = if (showUI) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                text = itemView.context.getString(R.string.all_tags_title)
            }

            binding.tagContainer.apply {
                visibility = if (showUI) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                removeAllViewsInLayout()
                val inflater = LayoutInflater.from(itemView.context)
                // The inflater is created once per bind and reused for every row.
                tagList.forEach { tag ->
                    val tagRowBinding = CheckBoxRowBinding.inflate(inflater, this, false)
                    val lp =
                        LinearLayoutCompat.LayoutParams(
                            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                            LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                        )
                    lp.bottomMargin =
                        itemView.context.resources.getDimension(R.dimen.tag_row_spacing).toInt()
                    addView(tagRowBinding.root, lp)

                    tagRowBinding.label.text = tag.name
                    if (tag.isSelected) {
                        bindSelected(tagRowBinding, tag)
                    } else {
                        bindUnselected(tagRowBinding, tag)
                    }

                    tagRowBinding.root.setOnClickListener {
                        if (tag.isSelected) {
                            bindUnselected(tagRowBinding, tag)
                            if (tagsViewModel.chipNames.contains(tag.name)) {
                                tagsViewModel.chipNames.remove(tag.name)
                            }
                        } else {
                            tag.recentUse = DateTimeUtil.nowUtc().millis
                            bindSelected(tagRowBinding, tag)
                            tagsViewModel.chipNames.add(0, tag.name)
                        }
                        tagsViewModel.tagListChanged.value = true
                        tagsViewModel.dirty = true
                    }

                    tagRowBinding.image.setOnClickListener {
                        deleteTag(tag)
                    }
                }
            }
        }

        /**
         * Same as TagViewHolder.bindSelected: mirrors the flag into tagsByName
         * and hides the delete button.
         */
        private fun bindSelected(binding: CheckBoxRowBinding, item: Tag) {
            item.isSelected = true
            tagsViewModel.tagsByName[item.name]?.isSelected = true

            binding.apply {
                contentLayout.setBackgroundResource(R.drawable.bg_tag_selected)
                label.setTextColor(ContextCompat.getColor(itemView.context, R.color.tag_selected))
                tagsCheckBox.buttonDrawable =
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_tag_checked)
                tagsCheckBox.buttonTintList = ContextCompat.getColorStateList(itemView.context, R.color.tag_selected)
                image.visibility = deleteButtonVisibility(item.isUserGenerated, false)
            }
        }

        /**
         * Besides clearing the flag on the tag and its tagsByName entry, this restyles the row as
         * unselected and shows the delete icon only for user-created tags.
         */
        private fun bindUnselected(binding: CheckBoxRowBinding, item: Tag) {
            item.isSelected = false
            tagsViewModel.tagsByName[item.name]?.isSelected = false
            binding.apply {
                contentLayout.setBackgroundResource(R.drawable.bg_tag_unselected)
                label.setTextColor(ContextCompat.getColor(itemView.context, R.color.tag_unselected))
                tagsCheckBox.buttonDrawable =
                    ContextCompat.getDrawable(itemView.context, R.drawable.ic_tag_unchecked)
                tagsCheckBox.buttonTintList = ContextCompat.getColorStateList(itemView.context, R.color.tag_unselected)
                image.visibility = deleteButtonVisibility(item.isUserGenerated, true)
            }
        }
    }

    // The delete button is only shown for user-created tags that are not selected
    fun deleteButtonVisibility(isUserGenerated: Boolean, isNotSelected: Boolean): Int {
        // For example, an unselected built-in tag gives (false, true), which returns GONE. A
        // selected user-created tag gives (true, false), which also returns GONE.
        return if (isUserGenerated && isNotSelected) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
