/*
 * Hosts the family-history editor. It reads the health-details progress record from the launching
 * intent, marks the "family_history" section as viewed through ProgressHealthDetailViewModel, and
 * passes the returned record to a FamilyHistoryFragment placed in the fragment container. The back
 * button hands the record back with RESULT_CANCELED, so the caller still receives the viewed mark.
 */
package com.evdabex.aliveecg.kardiav2.ui.familyhistory

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.ui.binding2.FragmentHostBinding6
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.kardiav2.viewmodel.ProgressHealthDetailViewModel
import com.evdabex.data.local.model.HealthDetailsProgressEntity
import analytics.FragmentNavigator2

class FamilyHistoryActivity : FamilyHistoryBaseActivity() {
    private lateinit var healthDetailsProgressEntity: HealthDetailsProgressEntity
    private lateinit var binding: FragmentHostBinding6
    lateinit var progressHealthDetailViewModel: ProgressHealthDetailViewModel
    private fun loadHealthData() {
        if (intent.hasExtra("health_data")) {
            // Android 13 (TIRAMISU) adds the typed getSerializableExtra; older versions use the
            // untyped call and a cast. Both branches require the extra to hold a non-null
            // HealthDetailsProgressEntity.
            healthDetailsProgressEntity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("health_data", HealthDetailsProgressEntity::class.java)!!
            } else {
                (intent.getSerializableExtra("health_data") as? HealthDetailsProgressEntity)!!
            }
            // markViewed returns the record to keep, so the field is reassigned with its result.
            healthDetailsProgressEntity = progressHealthDetailViewModel.markViewed("family_history", healthDetailsProgressEntity)
        }
    }

    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra("health_data", healthDetailsProgressEntity)
        setResult(RESULT_CANCELED, returnIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentHostBinding6.inflate(layoutInflater)
        // Must be created before loadHealthData, which calls markViewed on it.
        progressHealthDetailViewModel = ViewModelProvider(this).get(ProgressHealthDetailViewModel::class.java)
        loadHealthData()
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)
        val familyHistoryFragment: FamilyHistoryFragment = FamilyHistoryFragment().newInstance(healthDetailsProgressEntity)
        FragmentNavigator2().replaceFragment(supportFragmentManager, familyHistoryFragment, ResourceIds.fragmentContainer, false, false)
    }

}
