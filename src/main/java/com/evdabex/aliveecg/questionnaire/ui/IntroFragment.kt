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
import navigation.NavDestination

/**
 * First screen of a run without progress; starting loads the questionnaire, then shows it.
 */
class IntroFragment : Fragment(R.layout.fragment_questionnaire_step) {
    private val viewModel: QuestionnaireViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.requireViewById<TextView>(view, R.id.questionnaire_title).text = viewModel.headerTitle
        val start = ViewCompat.requireViewById<Button>(view, R.id.questionnaire_action)
        start.setText(R.string.questionnaire_start)
        start.setOnClickListener {
            (requireActivity() as QuestionnaireParentActivity).navigateTo(NavDestination.Questions)
        }
    }
}
