/*
 * Shows a tooltip inviting the user to the membership store, with one balloon per instance of this
 * class. show builds the balloon only when the field is null and reuses it otherwise, refreshes
 * its title, message and two button listeners, then displays it under the anchor if hidden. Either
 * button records the high-tier flag, dismisses the balloon and nulls the field, so the next show
 * call builds a new one. Unlike the expiry prompt, showing alone does not set the flag.
 */
package app.prompt

import com.evdabex.telekardia.utils.AppUtils
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.ArrowOrientation
import app.util2.ClickListener
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.BooleanConstants
import com.evdabex.aliveecg.IdResources
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import com.skydoves.balloon.Balloon
import browser.BrowserLauncher
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

class StorePromptBalloon {
    private var balloon: Balloon? = null
    /**
     * This is set at the start of each show call and read by the message binding below, so it must
     * not be read before show has run.
     */
    private lateinit var context: Context

    companion object {
        private const val storeUrl              = "https://store.example/products/membership"
        private const val stagingUrl            =  "https://dev-shop.example/"
    }

    fun show(fragment: Fragment, lifecycleOwner: LifecycleOwner, anchorView: View) {
        context = fragment.requireContext()

        // A balloon is built only once per instance, until a button clears the field.
        if (balloon == null) {
            balloon = Balloon.Builder(context)
                .setLayout(LayoutIds2.tooltipStorePrompt)
                .setArrowSizeResource(IdResources.primaryTooltip)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.9f)
                .setCornerRadiusResource(IdResources.primaryTooltip)
                .setMarginLeft(16)
                .setMarginRight(16)
                .setMarginTop(16)
                .setMarginBottom(16)
                .setWidthRatio(1f)
                .setHeight(Int.MIN_VALUE)
                .setBackgroundColor(ContextCompat.getColor(context, StringIds.tooltipBackground))
                .setIsVisibleOverlay(true)
                .setOverlayPadding(8f)
                .setOverlayShape(BalloonOverlayRoundRect(10f, 10f))
                .setOverlayColorResource(StringIds.tooltipOverlay)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(lifecycleOwner)
                .setDismissWhenClicked(false)
                .setDismissWhenOverlayClicked(false)
                .setDismissWhenShowAgain(false)
                .setDismissWhenTouchOutside(false)
                .build()
        }

        balloon?.getContentView()?.let { popup ->
            popup.findViewById<TextView>(ResourceIds.tooltipTitle)?.let { text ->
                text.setText(text.context.getString(StringResources.storePromptTitle))
                // For example, a 360 dp screen gets two minimum lines, while a 411 dp screen keeps
                // the layout's own setting.
                val dp = AppUtils.getScreenWidthDp()
                // Narrow screens need room for the title to wrap onto a second line.
                if (dp < 380f) {
                    text.minLines = 2
                }
            }
            popup.findViewById<TextView>(ResourceIds.tooltipMessage).apply {
                // The qualified this points at the outer class's context, because inside apply a
                // bare context would resolve to the TextView's own.
                text = this@StorePromptBalloon.context.getString(StringResources.storePromptMessage)
            }
            popup.findViewById<Button>(ResourceIds.storeButton).apply {
                // The listener holds this instance so it can dismiss and clear this instance's
                // private balloon field.
                setOnClickListener(StoreClickListener(fragment, this@StorePromptBalloon) )
            }
            popup.findViewById<Button>(ResourceIds.dismissButton).apply {
                setOnClickListener(object : ClickListener() {
                    override fun doClick(view: View) {
                        AppPreferencesActivity.setKcPlusHighTierTooltipShown(true)
                        balloon?.dismiss()
                        balloon = null
                    }
                })
            }
        }
        if (balloon?.isShowing == false) {
            balloon?.showAlignBottom(anchorView)
        }
    }

    class StoreClickListener(private val fragment: Fragment,  private val owner: StorePromptBalloon): ClickListener() {
        override fun doClick(view: View) {
            // The staging address is chosen only when the build flag allows it, and the page opens
            // through the fragment's child fragment manager.
            val url = if (BooleanConstants.ALLOW_STAGING) stagingUrl else storeUrl
            BrowserLauncher.openUrl(fragment.childFragmentManager, Uri.parse(url))
            AppPreferencesActivity.setKcPlusHighTierTooltipShown(true)
            owner.balloon?.dismiss()
            owner.balloon = null
        }
    }
}
