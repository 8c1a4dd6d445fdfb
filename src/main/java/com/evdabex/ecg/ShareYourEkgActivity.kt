/*
 * Shows a screen of HTML-formatted instruction labels and lets the user share an ECG record,
 * passed in the launching intent under the "ecg" key, through the doctor share option. onCreate
 * inflates the binding, fills the labels, makes links in the last label tappable, and wires two
 * click handlers. The left icon closes the screen. The action button reads the record from the
 * intent and passes it to shareWithDoctor.
 */
package com.evdabex.ecg

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.content.ContextCompat
import com.evdabex.aliveecg.EcgRecord
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import app.ui.binding2.ButtonCardBinding
import share.ShareMenu
import app.util2.ClickListener

class ShareYourEkgActivity : HiltInjectingActivity() {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ButtonCardBinding

    private fun shareWithDoctor(ecgRecord: EcgRecord) {
        ShareMenu.ShareOption.SHARE_DOCTOR.perform(this, ecgRecord, null)
    }

    private fun toSpanned(html: String): Spanned {
        // Legacy mode puts blank lines between block-level HTML elements, such as paragraphs.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ButtonCardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        binding.labelTwo.text = toSpanned(getString(StringResources.shareYourEkgLabelTwo))
        binding.labelThree.text = toSpanned(getString(StringResources.shareYourEkgLabelThree))
        binding.labelFour.text = toSpanned(getString(StringResources.shareYourEkgLabelFour))
        binding.labelFive.text = toSpanned(getString(StringResources.shareYourEkgLabelFive))
        binding.labelSix.text = toSpanned(getString(StringResources.shareYourEkgLabelSix))
        binding.labelSeven.text = toSpanned(getString(StringResources.shareYourEkgLabelSeven))
        // Only this label gets a movement method, so links here respond to taps; anchors in the
        // other labels are styled but do nothing when tapped.
        binding.labelSeven.movementMethod = LinkMovementMethod.getInstance()
        binding.labelSeven.setLinkTextColor(ContextCompat.getColor(this, StringIds.stringIdUpperF))

        binding.leftIcon.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                finish()
            }
        })

        binding.actionButton.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                // The typed getSerializableExtra overload exists only from API 33 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // If the extra is missing or is not an EcgRecord, this yields null and the tap
                    // does nothing.
                    intent?.getSerializableExtra("ecg", EcgRecord::class.java)?.let {
                        shareWithDoctor(it)
                    }
                } else {
                    intent?.getSerializableExtra("ecg")?.let { serializableEcg ->
                        val ecgRecord = serializableEcg as EcgRecord
                        shareWithDoctor(ecgRecord)
                    }
                }
            }
        })
    }
}
