/*
 * Hosts a preference screen in one frame. onCreate installs a SettingsFragment with the storage
 * popup flag set, unless the activity is being restored, in which case the fragment manager brings
 * back what was shown. Nested preference screens open through onPreferenceStartScreen as new
 * SettingsFragments pushed on the back stack, and each back stack change refreshes the title of
 * whichever SettingsFragment is then on top. Time-of-day preferences get their own dialog
 * fragment, targeted at the fragment in the frame so the result goes back to it, while other
 * dialogs are left to the default handling.
 */
package com.evdabex.aliveecg

import com.evdabex.telekardia.utils.AppUtils
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import app.ui.binding2.FrameContainerBinding2
import com.evdabex.aliveecg.prefs.TimeOfDayPreference
import logging.Logger2
import app.util2.FragmentCallback
import ixvitro.TimeOfDayPreferenceFragment

class ShowGdprActivity : BaseActivity(), FragmentCallback, PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
    PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback, FragmentManager.OnBackStackChangedListener {
    private var prefsFragment: PreferenceFragmentCompat? = null
    private lateinit var binding: FrameContainerBinding2

    /**
     * A dialog such as FitSignInFragment hands itself back here when dismissed; the settings
     * screens stay as they are, as in AppPreferencesActivity.
     */
    override fun showFragment(frag: Fragment) {
    }

    override fun onPreferenceDisplayDialog(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        if (pref is TimeOfDayPreference) {
            val timeFragment = TimeOfDayPreferenceFragment.newInstance(pref.key)
            // Targets whatever fragment is in the frame right now, which after navigation is the
            // nested screen and not prefsFragment.
            timeFragment.setTargetFragment(supportFragmentManager.findFragmentById(binding.frame.id), 0)
            timeFragment.show(supportFragmentManager, "time pref: " + pref.key)
            return true
        }
        // Returning false lets the calling fragment show its default dialog for this preference.
        return false
    }

    override fun onBackStackChanged() {
        val topFragment = AppUtils.getTopFragment(this)
        Logger2.d("onBackStackChanged: top fragment is %s", topFragment)
        val fragment = topFragment
        if (fragment is SettingsFragment) {
            fragment.updateTitle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = uiOptions

        binding = FrameContainerBinding2.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_home_as_up)
            actionBar.setDisplayOptions(14)
        }
        supportFragmentManager.addOnBackStackChangedListener(this)
        prefsFragment = SettingsFragment()

        val args = Bundle()
        args.putBoolean("ekg_storage_enable_popup", true)
        prefsFragment?.setArguments(args)

        val prefsFragment = prefsFragment
        // On recreation the framework restores the fragments itself, so replacing here would add a
        // duplicate settings screen.
        if (prefsFragment != null && savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.frame.id, prefsFragment, "prefs fragment")
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // The up arrow behaves as back, popping a nested screen before leaving the activity.
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onPreferenceStartScreen(caller: PreferenceFragmentCompat, pref: PreferenceScreen): Boolean {
        Logger2.d("onPreferenceStartScreen: preferenceScreen %s", pref.title)

        val transaction = supportFragmentManager.beginTransaction()
        val prefsFragment = SettingsFragment()
        val args = Bundle()
        // Roots the new fragment at the tapped screen's key, so it shows only that subtree.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.key)
        prefsFragment.arguments = args

        transaction.setCustomAnimations(R.anim.screen_enter, R.anim.screen_exit, R.anim.screen_enter, R.anim.screen_exit)
        transaction.replace(binding.frame.id, prefsFragment, pref.key)
        // The key also names the back stack entry, so back returns to the parent screen.
        transaction.addToBackStack(pref.key)
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commit()
        return true
    }
}
