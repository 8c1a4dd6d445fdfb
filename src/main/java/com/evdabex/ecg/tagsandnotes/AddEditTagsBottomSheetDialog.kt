/*
 * Shows a bottom-sheet dialog where the user searches tags, sees them in a two-section result list
 * and picks them as chips. State lives in a TagsViewModel scoped to the activity: each
 * search-field edit updates its search status and runs a name search, and each chipTags emission
 * rebuilds the list adapter and the chip row. onCreateView wires the listeners and an empty
 * adapter, then onViewCreated resolves the host callback, subscribes to the view model and loads
 * the event's tags. Done asks the host to save when the view model is dirty, and otherwise
 * dismisses.
 */
package com.evdabex.ecg.tagsandnotes

import analytics.BottomSpacingDecoration
import analytics.ChipFactory
import analytics.TagInputFilter
import analytics.isBlankText
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.children
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding2.EditTextChipGroupBinding
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.ThemeStyleIds
import com.evdabex.data.models.tagsandnotes.TagsAdapterData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import kotlinx.coroutines.launch
import app.attrs.ViewIds
/**
 * The parent fragment, or the activity when there is none, must implement TagsCallback, or the
 * cast in onViewCreated throws.
 */
class AddEditTagsBottomSheetDialog : BottomSheetDialogFragment() {
    /**
     * Set in onCreateView; the text watcher, click listeners and observers all read it, so they
     * must not run before inflation.
     */
    lateinit var binding: EditTextChipGroupBinding

    /**
     * Scoped to the activity, so the search status, chips and dirty flag outlive this dialog.
     */
    private val viewModel: TagsViewModel by activityViewModels()
    /**
     * Stays null until onViewCreated, so a Done tap on dirty data before then does nothing.
     */
    private var callback: TagsCallback? = null

    private val textWatcherTagName: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Blank text sets FOCUS_SEARCH_BAR and the search icon; any other text sets TYPING and
            // the clear icon.
            lifecycleScope.launch {
                if (s.toString().isBlankText()) {
                    viewModel.setSearchStatus(TagsViewModel.UserSearchStatus.FOCUS_SEARCH_BAR)
                    binding.clearIcon.setImageResource(DrawableResources.searchIcon)
                } else {
                    viewModel.setSearchStatus(TagsViewModel.UserSearchStatus.TYPING)
                    binding.clearIcon.setImageResource(DrawableResources.clearIcon)
                }
            }
            // Runs on every edit, blank text included, so clearing the field also re-runs the
            // search.
            val searchString = viewModel.searchStringFormat(s.toString())
            viewModel.searchTagByName(searchString)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
    /**
     * Null until the first chipTags emission; each later emission replaces it with a new instance.
     */
    private var tagListAdapter: TagsAdapter? = null


    /**
     * Run from the show listener so the dialog's views exist; peeking at the coordinator's height
     * opens the sheet at that height, and back presses or outside taps do not close it.
     */
    private fun configureBottomSheet(dialog: DialogInterface) {
        val dial = dialog as BottomSheetDialog
        val bottomSheetInternal = dial.findViewById<FrameLayout>(ViewIds.bottomSheet)
        // The dialog layout must hold the ViewIds.bottomSheet frame inside a CoordinatorLayout, or
        // this cast throws.
        val coordinator = bottomSheetInternal?.parent as CoordinatorLayout
        val bottomSheetBahavior = BottomSheetBehavior.from<FrameLayout>(bottomSheetInternal)
        bottomSheetBahavior.setPeekHeight(coordinator.height)
        coordinator.parent.requestLayout()
        dial.setCancelable(false)
    }

    /**
     * When dirty, the dialog stays open here and the host handles the save; when nothing changed
     * it just dismisses.
     */
    private fun onDoneClicked(view: View) {
        if (viewModel.dirty) {
            callback?.onSaveRequested(this)
        } else {
            dismiss()
        }
    }

