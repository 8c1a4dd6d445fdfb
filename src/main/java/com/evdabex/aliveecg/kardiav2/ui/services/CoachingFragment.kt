package com.evdabex.aliveecg.kardiav2.ui.services

import androidx.fragment.app.Fragment
import app.careplan.ui.CarePlanListFragment

/**
 * The coaching service page: holds the care plan and its tasks.
 */
class CoachingFragment : ServicePageFragment() {

    override fun createPage(): Fragment = CarePlanListFragment()

    companion object {
        @JvmStatic
        fun newInstance() = CoachingFragment()
    }
}
