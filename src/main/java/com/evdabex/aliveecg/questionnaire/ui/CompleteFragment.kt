package com.evdabex.aliveecg.questionnaire.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.questionnaire.model.QuestionnaireViewModel

/**
 * Last screen; Done refreshes the account status and closes the questionnaire once it is back.
 */
class CompleteFragment : Fragment(R.layout.fragment_questionnaire_step) {
    private val viewModel: QuestionnaireViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.requireViewById<TextView>(view, R.id.questionnaire_title).setText(R.string.questionnaire_complete_title)
        val done = ViewCompat.requireViewById<Button>(view, R.id.questionnaire_action)
        done.setText(R.string.done)
        done.setOnClickListener {
            done.isEnabled = false
            viewModel.refreshKardiaStatus()
        }
        viewModel.progressUpdated.observe(viewLifecycleOwner) { updated ->
            if (updated != null)
                requireActivity().finish()
        }
    }
}
