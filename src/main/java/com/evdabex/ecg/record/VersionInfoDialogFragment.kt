package com.evdabex.ecg.record

import resources.CommonStrings
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment

class VersionInfoDialogFragment : DialogFragment() {

    companion object {

        /**
         * Keys read from the arguments bundle in onCreate.
         */
        private const val ARG_KARDIA_AI_V1_VERSION = "ARG_KARDIA_AI_V1_VERSION"
        private const val ARG_KARDIA_AI_V2_VERSION = "ARG_KARDIA_AI_V2_VERSION"
        private const val ARG_UNIVERSAL_MONITOR_VERSION = "ARG_UNIVERSAL_MONITOR_VERSION"
        private const val ARG_SDK_VERSION = "ARG_SDK_VERSION"
    }

    /**
     * Filled in onCreateView; if a lookup finds no matching id, the safe calls below skip that
     * view.
     */
    private var dismissView: View? = null
    private var appVersionView: TextView? = null
    private var sdkVersionView: TextView? = null
    private var kardiaAiV1View: TextView? = null
    private var universalMonitorView: TextView? = null
    private var copyrightView: TextView? = null

    /**
     * Overwritten in onCreate, so the empty-string defaults only hold before it runs.
     */
    private var kardiaAiV1Version: String? = ""
    private var kardiaAiV2Version: String? = ""
    private var universalMonitorVersion: String? = ""
    private var sdkVersion: String? = ""

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.dialogStyle)

        val args = arguments
        sdkVersion = args?.getString(ARG_SDK_VERSION)
        universalMonitorVersion = args?.getString(ARG_UNIVERSAL_MONITOR_VERSION)
        kardiaAiV1Version = args?.getString(ARG_KARDIA_AI_V1_VERSION)
        kardiaAiV2Version = args?.getString(ARG_KARDIA_AI_V2_VERSION)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the dialog attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragmentVersionInfo, container, false)

        appVersionView = view.findViewById(R.id.appVersionText)
        sdkVersionView = view.findViewById(R.id.sdkVersionText)
        kardiaAiV1View = view.findViewById(R.id.kardiaAiV1Text)
        universalMonitorView = view.findViewById(R.id.universalMonitorText)
        copyrightView = view.findViewById(R.id.copyrightText)
        dismissView = view.findViewById(R.id.dismissButton)

        appVersionView?.text = getString(CommonStrings.versionInfoAppVersion, "002012")
        sdkVersionView?.text = getString(CommonStrings.versionInfoSdk, sdkVersion)
        kardiaAiV1View?.text = getString(CommonStrings.versionInfoKardiaAiV1, kardiaAiV1Version)
        universalMonitorView?.text = getString(CommonStrings.versionInfoUniversalMonitor, universalMonitorVersion)
        copyrightView?.text = getString(CommonStrings.versionInfoCopyright, "2024")

        // The listener ignores the clicked view and just closes the dialog.
        dismissView?.setOnClickListener { dismissOnClick(it) }


        return view
    }

}
