/*
 * Shows the caregiver list for sending a report, with data held in a view model shared at activity
 * scope. onCreateView inflates the layout, wires the close button, builds the adapter and its
 * selection listener, then registers the LiveData observers. onStart asks the view model to fetch
 * caregivers each time the fragment starts. The observers push the list into the adapter and
 * switch the empty-state text on or off. When a selection changes while offline, a dialog that
 * cannot be cancelled is shown.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.innercircle

import app.adapters.CaregiverListAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.viewmodel.SendReportViewModel
import com.evdabex.data.models.Caregiver
import app.dialog2.ActionDialogFragment2
import app.util2.ClickListener

class SendReportCaregiversFragment : Fragment() {

    /**
     * The activity owns this instance, so any other fragment in the same activity sees the same
     * caregiver data.
     */
    private val viewModel: SendReportViewModel by activityViewModels()
    private var emptyText: TextView? = null
    private var adapter: CaregiverListAdapter? = null
    /**
     * A true value hides the "no caregivers" text and a false value shows it. The parent is asked
     * to lay out again so it re-measures after the visibility change.
     */
    private fun updateEmptyState(hasCaregivers: Boolean) {
        val visibility = if (hasCaregivers) View.GONE else View.VISIBLE
        emptyText?.visibility = visibility
        emptyText?.parent?.requestLayout()
    }

    /**
     * Observers are tied to viewLifecycleOwner, so they are dropped when the view is destroyed.
     * They must be registered after the adapter exists, because showCaregivers goes through
     * adapter?.
     */
    private fun observeViewModel() {
        viewModel.caregiversLiveData.observe(viewLifecycleOwner) { caregivers -> showCaregivers(caregivers)
        }
        viewModel.hasCaregiversLiveData.observe(viewLifecycleOwner) { hasCaregivers ->
            updateEmptyState(hasCaregivers)
        }
    }

    private fun showCaregivers(caregivers: List<Caregiver>){
        adapter?.updateCaregivers(caregivers)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val view = inflater.inflate(LayoutIds2.fragment_send_report_caregivers, container, false)
        val rv = view.requireViewById<RecyclerView>(ResourceIds.caregivers_list)
        emptyText = view.findViewById(ResourceIds.no_caregivers_text)

        view.requireViewById<View>(ResourceIds.close_button).setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                requireActivity().finish()
            }

        })

        // The text stays hidden until hasCaregiversLiveData first reports a value.
        emptyText?.visibility = View.GONE


        adapter = CaregiverListAdapter(requireActivity(), null)
        val lm = LinearLayoutManager(requireContext())
        rv.layoutManager = lm
        rv.adapter = adapter
        rv.isNestedScrollingEnabled = false
        adapter?.setListener(object : CaregiverListAdapter.SelectionListener {
            override fun onSelectionChanged() {
                if (AliveECGApp.isNetworkValidated()) {
                    // This only requires that a value has been emitted, not that it is true, so
                    // the empty text is hidden either way.
                    if (viewModel.hasCaregiversLiveData.value != null)
                        updateEmptyState(true)
                } else {
                    val dialog = ActionDialogFragment2()
                    dialog.isCancelable = false // setting this false prevents the dialog from being canceled by clicking outside the dialog box
                    dialog.show(requireActivity().supportFragmentManager, "No Network Connection")
                }

            }
        })

        observeViewModel()

        return view
    }

    /**
     * Fetching on every start refreshes the list when the user returns to the screen.
     */
    override fun onStart() {
        super.onStart()
        viewModel.fetchCaregiversFromService()
    }

}
