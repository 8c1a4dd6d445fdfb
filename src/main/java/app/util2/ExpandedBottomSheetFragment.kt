/*
 * Makes bottom sheet dialogs open fully expanded and fill the parent height. onCreateDialog
 * attaches a show listener, and when the dialog appears, expandOnShow finds the sheet's container
 * view, sets its height to match parent and puts its behavior in the expanded state.
 */
package app.util2

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class ExpandedBottomSheetFragment : BottomSheetDialogFragment() {

    private fun expandOnShow(dialog: DialogInterface) {
        // The cast holds because onCreateDialog creates a BottomSheetDialog; if the container id
        // is not found, nothing changes.
        val bottomSheetView = (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
        if (bottomSheetView != null) {
            val behavior = BottomSheetBehavior.from(bottomSheetView)
            matchParentHeight(bottomSheetView)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun matchParentHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        dialog.setOnShowListener { expandOnShow(it) }
        return dialog
    }
}
