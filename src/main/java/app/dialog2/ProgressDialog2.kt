package app.dialog2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.ThemeStyleIds

/**
 * The text comes from the "progress_dialog_text" argument. Without it, the layout's default text
 * stays.
 */
class ProgressDialog2() : DialogFragment() {
    private var progressText: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, ThemeStyleIds.dialogStyle)
        // The instance is kept across configuration changes, so progressText is read in onCreate
        // only when the fragment is first created.
        retainInstance = true
        progressText = arguments?.getString("progress_dialog_text")
    }
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(LayoutIds2.progressDialog, parent, false)

        progressText?.let {
            rootView.findViewById<TextView>(ResourceIds.progressText).text = it
        }
        return rootView
    }
    /**
     * Shows and dismisses progress dialogs by fragment tag. A tag that is already showing is not
     * shown twice; the transactions allow state loss, so a result arriving after onSaveInstanceState
     * does not crash. Without a message the layout's default text stays.
     */
    companion object {
        fun show(fragmentManager: FragmentManager, tag: String) = show(fragmentManager, null, tag, false)

        @JvmStatic
        fun show(fragmentManager: FragmentManager, tag: String, cancelable: Boolean) =
            show(fragmentManager, null, tag, cancelable)

        @JvmStatic
        fun show(fragmentManager: FragmentManager, message: String?, tag: String) =
            show(fragmentManager, message, tag, false)

        @JvmStatic
        fun show(fragmentManager: FragmentManager, message: String?, tag: String, cancelable: Boolean) {
            if (fragmentManager.findFragmentByTag(tag) != null) return
            val dialog = ProgressDialog2()
            if (message != null) {
                dialog.arguments = Bundle().apply { putString("progress_dialog_text", message) }
            }
            dialog.isCancelable = cancelable
            val add = fragmentManager.beginTransaction().add(dialog, tag)
            // Added at once, so that a second show or a dismiss right after finds the tag; from a
            // lifecycle callback, while the manager runs its own transactions, the add is queued.
            try {
                add.commitNowAllowingStateLoss()
            } catch (e: IllegalStateException) {
                add.commitAllowingStateLoss()
            }
        }

        @JvmStatic
        fun dismiss(fragmentManager: FragmentManager, tag: String) {
            (fragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
        }
    }
}
