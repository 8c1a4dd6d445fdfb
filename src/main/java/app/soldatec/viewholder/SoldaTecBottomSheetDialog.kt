/*
 * Shows a filter sheet backed by the activity's SoldaTecViewModel, sized to 85% of the screen and
 * closed only by its own buttons. onCreateView keeps a snapshot of the active chip filters,
 * registers observers for filter application and the result count, and starts filtering on a
 * background dispatcher. The view model's LiveData then refresh the chip list, the subtitle and
 * the action button. The left icon checks the current filters against the snapshot and asks for
 * confirmation before discarding changes; the action button closes the sheet and reloads the
 * passed adapter.
 */
package app.soldatec.viewholder

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding2.RecyclerViewBinding
import app.util2.ClickListener
import app.util2.UpSellNavigator
import app.dialog.AlertDialogFragment
import com.evdabex.aliveecg.DialogStyles
import app.attrs.DrawableIds
import com.evdabex.aliveecg.EventAdapter
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.ui.history.soldatec.SoldaTecViewModel
import com.evdabex.data.models.soldatec.ChipFilter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.android.material.R as MaterialR
import styles.AlertIconStyle
import com.evdabex.telecommunication.ColorIds
/**
 * The default gives the no-argument constructor that the system re-creates the sheet with (after a
 * turn of the screen); such a sheet has lost the list's adapter, and closing it doesn't reload the list.
 */
class SoldaTecBottomSheetDialog(private val adapter: EventAdapter? = null) : BottomSheetDialogFragment(){

    companion object

    /**
     * Scoped to the hosting activity, so this sheet and the activity's other fragments share one
     * view model and its filter state.
     */
    private val viewModel: SoldaTecViewModel by activityViewModels()
    /**
     * Stays null until the coroutine in initSoldaTecRecyclerView finishes; the applyingFilter
     * observer does nothing while it is null.
     */
    private var filterAdapter: SoldaTecRecyclerViewAdapter? = null
    lateinit var binding: RecyclerViewBinding
    /**
     * Set in onCreateView; handleDismiss compares against it and applyFilters hands it back to the
     * view model.
     */
    private lateinit var filters: List<ChipFilter>

    private fun setupBottomSheetListener() {
        // The design_bottom_sheet view can only be looked up once the dialog is shown, so the
        // sizing waits for this listener.
        dialog?.setOnShowListener { dialog ->
            configureBottomSheet(dialog)
        }
    }

    private fun configureBottomSheet(dialog: DialogInterface) {
        val bottomSheetDialog = dialog as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.findViewById<View>(MaterialR.id.design_bottom_sheet)
        bottomSheet?.let {
            val screenHeight = it.resources.displayMetrics.heightPixels
            // For example, a screen 2400 px tall gives a sheet 2040 px tall.
            val desiredHeight = (screenHeight * 0.85f).toInt()
            val layoutParams = it.layoutParams
            layoutParams.height = desiredHeight
            it.layoutParams = layoutParams

            val behavior = BottomSheetBehavior.from(it)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.isHideable = true
            // With dragging off and the sheet not cancelable, swipes, back presses and outside
            // taps don't close it, so it closes only through handleDismiss or onCloseClick.
            behavior.isDraggable = false


            setCancelable(false)
        }

    }

    private fun initSoldaTecRecyclerView() {

        // The adapter is built and attached on the main thread after loadFilterTypes returns, so
        // the list starts out empty.
        lifecycleScope.launch (Dispatchers.Main){
            val filterTypes = viewModel.loadFilterTypes()
            filterAdapter = SoldaTecRecyclerViewAdapter( filterTypes , viewModel)
            binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
            binding.recyclerView.adapter = filterAdapter
        }

    }

    private fun observeUpsellPrompt() {
        viewModel.launchActivity.observe(viewLifecycleOwner) { shouldLaunch ->
            if (shouldLaunch) {
                UpSellNavigator.openUpSellFromSource(requireContext(), "EKG Filtering Upsell")
                // Resets the flag so the upsell doesn't reopen when LiveData gives the stored true
                // to a new observer.
                viewModel.setLaunchActivity(false)
            }
        }
    }




