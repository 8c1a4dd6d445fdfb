/*
 * Shows explanatory details for one recording determination, chosen by an ordinal index in the
 * intent. onCreate resolves the DetailsScreen, then either reveals a standalone unreadable view or
 * builds a FaqAdapter list. That list's header items, detail items, title, accent color and
 * optional answer key all derive from the screen. The getters that feed the adapter also write the
 * shared fields headerText, useAnsKey and ansKey as side effects, so they must run before those
 * fields are read. The buttons open the determination info screen, close this screen, or open a
 * help article in a browser.
 */
package com.evdabex.ecg.record.determination

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.evdabex.ecg.record.EcgUtils
import app.dialog.DebouncedClickListener
import ekg.ActivityDeterminationDetailsBinding
import sdk.ekg.repository.FaqAdapter
import res.CommonArrays
import res.CommonColors
import res.CommonIds
import resources.CommonStrings
class DeterminationDetailsActivity : AppCompatActivity() {
    /**
     * Pairs citation text with its link, exposed only through read-only accessors.
     */
    class Citation(private val text: String, private val url: String) {
        fun citationText(): String = text
        fun linkUrl(): String = url
    }

    /**
     * Declaration order matters: onCreate maps the incoming integer extra to an entry by ordinal,
     * so reordering or inserting entries changes which screen each index opens.
     */
    enum class DetailsScreen {
        NORMAL,
        BRADYCARDIA,
        TACHYCARDIA,
        UNCLASSIFIED,
        POSSIBLE_ATRIAL_FIBRILLATION,
        NORMAL_SINUS_RHYTHM,
        SINUS_RHYTHM_WITH_SUPRAVENTRICULAR_ECTOPY,
        SINUS_RHYTHM_WITH_PREMATURE_VENTRICULAR_CONTRACTIONS,
        SINUS_RHYTHM_WITH_WIDE_QRS,
        ATRIAL_FIBRILLATION,

        // This is an additional state that is used to show a separate view instead of the details list.
        UNREADABLE
    }

    private lateinit var detailsScreen: DetailsScreen

    /**
     * Returns the body strings from a string array resource. As a side effect it clears useAnsKey
     * and sets it again, along with ansKey, only for the two atrial fibrillation screens. ansKey
     * is never reset to null here.
     */
    private fun getDetailItems(): List<String> {
        useAnsKey = false
        return when (detailsScreen) {
            DetailsScreen.NORMAL -> resources.getStringArray(CommonArrays.details_normal_items).toList()
            DetailsScreen.BRADYCARDIA -> resources.getStringArray(CommonArrays.details_bradycardia_items).toList()
            DetailsScreen.TACHYCARDIA -> resources.getStringArray(CommonArrays.details_tachycardia_items).toList()
            DetailsScreen.UNCLASSIFIED -> resources.getStringArray(CommonArrays.details_unclassified_items).toList()
            DetailsScreen.POSSIBLE_ATRIAL_FIBRILLATION -> {
                // Only the atrial fibrillation screens pass an answer key to the adapter
                ansKey = "possible_atrial_fibrillation_ans"
                useAnsKey = true
                resources.getStringArray(CommonArrays.details_possible_atrial_fibrillation_items).toList()
            }
            DetailsScreen.NORMAL_SINUS_RHYTHM -> resources.getStringArray(CommonArrays.details_normal_sinus_items).toList()
            DetailsScreen.SINUS_RHYTHM_WITH_SUPRAVENTRICULAR_ECTOPY -> resources.getStringArray(CommonArrays.details_supraventricular_ectopy_items).toList()
            DetailsScreen.SINUS_RHYTHM_WITH_PREMATURE_VENTRICULAR_CONTRACTIONS -> resources.getStringArray(CommonArrays.details_ventricular_ectopy_items).toList()
            DetailsScreen.SINUS_RHYTHM_WITH_WIDE_QRS -> resources.getStringArray(CommonArrays.details_wide_qrs_items).toList()
            // Uses the same item array and answer key as POSSIBLE_ATRIAL_FIBRILLATION; between the
            // two screens only the header title differs.
            DetailsScreen.ATRIAL_FIBRILLATION -> {
                ansKey = "possible_atrial_fibrillation_ans"
                useAnsKey = true
                resources.getStringArray(CommonArrays.details_possible_atrial_fibrillation_items).toList()
            }
            else -> resources.getStringArray(CommonArrays.details_normal_items).toList()
        }
    }

