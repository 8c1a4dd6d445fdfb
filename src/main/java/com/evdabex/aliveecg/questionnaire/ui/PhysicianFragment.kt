package com.evdabex.aliveecg.questionnaire.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.questionnaire.data.PhysicianData
import com.evdabex.aliveecg.questionnaire.model.QuestionnaireViewModel
import com.evdabex.ecg.record.composeui.UiState
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import navigation.NavDestination
import navigation.QuestionnaireType

/**
 * Shows the user's primary-care physician, if any, for editing. Saving with the name cleared
 * removes a stored physician.
 */
class PhysicianFragment : Fragment(R.layout.fragment_questionnaire_physician) {
    private val viewModel: QuestionnaireViewModel by activityViewModels()
    private var physician: PhysicianData? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.requireViewById<TextView>(view, R.id.questionnaire_title).text =
            getString(R.string.questionnaire_physician_title) + viewModel.getProgressLabel(QuestionnaireType.PHYSICIAN)
        val name = ViewCompat.requireViewById<EditText>(view, R.id.physician_name)
        val phone = ViewCompat.requireViewById<EditText>(view, R.id.physician_phone)
        val email = ViewCompat.requireViewById<EditText>(view, R.id.physician_email)
        val save = ViewCompat.requireViewById<Button>(view, R.id.questionnaire_action)

        save.setOnClickListener {
            val current = physician
            val providerName = name.text.toString().trim()
            if (current != null && providerName.isEmpty()) {
                viewModel.deletePhysicianData(current)
            } else {
                viewModel.postPhysicianDetails(
                    PhysicianData(
                        current?.id,
                        PhysicianData.PROVIDER_TYPE_KEY_PHYSICIAN,
                        providerName,
                        phone.text.toString().trim().ifEmpty { null },
                        email.text.toString().trim().ifEmpty { null }
                    )
                )
            }
        }
        viewModel.physicianState
            .onEach { state ->
                save.isEnabled = state !is UiState.Loading
                if (state is UiState.Success) {
                    physician = state.data
                    name.setText(state.data?.providerName)
                    phone.setText(state.data?.providerPhoneNumber)
                    email.setText(state.data?.providerEmail)
                } else if (state is UiState.Error) {
                    Toast.makeText(requireContext(), R.string.fetch_error_message, Toast.LENGTH_SHORT).show()
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.saveResult.observe(viewLifecycleOwner) { saved ->
            if (saved != null)
                onSaved(saved)
        }
        if (savedInstanceState == null)
            viewModel.fetchPhysicianData()
    }

    private fun onSaved(saved: Boolean) {
        viewModel.setSaveResult(null)
        if (!saved)
            Toast.makeText(requireContext(), R.string.questionnaire_save_error, Toast.LENGTH_SHORT).show()
        else if (viewModel.isShowProgress)
            viewModel.navigateTo(NavDestination.Complete)
        else
            requireActivity().finish()
    }
}
