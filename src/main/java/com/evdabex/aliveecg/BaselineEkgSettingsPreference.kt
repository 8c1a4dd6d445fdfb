/*
 * Shows a settings row for the baseline ECG recording and lets the user view, record or remove it.
 * onBindViewHolder binds the layout, draws it once, and schedules a lifecycle observer so that
 * updateView runs again on every ON_START. updateView reads the repository's baseline state,
 * switches the row between its "has baseline" and "no baseline" looks, and rewires both buttons.
 * Removal goes through a confirmation dialog, after which deleteBaselineEkg deletes on an IO
 * coroutine and returns to the main thread to close the loader and then either alert or refresh.
 * The repository always comes from a Hilt entry point on the application context.
 */
package com.evdabex.aliveecg

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.evdabex.ecg.record.ConsumerEkgActivity
import com.evdabex.ecg.record.EcgHistoryDetailActivity
import modal.ConfirmDialog
import app.dialog2.ProgressDialog2
import repository.BaseLineEkgRepository
import datetime.DateFormats
import databinding.BaselineEkgBinding
import common.RepositoryResult
import common.showAlertMessage
import billing.Entitlements
import theme.Tint
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import java.util.Locale

class BaselineEkgSettingsPreference(
    context: Context,
    attrs: AttributeSet?
) : Preference(context, attrs) {

    /**
     * Set only in onBindViewHolder, so updateView and the click paths may run only after a bind
     * has happened.
     */
    private lateinit var binding: BaselineEkgBinding

    private var observedLifecycle: Lifecycle? = null

    private val startObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_START) updateView()
    }

    /**
     * Swaps the default preference row for the custom baseline layout.
     */
    init { layoutResource = R.layout.baseline_ekg }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        binding = BaselineEkgBinding.bind(holder.itemView)
        // Posting defers the lifecycle lookup until after the row has been placed in the view
        // tree, where ancestors exist for findViewTreeLifecycleOwner to search.
        holder.itemView.post { attachLifecycle(holder) }
        updateView()
    }

    // Refreshes the view every time the hosting lifecycle starts again.
    private fun attachLifecycle(holder: PreferenceViewHolder) {
        // When no owner is found, the ?. chain adds nothing and the row refreshes only when it is
        // rebound.
        observedLifecycle?.removeObserver(startObserver)
        observedLifecycle = holder.itemView.findViewTreeLifecycleOwner()?.lifecycle
        observedLifecycle?.addObserver(startObserver)
    }

    private fun updateView() {
        // All three values are read once per refresh, and ekgInfo is captured by the history
        // listener below.
        val ekgInfo: BaselineEkgInfo? = getEntryPoint().repository.baselineEkg
        val timestamp: Long? = getEntryPoint().repository.baselineTimestamp
        val hasBaselineEkg: Boolean = getEntryPoint().repository.hasBaselineEkg
        if (hasBaselineEkg) {
            binding.button.setBackgroundTintList(context.getColorStateList(R.color.button_primary))
            binding.historyButton.visibility = View.VISIBLE
            binding.historyButton.setText(context.getString(R.string.show_in_history))
            binding.removeButton.visibility = View.VISIBLE
            binding.iconImage.setImageResource(R.drawable.checkmark)
            binding.titleText.setText(context.getString(R.string.baseline_title))
            binding.subtitleText.setText(context.getString(R.string.baseline_body))
            // Without a timestamp the row keeps the baseline look but hides the date line.
            if (timestamp != null) {
                // The millisecond timestamp is printed as two-digit month, day and year in the
                // default locale, then inserted into the collected_on string.
                val dateStr: String = DateFormats.create(
                    "MM/dd/yy",
                    Locale.getDefault()
                ).print(DateTime().withMillis(timestamp))
                binding.dateText.visibility = View.VISIBLE
                binding.dateText.setText(context.getString(R.string.collected_on, dateStr))
            } else binding.dateText.visibility = View.GONE
        } else {
            binding.button.setBackgroundTintList(context.getColorStateList(R.color.button_dynamic))
            // The history button is visible in both states; only its label and the action in
            // onHistoryClick differ.
            binding.historyButton.visibility = View.VISIBLE
            binding.removeButton.visibility = View.GONE
            binding.dateText.visibility = View.GONE
            binding.iconImage.setImageResource(com.evdabex.telekardia.R.drawable.heart_large)
            binding.titleText.setText(context.getString(R.string.use_this_ekg))
            binding.subtitleText.setText(context.getString(R.string.use_this_ekg_body))
            binding.historyButton.setText(context.getString(R.string.complete_a_new_ecg))
        }
        // Listeners are replaced on every refresh, so a click uses the ekgInfo from the latest
        // updateView.
        binding.historyButton.setOnClickListener { v: View -> onHistoryClick(ekgInfo, v) }
        binding.removeButton.setOnClickListener { v: View -> onRemoveClick(v) }
    }

    /**
     * hasBaselineEkg is checked again at click time. With a baseline it opens the history detail
     * by uuid, doing nothing if ekgInfo is null. Without one it starts a new recording flagged
     * with isFromSetBaselineEkg.
     */
    private fun onHistoryClick(ekgInfo: BaselineEkgInfo?, v: View) {
        if (getEntryPoint().repository.hasBaselineEkg) {
            if (ekgInfo != null) {
                val intent = Intent(getContext(), EcgHistoryDetailActivity::class.java)
                intent.putExtra("uuid", ekgInfo.uuid)
                getContext().startActivity(intent)
            }
        } else {
            val intent =
                Intent(getContext(), ConsumerEkgActivity::class.java)
            intent.putExtra("isFromSetBaselineEkg", true)
            getContext().startActivity(intent)
        }
    }

    private fun onRemoveClick(v: View) {
        val isPremium: Boolean = Entitlements().isPremium
        var elementTitle: String = context.getString(R.string.remove_baseline)
        var elementDescription: String = context.getString(R.string.remove_baseline_message)
        val buttonPrimary: String
        val buttonSecondary: String
        // Premium users get the premium title and body with a single OK button, since the
        // secondary label is empty. Everyone else gets Remove and Cancel.
        if (isPremium) {
            elementTitle = context.getString(R.string.premium_baseline_remove_title)
            elementDescription = context.getString(R.string.premium_baseline_remove_body)
            buttonPrimary = context.getString(R.string.ok)
            buttonSecondary = ""
        } else {
            buttonPrimary = context.getString(R.string.remove)
            buttonSecondary = context.getString(R.string.cancel)
        }
        val modal: ConfirmDialog = ConfirmDialog(
            getFragmentActivity(),
            ConfirmDialog.Style.STANDARD,
            ConfirmDialog.Icon.TRIANGLE_BANG_BLACK,
            elementTitle,
            elementDescription,
            Gravity.CENTER,
            Tint.DEFAULT,
            R.color.modal_tint,
            buttonPrimary,
            buttonSecondary,
            "",
            object : ConfirmDialog.Listener() {
                // Confirming runs the delete in both variants of the dialog.
                override fun onConfirm(view: View) {
                    deleteBaselineEkg()
                }

                // Cancel only closes the dialog; nothing is changed.
                override fun onCancel(view: View) {
                }
            }
        )
        modal.show(getFragmentActivity().getSupportFragmentManager(), "removeBaselineEkgModal")
    }

    private fun deleteBaselineEkg() {
        val fragmentManager: FragmentManager = getFragmentActivity().getSupportFragmentManager()
        // The loader tag must match the one passed to dismissLoader below, or the loader stays on
        // screen.
        ProgressDialog2.show(fragmentManager, context.getString(R.string.timeline_deleting), "DeleteBaseLineEKG")
        // The repository delete runs off the main thread. Any view or dialog work is switched back
        // to Main first.
        CoroutineScope(Dispatchers.IO).launch {
            val result: RepositoryResult<*> = getEntryPoint().repository.delete()

            withContext(Dispatchers.Main) {
                val childFragmentManager: FragmentManager = getFragmentActivity().getSupportFragmentManager()
                ProgressDialog2.dismiss(childFragmentManager, "DeleteBaseLineEKG")

                // A result that is neither Error nor Success only closes the loader, and the row
                // is left as it was.
                if (result is RepositoryResult.Error) {
                    showAlertMessage(
                        context,
                        context.getString(R.string.timeline_remove_failed),
                        null
                    )
                } else if (result is RepositoryResult.Success) {
                    // On success the repository state has changed, so a redraw shows the "no
                    // baseline" look.
                    updateView()
                }
            }
        }
    }

    // Unwraps theme wrappers until the hosting activity is found.
    fun getFragmentActivity(): FragmentActivity {
        var context: Context = getContext()
        // A FragmentActivity is itself a ContextThemeWrapper, so it is found inside the loop.
        // Other wrapper layers are peeled off one by one. If the loop reaches a context that is
        // not a wrapper, the final cast throws ClassCastException.
        while (context is ContextThemeWrapper) {
            if (context is FragmentActivity) {
                return context
            }
            context = (context as ContextThemeWrapper).getBaseContext()
        }
        return context as FragmentActivity
    }

    private fun getEntryPoint(): EkgRepositoryProvider {
        // The lookup goes through the application instance each time, so it works without this
        // Preference being injected.
        val appContext: Context = AliveECGApp.getInstance().getApplicationContext()
        return EntryPointAccessors.fromApplication(
            appContext,
            EkgRepositoryProvider::class.java
        )
    }

    /**
     * Hilt exposes the repository through this interface from the singleton graph, because a
     * Preference built from XML attributes cannot receive constructor injection.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface EkgRepositoryProvider {
        val repository: BaseLineEkgRepository
    }
}
