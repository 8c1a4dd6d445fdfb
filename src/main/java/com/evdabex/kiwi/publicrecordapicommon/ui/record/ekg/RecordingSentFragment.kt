/*
 * Shows a summary card filled from the SymptomCheckViewModel shared with the hosting activity: the
 * recording's date and time, the chosen symptoms and the chosen activity. Both the close icon and
 * the complete button upload symptoms and activities, then finish the activity.
 */
package com.evdabex.kiwi.publicrecordapicommon.ui.record.ekg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import logging.Logger2
import resources.CommonStrings
import sdk.ekg.repository.AiResultMapper
import sdk.ekg.repository.DetailCardBinding
import sdk.ekg.repository.setOnClick

class RecordingSentFragment : Fragment() {
    lateinit var binding: DetailCardBinding

    /**
     * activityViewModels returns the instance that EKGRecordActivity fills through setEkg and
     * setEkgPublicId.
     */
    private val viewModel: SymptomCheckViewModel by activityViewModels()

    /**
     * Reads the current LiveData values once, so later changes are not shown. Any null value
     * leaves its field as inflated.
     */
    private fun updateRecordingInfo() {
        var recordedDate: org.joda.time.DateTime? = null
        viewModel.getEkg().value?.let { ekg ->
            Logger2.debug("Got EkG Date ${ekg.recordedAtMs}")
            // withMillis replaces the instant, so now() only supplies the chronology; withZone
            // then renders it in the recorded offset, for example an offset of 3600000 shows the
            // time at UTC+01:00.
            recordedDate = org.joda.time.DateTime.now()
                    .withMillis(ekg.recordedAtMs)
                    .withZone(org.joda.time.DateTimeZone.forOffsetMillis(ekg.timezoneOffset))
        }
        Logger2.debug("Recording on $recordedDate")
        recordedDate?.let {
            binding.labelOne.setText(SymptomCheckViewModel.getDateFormat().print(it))
            binding.footerThree.setText(SymptomCheckViewModel.getTimeFormat().print(it))
        }


        viewModel.getSelectedSymptoms().value?.let { symptoms ->
            val displaySymptoms = HashSet<String>()
            symptoms.forEach { symptom ->
                val txt =
                        if (symptom.expandedTxt.isNullOrEmpty()) symptom.textString else symptom.expandedTxt
                txt?.let { displaySymptoms += it }
            }
            binding.footerOne.setText(AiResultMapper.stripBrackets(displaySymptoms.toString()))
        }

        viewModel.getSelectedActivity().value?.let {
            val detailValue = getString(CommonStrings.detailLabel)
            binding.primaryText.text =
                    if (it.expandedTxt.isNullOrEmpty()) it.textString else "$detailValue: ${it.expandedTxt}"
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        binding = DetailCardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateRecordingInfo()
        // Both buttons run the same upload-then-finish steps.
        binding.closeIV.setOnClick {
            viewModel.uploadSymptomsAndActivities()
            requireActivity().finish()
        }

        binding.completeBtn.setOnClick {
            viewModel.uploadSymptomsAndActivities()
            requireActivity().finish()
        }
    }

}
