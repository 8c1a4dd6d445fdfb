package app.alrirex

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.alrirex.BasicTourNavigation.Positive.ServicesTourStep
import app.ui.balloon.ArrowPosition

/**
 * Shows the services tour's tooltips: above the services entry of the bottom bar, and below a
 * service tab for the cardiology and coaching pages.
 */
object ServicesTourTooltips {

    @JvmStatic
    fun show(context: Context, lifecycleOwner: LifecycleOwner, step: ServicesTourStep, anchor: View) {
        val builder = BasicTourNavigation.TooltipBuilder(context, step).lifecycleOwner(lifecycleOwner)
        when (step) {
            ServicesTourStep.SERVICES -> builder.arrow(ArrowPosition.BOTTOM).show(anchor, 1)
            ServicesTourStep.SERVICES_CARDIOLOGY,
            ServicesTourStep.SERVICES_COACHING -> builder.arrow(ArrowPosition.TOP).show(anchor, 2)
        }
    }
}