    /**
     * Picks the accent color handed to the adapter. The two atrial fibrillation screens and wide
     * QRS share one color, and the two normal screens share another. Every other screen, for
     * example BRADYCARDIA, gets grey_60.
     */
    private fun getScreenColor(): Int = when (detailsScreen) {
        DetailsScreen.POSSIBLE_ATRIAL_FIBRILLATION -> ContextCompat.getColor(
            this@DeterminationDetailsActivity,
            CommonColors.kcolor_file_bottom_bg
        )

        DetailsScreen.NORMAL -> ContextCompat.getColor(
            this@DeterminationDetailsActivity,
            CommonColors.kcolor_normal
        )

        DetailsScreen.SINUS_RHYTHM_WITH_WIDE_QRS -> ContextCompat.getColor(
            this@DeterminationDetailsActivity,
            CommonColors.kcolor_file_bottom_bg
        )

        DetailsScreen.NORMAL_SINUS_RHYTHM -> ContextCompat.getColor(
            this@DeterminationDetailsActivity,
            CommonColors.kcolor_normal
        )

        DetailsScreen.ATRIAL_FIBRILLATION -> ContextCompat.getColor(
            this@DeterminationDetailsActivity,
            CommonColors.kcolor_file_bottom_bg
        )

        else -> ContextCompat.getColor(
            this@DeterminationDetailsActivity,
            CommonColors.grey_60
        )
    }

    /**
     * Written by getHeaderItems and then read as the adapter's title. Reading it before
     * getHeaderItems has run throws, because it is lateinit.
     */
    private lateinit var headerText: String

    /**
     * Returns the header strings and sets headerText to the matching title in the same step, so
     * one call yields both values the adapter needs.
     */
    private fun getHeaderItems(): List<String> = when (detailsScreen) {
        DetailsScreen.NORMAL -> {
            headerText = getString(CommonStrings.details_normal_title)
            resources.getStringArray(CommonArrays.details_normal_header).toList()
        }

        DetailsScreen.BRADYCARDIA -> {
            headerText = getString(CommonStrings.details_bradycardia_title)
            resources.getStringArray(CommonArrays.details_bradycardia_header).toList()
        }

        DetailsScreen.TACHYCARDIA -> {
            headerText = getString(CommonStrings.details_tachycardia_title)
            resources.getStringArray(CommonArrays.details_tachycardia_header).toList()
        }

        // This screen has a title but no header items, so the adapter receives an empty header
        // list.
        DetailsScreen.UNCLASSIFIED -> {
            headerText = getString(CommonStrings.details_unclassified_title)
            emptyList()
        }

        DetailsScreen.POSSIBLE_ATRIAL_FIBRILLATION -> {
            headerText = getString(CommonStrings.details_possible_atrial_fibrillation_title)
            resources.getStringArray(CommonArrays.details_possible_atrial_fibrillation_header)
                .toList()
        }

        DetailsScreen.NORMAL_SINUS_RHYTHM -> {
            headerText = getString(CommonStrings.details_normal_sinus_title)
            resources.getStringArray(CommonArrays.details_normal_sinus_header).toList()
        }

        DetailsScreen.SINUS_RHYTHM_WITH_SUPRAVENTRICULAR_ECTOPY -> {
            headerText = getString(CommonStrings.details_supraventricular_ectopy_title)
            resources.getStringArray(CommonArrays.details_supraventricular_ectopy_header)
                .toList()
        }

        DetailsScreen.SINUS_RHYTHM_WITH_PREMATURE_VENTRICULAR_CONTRACTIONS -> {
            headerText = getString(CommonStrings.details_ventricular_ectopy_title)
            resources.getStringArray(CommonArrays.details_ventricular_ectopy_header).toList()
        }

        DetailsScreen.SINUS_RHYTHM_WITH_WIDE_QRS -> {
            headerText = getString(CommonStrings.details_wide_qrs_title)
            resources.getStringArray(CommonArrays.details_wide_qrs_header).toList()
        }

        DetailsScreen.ATRIAL_FIBRILLATION -> {
            headerText = getString(CommonStrings.details_atrial_fibrillation_title)
            resources.getStringArray(CommonArrays.details_possible_atrial_fibrillation_header)
                .toList()
        }

        else -> {
            headerText = getString(CommonStrings.details_normal_title)
            resources.getStringArray(CommonArrays.details_normal_header).toList()
        }
    }

