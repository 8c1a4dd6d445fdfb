/*
 * Hosts one fragment container and, on creation, places a DeterminationInfoFragment in it. The
 * fragment gets a true version flag in its arguments only when the launching intent's extra
 * matches a fixed string. showFragment does the transaction work.
 */
package com.evdabex.ecg.record.determination

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import ekg.ActivityDeterminationBinding
import com.evdabex.aliveecg.R
import res.CommonIds

class DeterminationActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDeterminationBinding

    private fun getFragmentTag(type: Class<out Fragment>): String {
        return type.simpleName
    }

    private fun showFragment(
        fManager: FragmentManager,
        fragment: Fragment,
        containerId: Int,
        addToBackStack: Boolean,
        commitNow: Boolean
    ) {
        // Fragment equality is by instance, so the transaction is skipped only when this exact
        // object already sits in the container.
        if (fragment != fManager.findFragmentById(containerId)) {
            // The fade applies only to the entering fragment, and the exit animation is 0. The
            // class simple name serves as both the fragment tag and the back stack name.
            val transaction: FragmentTransaction = fManager.beginTransaction()
                .setCustomAnimations(R.anim.quick_fade, 0)
                .replace(
                    containerId,
                    fragment,
                    getFragmentTag(fragment::class.java)
                )
            if (addToBackStack) {
                transaction.addToBackStack(getFragmentTag(fragment::class.java))
            }
            // commitNow runs synchronously, but the Fragment library rejects it on a transaction
            // added to the back stack.
            if (commitNow) {
                transaction.commitNow()
            } else {
                transaction.commit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeterminationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val fragment = DeterminationInfoFragment()
        if ("KardiaAI v2" == intent.getStringExtra("KARDIA_AI_VERSION_KEY")) {
            val bundle = Bundle().apply {
                putBoolean("KEY_DETERMINATION_VERSION", true)
            }
            fragment.arguments = bundle
        }
        showFragment(supportFragmentManager, fragment, CommonIds.fragment_container, false, false)
    }

    companion object
}
