package browser

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import logging.Logger2

/**
 * Opens a link in the device's browser. The callers hold only a FragmentManager, so a headless
 * fragment is added to it; once attached it starts the browser and removes itself.
 */
class BrowserLauncher : Fragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val uri = arguments?.getParcelable<Uri>(KEY_URI)
        if (uri != null) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                Logger2.error(e)
            }
        }
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        private const val KEY_URI = "uri"

        @JvmStatic
        fun openUrl(fragmentManager: FragmentManager, uri: Uri) {
            val launcher = BrowserLauncher()
            launcher.arguments = android.os.Bundle().apply { putParcelable(KEY_URI, uri) }
            fragmentManager.beginTransaction().add(launcher, "BrowserLauncher").commitAllowingStateLoss()
        }
    }
}
