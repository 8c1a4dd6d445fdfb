package com.evdabex.aliveecg.kardiav2.ui.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import app.ecg.manager.TelekardiaManager
import com.evdabex.aliveecg.AppIds

/**
 * The cardiology service page: holds the consultation screen that the user's access gives.
 */
class CardiologyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentContainerView(requireContext()).apply { id = AppIds.result_fragment_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(view.id, TelekardiaManager().getTelekardiaFragment())
                .commit()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = CardiologyFragment()
    }
}
