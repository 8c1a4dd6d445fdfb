/*
 * Lists the user's medications from a MedicationDataViewModel shared with the host activity, and
 * lets the user start adding a new one. onCreateView inflates the binding, gets a
 * ProgressHealthDetailViewModel scoped to the activity and reads the health data from the
 * arguments. onViewCreated wires the buttons and the adapter before observing, so the adapter
 * exists when the first result arrives. Moving to another screen is done by pushing a screen onto
 * the shared view model.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.LoadState
import app.adapters.MedicationsAdapter
import app.ui.binding2.ListPanelBinding
import com.evdabex.aliveecg.kardiav2.model.profile.MedicationDataViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.ProgressHealthDetailViewModel
import com.evdabex.data.local.model.HealthDetailsProgressEntity
import com.evdabex.data.local.model.MedicationsEntity
import app.util2.ClickListener
import logging.Logger2

class MedicationListFragment : Fragment() {

    companion object {
        /**
         * simpleName is nullable, so TAG and getTag() are typed String?.
         */
        private val TAG: String? = MedicationListFragment::class.simpleName
        fun getTag(): String? {
            return TAG
        }
    }

    lateinit var progressViewModel: ProgressHealthDetailViewModel
    lateinit var binding: ListPanelBinding
    private lateinit var adapter: MedicationsAdapter
    private var healthData: HealthDetailsProgressEntity? = null
    /**
     * Starts empty and backs the adapter at creation; loaded rows reach the adapter through
     * updateMedications, not through this list.
     */
    private val medications: MutableList<MedicationsEntity> = mutableListOf()
    /**
     * activityViewModels returns the activity's instance, so setEditMode and pushScreen calls made
     * here are seen by anything else observing it in that activity.
     */
    private val medicationViewModel: MedicationDataViewModel by activityViewModels()

    private fun readArguments() {
        if (arguments != null) {
            // Bundles built by newInstance carry this key. A bundle without it yields null, and
            // the cast to a non-null type then throws.
            healthData = arguments?.getSerializable("health_data") as HealthDetailsProgressEntity
        }
    }

    private fun setupListeners() {
        binding.image.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                requireActivity().finish()
            }
        })

        binding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                // Edit mode is cleared before the push, so the add/edit screen opens for a new
                // entry rather than an existing one.
                medicationViewModel.setEditMode(false)
                medicationViewModel.pushScreen(MedicationDataViewModel.Screen.ADD_EDIT_MEDICATION)
            }
        })

        adapter = MedicationsAdapter(medications, medicationViewModel)
        binding.list.layoutManager = LinearLayoutManager(requireContext())
        binding.list.adapter = adapter
        adapter.updateMedications(medications.toList())
        adapter.notifyDataSetChanged()
    }

    private fun observeMedications() {
        val medicationObserver = medicationViewModel.getMedicationList()
        medicationObserver.observe(viewLifecycleOwner) { resource ->
            when (resource.status) {
                LoadState.SUCCESS -> {
                    val data = resource.data
                    // A null or empty result (size 0) shows the two empty-state texts and hides
                    // the list; one or more rows do the reverse.
                    if (data != null && data.size > 0) {
                        binding.fourthText.visibility = View.GONE
                        binding.thirdText.visibility = View.GONE
                        binding.list.visibility = View.VISIBLE
                        adapter.updateMedications(data)
                        adapter.notifyDataSetChanged()
                    } else {
                        binding.fourthText.visibility = View.VISIBLE
                        binding.thirdText.visibility = View.VISIBLE
                        binding.list.visibility = View.GONE
                    }
                }

                else -> Logger2.d("Other cases are not handled")
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ListPanelBinding.inflate(inflater, container, false)
        val view = binding.root
        // Scoped to the activity, so it is the same instance that other fragments in that activity
        // get.
        progressViewModel = ViewModelProvider(requireActivity()).get(ProgressHealthDetailViewModel::class.java)
        readArguments()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        observeMedications()
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MedicationListFragment.
     */
    fun newInstance(healthDetailsProgressEntity: HealthDetailsProgressEntity): MedicationListFragment {
        // Stores the entity under "health_data", the key that readArguments reads back in
        // onCreateView.
        val fragment = MedicationListFragment()

        val bundle = Bundle()
        bundle.putSerializable("health_data", healthDetailsProgressEntity)
        fragment.arguments = bundle

        return fragment
    }
}
