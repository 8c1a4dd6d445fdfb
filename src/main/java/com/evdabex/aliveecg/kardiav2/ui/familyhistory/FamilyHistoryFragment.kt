/*
 * Lists the user's family medical conditions in a RecyclerView and saves or discards them,
 * returning the health-details progress record to the host activity. onCreateView wires
 * FamilyHistoryViewModel observers for conditions, loading state and results, builds the list, and
 * asks the view model to load. The shared healthConditions list is refilled in place by every
 * update and shown through the adapter. The record arrives in the fragment arguments and is marked
 * viewed on load. Save marks it updated, stores the conditions and finishes with RESULT_OK, while
 * Cancel finishes with RESULT_CANCELED; both put the record in the result intent.
 */
package com.evdabex.aliveecg.kardiav2.ui.familyhistory

import app.adapters.MedicalConditionsAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.ui.binding2.FamilyHistoryFragmentBinding
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.model.profile.MedicalConditionUiModel
import com.evdabex.aliveecg.kardiav2.viewmodel.FamilyHistoryViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.ProgressHealthDetailViewModel
import com.evdabex.data.local.model.HealthDetailsProgressEntity
import app.dialog2.AppDialogs
import app.dialog2.ProgressDialog2
import app.util2.ClickListener
import logging.Logger2

class FamilyHistoryFragment : FamilyHistoryBaseFragment() {
    private lateinit var healthDetailsProgressEntity: HealthDetailsProgressEntity
    private lateinit var binding: FamilyHistoryFragmentBinding
    private lateinit var adapter: MedicalConditionsAdapter
    private lateinit var familyHistoryViewModel: FamilyHistoryViewModel
    /**
     * Passed by reference to the adapter in initUI, so it is cleared and refilled rather than
     * replaced, letting the adapter see every change.
     */
    private val healthConditions: MutableList<MedicalConditionUiModel> = ArrayList()
    lateinit var progressHealthDetailViewModel: ProgressHealthDetailViewModel
    /**
     * The same tag is used to show and to dismiss, so the loading dialog can be found again in
     * childFragmentManager.
     */
    private val tag = "progress"
    /**
     * Called on a throwaway instance; it builds a separate fragment whose only state is the record
     * in its arguments, read back by loadArguments.
     */
    fun newInstance(healthDetailsProgressEntity: HealthDetailsProgressEntity): FamilyHistoryFragment {
        val fragment = FamilyHistoryFragment()
        val args = Bundle()
        args.putSerializable("health_data", healthDetailsProgressEntity)
        fragment.arguments = args
        return fragment
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            ProgressDialog2.show(childFragmentManager, getString(StringResources.loadingMessage), tag)
        } else {
            ProgressDialog2.dismiss(childFragmentManager, tag)
        }
    }

    /**
     * A null list leaves the display empty rather than keeping old rows; notifyDataSetChanged
     * redraws everything since no item-level diff is computed.
     */
    private fun updateConditions(healthConditionList: List<MedicalConditionUiModel>?) {
        healthConditions.clear()
        if (healthConditionList != null) {
            healthConditions.addAll(healthConditionList)
        }
        adapter.notifyDataSetChanged()
    }

    private fun initUI() {
        val recyclerView: RecyclerView = binding.recyclerView
        val animator = recyclerView.itemAnimator as SimpleItemAnimator?
        animator!!.setSupportsChangeAnimations(false)
        val context = requireContext()
        adapter = MedicalConditionsAdapter(context, healthConditions)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)

        // add click listeners
        binding.cancelButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                val returnIntent = Intent()
                returnIntent.putExtra("health_data", healthDetailsProgressEntity)
                requireActivity().setResult(Activity.RESULT_CANCELED, returnIntent)
                activity?.finish()
            }
        })
        binding.saveButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // markUpdated returns the record to keep, so it is reassigned before it goes into
                // the result intent.
                healthDetailsProgressEntity = progressHealthDetailViewModel.markUpdated("family_history", healthDetailsProgressEntity)
                familyHistoryViewModel.saveHealthConditions(healthConditions)
                val returnIntent = Intent()
                returnIntent.putExtra("health_data", healthDetailsProgressEntity)
                requireActivity().setResult(Activity.RESULT_OK, returnIntent)
                activity?.finish()
            }
        })
    }

    private fun loadArguments() {
        if (arguments != null) {
            healthDetailsProgressEntity = arguments?.getSerializable("health_data") as HealthDetailsProgressEntity
            healthDetailsProgressEntity = progressHealthDetailViewModel.markViewed("family_history", healthDetailsProgressEntity)
        }
    }

    /**
     * Success, Error and UnknownError all refresh the list first, so the user sees the loaded
     * models even when an error dialog follows.
     */
    private fun handleResult(result: FamilyHistoryViewModel.UiState) {
        if (result is FamilyHistoryViewModel.UiState.Success) {
            updateConditions(result.uiModels)
        } else if (result is FamilyHistoryViewModel.UiState.Error) {
            updateConditions(result.uiModels)
            AppDialogs.showNetworkError(activity)
        } else if (result is FamilyHistoryViewModel.UiState.UnknownError) {
            updateConditions(result.uiModels)
            AppDialogs.showWarning(activity)
        } else {
            Logger2.debug("Other cases are not handled here")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FamilyHistoryFragmentBinding.inflate(inflater, container, false)
        val rootView = binding.getRoot()

        // setup viewmodel
        familyHistoryViewModel = ViewModelProvider(this).get(FamilyHistoryViewModel::class.java)
        // Registered before initUI, but observers on viewLifecycleOwner receive values only once
        // the view is started, after onCreateView returns, so the adapter exists by then.
        familyHistoryViewModel.medicalConditions.observe(viewLifecycleOwner) { healthConditions -> updateConditions(healthConditions) }
        initUI()
        familyHistoryViewModel.loadHealthConditions(context)

        // observe loading state and results
        familyHistoryViewModel.loading.observe(viewLifecycleOwner) { loading -> showLoading(loading) }
        familyHistoryViewModel.uiState.observe(viewLifecycleOwner) { result -> handleResult(result) }

        // Scoped to this fragment, so it is separate from the instance the host activity creates;
        // it must exist before loadArguments calls markViewed.
        progressHealthDetailViewModel = ViewModelProvider(this).get(ProgressHealthDetailViewModel::class.java)
        loadArguments()
        return rootView
    }
}
