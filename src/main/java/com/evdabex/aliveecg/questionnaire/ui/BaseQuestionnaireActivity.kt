package com.evdabex.aliveecg.questionnaire.ui

import android.view.ViewGroup
import com.evdabex.aliveecg.BaseActivity

/**
 * Base of the questionnaire's screens: an app screen whose root keeps its content clear of the
 * system bars.
 */
abstract class BaseQuestionnaireActivity : BaseActivity() {
    protected fun setBaseView(root: ViewGroup) {
        handleEdgeToEdgeContent(root)
    }
}
