/*
 * Shows the user's surgical history from the view model's LiveData and opens the add screen while
 * the count check passes. It returns a progress entity to its caller. onCreate creates both view
 * models, builds the views, starts observing, and only then reads the entity from the intent and
 * marks "surgical_history" as viewed. A RESULT_OK from the add screen (request 10004) refetches
 * the list, marks the entity updated and sets RESULT_OK. Leaving by back or the icon sets
 * RESULT_CANCELED with the current entity.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import app.adapters.SurgicalHistoryAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.evdabex.aliveecg.ColorResources
import com.evdabex.aliveecg.StringResources
import app.ui.binding2.RecyclerListBinding
import com.evdabex.aliveecg.kardiav2.model.profile.SurgicalHistoryViewModel
import com.evdabex.aliveecg.kardiav2.viewmodel.ProgressHealthDetailViewModel
import com.evdabex.data.local.model.HealthDetailsProgressEntity
import com.evdabex.data.local.model.SurgicalEntity
import app.dialog.AlertDialogFragment
import java.io.Serializable
import styles.AlertIconStyle
import app.util2.ClickListener

class SurgicalHistoryActivity : HiltSurgicalHistoryActivity() {

    private lateinit var viewModel: SurgicalHistoryViewModel
    private lateinit var binding: RecyclerListBinding
    /**
     * Replaced wholesale on each LiveData emission, and read by the count check before adding.
     */
    var surgicalEntities: MutableList<SurgicalEntity> = ArrayList()
    private lateinit var adapter: SurgicalHistoryAdapter

    private lateinit var healthDetailsProgressEntity: HealthDetailsProgressEntity
    lateinit var progressHealthDetailViewModel: ProgressHealthDetailViewModel

    /**
     * The entity is set only when the starting intent carries "health_data"; markViewed returns
     * the entity that is kept from then on.
     */
    private fun loadHealthDetailsFromIntent() {
        if (intent.hasExtra("health_data")) {
            healthDetailsProgressEntity = intent.getSerializableExtra("health_data")
                    as HealthDetailsProgressEntity
            healthDetailsProgressEntity = progressHealthDetailViewModel.markViewed(
                "surgical_history",
                healthDetailsProgressEntity
            )
        }
    }

    private fun setupViews() {

        // Behaves like the back button: hands the entity back with RESULT_CANCELED and closes.
        binding.iconImage.setOnClickListener(object : ClickListener() { public override fun doClick(view: View) {
            val intent = Intent()
            intent.putExtra("health_data", healthDetailsProgressEntity)
            setResult(RESULT_CANCELED, intent)
            finish()
        } })

        // Add button
        binding.firstButton.setOnClickListener(object : ClickListener() { public override fun doClick(view: View) {
            if (viewModel.isValidSurgeryCount(surgicalEntities)) {
                // The edit flag is cleared first, so the extra sent below carries the just-cleared
                // value and the add screen opens for adding.
                viewModel.setEditMode(false)
                val intent = Intent(
                    this@SurgicalHistoryActivity,
                    AddEditSurgicalHistoryActivity::class.java
                )
                intent.putExtra("is_edit_mode", viewModel.getIsEditMode().value as Serializable?)
                // The request code 10004 is what onActivityResult matches to recognise a finished
                // add.
                startActivityForResult(intent, 10004)
            } else {
                showSurgeryCountDialog()
            }
        } })

        // Recycler view
        adapter = SurgicalHistoryAdapter(surgicalEntities, viewModel)
        binding.recyclerView.setLayoutManager(LinearLayoutManager(this))
        binding.recyclerView.setAdapter(adapter)
        // A copy is submitted, so the adapter's list is not the activity's mutable one; at this
        // point the list is still the empty initial ArrayList.
        adapter.submitList(surgicalEntities.toList())
    }

    private fun observeSurgicalHistory() {
        viewModel.allSurgicalHistoryDb.observe(this) { surgicalEntities ->
            this.surgicalEntities = surgicalEntities!!.toMutableList()
            adapter.submitList(this.surgicalEntities.toList())

            // An empty history shows the header and body text in place of the list; any entry
            // hides them again.
            if (surgicalEntities.size == 0) {
                binding.bodyText.visibility = View.VISIBLE
                binding.headerText.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
            } else {
                binding.bodyText.visibility = View.GONE
                binding.headerText.visibility = View.GONE
                binding.recyclerView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The limit message is filled with the number 20 as its format argument.
     */
    private fun showSurgeryCountDialog() {
        val dialog = AlertDialogFragment(
            this,
            icon = AlertDialogFragment.ErrorDialogIcon.TRIANGLE_BANG_BLACK,
            message = this.getString(StringResources.maxSurgeryCountMessage, 20),
            positiveButtonStyle = AlertIconStyle.defaultIconColor,
            positiveButtonTextStyle = ColorResources.accentColor,
            positiveButtonText = this.getString(StringResources.surgeryCountDialogButton)
        )
        dialog.show(getSupportFragmentManager(), "SurgeryCountAlertDialog")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 10004) {
            // Refetching makes the LiveData emit again, and the observer above refreshes the list.
            viewModel.fetchRecentSurgicalData()
            healthDetailsProgressEntity = progressHealthDetailViewModel.markUpdated(
                "surgical_history",
                healthDetailsProgressEntity
            )
            val intent = Intent()
            intent.putExtra("health_data", healthDetailsProgressEntity)
            // The activity stays open after this. A later back or icon press replaces the result
            // with RESULT_CANCELED, though the entity it sends still carries the update mark.
            setResult(RESULT_OK, intent)
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("health_data", healthDetailsProgressEntity)
        setResult(RESULT_CANCELED, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RecyclerListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        // Both view models must exist before setupViews, because the adapter and the button
        // handlers use them.
        viewModel = ViewModelProvider(this).get(SurgicalHistoryViewModel::class.java)
        progressHealthDetailViewModel = ViewModelProvider(this).get(ProgressHealthDetailViewModel::class.java)
        setupViews()
        observeSurgicalHistory()
        // This runs last and needs progressHealthDetailViewModel, which is assigned just above.
        loadHealthDetailsFromIntent()
    }
}
