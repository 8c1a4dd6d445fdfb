package com.evdabex.aliveecg.kardiav2.ui.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import com.evdabex.aliveecg.AppIds

/**
 * A service tab page: a container that holds the screen [createPage] gives, added once.
 */
abstract class ServicePageFragment : Fragment() {

    protected abstract fun createPage(): Fragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentContainerView(requireContext()).apply { id = AppIds.result_fragment_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(view.id, createPage())
                .commit()
        }
    }
}
