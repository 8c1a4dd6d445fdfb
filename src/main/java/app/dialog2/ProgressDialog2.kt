package app.dialog2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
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
    companion object {

    }
}
