/*
 * Hosts AboutFragment in the generic fragment container layout. Dependency injection runs first so
 * that the injected navigator is ready by the time the fragment is shown.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import analytics.FragmentNavigator2
import android.os.Bundle
import android.view.ViewGroup
import com.evdabex.aliveecg.AboutFragment
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import javax.inject.Inject

class AboutActivity : BaseActivity() {

    @Inject
    lateinit var fragmentTransactionHelper: FragmentNavigator2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before fragmentTransactionHelper is used below; otherwise reading the
        // lateinit field throws UninitializedPropertyAccessException.
        AliveECGApp.getComponent().inject(this)

        setContentView(LayoutIds2.activityFragmentContainer)
        handleEdgeToEdgeContent(findViewById<ViewGroup>(ResourceIds.rootLayout))

        // The fragment goes into the container view that is inside the layout set above.
        fragmentTransactionHelper.showFragment(supportFragmentManager, AboutFragment(), ResourceIds.fragmentContainer, false)
    }
}
