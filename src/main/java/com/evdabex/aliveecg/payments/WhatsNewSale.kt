/*
 * Shows a guided sale screen through a view binding, filling its text and icons and putting the
 * plan price and period from PurchaseKCPlanViewModel into the title. The third feature icon and
 * the caption depend on whether UserProfile reports auto overread as allowed. Both buttons start
 * the up-sell flow through UpSellNavigator, and the icon view closes the screen.
 */
package com.evdabex.aliveecg.payments

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.evdabex.telekardia.utils.AppUtils
import app.ui.binding2.GuidedScreenBinding
import app.util2.ClickListener
import app.util2.UpSellNavigator
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.ColorResources
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel

class WhatsNewSale : BaseActivity() {

    lateinit var binding : GuidedScreenBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GuidedScreenBinding.inflate(layoutInflater)
        // Scoped to this activity, so the same model instance is returned across configuration
        // changes.
        val model = ViewModelProvider(this).get(PurchaseKCPlanViewModel::class.java)
        setContentView(binding.root)

        handleEdgeToEdgeContent(binding.root)

        binding.footerView.text = getString(StringResources.whats_new_sale_footer)
        binding.bodyView.text = getString(StringResources.whats_new_sale_body)
        binding.leftIcon.setImageResource(DrawableResources.sale_left_icon)
        binding.imageView1.setImageResource(DrawableResources.sale_feature_icon_1)
        binding.imageView2.setImageResource(DrawableResources.sale_feature_icon_2)

        // One tint is built and reused: it is always applied to the second feature icon, but to
        // the third only in the default branch, so the enabled icon keeps its own colours.
        val teal = ColorStateList.valueOf(ContextCompat.getColor(this, ColorResources.icon_tint))
        binding.imageView2.imageTintList = teal

        if (UserProfile().isAutoOverreadAllowed()) {
            binding.imageView3.setImageResource(DrawableResources.sale_feature_icon_3_enabled)
            // The caption's format argument is the app name from AppUtils.
            binding.captionView.text = getString(StringResources.whats_new_sale_caption_with_name, AppUtils.getAppName())
        } else {
            binding.imageView3.setImageResource(DrawableResources.sale_feature_icon_3_default)
            binding.imageView3.imageTintList = teal
            binding.captionView.text = getString(StringResources.whats_new_sale_caption)
        }
        // Destructured in order, so the first component fills the title's first format argument
        // and the second fills the period.
        val (price, subscriptionPeriod) = model.priceAndDuration
        binding.titleView.text = getString(StringResources.whats_new_sale_title, price, subscriptionPeriod)
        binding.subtitleView.text = getString(StringResources.whats_new_sale_subtitle)
        binding.primaryButton.text = getString(StringResources.primary_action_label)
        binding.secondaryButton.text = getString(StringResources.secondary_action_label)

        // Both buttons lead to the same up-sell start; only their labels differ.
        binding.secondaryButton.setOnClickListener(object: ClickListener() {
            override fun doClick(v: View) {
                UpSellNavigator.startUpSell(this@WhatsNewSale)
            }
        })
        binding.primaryButton.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                UpSellNavigator.startUpSell(this@WhatsNewSale)
            }
        })
        // Closes the screen without starting the up-sell.
        binding.iconView.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                finish()
            }
        })
    }
}
