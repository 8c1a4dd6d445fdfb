/*
 * Shows a promotional screen on the shared guided-screen layout. It fills the screen's texts and
 * images from the tele-connect sale resources and puts the consultation price into the title. Both
 * buttons open the upsell flow and then close this screen, while the icon only closes it. The
 * screen records in preferences that it has been shown.
 */
package com.evdabex.aliveecg.sale

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.ui.binding2.GuidedScreenBinding
import app.util2.ClickListener
import app.util2.UpSellNavigator
import app.ecg.manager.TelekardiaManager
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.R

class WhatsNewWelnoNiaSale: BaseActivity() {

    lateinit var binding: GuidedScreenBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated before setContentView, because the layout's root view comes
        // from it and every later line reaches views through it.
        binding = GuidedScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        this.handleEdgeToEdgeContent(binding.root)

        binding.footerView.text = getString(R.string.tele_connect_sale_footer)
        binding.bodyView.text = getString(R.string.tele_connect_sale_body)
        binding.leftIcon.setImageResource(R.drawable.ic_tele_connect_sale_left)
        binding.imageView1.setImageResource(R.drawable.ic_tele_connect_sale_image_view1)
        binding.imageView3.setImageResource(R.drawable.ic_tele_connect_sale_image_view3)
        binding.imageView2.setImageResource(R.drawable.ic_tele_connect_sale_image_view2)

        // One tint list is shared by imageView2 and imageView3, so both icons get the same colour,
        // while imageView1 and leftIcon keep the colours of their drawables.
        val iconsColorStateList: ColorStateList =
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.tele_connect_sale_icon_tint))
        binding.imageView2.imageTintList = iconsColorStateList
        binding.imageView3.imageTintList = iconsColorStateList

        binding.primaryButton.text = getString(R.string.tele_connect_sale_primary_button)
        binding.secondaryButton.text = getString(R.string.tele_connect_sale_secondary_button)

        // The title is a format string that takes the price from a new TelekardiaManager instance
        // as its argument, so the string resource needs a placeholder for it.
        binding.titleView.text = getString(R.string.tele_connect_sale_title, TelekardiaManager().getConsultationPrice())
        binding.subtitleView.text = getString(R.string.tele_connect_sale_subtitle)
        binding.captionView.text = getString(R.string.tele_connect_sale_caption)

        // The secondary button and the primary button below do the same thing, so either choice
        // leads to the upsell flow.
        binding.secondaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                UpSellNavigator.startUpSell(this@WhatsNewWelnoNiaSale)
                // Calling finish after the upsell starts removes this screen, so pressing back in
                // the upsell does not return here.
                finish()
            }
        })

        binding.primaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                UpSellNavigator.startUpSell(this@WhatsNewWelnoNiaSale)
                finish()
            }
        })

        binding.iconView.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                finish()
            }
        })
        // The flag is set when onCreate runs, not when a button is tapped, so leaving with the
        // back key still counts as shown.
        AppPreferencesActivity.setWhatsNewWelnoNiaSaleShown(true)
    }

}
