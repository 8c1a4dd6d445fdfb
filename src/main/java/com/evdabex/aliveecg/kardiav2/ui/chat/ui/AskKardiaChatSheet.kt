/*
 * Shows the Ask Kardia chat as a bottom sheet. newInstance stores the query under
 * AskKardiaFragment's query key, and onCreateView reads it back to build an AskKardiaFragment with
 * the bottom-sheet source, then adds it into the inflated container. onCreateDialog opens the
 * sheet with a peek height of 70% of the screen height.
 */
package com.evdabex.aliveecg.kardiav2.ui.chat.ui

import app.ui.binding2.FragmentHostBinding3

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.evdabex.aliveecg.ThemeStyleIds
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class AskKardiaChatSheet : BottomSheetDialogFragment(),
    AskKardiaFragment.AskKardiaCloseButtonClickedListener {

    /**
     * Called through AskKardiaFragment.AskKardiaCloseButtonClickedListener, and closes the whole
     * sheet.
     */
    override fun onCloseRequested() {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, ThemeStyleIds.bottomSheetTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val resources: Resources = requireActivity().resources
        // Peek height is 70% of the screen height in pixels; for example, a 2000 px display gives
        // a 1400 px peek, and toInt drops any fraction.
        val defaultHeight = resources.displayMetrics.heightPixels * 0.7
        val dialog = super.onCreateDialog(savedInstanceState)
        // Only a BottomSheetDialog exposes behavior, so any other dialog keeps its default height.
        if (dialog is BottomSheetDialog) {
            dialog.behavior?.apply {
                peekHeight = defaultHeight.toInt()
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentHostBinding3.inflate(inflater, container, false)
        // view type 3 is the one shown inside this bottom sheet
        val askFragment: AskKardiaFragment? = arguments?.let {
            if(it.containsKey(AskKardiaFragment.getAskQueryKey())){
                val queryString = it.getString(AskKardiaFragment.getAskQueryKey(),null)
                AskKardiaFragment.newInstanceWithQuery(3,
                    AskKardiaFragment.getBottomSheetSource(),queryString)

            }else{
                AskKardiaFragment.newInstance(3,
                    AskKardiaFragment.getBottomSheetSource())
            }
        }


        val transaction = childFragmentManager.beginTransaction()
        // After re-creation the child fragment manager restores the earlier fragment, so adding it
        // again would stack a second copy. commitNow adds the fragment before the view is
        // returned.
        if (savedInstanceState == null) {
            askFragment?.let { transaction.add(binding.fragmentContainer.id, it).commitNow() }
        }
        return binding.root
    }

    companion object {
        @JvmStatic
        fun newInstance(askKardiaQueryString: String): AskKardiaChatSheet {
            val args = Bundle().apply {
                putString(AskKardiaFragment.getAskQueryKey(), askKardiaQueryString)
            }

            val fragment = AskKardiaChatSheet().apply {
                arguments = args
            }
            return fragment
        }
    }
}
