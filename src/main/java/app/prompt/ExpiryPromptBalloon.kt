package app.prompt

import com.evdabex.telekardia.utils.AppUtils
import app.ui.balloon.AlignmentMode
import app.ui.balloon.AnimationType
import app.ui.balloon.ArrowPosition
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
import overlay.Dimensions
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import org.joda.time.DateTime

/**
 * A single object, so one Balloon is shared by every caller.
 */
object ExpiryPromptBalloon {
    private var balloon: Balloon? = null

    // Expiring soon means within the next 0 to 14 days.
    private fun isExpiringSoon(expirationDate: DateTime?): Boolean {
        // A null date is never expiring soon; the range includes both 0 and 14.
        return  (expirationDate?.let {
            AppUtils.daysBetween(DateTime.now(), it) in 0..14
        } ?: false)
    }

     fun formatExpiration(expirationDate: DateTime?): String {
        // A null date formats to an empty string.
        return expirationDate?.let{  DateTimeUtil.formatIsoDate(it) } ?: ""
    }

    /**
     * All three must hold; once show has set the flag, this returns false.
     */
    fun shouldShow(expirationDate: DateTime?, userProfile: UserProfile): Boolean {
        return isExpiringSoon(expirationDate)
                && userProfile.isKardiaCarePlus()
                && !AppPreferencesActivity.isKcPlusExpirationMembershipTooltipShown()
    }


    /**
     * Only clears the balloon; the shown flag was already set by show.
     */
    class DismissClickListener : ClickListener() {
        override fun doClick(view: View) {
            balloon?.K()
            balloon = null
        }
    }

    /**
     * expirationDate goes into the message as given, such as the output of formatExpiration.
     */
    fun show(context: Context, lifecycleOwner: LifecycleOwner, expirationDate: String, anchorView: View)  {
        if (balloon == null) {
            balloon = Balloon.Builder(context)
                .y1(LayoutIds2.tooltipMembershipExpiration)
                .a1(IdResources.secondaryTooltip)
                .S0(ArrowPosition.TOP)
                .W0(AlignmentMode.ALIGN_ANCHOR)
                .U0(0.1f)
                .h1(IdResources.primaryTooltip)
                .G1(16)
                .I1(16)
                .K1(16)
                .E1(16)
                .W1(1f)
                .u1(Int.MIN_VALUE)
                .b1(ContextCompat.getColor(context, StringIds.tooltipBackground))
                .x1(true)
                .O1(8f)
                .Q1(Dimensions(10f, 10f))
                .N1(StringIds.tooltipOverlay)
                .d1(AnimationType.FADE)
                .C1(lifecycleOwner)
                .i1(false)
                .m1(false)
                .k1(false)
                .o1(false)
                .a()
        }

        balloon?.U()?.let { popup ->
            popup.findViewById<TextView>(ResourceIds.tooltipMessage).apply {
                text = context.getString(StringResources.membershipExpirationMessage, expirationDate)
            }
            popup.findViewById<Button>(ResourceIds.dismissButton).apply {
                setOnClickListener(DismissClickListener())
            }
        }

        if (balloon?.p0() == false) {
            // The flag is set as soon as this branch runs, so the tooltip counts as shown even if
            // dismiss is never tapped.
            AppPreferencesActivity.setKcPlusExpirationMembershipTooltipShown(true)
            balloon?.G0(anchorView)
        }
    }
}
