/*
 * Hosts the EKG selection fragment in an edge-to-edge layout, and is meant to be started for a
 * result. onCreate pads the root view by the system bar insets and adds the fragment only on first
 * creation. The companion launch builds the Intent and passes it to a launcher registered by the
 * caller, so the result reaches that launcher's callback.
 */
package com.evdabex.aliveecg.kardiav2.ui.ekgselection

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import com.evdabex.aliveecg.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class EkgSelectionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_ekg_selection)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)!!) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // After enableEdgeToEdge, content would otherwise be drawn under the status and
            // navigation bars.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }

        // On recreation the fragment manager restores the existing fragment, so replacing it again
        // would discard its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, EkgSelectionFragment.newInstance())
                .commit()
        }
    }

    companion object {
        fun launch(activity: FragmentActivity, activityResultLauncher: ActivityResultLauncher<Intent>) {
            // This holds the Class, not an Intent; the Intent is built on the next line.
            val intent = EkgSelectionActivity::class.java
            activityResultLauncher.launch(Intent(activity, intent))
        }

    }
}
