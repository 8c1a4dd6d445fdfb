package com.evdabex.aliveecg.kardiav2.ui.ekgselection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.alarm.CustomSnackbar
import app.repository.UserSettingsRepository
import app.util2.DateTimeUtil
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.EcgRecord
import com.evdabex.aliveecg.R
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.launch

/**
 * Lists the stored EKGs by day; tapping one selects it, and the send button orders a free review
 * for it. The review status is returned to the caller as the activity result.
 */
class EkgSelectionFragment : Fragment() {

    private lateinit var viewModel: EkgSelectionViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ekg_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dbRepository = EntryPointAccessors.fromApplication(requireContext().applicationContext,
            UserSettingsRepository.DatabaseComponent::class.java).dbRepository()
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T =
                EkgSelectionViewModel(dbRepository) as T
        })[EkgSelectionViewModel::class.java]

        val sendButton = view.findViewById<Button>(R.id.ekg_selection_send)
        sendButton.setOnClickListener { viewModel.selectedEkg.value?.let { viewModel.orderEcgForReviewFree(it) } }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state -> showState(view, state) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.selectedEkg.collect { selected ->
                sendButton.isEnabled = selected != null
                highlightSelection(view, selected)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.snackBarEvents.collect { event ->
                if (event is EkgSelectionViewModel.UiEvent.ShowSnackBar) showSnackBar(view, event)
            }
        }
        viewModel.uploadStatus.observe(viewLifecycleOwner) { status ->
            requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_REVIEW_STATUS, status.name))
            if (status != EkgSelectionViewModel.ReviewStatus.ECG_UPLOAD_FAILED) requireActivity().finish()
        }
        viewModel.loadEkgs()
    }

    private fun showState(view: View, state: EkgSelectionState) {
        view.findViewById<View>(R.id.ekg_selection_progress).visibility =
            if (state is EkgSelectionState.Loading) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.ekg_selection_empty).visibility =
            if (state is EkgSelectionState.Empty) View.VISIBLE else View.GONE
        val list = view.findViewById<LinearLayout>(R.id.ekg_selection_list)
        list.removeAllViews()
        if (state !is EkgSelectionState.Loaded) return
        state.groupedEkgs.forEach { (day, ekgs) ->
            list.addView(TextView(requireContext()).apply { text = day; setPadding(32, 24, 32, 8) })
            ekgs.forEach { ekg ->
                list.addView(TextView(requireContext()).apply {
                    tag = ekg.uuid
                    text = DateTimeUtil.formatTime12hJoda(DateTimeUtil.fromRecord(ekg))
                    setPadding(32, 24, 32, 24)
                    setOnClickListener { viewModel.toggleSelectedEkg(ekg) }
                })
            }
        }
        highlightSelection(view, viewModel.selectedEkg.value)
    }

    private fun highlightSelection(view: View, selected: EcgRecord?) {
        val list = view.findViewById<LinearLayout>(R.id.ekg_selection_list)
        val color = ContextCompat.getColor(requireContext(), R.color.ekg_selection_selected)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            if (row.tag != null) row.setBackgroundColor(if (selected != null && row.tag == selected.uuid) color else 0)
        }
    }

    private fun showSnackBar(view: View, event: EkgSelectionViewModel.UiEvent.ShowSnackBar) {
        val icon = event.icon?.let { ContextCompat.getDrawable(requireContext(), it) }?.mutate()
        event.drawableTint?.let { icon?.setTint(ContextCompat.getColor(requireContext(), it)) }
        CustomSnackbar.makeTinted(icon, AliveECGApp.getInstance().getString(event.message), view).show()
    }

    companion object {
        const val EXTRA_REVIEW_STATUS = "review_status"

        fun newInstance() = EkgSelectionFragment()
    }
}
