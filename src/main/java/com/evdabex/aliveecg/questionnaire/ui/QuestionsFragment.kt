package com.evdabex.aliveecg.questionnaire.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.questionnaire.data.Entry
import com.evdabex.aliveecg.questionnaire.model.QuestionnaireViewModel
import navigation.NavDestination
import navigation.QuestionnaireType

/**
 * Asks the personal goals, then the heart-health questions, each saved before the next step.
 * Accounts that answer heart health only start at that step.
 */
class QuestionsFragment : Fragment(R.layout.fragment_questionnaire_questions) {
    private val viewModel: QuestionnaireViewModel by activityViewModels()
    private var step = QuestionnaireType.GOALS

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        step = when {
            savedInstanceState != null -> QuestionnaireType.valueOf(savedInstanceState.getString(KEY_STEP, step.name))
            UserProfile.load().isHeartHealthOnly -> QuestionnaireType.HEALTH
            else -> QuestionnaireType.GOALS
        }
        ViewCompat.requireViewById<Button>(view, R.id.questionnaire_action).setOnClickListener { save() }
        viewModel.questionnaireData.observe(viewLifecycleOwner) { data ->
            if (data != null)
                showStep()
        }
        viewModel.saveResult.observe(viewLifecycleOwner) { saved ->
            if (saved != null)
                onSaved(saved)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_STEP, step.name)
    }

    private fun showStep() {
        val data = viewModel.questionnaireData.value?.data ?: return
        val view = requireView()
        val title = if (step == QuestionnaireType.GOALS) R.string.questionnaire_goals_title else R.string.questionnaire_health_title
        ViewCompat.requireViewById<TextView>(view, R.id.questionnaire_title).text = getString(title) + viewModel.getProgressLabel(step)
        val items = ViewCompat.requireViewById<LinearLayout>(view, R.id.questionnaire_items)
        items.removeAllViews()
        if (step == QuestionnaireType.GOALS) {
            for (goal in data.personalGoals.data)
                items.addView(checkBox(goal.text, goal.selected) { checked -> goal.selected = checked })
            return
        }
        for (row in viewModel.buildHeartHealthItems().first) {
            val header = row["header"]
            if (header != null) {
                items.addView(TextView(requireContext()).apply { text = header["categoryLabel"] as String })
            } else {
                val entry = row["child"]!!["entryKey"] as Entry
                items.addView(checkBox(entry.text, entry.selected) { checked -> select(entry, checked) })
            }
        }
    }

    private fun checkBox(text: String, checked: Boolean, onChange: (Boolean) -> Unit) =
        CheckBox(requireContext()).apply {
            this.text = text
            isChecked = checked
            setOnCheckedChangeListener { _, isChecked -> onChange(isChecked) }
        }

    /**
     * A reset entry (such as "none of these") clears the other answers when chosen.
     */
    private fun select(entry: Entry, checked: Boolean) {
        entry.selected = checked
        viewModel.updateEntrySelection(entry)
        if (checked && entry.isResetEntry)
            viewModel.clearHeartHealthSelections()
        showStep()
    }

    private fun save() {
        val data = viewModel.questionnaireData.value?.data ?: return
        if (step == QuestionnaireType.GOALS) {
            val goals = HashMap<String, Pair<String, Boolean>>()
            data.personalGoals.data.forEach { goals[it.id] = Pair(it.text, it.selected) }
            viewModel.postHeartGoalQuestions(goals)
        } else {
            viewModel.buildHeartHealthItems()
            viewModel.postHeartHealthQuestions(viewModel.selectedEntries)
        }
    }

    private fun onSaved(saved: Boolean) {
        viewModel.setSaveResult(null)
        if (!saved) {
            Toast.makeText(requireContext(), R.string.questionnaire_save_error, Toast.LENGTH_SHORT).show()
            return
        }
        if (step == QuestionnaireType.GOALS) {
            step = QuestionnaireType.HEALTH
            showStep()
            return
        }
        when {
            UserProfile.load().hasPhysicianStep -> viewModel.navigateTo(NavDestination.Physician)
            viewModel.isShowProgress -> viewModel.navigateTo(NavDestination.Complete)
            else -> requireActivity().finish()
        }
    }

    companion object {
        private const val KEY_STEP = "step"
    }
}
