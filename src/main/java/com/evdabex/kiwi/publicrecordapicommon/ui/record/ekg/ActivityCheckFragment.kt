/*
 * Shows the activity levels from the activity-scoped SymptomCheckViewModel and stores the user's
 * choice back into it. The adapter is built over a fragment-owned list. That list is refilled in
 * place whenever the view model's LiveData changes, and then the adapter redraws every row. The
 * header button moves to the next screen through a debounced click. The view binding exists only
 * between onCreateView and onDestroyView.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.record.ekg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import sdk.ekg.repository.ActivityAdapter
import sdk.ekg.repository.ActivityModel
import sdk.ekg.repository.DebouncedClickListener
import sdk.ekg.repository.ReportLayoutBinding
import androidx.navigation.Navigation
import resources.NavIds

class ActivityCheckFragment : Fragment(), ActivityAdapter.ActivitySelectionListener, ActivityAdapter.ActivityListener {
    private lateinit var adapter: ActivityAdapter
    private val viewModel by activityViewModels<SymptomCheckViewModel>()
    /**
     * This is passed to the adapter in setupRecyclerView and refilled in place by setActivities
     * rather than reassigned.
     */
    private val activityModels: ArrayList<ActivityModel> = ArrayList()

    private var binding: ReportLayoutBinding? = null
    /**
     * Throws if used outside the view's lifetime, when binding is null.
     */
    private val binder get() = binding!!

    private fun onActivitiesLoaded(activityLevels: List<ActivityModel>?) {
        setActivities(activityLevels)
    }

    private fun setActivities(activityUiModels: List<ActivityModel>?) {
        // A null list empties the display instead of keeping the old rows.
        activityModels.clear()
        if (activityUiModels != null) {
            activityModels.addAll(activityUiModels)
        }
        adapter.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        val recyclerView = binder.recyclerView
        (recyclerView.itemAnimator as SimpleItemAnimator?)!!.setSupportsChangeAnimations(false)
        adapter = ActivityAdapter(activityModels, requireContext())
        adapter.selectionListener = this
        adapter.activityListener = this
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)

        // Observing with viewLifecycleOwner stops updates when the view is destroyed, before
        // binding is cleared.
        viewModel.getActivityLevels().observe(viewLifecycleOwner) { activityLevels: List<ActivityModel>? ->
            onActivitiesLoaded(
                activityLevels
            )
        }
    }

    override fun onActivitySelected(activityModel: ActivityModel) {
        // Because the view model is shared at activity scope, the selection stays available to
        // later screens in the same activity.
        viewModel.setSelectedActivity(activityModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ReportLayoutBinding.inflate(inflater, container, false)
        // setupRecyclerView reads the binding, so it must run after inflate.
        setupRecyclerView()
        return binder.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the fragment from holding on to the destroyed view.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binder.chartHeader.button.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                Navigation.findNavController(v).navigate(NavIds.activityCheckNext)
            }
        })
    }
}
