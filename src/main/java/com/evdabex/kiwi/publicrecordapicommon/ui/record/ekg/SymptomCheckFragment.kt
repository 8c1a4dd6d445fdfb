/*
 * Shows the symptom list from the activity-scoped SymptomCheckViewModel in a RecyclerView, tracks
 * picks and typed text reported by the adapter's two listener callbacks, and on the button press
 * hands the picked rows to the view model and navigates on. The symptoms list is owned here and
 * shared by reference with the adapter, so it is cleared and refilled in place. Selection flags
 * live on the list items themselves, and the "no symptoms" row is kept exclusive with every other
 * row. The binding is only valid between onCreateView and onDestroyView.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.record.ekg

import androidx.navigation.Navigation
import resources.NavIds
import resources.CommonStrings
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import sdk.ekg.repository.DebouncedClickListener
import sdk.ekg.repository.RecyclerBinding
import sdk.ekg.repository.SymptomAdapter
import sdk.ekg.repository.SymptomModel

class SymptomCheckFragment : Fragment(), SymptomAdapter.SymptomSelectionListener, SymptomAdapter.SymptomTextListener {

    /**
     * The adapter holds this same list, so it must be changed in place and never reassigned, or
     * the adapter would keep showing the old one.
     */
    private val symptoms: ArrayList<SymptomModel> = ArrayList()
    val selectedSymptoms = mutableSetOf<SymptomModel>()
    private lateinit var adapter: SymptomAdapter
    private val viewModel: SymptomCheckViewModel by activityViewModels()
    private var _binding: RecyclerBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!
    /**
     * Holds the last text reported while its row was selected; text from an unselected row is
     * dropped in onSymptomTextChanged.
     */
    var inputText: CharSequence = ""
        private set

    private fun updateSymptoms(symptomList: List<SymptomModel>?) {
        symptoms.clear()
        timber.log.Timber.v("List $symptomList")
        symptomList?.let { symptoms.addAll(it) }
        // A null list leaves the view empty; a full refresh is used because every row may have
        // changed.
        adapter.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            SymptomAdapter(symptoms, requireContext()).apply {
                selectionListener = this@SymptomCheckFragment
                textListener = this@SymptomCheckFragment
                this@SymptomCheckFragment.adapter = this
            }
            layoutManager = LinearLayoutManager(this@SymptomCheckFragment.context)
            // Qualified because inside apply a bare adapter would be the RecyclerView's own
            // property.
            adapter = this@SymptomCheckFragment.adapter
            setHasFixedSize(true)
        }
    }

    override fun onSymptomTextChanged(charSeq: String, isSelected: Boolean) {
        if (isSelected) {
            inputText = charSeq
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RecyclerBinding.inflate(inflater, container, false)
        // Must run after the binding is inflated, since setupRecyclerView reads binding.
        setupRecyclerView()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.detailButtonBinding.button.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                // Typed text becomes the note of the free-text symptom, if it was selected
                if (inputText.isNotEmpty()) {
                    val textTag = getString(CommonStrings.freeTextSymptom)
                    selectedSymptoms.firstOrNull { it.textString == textTag }?.run {
                        expandedTxt = inputText.toString()
                    }
                }
                // The list sent on is built from each row's isItemSelected flag, not from the
                // selectedSymptoms set.
                viewModel.setSelectedSymptoms(symptoms.filter { it.isItemSelected })
                Navigation.findNavController(v).navigate(
                    NavIds.nextAfterSymptoms
                )
            }
        })
        // Observing with viewLifecycleOwner stops updates after onDestroyView, when binding is
        // null and updateSymptoms could no longer safely refresh the view.
        viewModel.getAllSymptoms().observe(viewLifecycleOwner) { symptoms ->
            updateSymptoms(symptoms)
        }
    }

    /**
     * Keeps "no symptoms" exclusive: picking it flags only that row and empties the set, while
     * picking anything else clears that row's flag. For example, with cough and fever picked,
     * tapping "no symptoms" leaves one flagged row and an empty set.
     */
    override fun onSymptomSelected(symptomModel: SymptomModel, isSelected: Boolean) {
        timber.log.Timber.d("Item clicked: $symptomModel")
        val text = symptomModel.textString
        if (!isSelected) {
            selectedSymptoms.remove(symptomModel)
        }
        val noSymptomsItemName = getString(CommonStrings.noSymptoms)
        if (noSymptomsItemName == text) {
            timber.log.Timber.d("No Symptom clicked")
            symptoms.forEach { item ->
                item.isItemSelected = item.textString == noSymptomsItemName
            }
            binding.recyclerView.adapter?.notifyDataSetChanged()
            selectedSymptoms.clear()
        } else {
            timber.log.Timber.d("Something else ($text) clicked")
            symptoms.firstOrNull {
                it.textString == noSymptomsItemName
            }?.let {
                timber.log.Timber.d("Deselecting No Symptoms")
                it.isItemSelected = false
                // indexOf finds the first equal item, which is the row refreshed below.
                val index = symptoms.indexOf(it)
                binding.recyclerView.adapter?.notifyItemChanged(index)
            }
            if (isSelected) selectedSymptoms.add(symptomModel)
        }
    }
}
