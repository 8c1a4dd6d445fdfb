package com.evdabex.aliveecg.kardiav2.ui.services

import androidx.fragment.app.Fragment
import app.ecg.manager.TelekardiaManager

/**
 * The cardiology service page: holds the consultation screen that the user's access gives.
 */
class CardiologyFragment : ServicePageFragment() {

    override fun createPage(): Fragment = TelekardiaManager().getTelekardiaFragment()

    companion object {
        @JvmStatic
        fun newInstance() = CardiologyFragment()
    }
}
