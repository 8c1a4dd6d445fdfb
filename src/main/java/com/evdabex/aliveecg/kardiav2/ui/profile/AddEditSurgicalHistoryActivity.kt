/*
 * Hosts SurgicalHistoryFragment and passes an edit-mode flag from the intent to the
 * activity-scoped SurgicalHistoryViewModel. The flag is set before the fragment is added, so the
 * view model already holds it when the fragment is created.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import analytics.FragmentNavigator2
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.ui.binding2.FragmentContainerBinding2
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.kardiav2.model.profile.SurgicalHistoryViewModel

class AddEditSurgicalHistoryActivity : BaseActivity() {

    companion object {
        /**
         * This is the intent extra key that onCreate reads to pick edit mode.
         */
        const val KeyEditMode = "is_edit_mode"
    }

    private lateinit var binding: FragmentContainerBinding2

    private lateinit var surgicalHistoryViewModel: SurgicalHistoryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentContainerBinding2.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        surgicalHistoryViewModel = ViewModelProvider(this)[SurgicalHistoryViewModel::class.java]

        // This is null only when the intent has no extras. If extras exist but the key is missing,
        // Bundle.getBoolean returns false, so setEditMode(false) is called.
        val isEditMode = intent.extras?.getBoolean(KeyEditMode)

        if (isEditMode != null) {
            surgicalHistoryViewModel.setEditMode(isEditMode)
        }

        // A FragmentNavigator2 is created here directly, because this activity has no injected
        // field.
        FragmentNavigator2().replaceFragment(supportFragmentManager, SurgicalHistoryFragment(), binding.fragmentContainer.id, false, false)
    }
}
