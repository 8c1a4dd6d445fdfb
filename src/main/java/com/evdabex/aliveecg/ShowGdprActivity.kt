package com.evdabex.aliveecg

import analytics.AppUtils
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import binding.FrameContainerBinding
import com.evdabex.aliveecg.prefs.TimeOfDayPreference
import logging.Logger
import app.util2.FragmentCallback
import ixvitro.TimeOfDayPreferenceFragment

/**
 * Hosts SettingsFragment in one frame and opens nested preference screens and time-of-day dialogs
 * over it.
 */
class ShowGdprActivity : BaseActivity(), FragmentCallback, PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
    PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback, FragmentManager.OnBackStackChangedListener {
    private var prefsFragment: PreferenceFragmentCompat? = null
    private lateinit var binding: FrameContainerBinding

    override fun showFragment(frag: Fragment) {
        TODO("Not yet implemented")
    }

    /**
     * Only TimeOfDayPreference gets a custom dialog. Returning false leaves any other preference
     * to the default dialog handling.
     */
    override fun onPreferenceDisplayDialog(caller: PreferenceFragmentCompat, pref: Preference?): Boolean {
        if (pref is TimeOfDayPreference) {
            val timeFragment = TimeOfDayPreferenceFragment.createForKey(pref.q())
            timeFragment.setTargetFragment(supportFragmentManager.j0(binding.frame.id), 0)
            // The tag includes the preference key, so each time dialog is told apart by key.
            timeFragment.show(supportFragmentManager, "time pref: " + pref.q())
            return true
        }
        return false
    }

    /**
     * Titles are refreshed on every back stack change, so a popped nested screen shows its own
     * title again.
     */
    override fun onBackStackChanged() {
        val topFragment = AppUtils.getTopFragment(this)
        Logger.d("onBackStackChanged: top fragment is %s", topFragment)
        val fragment = topFragment
        if (fragment is SettingsFragment) {
            fragment.updateTitle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val decorView = window.decorView
        // Lays the content out behind the status bar and asks for dark status-bar icons.
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = uiOptions

        binding = FrameContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.x(R.drawable.ic_home_as_up)
            actionBar.u(14)
        }
        supportFragmentManager.l(this)
        prefsFragment = SettingsFragment()

        val args = Bundle()
        // Only the root settings screen gets this argument. Nested screens built in
        // onPreferenceStartScreen do not.
        args.putBoolean("ekg_storage_enable_popup", true)
        prefsFragment?.setArguments(args)

        val prefsFragment = prefsFragment
        if (prefsFragment != null) {
            supportFragmentManager.q()
                .t(binding.frame.id, prefsFragment, "prefs fragment")
                .j()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button behaves like the system back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Each nested screen is a new SettingsFragment. ARG_PREFERENCE_ROOT makes it show only the
     * chosen sub-screen, keyed by that screen's key.
     */
    override fun onPreferenceStartScreen(caller: PreferenceFragmentCompat?, pref: PreferenceScreen?): Boolean {
        Logger.d("onPreferenceStartScreen: preferenceScreen %s", pref?.E())

        val transaction = supportFragmentManager.q()
        val prefsFragment = SettingsFragment()
        val args = Bundle()
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref?.q())
        prefsFragment.arguments = args

        transaction.t(binding.frame.id, prefsFragment, pref?.q())
        transaction.h(pref?.q())
        transaction.z(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.v(R.anim.screen_enter, R.anim.screen_exit, R.anim.screen_enter, R.anim.screen_exit)
        transaction.j()
        return true
    }
}
