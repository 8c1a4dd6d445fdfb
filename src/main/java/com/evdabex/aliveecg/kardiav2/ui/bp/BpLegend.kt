/*
 * Shows a blood-pressure legend whose rows open external reference articles. Three groups of views
 * each map to one category: low, high and hypertensive crisis. Every view in a group opens the
 * same article. The icon image closes the screen, and all clicks go through ClickListener's
 * doClick.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp

import android.os.Bundle
import android.view.View
import app.ui.binding2.ScrollContentBinding2
import app.util2.ClickListener
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.aliveecg.BaseActivity

class BpLegend : BaseActivity() {

    private lateinit var binding: ScrollContentBinding2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ScrollContentBinding2.inflate(layoutInflater)
        setContentView(binding.root)
        // Applies the base activity's edge-to-edge handling to the root so content is not drawn
        // under the system bars.
        handleEdgeToEdgeContent(binding.root)

        binding.iconImage.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) { finish() }
        })

        // noteText, extraText and arrowIcon together act as the low-blood-pressure row, so a tap
        // on any of them opens the same article.
        binding.noteText.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) { onLowBpClicked() }
        })
        binding.extraText.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) { onLowBpClicked() }
        })
        binding.arrowIcon.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) { onLowBpClicked() }
        })
        // detailText, labelText and checkIcon form the high-blood-pressure row.
        binding.detailText.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) { onHighBpClicked() }
        })
        binding.labelText.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) { onHighBpClicked() }
        })
        binding.checkIcon.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) { onHighBpClicked() }
        })
        // valueText, unitText and badgeImage form the hypertensive-crisis row.
        binding.valueText.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) { onHypertensiveCrisisClicked() }
        })
        binding.unitText.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) { onHypertensiveCrisisClicked() }
        })
        binding.badgeImage.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) { onHypertensiveCrisisClicked() }
        })
    }

    /**
     * Each category handler forwards to its open method, so the click wiring stays apart from the
     * choice of address.
     */
    private fun onLowBpClicked() {
        openLowBpArticle()
    }

    private fun onHighBpClicked() {
        openHighBpArticle()
    }

    private fun onHypertensiveCrisisClicked() {
        openHypertensiveCrisisArticle()
    }

    /**
     * Passes this activity as context; AppUtils.openUrl decides how the address is shown.
     */
    private fun openLowBpArticle() {
        val url = "https://www.mayoclinic.org/diseases-conditions/low-blood-pressure/symptoms-causes/syc-20355465"
        AppUtils.openUrl(this, url)
    }

    private fun openHighBpArticle() {
        val url = "https://www.mayoclinic.org/diseases-conditions/high-blood-pressure/in-depth/blood-pressure/art-20050982"
        AppUtils.openUrl(this, url)
    }

    private fun openHypertensiveCrisisArticle() {
        val url = "https://www.mayoclinic.org/diseases-conditions/high-blood-pressure/expert-answers/hypertensive-crisis/faq-20058491"
        AppUtils.openUrl(this, url)
    }
}