    /**
     * On gaining focus, section 0 is swapped for a RecentAdded holding only the first chip tag:
     * with chipTags [A, B, C] it becomes RecentAdded([A]). Losing focus does nothing.
     */
    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            viewModel.setSearchStatus(TagsViewModel.UserSearchStatus.FOCUS_SEARCH_BAR)
            if (tagListAdapter != null && tagListAdapter!!.itemCount > 0) {
                val chipTags = viewModel.chipTags.value
                if (!chipTags.isNullOrEmpty()) {
                    var newList = tagListAdapter!!.tagAdapterDataList.toMutableList()
                    // Assumes section 0 is the recent section, as the chipTags observer builds it.
                    newList.removeFirst()
                    newList.add(
                        0,
                        TagsAdapterData.RecentAdded(mutableListOf(chipTags[0]))
                    )
                    tagListAdapter!!.tagAdapterDataList = newList.toList()
                }
                // Row 0 is refreshed even when chipTags is empty and the list was left unchanged.
                tagListAdapter!!.notifyItemChanged(0)
            }
        }

    }

    /**
     * Hands the current search text to the view model as a custom tag, together with this dialog.
     */
    private fun onAddCustomTagClicked(view: View) {
        val data = NotesAndTagsBottomSheetData(
            fragment = this,
            customTag = binding.searchInput.text.toString(),
        )
        viewModel.setSearchState(data)
    }

    private fun onClearSearchClicked(view: View) {
        // Clearing fires the text watcher, which resets the status and icon and re-runs the
        // search.
        binding.searchInput.text.clear()

    }


    /**
     * Rebuilds the chip row from viewModel.chipNames: with no names the chip group and its
     * scroller are hidden, addTagsView is shown and the empty title is used. Without a context no
     * chips are added, but visibility and title still update.
     */
    private fun updateChips() {
        val chipNames = viewModel.chipNames
        binding.chipGroupTags.visibility = if (chipNames.isEmpty()) View.GONE else View.VISIBLE
        binding.chipHorizontalView.visibility = if (chipNames.isEmpty()) View.GONE else View.VISIBLE
        binding.addTagsView.visibility = if (chipNames.isEmpty()) View.VISIBLE else View.GONE
        binding.chipGroupTags.removeAllViews()
        context?.let {
            ChipFactory.addTextChips(
                it,
                binding.chipGroupTags,
                chipNames
            )
        }
        binding.countText.text = if (chipNames.isEmpty()) {
            getString(StringResources.emptyTagsTitle)
        } else {
            getString(StringResources.selectedTagsTitle)
        }
        // Every child is cast to Chip, so the group must hold only Chip views; listeners are
        // reattached after each rebuild because the old chips were removed.
        binding.chipGroupTags.children
            .map { it as Chip }
            .forEach { chip ->
                chip.setOnClickListener { onChipClicked(chip, it) }
            }
    }

    private fun onChipClicked(chip: Chip, view: View) {
        // Throws if the list adapter is null or not a TagsAdapter.
        viewModel.onChipClicked(chip, binding.resultList.adapter as TagsAdapter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, ThemeStyleIds.bottomSheetTheme)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = EditTextChipGroupBinding.inflate(inflater, container, false)
        dialog?.window?.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog?.setOnShowListener { configureBottomSheet(it) }

        // set icon click listener
        binding.iconView.setOnClickListener { onDoneClicked(it) }
        binding.searchInput.let { input ->
            input.filters = arrayOf(TagInputFilter(), InputFilter.LengthFilter(50))
            input.addTextChangedListener(textWatcherTagName)
            input.setOnFocusChangeListener { v, hasFocus -> onSearchFocusChanged(v, hasFocus) }
        }

        binding.actionButton.setOnClickListener { onAddCustomTagClicked(it) }
        binding.resultList.let { recycler ->
            val bottomSpacing = BottomSpacingDecoration(context, 12f)
            recycler.layoutManager = LinearLayoutManager(context)
            recycler.addItemDecoration(bottomSpacing)
            // Starts with an empty adapter; the first chipTags emission replaces it with the two
            // sections.
            recycler.adapter = if (context != null) {
                TagsAdapter(mutableListOf(), viewModel)
            } else {
                null
            }
        }
        binding.clearIcon.setOnClickListener { onClearSearchClicked(it) }
        viewModel.sortChipList()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        callback = (parentFragment ?: activity) as TagsCallback

        // Each emission builds a fresh two-section adapter and then redraws the chips.
        viewModel.chipTags.observe(viewLifecycleOwner, Observer { list ->

            lifecycleScope.launch {
                val recyclerView = binding.resultList

                val recentAdded: TagsAdapterData
                // When IDLE the recent section comes from viewModel.recentTags, otherwise from the
                // first tag; the first tag is left out of AllTags either way. With list [A, B, C]
                // while typing: RecentAdded([A]) and AllTags([B, C]); with [A], AllTags is empty.
                if (viewModel.searchStatus.value == TagsViewModel.UserSearchStatus.IDLE) {
                    recentAdded = TagsAdapterData.RecentAdded(viewModel.recentTags)
                } else {
                    recentAdded =
                        TagsAdapterData.RecentAdded(if (list.size > 0) mutableListOf(list[0]) else mutableListOf())
                }
                val allTags =
                    TagsAdapterData.AllTags(if (list.size > 1) list.subList(1, list.size) else mutableListOf())
                tagListAdapter = TagsAdapter(listOf(recentAdded, allTags), viewModel)
                recyclerView.adapter = tagListAdapter
                recyclerView.adapter?.notifyDataSetChanged();

                updateChips()

            }
        })

        // Acts as a one-shot flag: after handling true it is reset with postValue, and the
        // following false emission is ignored.
        viewModel.tagListChanged.observe(viewLifecycleOwner, Observer {
            if (it) {
                updateChips()
                viewModel.tagListChanged.postValue(false)
            }
        })

        // Redraws the current rows when saving becomes true.
        viewModel.saving.observe(viewLifecycleOwner) {
            if (it) tagListAdapter?.notifyDataSetChanged()
        }

        // Loads the tags for the event id, or for an empty id when none is set.
        viewModel.eventId?.let { eid ->
            viewModel.loadEventTags(eid)
        }
        if (viewModel.eventId == null) viewModel.loadEventTags("")
    }
}
