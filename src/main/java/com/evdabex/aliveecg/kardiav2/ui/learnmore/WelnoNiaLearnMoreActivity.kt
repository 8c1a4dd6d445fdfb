/*
 * Shows a teleconsultation learn-more screen and reports back to its caller through activity
 * result codes. The view model supplies a list of items, and each one is turned into a title,
 * description or divider view and added to a container. There are three ways out. Back finishes
 * with no result set. The WelnoNia button sets 2001. A navigation event from the view model
 * returns a Teleconsultation deeplink, unless a credit check for Niterra plans stops it with a
 * toast. The binding must be inflated before initObserver runs, because both observers use it.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import analytics.ViewUtils2
import databinding.TeleConnectLearnMoreBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import com.evdabex.aliveecg.deeplink.KardiaDeeplink
import com.evdabex.aliveecg.kardiav2.ui.learnmore.welnonia.WelnoNiaLearnMoreViewModel
import com.evdabex.data.models.welnonia.TCLearnMoreItemUIO
import itemviews.DescriptionItemView
import itemviews.DividerItemView
import itemviews.TitleItemView

class WelnoNiaLearnMoreActivity : AppCompatActivity() {
    /**
     * Because the view model comes from viewModels(), it is scoped to this activity and survives
     * configuration changes.
     */
    private val viewModel: WelnoNiaLearnMoreViewModel by viewModels()
    private lateinit var binding: TeleConnectLearnMoreBinding

    private fun initObserver() {
        // Loading starts before observing; LiveData hands its latest value to the observer once it
        // is registered.
        viewModel.loadItems()

        viewModel.items.observe(this@WelnoNiaLearnMoreActivity) { items ->
            items.forEach {
                // The when is an expression with no else, so a new item subtype will not compile
                // until it is mapped to a view here.
                val view = when (it) {
                    is TCLearnMoreItemUIO.TitleItemUIO -> TitleItemView(this@WelnoNiaLearnMoreActivity).apply {
                        bind(it)
                    }

                    is TCLearnMoreItemUIO.DescriptionItemUIO -> DescriptionItemView(this@WelnoNiaLearnMoreActivity).apply {
                        bind(it)
                    }

                    is TCLearnMoreItemUIO.Divider -> DividerItemView(this@WelnoNiaLearnMoreActivity).apply {
                        bind(it)
                    }
                }

                // Views are added in list order.
                binding.layoutListItems.addView(view)
            }
        }

        viewModel.navigation.observe(this@WelnoNiaLearnMoreActivity) {
            // Only Niterra plans are checked. If the plan status or credits are null, navigation
            // goes ahead. For example, credits 0 shows the toast, while credits 1 goes on to the
            // result.
            if (UserProfile.load().isNiterraPlan()) {
                val plan = UserProfile.load().planStatus
                val credits = UserProfile.load().planStatus?.welnoniaCredits
                if (plan != null && credits != null && (credits <= 0)) {
                    Toast.makeText(applicationContext, getString(StringResources.LicenseButton), Toast.LENGTH_SHORT)
                        .show()
                    // No result is set and the screen stays open, so the user can still go back.
                    return@observe
                }
            }

            returnTeleconsultationResult()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TeleConnectLearnMoreBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ViewUtils2.applyWindowInsets(binding.root)

        // The extra defaults to true, so the button shows unless the caller passes false;
        // INVISIBLE keeps its layout space.
        binding.layoutBackBtn.visibility =
            if (intent.getBooleanExtra("KEY_SHOW_BACK_BUTTON", true)) View.VISIBLE else View.INVISIBLE

        binding.layoutBackBtn.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                // Without setResult the caller gets RESULT_CANCELED, which WelnoNiaWelcomeActivity
                // ignores, so it stays open.
                finish()
            }

        })

        binding.btnWelnoNia.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                // 2001 makes WelnoNiaWelcomeActivity finish as well, without passing a result
                // on.
                setResult(2001)
                finish()
            }

        })

        // This runs last, after binding is assigned, because both observers touch it.
        initObserver()
    }

    /**
     * Result 101010101 carries a Teleconsultation deeplink flagged true.
     * WelnoNiaWelcomeActivity forwards it unchanged to its own caller.
     */
    private fun returnTeleconsultationResult() {
        val resultExtras = DeeplinkRouter.withDeeplinkExtra(Bundle(), KardiaDeeplink.Teleconsultation(true))
        val resultIntent = Intent().apply { putExtras(resultExtras) }
        setResult(101010101, resultIntent)
        finish()
    }

    companion object
}