    /**
     * Both fields are outputs of getDetailItems and inputs to FaqAdapter, and they carry no
     * meaning until getDetailItems has run.
     */
    private var useAnsKey = false
    private var ansKey: String? = null

    lateinit var binding: ActivityDeterminationDetailsBinding

    private lateinit var ekgLegendBtn: TextView

    /**
     * Requires binding to be inflated and detailsScreen to be assigned first.
     */
    private fun setupRecycler() {
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(this@DeterminationDetailsActivity)
            // Kotlin evaluates arguments left to right. getHeaderItems therefore fills headerText
            // before it is read as the third argument, and getDetailItems sets useAnsKey and
            // ansKey before the fifth and sixth arguments. Moving those reads ahead of their
            // getters would touch a lateinit too early or pass stale flags.
            adapter = FaqAdapter(
                getHeaderItems(),
                getDetailItems(),
                headerText,
                getScreenColor(),
                useAnsKey,
                ansKey
            )
            // Tells RecyclerView that changes to the items do not resize the view itself.
            setHasFixedSize(true)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDeterminationDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The same id is looked up again below to attach the click listener.
        ekgLegendBtn = binding.root.findViewById(CommonIds.ekg_legend_btn)

        intent?.let {
            if (it.hasExtra("details_screen_index")) {
                val index = it.getIntExtra("details_screen_index", 0)
                // The index is an enum ordinal. For example, 2 gives TACHYCARDIA and 10 gives
                // UNREADABLE, while any value of 11 or more (the entry count) falls back to
                // UNCLASSIFIED.
                detailsScreen = if (DetailsScreen.entries.size > index) {
                    DetailsScreen.entries[index]
                } else {
                    DetailsScreen.UNCLASSIFIED
                }
            }
            // Visibility changes only when the extra is present; otherwise the button keeps the
            // visibility set in the layout.
            if (it.hasExtra("hide_ekg_legend_option")){
                if(it.getBooleanExtra("hide_ekg_legend_option",false)){
                ekgLegendBtn.visibility=View.GONE
                }else{
                    ekgLegendBtn.visibility=View.VISIBLE
                }
            }
        }


        // UNREADABLE swaps the list for a separate view, and the ?. calls tolerate layouts that
        // lack that view.
        if (detailsScreen == DetailsScreen.UNREADABLE) {
            binding.recyclerView.visibility = View.GONE
            binding.root.findViewById<View>(CommonIds.unreadable_view)?.visibility = View.VISIBLE
        } else {
            binding.root.findViewById<View>(CommonIds.unreadable_view)?.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
            setupRecycler()
        }

        // Opens the determination info screen and finishes this one, so backing out of that screen
        // does not return here.
        binding.root.findViewById<View>(CommonIds.ekg_legend_btn)
            .setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    val intent =
                        Intent(this@DeterminationDetailsActivity, DeterminationActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })

        // Closes only this screen, with no result.
        binding.root.findViewById<View>(CommonIds.back_button).setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                finish()
            }
        })

        // The help link may be absent from the layout, hence the safe call. Tapping it opens a
        // fixed help article through EcgUtils.
        binding.root.findViewById<View>(CommonIds.cleaning_help_link)?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                EcgUtils.openInBrowser(
                    this@DeterminationDetailsActivity,
                    "https://help.example/articles/how-to-clean-the-device"
                )
            }
        })
    }
}
