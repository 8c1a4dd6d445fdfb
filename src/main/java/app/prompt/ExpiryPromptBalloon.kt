/*
 * Decides whether to show a tooltip about an upcoming membership expiration, and shows it as one
 * balloon held in this object. shouldShow combines the date window, the user's plan and a stored
 * once-only flag. show builds the balloon when none is showing, fills in the message and wires the
 * dismiss button. It then records the flag before displaying the balloon, and DismissClickListener
 * clears the shared field.
 */
package app.prompt

import com.evdabex.telekardia.utils.AppUtils
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.ArrowOrientation
import app.util2.ClickListener
import app.util2.DateTimeUtil
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.IdResources
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import app.attrs.StringIds
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.UserProfile
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import org.joda.time.DateTime

object ExpiryPromptBalloon {
    private var balloon: Balloon? = null

    // Expiring soon means within the next 0 to 14 days.
    private fun isExpiringSoon(expirationDate: DateTime?): Boolean {
        return  (expirationDate?.let {
            // The range is inclusive at both ends, so a count of 14 shows the prompt and 15 does
            // not; a null date yields false.
            AppUtils.daysBetween(DateTime.now(), it) in 0..14
        } ?: false)
    }

     fun formatExpiration(expirationDate: DateTime?): String {
        return expirationDate?.let{  DateTimeUtil.formatIsoDate(it) } ?: ""
    }

    fun shouldShow(expirationDate: DateTime?, userProfile: UserProfile): Boolean {
        // The && chain short-circuits, so the stored flag is read only when the date and plan
        // checks both pass.
        return isExpiringSoon(expirationDate)
                && userProfile.isKardiaCarePlus()
                && !AppPreferencesActivity.isKcPlusExpirationMembershipTooltipShown()
    }


    class DismissClickListener : ClickListener() {
        override fun doClick(view: View) {
            balloon?.dismiss()
            balloon = null
        }
    }

    fun show(context: Context, lifecycleOwner: LifecycleOwner, expirationDate: String, anchorView: View)  {
        // This is true when no balloon exists or the current one is hidden, so a visible balloon
        // is kept and only its text and listener are refreshed below.
        if (balloon?.isShowing != true) {
            // Every dismiss-on option is off, so only the dismiss button closes it, and the
            // balloon is bound to the given lifecycle owner.
            balloon = Balloon.Builder(context)
                .setLayout(LayoutIds2.tooltipMembershipExpiration)
                .setArrowSizeResource(IdResources.secondaryTooltip)
                .setArrowOrientation(ArrowOrientation.TOP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.1f)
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
            popup.findViewById<TextView>(ResourceIds.tooltipMessage).apply {
                // The caller passes an already formatted date string into the message template;
                // this runs on every call, so a visible balloon shows the latest date.
                text = context.getString(StringResources.membershipExpirationMessage, expirationDate)
            }
            popup.findViewById<Button>(ResourceIds.dismissButton).apply {
                setOnClickListener(DismissClickListener())
            }
        }

        if (balloon?.isShowing == false) {
            // Setting the flag before showing means shouldShow returns false from then on, even if
            // the user never taps dismiss.
            AppPreferencesActivity.setKcPlusExpirationMembershipTooltipShown(true)
            balloon?.showAlignBottom(anchorView)
        }
    }
}