    private fun updateHeader() {
        // Owners and subscribers get the owner title. The band check comes first, so someone who
        // owns both a card and a band gets the band icon and accent colour, and a card-only owner
        // keeps the card icon and default colour.
        if(viewModel.isKardiaCardOwner() || viewModel.isKardiaBandOwner() || viewModel.isKardiaCareSubscriber() ){
            var iconId: Int = DrawableIds.kardiaCardIcon
            var textResource = getString(StringResources.ownerHeaderTitle)
            var colorId: Int = ColorIds.defaultHeaderColor
            if (viewModel.isKardiaBandOwner()){
                iconId = DrawableIds.kardiaBandIcon
                colorId = DialogStyles.accentHeaderColor
            }else if(viewModel.isKardiaCareSubscriber()){
                iconId = DrawableIds.kardiaCareIcon
                colorId = DialogStyles.accentHeaderColor
            }
            binding.iconRight.setImageResource(iconId )
            binding.titleText.text = textResource
            binding.titleText.setTextColor(ContextCompat.getColor(requireContext(), colorId))
        }

        binding.apply {
            // Set on its own terms, independent of the owner check above.
            groupHeader.visibility = if(viewModel.hasAnyKardiaDevice()) View.VISIBLE else View.GONE
        }

    }

    private fun onCloseClick(view: View){
        dismiss()
        adapter?.reload()
    }

    private fun applyFilters(){
        viewModel.removeNewSelectedFilters(filters)
    }

    private fun showFilterChangeDialog() {
        AlertDialogFragment( requireActivity(),
            AlertDialogFragment.ErrorDialogStyle.STANDARD,
            AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            getString(StringResources.filterChangeTitle),
            getString(StringResources.filterChangeMessage),
            Gravity.CENTER,
            AlertIconStyle.defaultStyle,
            DialogStyles.dialogBackgroundColor,
            DrawableIds.alertIcon,
            DialogStyles.alertIconTint,
            getString(StringResources.dialogConfirm),
            getString(StringResources.dialogCancel),
            "",
            object : AlertDialogFragment.AlertDialogListener() {
                override fun onPositive(view: View) {
                    applyFilters()
                    dismiss()
                }
            }

          ).show(childFragmentManager, "Filter Change Dialog")
    }

    private fun updateResultCount(noOfResult: Int){
        // If the formatted text were "Showing 12 results", the span would run from index 7 to the
        // end and bold " 12 results". A string with no space gives an empty span.
        val count = getString(StringResources.filterResultCount , noOfResult)
        // Bold everything after the first word
        val spannable  = SpannableString(count).apply {
            this.setSpan(
                StyleSpan(Typeface.BOLD),
                count.split(" ")[0].length, count.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.subtitleText.text = spannable
    }

    private fun handleDismiss(){
        // Changes made since the sheet opened lead to a confirmation; without changes it closes
        // straight away.
        if(viewModel.hasFilterChanged(this.filters))
            showFilterChangeDialog()
        else{
            dismiss()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = RecyclerViewBinding.inflate(inflater, container, false)

        updateHeader()
         // toList keeps a separate list, so items added to the view model's collection later don't
         // change this snapshot.
         filters = viewModel.fetchActiveChipFilters().toList()

        setupBottomSheetListener()


        viewModel.loadEarliestEcgDate()
        initSoldaTecRecyclerView()

        binding.iconLeft.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                handleDismiss()
            }
        })

        // When a filter is applied, the chips are redrawn and the action button is enabled. If the
        // adapter isn't built yet, the flag stays true and the button is left as it was.
        viewModel.applyingFilter.observe(this, Observer { applyingFilter->
            if(applyingFilter){
                filterAdapter?.let {
                    it.notifyChipsChanged()
                    // Setting false triggers this observer again, and the false branch does
                    // nothing.
                    viewModel.applyingFilter.value = false
                    binding.actionButton.isEnabled = true
                }

            }
        })

        viewModel.filteredEventCount.observe(this, Observer { noOfResult ->
            updateResultCount(noOfResult)
         })


        binding.actionButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                onCloseClick(view)
            }
        })

        // Filtering runs off the main thread; its results come back through filteredEventCount and
        // applyingFilter.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default){
            viewModel.filterEvents()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // observeUpsellPrompt observes with viewLifecycleOwner, which can be used only once
        // onCreateView has returned a view.
        observeUpsellPrompt()
    }

}
