/*
 * Hosts one summary fragment in an edge-to-edge window and pads the root view so content clears
 * the system bars. The fragment is added synchronously only on first creation; after recreation
 * the fragment manager restores it.
 */
package com.evdabex.aliveecg.kardiav2.ui

import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.evdabex.aliveecg.LayoutIds
import app.attrs.ViewIds
import summary.HtmlContentSummaryFragment

class HtmlContentSummaryActivity : AppCompatActivity() {

    /**
     * Pads the view by the system-bar insets and returns the insets unconsumed, so child views
     * still receive them.
     */
    private fun applySystemBarInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val sys = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(sys.left, sys.top, sys.right, sys.bottom)
        return insets
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(LayoutIds.activityHtmlContentSummary)
        // The `!!` throws at startup if the inflated layout has no view with the content-root id.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(ViewIds.contentRoot)!!) { v, insets ->
            applySystemBarInsets(v, insets)
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(ViewIds.fragmentContainer, HtmlContentSummaryFragment())
                .commitNow()
        }
    }
}
