/*
 * A confirmation screen that shows subscription savings and a billing date taken from its intent.
 * Its first button starts the purchase through UpSellNavigator once the network is validated, and
 * its second button closes the screen. The purchase result comes back through resultLauncher. Only
 * RESULT_OK closes the screen; any other result leaves it open for another try.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import app.activityresult.PassThroughIntentContract
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.StringResources
import app.ui.binding2.ImageTextButtonsBinding
import com.evdabex.aliveecg.kardiav2.ui.care.purchase.CarePurchase
import app.dialog2.AppDialogs
import app.util2.ClickListener
import app.util2.UpSellNavigator

class UpgradeMembershipConfirmationScreen : BaseActivity() {
    /**
     * Registered in a field initializer, which satisfies the Activity Result API rule that
     * registration happens before the activity is started.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(PassThroughIntentContract()) { result ->
            if (result.resultCode == RESULT_OK) {
                finish()
            }
        }

    lateinit var binding: ImageTextButtonsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageTextButtonsBinding.inflate(getLayoutInflater())
        setContentView(binding.getRoot())
        handleEdgeToEdgeContent(binding.getRoot())

        // The pair holds a Float first and a String second; formatSavings below takes them in the
        // reverse order, the String then the Float.
        val savings: Pair<Float, String> = CarePurchase.getSubscriptionSavings()

        val text = getString(
            StringResources.upgradeSavingsText,
            CarePurchase.formatSavings(savings.second, savings.first)
        )

        binding.firstText.text = text
        // The date string is read from the intent under WebServiceRegistry.BILLING_DATE_KEY and
        // passed into the format string as given.
        binding.secondText.text = getString(StringResources.upgradeBillingDateText,
            getIntent().getStringExtra(WebServiceRegistry.BILLING_DATE_KEY))
        binding.firstButton.setOnClickListener(object : ClickListener() {
            public override fun doClick(view: View) {
                // Without a validated network an error dialog is shown and the purchase is not
                // started.
                if (!AliveECGApp.isNetworkValidated()) {
                    AppDialogs.showNetworkError(this@UpgradeMembershipConfirmationScreen)
                    return
                }
                // The application context and the launcher are passed, so the purchase result
                // comes back to this screen's launcher callback.
                UpSellNavigator.startPurchase(
                    getApplicationContext(),
                    resultLauncher,
                    true,
                    true
                )
            }
        })
        binding.secondButton.setOnClickListener(object : ClickListener() {
            public override fun doClick(view: View) {
                // Closes without setting a result.
                finish()
            }
        })
    }
}
