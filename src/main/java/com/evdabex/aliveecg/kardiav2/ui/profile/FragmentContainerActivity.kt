/*
 * Shows exactly one fragment, chosen from flags in the launching intent. Injection runs before any
 * fragment is shown, because every branch uses the injected navigator. The checks run in a fixed
 * order and the first match wins. Each flag must be present and true, except the last one, where
 * presence alone is enough. If no flag matches, including when there are no extras at all,
 * AboutYouFragment is shown. Only the StethIO branch passes the intent extras on to its fragment.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import analytics.FragmentNavigator2
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.presenter.bp.BpCloseFragment
import com.evdabex.aliveecg.presenter.bp.BpExportFragment
import com.evdabex.aliveecg.stethio.ui.StethIODetailsFragment
import com.evdabex.onboarding.TriangleSetupFragment
import payments.PurchaseSuccessFragment
import payments.TransactionSuccessFragment
import javax.inject.Inject

class FragmentContainerActivity : HiltFragmentContainerActivity() {

    @Inject
    lateinit var fragmentTransactionHelper: FragmentNavigator2

    companion object {
        @JvmField
        var showBpCategoriesExtra = "SHOW_BP_CATEGORIES"
        @JvmField
        var findYourDeviceExtra = "FIND_YOUR_DEVICE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before any showFragment call below, because fragmentTransactionHelper is
        // lateinit.
        AliveECGApp.getComponent().inject(this)
        setContentView(LayoutIds2.activityFragmentContainer)
        handleEdgeToEdgeContent(findViewById<ViewGroup>(ResourceIds.rootLayout))

        // An extra that is present but false fails this check and falls through to the next one.
        // For example, with both SHOW_BP_CATEGORIES and FIND_YOUR_DEVICE set to true, only
        // BpCloseFragment is shown.
        if (intent.hasExtra("welcome_to_niterra_navigation")
            && intent.getBooleanExtra("welcome_to_niterra_navigation", false)
        ) {
            fragmentTransactionHelper.showFragment(
                supportFragmentManager,
                PurchaseSuccessFragment(),
                ResourceIds.fragmentContainer,
                false
            )

        } else if (intent.hasExtra(showBpCategoriesExtra) &&
            intent.getBooleanExtra(showBpCategoriesExtra, false)
        ) {
            fragmentTransactionHelper.showFragment(
                supportFragmentManager,
                BpCloseFragment(),
                ResourceIds.fragmentContainer,
                false
            )
        } else if (intent.hasExtra(findYourDeviceExtra) &&
            intent.getBooleanExtra(findYourDeviceExtra, false)
        ) {
            fragmentTransactionHelper.showFragment(
                supportFragmentManager,
                TriangleSetupFragment(),
                ResourceIds.fragmentContainer,
                false
            )
        } else if (intent.hasExtra("EXPORT_BP_CSV") &&
            intent.getBooleanExtra("EXPORT_BP_CSV", false)
        ) {
            fragmentTransactionHelper.showFragment(
                supportFragmentManager,
                BpExportFragment(),
                ResourceIds.fragmentContainer,
                false
            )
        } else if (intent.hasExtra("STETH_IO_NAVIGATION") &&
            intent.getBooleanExtra("STETH_IO_NAVIGATION", false)
        ) {
            val stethiDetailsFragment: Fragment = StethIODetailsFragment()
            // Every intent extra, including the STETH_IO_NAVIGATION flag, becomes this fragment's
            // arguments.
            stethiDetailsFragment.arguments = intent.extras

            fragmentTransactionHelper.showFragment(
                supportFragmentManager,
                stethiDetailsFragment,
                ResourceIds.fragmentContainer,
                false
            )
        } else if (intent.hasExtra("niterra_cr_success")) {
            fragmentTransactionHelper.showFragment(
                supportFragmentManager,
                TransactionSuccessFragment(),
                ResourceIds.fragmentContainer,
                false
            )
        } else {
            // This is the fallback when no earlier branch matched.
            fragmentTransactionHelper.showFragment(
                supportFragmentManager,
                AboutYouFragment(),
                ResourceIds.fragmentContainer,
                false
            )
        }
    }
}
