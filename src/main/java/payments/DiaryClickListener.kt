/*
 * Click handler that starts the tour from the diary launch location, using the given view's
 * context, then dismisses the given dialog.
 */
package payments

import android.view.View
import app.alrirex.BasicTourNavigation
import app.util2.ClickListener

class DiaryClickListener(val view: View,
                                 val dialog: WelcomeHigherTierDialog) : ClickListener() {
        override fun doClick(clickedView: View) {
            BasicTourNavigation.startKcTour(view.context,
                BasicTourNavigation.LaunchLocation.DIARY_FRAGMENT
            )
            // Dismissal happens only after the tour launch call returns.
            dialog.dismiss()
        }
    }
